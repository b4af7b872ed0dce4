/*
 * Builds a themed dialog in code, with no layout resource: a vertical, centred layout holding an
 * indeterminate spinner above a fixed loading text.
 */
package com.lantalio.react.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The loading dialog of a container page: a spinner and a line of text, cancelable with back.
 */
public class QProgressDialog extends Dialog {

    public QProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Sixteen density-independent pixels converted to pixels, so a density of 2 gives 32.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText("加载中...");
        layout.addView(text);
        setContentView(layout);
        setCancelable(true);
        // Back cancels the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false);
    }
}
