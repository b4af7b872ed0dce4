/*
 * Shows a full-screen editor for binding a captured view and its page: a screenshot, name fields,
 * advanced match options and a two-page swipeable set of line charts. The constructor builds every
 * view first, then creates and starts a KanBanSchedule with the watcher result. The schedule
 * drives the window through the public setters (loading, names, action ids, chart data, errors)
 * and receives user actions through onClick. Each chart page owns a ChartHelper that styles one
 * LineChart and fills its legends, while ChartAdapter hands the two prebuilt pages to the
 * ViewPager. Instances come from obtain, which goes through WindowStack under one fixed id.
 */
package com.lantalio.qavpm.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.lantalio.qavpm.ContextHolder;
import com.lantalio.qavpm.R;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.core.QPatch;
import com.lantalio.qavpm.formatter.MyYAxisValueFormatter;
import com.lantalio.qavpm.model.BindInfo;
import com.lantalio.qavpm.utils.GroovyArrays;
import com.lantalio.qavpm.utils.Ids;
import com.lantalio.qavpm.utils.ViewUtils;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.watcher.result.IWatcherResult;
import com.lantalio.qavpm.widget.progress.ProgressView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KanbanWindow extends AnimationWindow implements ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * Generated once when the class loads, so every KanbanWindow shares this id; obtain hands it
     * to WindowStack.
     */
    public static final int ID = Ids.generateWindowId();
    private ScrollView mScrollView;
    private View mTitlebarBack, mTitlebarSave;
    private ProgressView mProgress;
    private View mEditViewTitle, mEditViewDivider;
    private EditText mEditViewName, mEditViewPage;
    private TextView mEditViewNameActionId, mEditViewPageActionId;
    private CheckBox mCheckBoxPageData;
    private View mViewAdvanced, mViewAdvancedText;
    private View mAdvancedMatchIndex;
    private TextView mAdvancedMatchIndexText;
    private CheckBox mAdvancedMatchIndexCheckBox;
    private View mAdvancedMatchText;
    private TextView mAdvancedMatchTextText;
    private View mAdvancedMatchCustomKey;
    private TextView mAdvancedMatchCustomKeyText;
    private CheckBox mAdvancedMatchCustomKeyCheckBox;
    private View mAdvancedMatchIndexDivider, mAdvancedMatchCustomKeyDivider;
    private ImageView mImageScreenShot;
    private ViewPager mViewPager;
    private View mIndicator1, mIndicator2;
    /**
     * Chart and legend holder for the first pager page (view data); pageHelper is the same for the
     * second page (page data).
     */
    private ChartHelper viewHelper;
    private ChartHelper pageHelper;
    /**
     * Final and assigned only after initViews returns, so it is still null while the views are
     * being built; the listeners that use it only run after the constructor has finished.
     */
    private final KanBanSchedule mSchedule;
    private View mViewError;
    private TextView mViewErrorText;

    public KanbanWindow(Context context, IWatcherResult watcher) {
        super(context);
        initViews();
        // Created after initViews so that start, which receives this window, finds every view
        // field already set.
        mSchedule = new KanBanSchedule(this, watcher);
        mSchedule.start();
    }

    void initViews() {
        // Inflation is bracketed by patchLayoutInflate and revertLayoutInflate so the patch covers
        // only this layout; initViewPager repeats the same pairing around its two page inflates.
        QPatch.patchLayoutInflate();
        setContentView(R.layout.atom_qavpm_window_kanban);
        QPatch.revertLayoutInflate();

        mTitlebarBack = $(R.id.atom_qavpm_titlebar_back);
        mTitlebarSave = $(R.id.atom_qavpm_titlebar_save);
        mScrollView = $(R.id.atom_qavpm_scroll);
        mViewPager = $(R.id.atom_qavpm_viewpager);
        mIndicator1 = $(R.id.atom_qavpm_indicator_1);
        mIndicator2 = $(R.id.atom_qavpm_indicator_2);

        mCheckBoxPageData = $(R.id.atom_qavpm_pagedata);

        mEditViewTitle = $(R.id.atom_qavpm_editview_title);
        mEditViewName = $(R.id.atom_qavpm_editview_name);
        mEditViewDivider = $(R.id.atom_qavpm_editview_divider);
        mEditViewPage = $(R.id.atom_qavpm_editview_page);
        mEditViewNameActionId = $(R.id.atom_qavpm_editview_name_id);
        mEditViewPageActionId = $(R.id.atom_qavpm_editview_page_id);

        mViewAdvanced = $(R.id.atom_qavpm_advanced);
        mViewAdvancedText = $(R.id.atom_qavpm_advanced_text);

        mAdvancedMatchCustomKey = $(R.id.atom_qavpm_advanced_match_custom_key);
        mAdvancedMatchCustomKeyText = $(R.id.atom_qavpm_advanced_match_custom_key_text);
        mAdvancedMatchCustomKeyCheckBox = $(R.id.atom_qavpm_advanced_match_custom_key_checkbox);
        mAdvancedMatchCustomKeyDivider = $(R.id.atom_qavpm_advanced_match_custom_key_divider);

        mAdvancedMatchIndex = $(R.id.atom_qavpm_advanced_match_index);
        mAdvancedMatchIndexText = $(R.id.atom_qavpm_advanced_match_index_text);
        mAdvancedMatchIndexCheckBox = $(R.id.atom_qavpm_advanced_match_index_checkbox);
        mAdvancedMatchIndexDivider = $(R.id.atom_qavpm_advanced_match_index_divider);

        mAdvancedMatchText = $(R.id.atom_qavpm_advanced_match_text);
        mAdvancedMatchTextText = $(R.id.atom_qavpm_advanced_match_text_text);

        mImageScreenShot = $(R.id.atom_qavpm_image_screenshot);
        mProgress = $(R.id.atom_qavpm_progress);

        mViewError = $(R.id.atom_qavpm_error);
        mViewErrorText = $(R.id.atom_qavpm_error_text);

        // action
        mTitlebarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        mViewAdvancedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KanBanTips.obtain(mContext).show();
            }
        });

        // Shared by both edit fields. It reacts only to ACTION_DOWN and returns false, so the
        // touch is not consumed and the EditText still handles focus and cursor placement as
        // usual.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    performScrollEditViewOperation(v);
                }
                return false;
            }
        };

        // The five views bound here are exactly the ones whose ids onClick dispatches on; a new
        // clickable control needs both a binding here and a branch there.
        getExtension().bind(this,
                mAdvancedMatchIndexCheckBox,
                mAdvancedMatchTextText,
                mAdvancedMatchCustomKeyCheckBox,
                mTitlebarSave,
                mCheckBoxPageData);

        mEditViewPage.setOnTouchListener(touchListener);
        mEditViewName.setOnTouchListener(touchListener);

        initViewPager();
        // The window opens with the spinner visible; setLoading(false) is the call here that hides
        // it again.
        initViewLoading();
        initPatchView();
    }

    /**
     * Makes the root focusable in touch mode and requests focus for it, so focus starts on the
     * root itself rather than in one of the edit fields.
     */
    private void initPatchView() {
        getRootView().setFocusable(true);
        getRootView().setFocusableInTouchMode(true);
        getRootView().requestFocus();
    }

    private void initViewLoading() {
        setLoading(true);
    }

    public void setLoading(boolean loading) {
        ViewUtils.setOrGone(mProgress, loading);
    }

    /**
     * Reads the state back from the spinner's visibility, so it stays in step with setLoading
     * without a separate flag; any visibility other than VISIBLE counts as not loading.
     */
    public boolean isLoading() {
        return mProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * Both pages inflate the same item layout with no parent; ChartAdapter.instantiateItem
     * attaches them later. Index 0 is view data and index 1 is page data, matching the indicator
     * switch in onPageSelected.
     */
    private void initViewPager() {
        mViewPager.addOnPageChangeListener(this);
        QPatch.patchLayoutInflate();
        // page1 view data
        View viewChart = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.atom_qavpm_item_qaveditview, null);
        viewHelper = new ChartHelper(viewChart);
        // page2 page data
        View pageChart = LayoutInflater.from(ContextHolder.getContext()).inflate(R.layout.atom_qavpm_item_qaveditview, null);
        pageHelper = new ChartHelper(pageChart);
        List<View> charts = new ArrayList<View>(2);
        charts.add(viewChart);
        boolean featureClosedByJinQiao = false;
        if (!featureClosedByJinQiao) {
            charts.add(pageChart);
        } else {
            ViewUtils.setOrHide(mIndicator1, false);
            ViewUtils.setOrHide(mIndicator2, false);
        }
        QPatch.revertLayoutInflate();
        // load to viewpager
        mViewPager.setAdapter(new ChartAdapter(charts));
    }

    /**
     * Paints the decor view white after the base class has set it up.
     */
    @Override
    protected WindowDecorView initDecorView(Context context) {
        WindowDecorView decorView = super.initDecorView(context);
        decorView.setBackgroundColor(Color.WHITE);
        return decorView;
    }

    /**
     * Wraps one inflated chart page. It looks up the LineChart and its two legend rows once,
     * styles the chart, and then fills the legends and data on each setChartData call.
     */
    public static class ChartHelper {

        public View leftIndicator1, leftIndicator2;
        public TextView tvLeftIndicator1, tvLeftIndicator2;
        private TextView tvLeftLable;

        public View rightIndicator1, rightIndicator2;
        public TextView tvRightIndicator1, tvRightIndicator2;
        private TextView tvRightLable;

        public LineChart chart;

        LinearLayout llLeftIndicator, llRightIndicator;

        public ChartHelper(View rootView) {

            chart = (LineChart) rootView.findViewById(R.id.lc_item_qaveditview_chart);

            leftIndicator1 = rootView.findViewById(R.id.v_item_qaveditview_indicator_left_1);
            leftIndicator2 = rootView.findViewById(R.id.v_item_qaveditview_indicator_left_2);
            tvLeftIndicator1 = (TextView) rootView.findViewById(R.id.tv_item_qaveditview_indicator_left_1);
            tvLeftIndicator2 = (TextView) rootView.findViewById(R.id.tv_item_qaveditview_indicator_left_2);
            tvLeftLable = (TextView) rootView.findViewById(R.id.tv_item_qaveditview_indicator_left_label);

            rightIndicator1 = rootView.findViewById(R.id.v_item_qaveditview_indicator_right_1);
            rightIndicator2 = rootView.findViewById(R.id.v_item_qaveditview_indicator_right_2);
            tvRightIndicator1 = (TextView) rootView.findViewById(R.id.tv_item_qaveditview_indicator_right_1);
            tvRightIndicator2 = (TextView) rootView.findViewById(R.id.tv_item_qaveditview_indicator_right_2);
            tvRightLable = (TextView) rootView.findViewById(R.id.tv_item_qaveditview_indicator_right_label);


            llLeftIndicator = (LinearLayout) rootView.findViewById(R.id.ll_item_qaveditview_indicator_left);
            llRightIndicator = (LinearLayout) rootView.findViewById(R.id.ll_item_qaveditview_indicator_right);

            initLineChart(chart);
        }

        /**
         * Makes the chart display-only: touch, focus and value selection are off. The empty
         * description and no-data strings mean nothing is drawn until data arrives.
         */
        private void initLineChart(LineChart lineChart) {

            lineChart.setFocusableInTouchMode(false);
            lineChart.setFocusable(false);
            lineChart.setTouchEnabled(false);
            lineChart.setOnChartValueSelectedListener(null);

            lineChart.setDescription("");
            lineChart.setPinchZoom(false);

            lineChart.setDrawGridBackground(false);
            lineChart.setNoDataTextDescription("");
            lineChart.setNoDataText("");

            // One teal shade is used for the grid, axis and zero lines on all three axes; all axis
            // text is white at size 8.
            int colorLW = Color.parseColor("#5fdcd1");

            XAxis xl = lineChart.getXAxis();
            xl.setPosition(XAxis.XAxisPosition.BOTTOM);
            xl.setGridColor(colorLW);
            xl.setTextColor(Color.WHITE);
            xl.setAxisLineColor(colorLW);
            xl.setTextSize(8);
            // Skipping 0 labels draws every x label, and the first and last labels are kept from
            // being clipped at the chart edges.
            xl.setLabelsToSkip(0);
            xl.setAvoidFirstLastClipping(true);

            // A single formatter instance is shared by both y axes.
            YAxisValueFormatter formatter = new MyYAxisValueFormatter();

            YAxis leftAxis = lineChart.getAxisLeft();
            leftAxis.setValueFormatter(formatter);
            leftAxis.setGridColor(colorLW);
            leftAxis.setTextColor(Color.WHITE);
            leftAxis.setZeroLineColor(colorLW);
            leftAxis.setAxisLineColor(colorLW);
            leftAxis.setTextSize(8);

            YAxis rightAxis = lineChart.getAxisRight();
            rightAxis.setValueFormatter(formatter);
            rightAxis.setGridColor(colorLW);
            rightAxis.setTextColor(Color.WHITE);
            rightAxis.setZeroLineColor(colorLW);
            rightAxis.setAxisLineColor(colorLW);
            rightAxis.setTextSize(8);

            lineChart.getLegend().setEnabled(false);
        }

        /**
         * @param dataLables left/right
         * @param lineData   the lineData has two or four DataSet
         */
        public void setChartData(String[] dataLables, LineData lineData) {

            // Only 2 or 4 data sets are accepted; any other count shows a toast and returns,
            // leaving the chart, legends and data as they were.
            int dataCount = lineData.getDataSetCount();
            if (dataCount != 2 && dataCount != 4) {
                Toast.makeText(chart.getContext(), "折线图数据格式不兼容!", Toast.LENGTH_SHORT).show();
                return;
            }

            // Styling runs before the legends read each set's color and label.
            formateLineData(lineData);

            // Sets 0 and 1 fill the left legend, sets 2 and 3 the right. Example: 4 sets with
            // labels {"A","B"} fill both rows; 2 sets with one label show only the left row. If
            // the counts disagree, for example 2 sets with two labels, neither branch runs and the
            // legends keep their old text, yet the data is still drawn below.
            if (lineData.getDataSetCount() == 2 && dataLables.length == 1) {
                //只展示左侧折线图
                tvLeftLable.setText(dataLables[0]);

                ILineDataSet iLeftSet1 = lineData.getDataSetByIndex(0);
                leftIndicator1.setBackgroundColor(iLeftSet1.getColor());
                tvLeftIndicator1.setText(iLeftSet1.getLabel());

                ILineDataSet iLeftSet2 = lineData.getDataSetByIndex(1);
                leftIndicator2.setBackgroundColor(iLeftSet2.getColor());
                tvLeftIndicator2.setText(iLeftSet2.getLabel());

                llLeftIndicator.setVisibility(View.VISIBLE);
                llRightIndicator.setVisibility(View.GONE);

            } else if (lineData.getDataSetCount() == 4 && dataLables.length == 2) {
                //同时展示左右折线图

                tvLeftLable.setText(dataLables[0]);

                tvRightLable.setText(dataLables[1]);

                ILineDataSet iLeftSet1 = lineData.getDataSetByIndex(0);
                leftIndicator1.setBackgroundColor(iLeftSet1.getColor());
                tvLeftIndicator1.setText(iLeftSet1.getLabel());

                ILineDataSet iLeftSet2 = lineData.getDataSetByIndex(1);
                leftIndicator2.setBackgroundColor(iLeftSet2.getColor());
                tvLeftIndicator2.setText(iLeftSet2.getLabel());

                ILineDataSet iRightSet1 = lineData.getDataSetByIndex(2);
                rightIndicator1.setBackgroundColor(iRightSet1.getColor());
                tvRightIndicator1.setText(iRightSet1.getLabel());

                ILineDataSet iRightSet2 = lineData.getDataSetByIndex(3);
                rightIndicator2.setBackgroundColor(iRightSet2.getColor());
                tvRightIndicator2.setText(iRightSet2.getLabel());

                llLeftIndicator.setVisibility(View.VISIBLE);
                llRightIndicator.setVisibility(View.VISIBLE);
            }

            // Data is set whenever the count check passed, then animated along x over 500 ms and
            // redrawn.
            chart.setData(lineData);
            chart.animateX(500, Easing.EasingOption.EaseInOutBounce);
            chart.invalidate();
        }

        // 设置折线样式
        private void formateLineData(LineData lineData) {
            // Each set is cast to LineDataSet, so any other ILineDataSet implementation throws
            // ClassCastException here before anything is drawn.
            for (ILineDataSet iLineDataSet : lineData.getDataSets()) {
                LineDataSet lineDataSet = (LineDataSet) iLineDataSet;
                lineDataSet.setDrawCubic(false);
                lineDataSet.setCubicIntensity(0.2f);//弧度
                lineDataSet.setDrawCircles(false);//折点圆圈
                lineDataSet.setLineWidth(2f);//线宽
                lineDataSet.setDrawValues(false);//不显示数值
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPageSelected(int position) {
        // Page 0 gives the first dot the solid white shape and the second dot the white_50 shape;
        // page 1 swaps them. Positions above 1 leave both dots unchanged.
        switch (position) {
            case 0:
                mIndicator1.setBackgroundDrawable(mExtension.getDrawable(R.drawable.atom_qavpm_shape_round_white));
                mIndicator2.setBackgroundDrawable(mExtension.getDrawable(R.drawable.atom_qavpm_shape_round_white_50));
                break;
            case 1:
                mIndicator1.setBackgroundDrawable(mExtension.getDrawable(R.drawable.atom_qavpm_shape_round_white_50));
                mIndicator2.setBackgroundDrawable(mExtension.getDrawable(R.drawable.atom_qavpm_shape_round_white));
                break;
            default:
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setPageDataChecked(boolean checked) {
        mCheckBoxPageData.setChecked(checked);
    }

    /**
     * Each row follows its own flag, and the panel shows when any flag is set. The custom-key
     * divider needs the custom-key row plus the index or text row; the index divider needs both
     * the index and text rows. Example: (true, false, true) shows the panel, the index and
     * custom-key rows and the custom-key divider, and hides the index divider.
     */
    public void setAdvancedSettingsEnabled(boolean matchIndexAttr, boolean matchTextAttr, boolean matchCustomKeyAttr) {
        ViewUtils.setOrGone(mViewAdvanced, matchIndexAttr || matchTextAttr || matchCustomKeyAttr);
        ViewUtils.setOrGone(mAdvancedMatchIndex, matchIndexAttr);
        ViewUtils.setOrGone(mAdvancedMatchText, matchTextAttr);
        ViewUtils.setOrGone(mAdvancedMatchCustomKey, matchCustomKeyAttr);

        ViewUtils.setOrGone(mAdvancedMatchCustomKeyDivider, matchCustomKeyAttr && (matchIndexAttr || matchTextAttr));

        ViewUtils.setOrGone(mAdvancedMatchIndexDivider, matchIndexAttr && matchTextAttr);
    }

    public void setAdvancedMatchIndex(String index) {
        mAdvancedMatchIndexText.setText(index);
    }

    public void setAdvancedMatchIndexChecked(boolean checked) {
        mAdvancedMatchIndexCheckBox.setChecked(checked);
    }

    public void setAdvancedMatchCustomKeyChecked(boolean checked) {
        mAdvancedMatchCustomKeyCheckBox.setChecked(checked);
    }

    public void setAdvancedMatchText(String matchText) {
        mAdvancedMatchTextText.setText(matchText);
    }

    public void clearAdvancedMatchText() {
        mAdvancedMatchTextText.setText(null);
    }

    /**
     * Joins the entries with "|", the separator that getAdvancedMatchText splits on; an entry that
     * itself contains "|" comes back as two entries.
     */
    public void setAdvancedMatchText(List<String> matchTextList) {
        String text = GroovyArrays.join(matchTextList, "|");
        setAdvancedMatchText(text);
    }

    /**
     * Empty text yields null rather than an empty list. Otherwise the text is split on a literal
     * "|" (escaped, since split takes a regex) into a fixed-size list: "a|b" gives [a, b], and
     * trailing empty pieces, as in "a|", are dropped.
     */
    public List<String> getAdvancedMatchText() {
        return TextUtils.isEmpty(mAdvancedMatchTextText.getText()) ? null :
                Arrays.asList(mAdvancedMatchTextText.getText().toString().split("\\|"));
    }

    /**
     * A checked box counts only while its row is visible, so hiding the row through
     * setAdvancedSettingsEnabled turns this off without unchecking the box.
     */
    public boolean isOpenAdvancedMatchIndex() {
        return mAdvancedMatchIndex.getVisibility() == View.VISIBLE && mAdvancedMatchIndexCheckBox.isChecked();
    }

    /**
     * True when the parsed list is non-empty by mExtension.isEmpty; for empty text the null from
     * getAdvancedMatchText is what reaches that check.
     */
    public boolean isOpenAdvancedMatchText() {
        List<String> texts = getAdvancedMatchText();
        return !mExtension.isEmpty(texts);
    }

    /**
     * Serves a fixed list of prebuilt page views. instantiateItem adds the view at a position and
     * returns that same view as the page key, which is why isViewFromObject compares by identity.
     */
    public static class ChartAdapter extends PagerAdapter {

        /**
         * Holds the list passed to the constructor rather than a copy, so setData also changes
         * that caller's list.
         */
        private List<View> pageView;

        public ChartAdapter(List<View> pageView) {
            this.pageView = pageView;
        }

        /**
         * Replaces the contents in place and then tells the pager to refresh.
         */
        public void setData(List<View> data) {
            pageView.clear();
            pageView.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageView.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Removes the view by position from the current list, so the list must still hold that
         * position when the pager destroys the page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageView.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pageView.get(position));
            return pageView.get(position);
        }
    }

    /**
     * Shows the error panel and disables save; nothing in this class re-enables save or hides the
     * panel afterwards.
     */
    public void showError(String error) {
        mViewErrorText.setText(error);
        mViewError.setVisibility(View.VISIBLE);
        mTitlebarSave.setEnabled(false);
    }

    public void setPageName(String pageName) {
        mEditViewPage.setText(pageName);
    }

    public void setViewName(String viewName) {
        mEditViewName.setText(viewName);
    }

    public void setScreenshot(Bitmap bitmap) {
        mImageScreenShot.setImageBitmap(bitmap);
    }

    /**
     * 隐藏局部刷新的数据。
     *
     * @param enabled 是否启用
     */
    public void setViewChartEnabled(boolean enabled) {
        // Sets the page-data checkbox to the same value and toggles the view-name title, its
        // divider and the advanced panel together. mViewAdvanced is also driven by
        // setAdvancedSettingsEnabled, so whichever of the two runs last decides the panel.
        setPageDataChecked(enabled);
        ViewUtils.setOrGone(mEditViewTitle, enabled);
        ViewUtils.setOrGone(mEditViewDivider, enabled);
        ViewUtils.setOrGone(mViewAdvanced, enabled);
    }

    public boolean isPageDataChecked() {
        return mCheckBoxPageData.isChecked();
    }

    /**
     * Delegates to the first pager page; setPageChartData does the same for the second.
     */
    public void setViewChartData(String[] labels, LineData data) {
        viewHelper.setChartData(labels, data);
    }

    public void setPageChartData(String[] labels, LineData data) {
        pageHelper.setChartData(labels, data);
    }

    public void setVisibleAdvancedMatchText(boolean visible) {
        ViewUtils.setOrGone(mAdvancedMatchText, visible);
    }

    public String getAdvancedMatchIndex() {
        return mAdvancedMatchIndexText.getText().toString();
    }

    /**
     * Tests the visibility of the custom-key row, together with the checkbox's checked state.
     */
    public boolean getAdvancedMatchCustomKey() {
        return mAdvancedMatchCustomKey.getVisibility() == View.VISIBLE && mAdvancedMatchCustomKeyCheckBox.isChecked();
    }

    /**
     * Copies the edited names into the bind records. viewInfo may be null and is then skipped, but
     * pageInfo is written unconditionally and must not be null.
     */
    public void syncBindInfos(BindInfo viewInfo, BindInfo pageInfo) {
        if (viewInfo != null) {
            viewInfo.title = mEditViewName.getText().toString();
        }
        pageInfo.title = mEditViewPage.getText().toString();
    }

    /**
     * Measures the top edge of the touched field in screen pixels. If it lies below the middle of
     * the screen, the view scrolls after 200 ms by the distance to the middle. Example: a screen
     * height of 1920 gives a half of 960; a field at y 1300 scrolls the content by 340, while a
     * field at y 800 causes no scroll.
     */
    private void performScrollEditViewOperation(View editTextView) {
        final int[] xy = new int[2];
        editTextView.getLocationOnScreen(xy);
        final int halfScreenHeight = QAVRuntime.getInstance().getScreenHeight() / 2;
        if (xy[1] > halfScreenHeight) {
            // The delayed Runnable captures xy, so the scroll uses the position measured at touch
            // time, not the position after the delay.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScrollView.smoothScrollBy(0, xy[1] - halfScreenHeight);
                }

            }, 200);
        }
    }

    /**
     * Adds the "ID:" prefix only to non-empty ids, so "42" becomes "ID:42", while null or "" are
     * passed on unchanged to ViewUtils.setOrGone.
     */
    public void setActionId(String nameActionId, String pageActionId) {
        nameActionId = TextUtils.isEmpty(nameActionId) ? nameActionId : ("ID:" + nameActionId);
        pageActionId = TextUtils.isEmpty(pageActionId) ? pageActionId : ("ID:" + pageActionId);
        ViewUtils.setOrGone(mEditViewNameActionId, nameActionId);
        ViewUtils.setOrGone(mEditViewPageActionId, pageActionId);
    }

    /**
     * Routes clicks from the bound controls to the schedule along with the current widget state.
     * The index checkbox sends the index text when checked, or "" when not, together with the
     * current match text list, which may be null.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.atom_qavpm_titlebar_save) {
            mSchedule.performSaveBindOperation();
        } else if (id == R.id.atom_qavpm_pagedata) {
            mSchedule.performPageDataChecked(mCheckBoxPageData.isChecked());
        } else if (id == R.id.atom_qavpm_advanced_match_index_checkbox) {
            mSchedule.performMatchChangedOperation(
                    mAdvancedMatchIndexCheckBox.isChecked() ? mAdvancedMatchIndexText.getText().toString() : "",
                    getAdvancedMatchText());
        } else if (id == R.id.atom_qavpm_advanced_match_text_text) {
            mSchedule.performMatchTextOperation();
        } else if (id == R.id.atom_qavpm_advanced_match_custom_key_checkbox) {
            mSchedule.performMatchCustomKeyOperation(mAdvancedMatchCustomKeyCheckBox.isChecked());
        }
    }

    /**
     * Goes through WindowStack.forceObtain under the shared ID. The maker builds a fresh
     * KanbanWindow, whose constructor starts its own schedule, and reports true for
     * dismissWillDestroy.
     */
    public static KanbanWindow obtain(final Context context, final IWatcherResult result) {
        return WindowStack.forceObtain(new WindowStack.Maker<KanbanWindow>() {

            @Override
            public KanbanWindow createWindow() {
                return new KanbanWindow(context, result);
            }

            @Override
            public int windowId() {
                return ID;
            }

            @Override
            public boolean dismissWillDestroy() {
                return true;
            }
        });
    }

}
