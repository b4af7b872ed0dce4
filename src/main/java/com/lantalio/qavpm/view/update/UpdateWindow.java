/*
 * Shows an update prompt window with a title, an optional alert section, update text and one
 * button, configured through a Builder. On show, the Builder gets a window from WindowStack under
 * this class's ID, passing a Maker that can build a new UpdateWindow from the collected values. A
 * forced update hides the close icon and turns cancelling off.
 */
package com.lantalio.qavpm.view.update;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantalio.qavpm.R;
import com.lantalio.qavpm.utils.Ids;
import com.lantalio.qavpm.view.AnimationWindow;
import com.lantalio.qavpm.view.BaseWindow;
import com.lantalio.qavpm.view.WindowDecorView;
import com.lantalio.qavpm.view.manager.WindowStack;

public class UpdateWindow extends AnimationWindow {
    /**
     * Generated once when the class loads and returned as the Maker's window id.
     */
    public static final int ID = Ids.generateWindowId();
    private String title;
    private String alertText;
    private String updateText;
    private boolean forceUpdate;
    private String textBtn1;
    private View.OnClickListener listenerBtn1;

    public UpdateWindow(Context ctx, String title, String alert, String update, boolean forceUpdate, String textBtn1, View.OnClickListener listenerBtn1) {
        super(ctx);
        this.title = title;
        this.alertText = alert;
        this.updateText = update;
        this.forceUpdate = forceUpdate;
        this.textBtn1 = textBtn1;
        this.listenerBtn1 = listenerBtn1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atom_qavpm_layout_updateview);
        initTitle();
        initAlertText();
        initBtn1();
        initUpdateText();
        // Forced updates turn cancelling off here, in addition to initTitle hiding the close icon.
        if (forceUpdate) {
            setCancelable(false);
        }
    }

    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_updateview_title);
        tvTitle.setText(title);
        ImageView ivClose = (ImageView) findViewById(R.id.iv_updateview_close);
        // The close icon cancels the window only when the update is optional. For a forced update
        // it is removed from the layout with GONE.
        if (!forceUpdate) {
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        } else {
            ivClose.setVisibility(View.GONE);
        }
    }

    private void initAlertText() {
        // A null or empty alert hides the whole alert container, not just its text view.
        if (TextUtils.isEmpty(alertText)) {
            findViewById(R.id.ll_updateview_alert).setVisibility(View.GONE);
        } else {
            TextView tvAlert = (TextView) findViewById(R.id.tv_updateview_alert);
            tvAlert.setText(alertText);
        }
    }

    private void initUpdateText() {
        TextView tvUpdateText = (TextView) findViewById(R.id.tv_updateview_update_text);
        tvUpdateText.setText(updateText);
    }

    private void initBtn1() {
        TextView btn1 = (TextView) findViewById(R.id.tv_updateview_btn1);
        btn1.setText(textBtn1);
        // Without a listener the button shows its text but gets no click handler from here.
        if (listenerBtn1 != null)
            btn1.setOnClickListener(listenerBtn1);
    }

    @Override
    protected WindowDecorView initDecorView(Context context) {
        WindowDecorView decorView = super.initDecorView(context);
        // Tints the window backdrop with the dialog background color.
        decorView.setBackgroundColor(mExtension.getColor(R.color.atom_qavpm_qavdialog_background));
        return decorView;
    }

    public static class Builder {
        private String title;
        private String alertText;
        private String updateText;
        /**
         * Defaults to an optional update, so the close icon shows unless setForceUpdate(true) is
         * called.
         */
        private boolean forceUpdate = false;
        private String textBtn1;
        private View.OnClickListener listenerBtn1;
        private Context ctx;

        public Builder setContext(Context ctx) {
            this.ctx = ctx;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAlertText(String alert) {
            alertText = alert;
            return this;
        }

        public Builder setUpdateText(String update) {
            updateText = update;
            return this;
        }

        public Builder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public Builder setButton1(String text, View.OnClickListener onClickListener) {
            textBtn1 = text;
            listenerBtn1 = onClickListener;
            return this;
        }

        public BaseWindow show() {
            // The Maker reads this Builder's fields when createWindow runs. ID tells WindowStack
            // which window type is wanted. The obtained window is shown at once and returned.
            UpdateWindow updateWindow = WindowStack.obtain(new WindowStack.Maker<UpdateWindow>() {
                @Override
                public UpdateWindow createWindow() {
                    return new UpdateWindow(ctx, title, alertText, updateText, forceUpdate, textBtn1, listenerBtn1);
                }

                @Override
                public int windowId() {
                    return ID;
                }
            });
            updateWindow.show();
            return updateWindow;
        }
    }
}
