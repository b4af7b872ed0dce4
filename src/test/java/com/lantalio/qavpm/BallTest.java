package com.lantalio.qavpm;

import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.UIManagerModule;
import com.lantalio.host.Host;
import com.lantalio.qav.AtomReactPackage;
import com.lantalio.qav.pagescript.QavPageScript;
import com.lantalio.qavpm.core.Constants;
import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.view.KanbanWindow;
import com.lantalio.qavpm.view.login.LoginWindow;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.qavpm.view.sign.SignView;
import com.lantalio.qavpm.view.sign.SignWindow;
import com.lantalio.qavpm.window.WindowHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static com.lantalio.qavpm.Overlay.ball;
import static com.lantalio.qavpm.Overlay.centerOf;
import static com.lantalio.qavpm.Overlay.drag;
import static com.lantalio.qavpm.Overlay.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OverlayTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BallTest {
    private DebugActivity activity;
    private Button target;

    @Before
    public void openDebugActivityWithAButton() {
        activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
        target = new Button(activity);
        target.setText("target");
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(120, 80, Gravity.TOP | Gravity.LEFT);
        lp.leftMargin = 150;
        lp.topMargin = 60;
        activity.addContentView(target, lp);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void draggingTheBallOverAViewFramesIt() throws Exception {
        final SignWindow sign = (SignWindow) WindowStack.findById(SignWindow.ID);
        int[] at = centerOf(target);
        final Rect expected = new Rect();
        target.getGlobalVisibleRect(expected);
        expected.offset(0, -QAVRuntime.getInstance().getStatusBarHeight());
        drag(at[0], at[1], false);
        // The moves on the way are detected too: wait for the frame of the last one.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return sign.getVisibility() == View.VISIBLE && expected.equals(signed(sign).signRect);
            }
        });
    }

    @Test
    public void draggingTheBallOverAReactNativeElementFramesIt() throws Exception {
        Host.start(activity.getApplication());
        QavPageScript.install();
        ReactInstanceManager manager = ReactInstanceManager.builder().setApplication(activity.getApplication())
                .addPackage(new MainReactPackage()).addPackage(new AtomReactPackage())
                .setInitialLifecycleState(LifecycleState.RESUMED).build();
        manager.createReactContextInBackground(null,
                JSBundleLoader.createRemoteDebuggerBundleLoader("http://localhost:8081/index.bundle", "index.bundle"));
        ReactRootView page = new ReactRootView(activity);
        activity.setContentView(page);
        page.startReactApplication(manager, "HomePage", null);
        shadowOf(Looper.getMainLooper()).idle();
        UIManagerModule ui = manager.getCurrentReactContext().getNativeModule(UIManagerModule.class);
        WritableMap props = Arguments.createMap();
        props.putString("text", "Buy now");
        ui.createView(2, "RCTText", page.getRootViewTag(), props);
        WritableArray children = Arguments.createArray();
        children.pushInt(2);
        ui.setChildren(page.getRootViewTag(), children);
        shadowOf(Looper.getMainLooper()).idle();

        final SignWindow sign = (SignWindow) WindowStack.findById(SignWindow.ID);
        final View buy = ui.resolveView(2);
        int[] at = centerOf(buy);
        drag(at[0], at[1], false);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return sign.getVisibility() == View.VISIBLE && buy.getWidth() == signed(sign).signRect.width();
            }
        });
        assertTrue(signed(sign).key, signed(sign).key.startsWith("HomePage"));
    }

    @Test
    public void releasingOverAViewAsksToSignInThenOpensTheKanban() throws Exception {
        int[] at = centerOf(target);
        drag(at[0], at[1], true);
        idleUntil(showing(LoginWindow.ID));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        WindowStack.findById(LoginWindow.ID).dismiss();
        QAVRuntime.getInstance().setToken("token");
        drag(at[0], at[1] + 10, true);
        idleUntil(showing(KanbanWindow.ID));
        assertEquals(View.INVISIBLE, ball().getVisibility());
    }

    @Test
    public void theBallMenuOpensTheHostPickerWhichChangesTheQavHost() throws Exception {
        int[] at = centerOf(Overlay.ballView());
        Overlay.tap(at[0], at[1]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ViewGroup content = (ViewGroup) ball().getRootView();
        View debug = content.getChildAt(2);
        assertEquals(View.VISIBLE, debug.getVisibility());
        debug.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ListView hosts = null;
        for (View root : WindowHelper.getInstance().getWindowView()) {
            if (root.findViewById(R.id.atom_qavpm_list) != null) {
                hosts = (ListView) root.findViewById(R.id.atom_qavpm_list);
            }
        }
        assertEquals(Constants.HOST_QAVRELEASE, QAVRuntime.getInstance().getHostQAV());
        hosts.performItemClick(null, 1, 1);
        assertEquals("http://platform-b.example/", QAVRuntime.getInstance().getHostQAV());
        assertEquals("http://platform-b.example/", activity.getSharedPreferences("QAV_PM", 0).getString("host_qav", null));
    }

    private static Callable<Boolean> showing(final int windowId) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return WindowStack.findById(windowId) != null && WindowStack.findById(windowId).isShowing();
            }
        };
    }

    static SignView.SignData signed(SignWindow sign) throws Exception {
        Field data = SignView.class.getDeclaredField("mSignData");
        data.setAccessible(true);
        return (SignView.SignData) data.get(sign.getSignView());
    }
}
