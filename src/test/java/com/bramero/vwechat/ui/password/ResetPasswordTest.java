/*
 * Runs the forgot-password flow from a failed login to a signed-in home screen. It first logs in
 * with a wrong password and opens the reset screen from the login problem menu. Then it reads the
 * SMS code from the server's state and tries three passwords that break a different rule each.
 * Last it sets a valid one and hands the result back to the login screen, which must move on to
 * the tab host.
 */
package com.bramero.vwechat.ui.password;

import static com.bramero.vwechat.start.SeededLogin.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.start.AppStart;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Forgot password from the start against the stand-in, after a login with a wrong password: 登录遇到问题 →
 * 忘记密码, the SMS code, the new password's rules, 6036 sets it, and the login screen logs in with it by
 * itself (9010 with the captcha typed before, already used).
 */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    /**
     * Started before the test and stopped after it, with the saved settings forgotten, so the next
     * test starts clean.
     */
    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
    }

    @After
    public void tearDown() {
        AppStart.forgetSettings();
        server.stop();
    }

    @Test
    public void weakPasswordsAreRefused_aGoodOneIsSet_andTheLoginWithItEndsOnTheTabHost() throws Exception {
        LoginActivity login = (LoginActivity) SeededLogin.start(server).launch(4);
        SeededLogin.submit(server, login, "13800000003", "wrong12345");
        await("the wrong password message", () -> SeededLogin.dialogShows("账号或密码错误，请重新输入"));
        login.findViewById(R.id.login_problem_ll).performClick();
        login.findViewById(R.id.forget_pwd_btn).performClick();
        // The reset screen is opened for a result; this intent is used later to deliver that
        // result back.
        Intent forgot = shadowOf(login).getNextStartedActivityForResult().intent;
        VerifyCodeActivity activity = Robolectric.buildActivity(VerifyCodeActivity.class, forgot).setup().get();
        activity.findViewById(R.id.getcode_tv).performClick();
        // The code is only known once the server has stored it for this number.
        await("the SMS code", () -> server.state.smsCode("13800000003") != null);
        ((EditText) activity.findViewById(R.id.getcode_et)).setText(server.state.smsCode("13800000003"));
        EditText password = (EditText) activity.findViewById(R.id.querypsw_et);

        // Each rejected password keeps the screen open and shows one toast: fewer than 8
        // characters, no digit, then a space.
        password.setText("ab12");
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("密码不能小于8位", ShadowToast.getTextOfLatestToast());
        password.setText("abcdefgh");
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("密码必须包含数字和字母", ShadowToast.getTextOfLatestToast());
        password.setText("abc 12345");
        activity.findViewById(R.id.submit_btn).performClick();
        assertEquals("密码不能包含空格", ShadowToast.getTextOfLatestToast());

        password.setText("new12345");
        activity.findViewById(R.id.submit_btn).performClick();
        await("the reset", activity::isFinishing);
        // 1002 is the result code the login screen is then given through receiveResult.
        assertEquals(1002, shadowOf(activity).getResultCode());
        // Cleared so that nextScreen sees only what the login starts after the result, not earlier
        // screens.
        shadowOf(login).clearNextStartedActivities();
        shadowOf(login).receiveResult(forgot, 1002, shadowOf(activity).getResultIntent());
        assertEquals(HomeTabHostAcitivity.class.getName(), SeededLogin.nextScreen(login).getComponent().getClassName());
    }
}
