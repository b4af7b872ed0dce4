/*
 * Floating ball overlay built in code: onCreate lays a full-screen FrameLayout with three menu
 * buttons and the ball, all placed by top-left margins. Touches on the ball go to a
 * MoveGestureDetector, whose down, tap, move and move-over callbacks drive the ViewMoveController,
 * the menu and the optional ViewWatcher. showMenu places the buttons from the ball's current
 * margins and refreshes their icons, and onClick sends each button to sign-in, the heat map or the
 * debug settings. mDragModeOpen decides whether moving the finger also moves the ball.
 */
package com.lantalio.qavpm.view.qav;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lantalio.qavpm.R;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.utils.Ids;
import com.lantalio.qavpm.utils.MoveGestureDetector;
import com.lantalio.qavpm.utils.ViewMoveController;
import com.lantalio.qavpm.view.BaseWindow;
import com.lantalio.qavpm.view.DebugWindow;
import com.lantalio.qavpm.view.heatmap.HeatMapManager;
import com.lantalio.qavpm.view.login.LoginWindow;
import com.lantalio.qavpm.watcher.ViewWatcher;

/**
 * The floating QAV ball. Dragging it points the view watcher at the view under the finger; a tap
 * opens its menu: sign-in, heat map and debug settings. The window covers the screen and passes
 * every touch that misses the ball on to the window below.
 */
public class QAVBallWindow extends BaseWindow implements MoveGestureDetector.OnMoveGestureListener, View.OnClickListener {
    /**
     * Drawn once per process from the shared Ids counter, so it differs from the other ids Ids
     * hands out.
     */
    public static final int ID = Ids.generateWindowId();

    private FrameLayout mContainer;
    private ImageView mBall;
    private ImageView mUser, mHot, mDebug;
    private ViewMoveController mMoveController;
    private MoveGestureDetector mGestureDetector;
    private ViewWatcher mWatcher;
    /**
     * True by default, so dragging moves the ball until setDragModeClose is called.
     */
    private boolean mDragModeOpen = true;
    private boolean mMenuOpen = false;

    public QAVBallWindow(Context context) {
        super(context);
        setCancelable(false);
        setThroughOnTouchEvent(true);
    }

    public void setWatcher(ViewWatcher watcher) {
        mWatcher = watcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Resources res = getContext().getResources();
        int size = res.getDimensionPixelSize(R.dimen.atom_qavpm_action_button_size);
        int subSize = res.getDimensionPixelSize(R.dimen.atom_qavpm_sub_action_button_size);
        mContainer = new FrameLayout(getContext());

        // Menu buttons are added before the ball, so the ball is drawn above them where they
        // overlap.
        mUser = addButton(subSize, R.drawable.atom_qavpm_cfa_button_sub_action_selector);
        mHot = addButton(subSize, R.drawable.atom_qavpm_cfa_button_sub_action_selector);
        mDebug = addButton(subSize, R.drawable.atom_qavpm_cfa_button_sub_action_selector);
        mDebug.setImageResource(R.mipmap.atom_qavpm_qav_debug);
        showMenu(false);

        // The ball starts at the left edge, its top at half the screen height taken from the
        // device info.
        mBall = addButton(size, R.drawable.atom_qavpm_cfa_button_action_selector);
        mBall.setImageResource(R.mipmap.atom_qavpm_qav_icon);
        ((FrameLayout.LayoutParams) mBall.getLayoutParams()).topMargin = getExtension().getDeviceInfo().height / 2;
        mMoveController = new ViewMoveController(mBall, getExtension());
        mGestureDetector = new MoveGestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Gives the move controller the raw screen position of the press before any move
                // arrives, and tells the watcher a finger is down.
                mMoveController.setTouchDown((int) e.getRawX(), (int) e.getRawY());
                if (mWatcher != null) {
                    mWatcher.setFingerPressed(true);
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A tap counts only once the detector has ruled out a double tap.
                showMenu(!mMenuOpen);
                return true;
            }
        });
        mGestureDetector.setOnMoveGestureListener(this);
        mBall.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                int action = event.getActionMasked();
                // The finger is released here on up or on cancel, so the watcher hears of it
                // whether or not a move gesture ended.
                if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mWatcher != null) {
                    mWatcher.setFingerPressed(false);
                }
                // Consuming every event keeps View's own click handling from running, so the
                // ball's OnClickListener from addButton never fires and taps reach the menu only
                // through onSingleTapConfirmed.
                return true;
            }
        });
        setContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private ImageView addButton(int size, int background) {
        ImageView button = new ImageView(getContext());
        button.setBackgroundResource(background);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setOnClickListener(this);
        mContainer.addView(button, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT));
        return button;
    }

    @Override
    protected WindowManager.LayoutParams generateDefaultWindowLayoutParams() {
        WindowManager.LayoutParams lp = super.generateDefaultWindowLayoutParams();
        // Assigning replaces whatever flags the base set: NOT_FOCUSABLE leaves key input to the
        // window below, and LAYOUT_NO_LIMITS lets the window extend past the screen.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        return lp;
    }

    @Override
    public boolean onMove(MotionEvent e, MotionEvent prevMotionEvent, int x, int y) {
        // Any movement closes an open menu, since its buttons were placed around the ball's
        // earlier position.
        if (mMenuOpen) {
            showMenu(false);
        }
        if (mDragModeOpen) {
            mMoveController.startDrag((int) e.getRawX(), (int) e.getRawY());
        }
        if (mWatcher != null) {
            // During the move the watcher is asked with false; onMoveOver repeats the request with
            // true at the release point.
            mWatcher.requestDetectView(e.getRawX(), e.getRawY(), false);
        }
        return true;
    }

    @Override
    public boolean onMoveOver(MotionEvent e) {
        if (mWatcher != null) {
            mWatcher.requestDetectView(e.getRawX(), e.getRawY(), true);
            mWatcher.setTouchUp();
        }
        if (mDragModeOpen) {
            // When the finger lifts the ball is sent to a screen edge, but only in drag mode;
            // otherwise it stayed where it was.
            mMoveController.moveToEdge(ViewMoveController.MoveToEdgeMode.Auto);
        }
        return true;
    }

    /**
     * With drag mode closed (heat map open) the ball stays where it is and only the finger points.
     */
    public void setDragModeOpen() {
        mDragModeOpen = true;
    }

    public void setDragModeClose() {
        mDragModeOpen = false;
    }

    /**
     * The menu buttons stand on an arc around the ball, on the side facing the screen's middle.
     */
    private void showMenu(boolean open) {
        mMenuOpen = open;
        if (open) {
            // Icons are refreshed on each opening, so they reflect sign-in and heat-map state at
            // that moment.
            mUser.setImageResource(QAVRuntime.getInstance().isLogin()
                    ? R.mipmap.atom_qavpm_qav_icon_user_login : R.mipmap.atom_qavpm_qav_icon_user_normal);
            mHot.setImageResource(HeatMapManager.getInstance(getContext()).isOpen()
                    ? R.mipmap.atom_qavpm_qav_hot_pressed : R.mipmap.atom_qavpm_qav_hot);
            FrameLayout.LayoutParams ball = (FrameLayout.LayoutParams) mBall.getLayoutParams();
            int radius = getContext().getResources().getDimensionPixelSize(R.dimen.atom_qavpm_action_menu_radius);
            // The menu opens to the right when the ball's center is at or left of the screen's
            // middle, else dx is mirrored to the left.
            boolean left = ball.leftMargin + ball.width / 2 <= getExtension().getDeviceInfo().width / 2;
            ImageView[] buttons = {mUser, mHot, mDebug};
            for (int i = 0; i < buttons.length; i++) {
                // Angles are -60, 0 and 60 degrees: with a 100 px radius on the left side, the
                // user button's center lands 50 px right and 86 px above the ball's center, hot
                // 100 px right, debug 50 px right and 86 px below.
                double angle = Math.toRadians(-60 + 60 * i);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) buttons[i].getLayoutParams();
                int dx = (int) (Math.cos(angle) * radius) * (left ? 1 : -1);
                // Subtracting half the button's size turns the computed center into the top-left
                // margins the layout uses.
                lp.leftMargin = ball.leftMargin + ball.width / 2 + dx - lp.width / 2;
                lp.topMargin = ball.topMargin + ball.height / 2 + (int) (Math.sin(angle) * radius) - lp.height / 2;
                buttons[i].setLayoutParams(lp);
            }
        }
        int visibility = open ? View.VISIBLE : View.GONE;
        mUser.setVisibility(visibility);
        mHot.setVisibility(visibility);
        mDebug.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        showMenu(false);
        if (v == mUser) {
            LoginWindow.obtain(getContext()).show();
        } else if (v == mHot) {
            HeatMapManager.getInstance(getContext()).toggle();
        } else if (v == mDebug) {
            DebugWindow.DebugConfigure.show();
        }
    }
}
