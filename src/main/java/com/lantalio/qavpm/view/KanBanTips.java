/*
 * An animated tips overlay with the kanban tips layout inflated in its constructor, a close view
 * that dismisses it, and a decor view tinted with the dialog background color. obtain registers a
 * maker with WindowStack under an id generated once, when the class is initialised.
 */
package com.lantalio.qavpm.view;

import android.content.Context;
import android.view.View;

import com.lantalio.qavpm.R;
import com.lantalio.qavpm.utils.Ids;
import com.lantalio.qavpm.view.manager.WindowStack;

public class KanBanTips extends AnimationWindow {

    public final static int ID = Ids.generateWindowId();

    public KanBanTips(Context context) {
        super(context);
        // Content is inflated in the constructor rather than in onCreate, so the views and the
        // close listener exist before the first show().
        initView();
    }

    void initView() {
        setContentView(R.layout.atom_qavpm_kanban_tips);
        View close = $(R.id.atom_qavpm_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses dismiss() rather than destroy(), so the instance keeps its views and can be
                // shown again.
                dismiss();
            }
        });

    }

    @Override
    protected WindowDecorView initDecorView(Context context) {
        // Called from the BaseWindow constructor; mExtension is already set because BaseWindow's
        // field initializers run before that constructor body.
        WindowDecorView decorView = super.initDecorView(context);
        decorView.setBackgroundColor(mExtension
                .getColor(R.color.atom_qavpm_qavdialog_background));
        return decorView;
    }

    public static KanBanTips obtain(final Context context) {
        return WindowStack.obtain(new WindowStack.Maker<KanBanTips>() {

            @Override
            public KanBanTips createWindow() {
                return new KanBanTips(context);
            }

            @Override
            public int windowId() {
                return KanBanTips.ID;
            }
        });
    }
}
