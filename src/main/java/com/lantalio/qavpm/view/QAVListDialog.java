/*
 * Builds a list dialog window with a title, a subtitle, two optional buttons and a checkable list
 * of strings. Builder collects the settings, and build() gets a window through WindowStack.obtain,
 * whose maker constructs the dialog (inflating the layout and finding its views). apply() then
 * pushes the builder values into those views, installs the adapter and checks the initial rows.
 * The adapter reads each row's checked state back from the ListView, so an item click either
 * dismisses the dialog or rebinds the rows to redraw the check icons, depending on the multiple
 * flag.
 */
package com.lantalio.qavpm.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lantalio.qavpm.R;
import com.lantalio.qavpm.framework.QSimpleAdapter;
import com.lantalio.qavpm.logger.Timber;
import com.lantalio.qavpm.utils.Ids;
import com.lantalio.qavpm.utils.ViewUtils;
import com.lantalio.qavpm.view.manager.WindowStack;

import java.util.List;

public class QAVListDialog extends AnimationWindow implements AdapterView.OnItemClickListener {
    /**
     * These button ids reach the DialogInterface listeners as the "which" argument, through
     * v.getId() in setupListener, so callers can compare against these constants.
     */
    public static final int WHICH_NEGATIVE = R.id.atom_qavpm_negative;
    public static final int WHICH_POSITIVE = R.id.atom_qavpm_positive;

    /**
     * title
     */
    private TextView mTextTitle;
    /**
     * subtitle
     */
    private TextView mTextSubTitle;
    /**
     * 否定按钮文本
     */
    private TextView mTextNegative;
    /**
     * 肯定按钮文本
     */
    private TextView mTextPositive;
    /**
     * 列表主体
     */
    private ListView mList;
    /**
     * 列表点击回调
     */
    private OnDialogItemClick mOnDialogItemClick;
    /**
     * 是否多选
     */
    private boolean multiple = false;

    /**
     * Private; instances are made only by the maker in obtain(). View lookup runs here, so every
     * view field is set before apply() reads it.
     */
    private QAVListDialog(Context context) {
        super(context);
        onCreateView(context);
    }

    void setBuilder(Builder builder){
        apply(builder);
    }

    void apply(Builder builder) {
        ViewUtils.setOrHide(mTextTitle, builder.title);
        ViewUtils.setOrGone(mTextSubTitle, builder.subTitle);
        ViewUtils.setOrGone(mTextNegative, builder.negative);
        ViewUtils.setOrGone(mTextPositive, builder.positive);
        multiple = builder.multiple;

        setupListener(mTextNegative, builder.negativeListener);
        setupListener(mTextPositive, builder.positiveListener);

        // The list always uses multiple choice mode whatever the builder flag says; bindView draws
        // check icons only in this mode, and the flag only decides what onItemClick does after a
        // click.
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setItemsCanFocus(false);

        // The adapter is installed before setItemChecked runs, and the positions checked below are
        // indices into dataSources.
        MultipleChoiceAdapter adapter = new MultipleChoiceAdapter(mContext, builder.dataSources);
        mList.setAdapter(adapter);
        // Ids take precedence: when ids is non-empty, choices is never read. For example, ids [0,
        // 2] checks the first and third rows.
        if(!getExtension().isEmpty(builder.ids)){
            for(int id : builder.ids){
                mList.setItemChecked(id, true);
            }
        }else if(!getExtension().isEmpty(builder.choices)){
            for(String s : builder.choices){
                // indexOf returns the first equal string, so a duplicated entry in dataSources is
                // checked only at its first position; strings that are not found are logged and
                // skipped.
                int idx = builder.dataSources.indexOf(s);
                if(idx == -1){
                    Timber.d("set choice error!");
                    continue;
                }
                mList.setItemChecked(idx, true);
            }
        }

        // The click listener is attached after the initial rows are checked, so that setup raises
        // no callbacks.
        mOnDialogItemClick = builder.onDialogItemClick;
        mList.setOnItemClickListener(this);
    }

    /**
     * With a null listener no click handler is attached. Otherwise the "which" value passed on is
     * the clicked view's id, that is WHICH_NEGATIVE or WHICH_POSITIVE.
     */
    void setupListener(View v, final DialogInterface.OnClickListener l) {
        if (l != null) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    l.onClick(QAVListDialog.this, v.getId());
                }
            });
        }
    }

    public boolean isMultiple() {
        return multiple;
    }

    public ListView getList() {
        return mList;
    }

    /**
     * Must run after apply(), which installs the MultipleChoiceAdapter that is cast here.
     */
    public void notifyDataSetChanged() {
        MultipleChoiceAdapter adapter = (MultipleChoiceAdapter) mList.getAdapter();
        adapter.notifyDataSetChanged();
    }

    protected void onCreateView(Context context) {
        setContentView(R.layout.atom_qavpm_dialog);
        mTextTitle = $(R.id.atom_qavpm_title);
        mTextSubTitle = $(R.id.atom_qavpm_subtitle);
        mTextNegative = $(R.id.atom_qavpm_negative);
        mTextPositive = $(R.id.atom_qavpm_positive);
        mList = $(R.id.atom_qavpm_list);
    }

    @Override
    protected WindowDecorView initDecorView(Context context) {
        WindowDecorView decorView = super.initDecorView(context);
        decorView.setBackgroundColor(mExtension.getColor(R.color.atom_qavpm_qavdialog_background));
        return decorView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mOnDialogItemClick != null) {
            mOnDialogItemClick.onItemClick(this,
                    (ListView) parent,
                    (String) parent.getItemAtPosition(position),
                    position);
            if (!isMultiple()) {
                dismiss();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public static interface OnDialogItemClick {
        void onItemClick(QAVListDialog dialog, ListView listView, String content, int position);
    }

    /**
     * The fields are package-private and read directly by apply(). Each setter returns this so
     * calls can be chained.
     */
    public static class Builder {
        Context context;
        String title;
        String subTitle;
        String negative;
        String positive;

        DialogInterface.OnClickListener negativeListener;
        DialogInterface.OnClickListener positiveListener;
        List<String> dataSources;
        OnDialogItemClick onDialogItemClick;
        List<String> choices;

        List<Integer> ids;

        boolean multiple;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubTitle(String subtitle) {
            this.subTitle = subtitle;
            return this;
        }

        public Builder setNegative(String negative, DialogInterface.OnClickListener l) {
            this.negative = negative;
            this.negativeListener = l;
            return this;
        }

        public Builder setPositive(String positive, DialogInterface.OnClickListener l) {
            this.positive = positive;
            this.positiveListener = l;
            return this;
        }

        public Builder setDataSources(List<String> data, OnDialogItemClick clickListener) {
            dataSources = data;
            onDialogItemClick = clickListener;
            return this;
        }

        public Builder setChoices(List<String> choices){
            this.choices = choices;
            return this;
        }

        /**
         * Positions in dataSources to check at start; when non-empty they override setChoices.
         */
        public Builder setChoicesIds(List<Integer> ids){
            this.ids = ids;
            return this;
        }

        public Builder setMultipleChoice(boolean multipleChoice) {
            this.multiple = multipleChoice;
            return this;
        }

        public QAVListDialog build() {
            QAVListDialog dialog = obtain(context);
            dialog.setBuilder(this);
            return dialog;
        }
    }

    /**
     * Each call supplies a fresh id from Ids.generateWindowId, and the maker reports that
     * dismissing destroys the window.
     */
    static QAVListDialog obtain(final Context context) {
        return WindowStack.obtain(new WindowStack.Maker<QAVListDialog>() {
            @Override
            public QAVListDialog createWindow() {
                return new QAVListDialog(context);
            }

            @Override
            public int windowId() {
                return Ids.generateWindowId();
            }

            @Override
            public boolean dismissWillDestroy() {
                return true;
            }
        });
    }

    /**
     * Keeps the ListView taken from the parent in newView, so bindView can read the choice mode
     * and the checked state of each position.
     */
    public static class MultipleChoiceAdapter extends QSimpleAdapter<String> {
        private ListView mList;

        public MultipleChoiceAdapter(Context context, List<String> list) {
            super(context, list);
        }

        @Override
        protected View newView(Context context, ViewGroup viewGroup) {
            // bindView needs ListView state, so any other parent type is rejected here.
            if (!(viewGroup instanceof ListView)) {
                throw new IllegalArgumentException("parent must be ListView");
            }
            mList = (ListView) viewGroup;
            View view = LayoutInflater.from(context).inflate(R.layout.atom_qavpm_item_qavdialog_singlechoice, viewGroup, false);

            // Each child view is stored in the row's tags by id, so bindView can fetch it with
            // getViewFromTag.
            this.setIdToTag(view, R.id.iv_qavdialog_singlechoice_item);
            this.setIdToTag(view, R.id.tv_qavdialog_singlechoice_item);
            this.setIdToTag(view, R.id.divider_qavdialog_singlechoice_item);
            return view;
        }

        @Override
        protected void bindView(View view, Context context, String s, int i) {
            ImageView statusImg = getViewFromTag(view, R.id.iv_qavdialog_singlechoice_item);
            TextView text = getViewFromTag(view, R.id.tv_qavdialog_singlechoice_item);
            View divider = getViewFromTag(view, R.id.divider_qavdialog_singlechoice_item);
            ViewUtils.setOrGone(text, s);
            // The divider is shown on every row but the last: with 3 items, rows 0 and 1 get one.
            ViewUtils.setOrGone(divider, getCount() - 1 != i);

            // Outside multiple mode the icon visibility is left as the reused row already had it.
            if (mList.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                boolean choosed = mList.isItemChecked(i);
                ViewUtils.setOrHide(statusImg, choosed);
            }
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
