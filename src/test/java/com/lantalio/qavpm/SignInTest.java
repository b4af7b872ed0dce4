/*
 * Exercises sign-in end to end against the sign-in server started in setup. The test opens the
 * login window from the ball's menu and requests a code. It then enters a wrong code, then the
 * right one, and finally signs out. Each asynchronous step waits with idleUntil on a Callable
 * built by toast, which compares the latest toast text. The assertions that follow therefore run
 * only after the server's reply has been handled on the main looper.
 */
package com.lantalio.qavpm;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lantalio.qavpm.core.QAVRuntime;
import com.lantalio.qavpm.view.BaseWindow;
import com.lantalio.qavpm.view.login.LoginWindow;
import com.lantalio.qavpm.view.manager.WindowStack;
import com.lantalio.servers.SignInServer;
import com.lantalio.servers.StubServers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static com.lantalio.qavpm.Overlay.centerOf;
import static com.lantalio.qavpm.Overlay.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(OverlayTestRunner.class)
public class SignInTest {
    private DebugActivity activity;

    @Before
    public void startTheProgramAndTheServers() {
        StubServers.start();
        // reset follows start, so the server state is cleared for this test even when an earlier
        // test already started the servers.
        StubServers.reset();
        activity = Robolectric.buildActivity(DebugActivity.class).setup().get();
    }

    /**
     * Taps the ball and then the first button of its menu, the user button.
     */
    static BaseWindow openSignInFromTheBall() {
        int[] at = centerOf(Overlay.ballView());
        Overlay.tap(at[0], at[1]);
        // The half-second idle on the fake clock lets the menu open after the tap, before its
        // first child is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ((ViewGroup) Overlay.ball().getRootView()).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BaseWindow login = WindowStack.findById(LoginWindow.ID);
        assertTrue(login.isShowing());
        return login;
    }

    @Test
    public void signInWithTheCodeTheServerSentARefusedWrongCodeAndSignOut() throws Exception {
        BaseWindow login = openSignInFromTheBall();
        View send = login.$(R.id.atom_qavpm_view_login_sendcode);
        View confirm = login.$(R.id.atom_qavpm_view_login_confirm);
        EditText code = (EditText) login.$(R.id.atom_qavpm_view_login_code);
        ((EditText) login.$(R.id.atom_qavpm_view_login_user)).setText("zhang.san");
        assertTrue(send.isEnabled());
        send.performClick();
        idleUntil(toast("验证码下发成功"));
        String sent = SignInServer.codeSentTo("zhang.san");

        // Picks a code that cannot match the one sent. If the server sent 123456 the test types
        // 654321, otherwise it types 123456.
        code.setText(sent.equals("123456") ? "654321" : "123456");
        confirm.performClick();
        idleUntil(toast("code: 2, msg: wrong verify code"));
        assertFalse(QAVRuntime.getInstance().isLogin());

        code.setText(sent);
        confirm.performClick();
        idleUntil(toast("登录成功!"));
        assertEquals("zhang.san", QAVRuntime.getInstance().getRtxId());
        // The token is also stored under "token" in the QAV_PM preferences and must equal the one
        // held in memory.
        String token = activity.getSharedPreferences("QAV_PM", 0).getString("token", null);
        assertEquals(QAVRuntime.getInstance().getToken(), token);
        assertTrue(QAVRuntime.getInstance().isLogin());

        // Opening the window again while signed in must show the logout panel with the signed-in
        // user instead of the form.
        login = openSignInFromTheBall();
        assertEquals(View.VISIBLE, login.$(R.id.atom_qavpm_view_logout).getVisibility());
        assertEquals("zhang.san", ((TextView) login.$(R.id.atom_qavpm_view_logout_user)).getText().toString());
        login.$(R.id.atom_qavpm_view_logout_logout).performClick();
        // No wait is used here, so signing out and its toast must complete within the click.
        assertEquals("注销成功!", ShadowToast.getTextOfLatestToast());
        assertFalse(QAVRuntime.getInstance().isLogin());
        assertEquals(View.VISIBLE, login.$(R.id.atom_qavpm_view_login).getVisibility());
    }

    /**
     * Builds a condition for idleUntil. It checks only the most recent toast, so a matching older
     * toast no longer counts once another toast has been shown.
     */
    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }
}
