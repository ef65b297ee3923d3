/*
 * Drives the app's login screens under Robolectric against an in-process CompanyServer, typing
 * into views and clicking buttons as a user would, then checks which screen each attempt starts,
 * what the app caches and which dialogs show. Each test gets a fresh server in setUp, and tearDown
 * clears AppStart's settings and stops that server, so captchas, SMS codes and device
 * verifications never carry over between tests. The only waiting primitive is await, which pumps
 * the main looper because the app's callbacks run only when it idles. logIn and nextScreen build
 * on await. The captcha text comes from server.state, keyed by the device's IMEI.
 */
package com.bramero.vwechat.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.RecommendActivity;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.list.MsgListActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.password.CodeLoginActivity;
import com.bramero.vwechat.ui.password.SmsCodeActivity;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.work.beach.view.WorkBeachActivity;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;

/**
 * The password login from the app's start as a person does it, against the stand-in company server
 * started in-process: the captcha picture's text (read from the server's state), then 1103 and 9010.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private CompanyServer server;
    private AppStart start;
    /**
     * Collects what AppStart prints; the launch assertions use it as their failure message, so a
     * wrong first screen shows the start's output.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        start = new AppStart(new PrintStream(printed, true, "UTF-8"));
        start.useSettings(server.appSettings());
        // Both marks are set before any launch; the tests expect launch to land on LoginActivity.
        start.guideSeen();
        ACache.get(RuntimeEnvironment.getApplication()).put("firstInstall", "false");
    }

    @After
    public void tearDown() {
        AppStart.forgetSettings();
        server.stop();
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    private static void await(String what, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any looper pumping, so one that already holds returns at
        // once. The deadline is tested only after a failed check, so a condition that turns true
        // at the last moment still passes.
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The pause lets background work, such as replies from the server's sockets, make
            // progress between idles.
            Thread.sleep(50);
        }
    }

    /** Waits for the captcha picture, then types number, password and the picture's text, and taps login. */
    private void logIn(LoginActivity login, String telNum, String password, boolean rightCaptcha) throws Exception {
        // The server stores each captcha under the IMEI the app sends, and this call on the
        // activity yields that same key.
        String imei = DeviceUtil.getImei(login);
        // Both must hold: the server has issued a captcha, and its picture has reached the
        // ImageView. This ensures the request finished before the fields are filled.
        await("the captcha picture", () -> server.state.captcha(imei) != null
                && ((ImageView) login.findViewById(R.id.identify_img)).getDrawable() != null);
        ((EditText) login.findViewById(R.id.user_name)).setText(telNum);
        ((EditText) login.findViewById(R.id.user_pwd)).setText(password);
        ((EditText) login.findViewById(R.id.identify_code)).setText(rightCaptcha ? server.state.captcha(imei) : "0000");
        // Dropping earlier started activities makes nextScreen see only what this tap starts, not
        // leftovers from earlier attempts on the same screen.
        shadowOf(login).clearNextStartedActivities();
        login.findViewById(R.id.login_submit).performClick();
    }

    private Intent nextScreen(Activity activity) throws Exception {
        // A one-element array lets the lambda store the intent. getNextStartedActivity hands each
        // intent out once, so it must be kept from the call that returns it.
        Intent[] next = new Intent[1];
        await("the next screen", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void aSeededUserLogsInWithPasswordAndCaptcha_afterAWrongCaptchaAndAWrongPassword() throws Exception {
        Activity first = start.launch(4);
        assertTrue(printed.toString("UTF-8"), first instanceof LoginActivity);
        LoginActivity login = (LoginActivity) first;

        // one-tap login with the phone's own number: the carrier refuses, and the login screen shows again
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        shadowOf((TelephonyManager) login.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        ((CheckBox) login.findViewById(R.id.service_checkbox)).setChecked(true);
        // Counting the dialogs before the tap lets the next check pick out exactly the two this
        // one-tap attempt opened, and confirm that both were dismissed.
        int dialogs = ShadowDialog.getShownDialogs().size();
        login.findViewById(R.id.login_submit2).performClick();
        await("the refusal", () -> "本机号码一键登录不可用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(dialogs + 2, ShadowDialog.getShownDialogs().size());   // the splash and 正在努力加载中.
        for (Dialog loading : ShadowDialog.getShownDialogs().subList(dialogs, dialogs + 2)) {
            assertFalse(loading.isShowing());
        }

        // Three attempts on one screen: first a wrong captcha, then the right captcha with a wrong
        // password, then both right. Each logIn waits for the picture again and reads whatever
        // captcha the server holds at that moment.
        logIn(login, "13800000001", "abc12345", false);
        await("the wrong captcha message", () -> SeededLogin.dialogShows("图形验证码错误"));
        logIn(login, "13800000001", "wrong-password", true);
        await("the wrong password message", () -> SeededLogin.dialogShows("账号或密码错误，请重新输入"));
        logIn(login, "13800000001", "abc12345", true);
        Intent next = nextScreen(login);

        assertEquals(HomeTabHostAcitivity.class.getName(), next.getComponent().getClassName());
        ACache cache = ACache.get(login);
        assertEquals("13800000001", cache.getAsString("userName"));
        // The cached file address must equal what this server reports, showing the login reply's
        // values were stored.
        assertEquals(server.fileUrl(), cache.getAsString("newFileUrl"));
        assertEquals("true", cache.getAsString("LoginActivity13800000001"));
        assertEquals("20001", LoginUtil.getMemberID());
        // The password must not turn up in the app's stored files after a successful login.
        assertFalse("the password is kept in the app's storage", SeededLogin.keptOnDisk("abc12345"));
        // The home screen is built from the very intent the login started, so it sees the same
        // extras.
        HomeTabHostAcitivity home = Robolectric.buildActivity(HomeTabHostAcitivity.class, next).setup().get();
        android.app.LocalActivityManager tabs = home.getLocalActivityManager();
        assertTrue(tabs.getActivity(MsgListActivity.class.getName()).getParent() == home);
        assertFalse(tabs.getActivity(MsgListActivity.class.getName()).findViewById(R.id.btn_edit).isShown());
        DialogFragment whatsNew = (DialogFragment) home.getFragmentManager().findFragmentByTag("version_feature");
        assertEquals("关闭", ((TextView) whatsNew.getDialog().findViewById(R.id.close)).getText().toString());
        // the tab host closes the login screen, its splash and 小O正在努力加载中. with it
        await("the login screen closed", login::isFinishing);
        // After the login screen finishes, no dialog still showing may be bound to its context.
        // Dialogs bound to other contexts are allowed.
        for (Dialog left : ShadowDialog.getShownDialogs()) {
            assertFalse(left.isShowing() && ((ContextWrapper) left.getContext()).getBaseContext() == login);
        }
        home.selectTab(2);
        assertTrue(tabs.getActivity(WorkBeachActivity.class.getName()).getParent() == home);

        // A second launch after the successful login must land on the tab host, not the login
        // screen, so the login state outlives the activity.
        Activity last = start.launch(4);
        assertTrue(printed.toString("UTF-8"), last instanceof HomeTabHostAcitivity);
    }

    /**
     * 13800000006 is verified per device: on a new phone its password login (-1100) asks for the SMS
     * code, which verifies the phone, and the login goes on; the phone's next password login goes through.
     */
    @Test
    public void aNumberVerifiedPerDevicePassesTheSmsCodeOnANewPhone() throws Exception {
        LoginActivity login = (LoginActivity) start.launch(4);
        logIn(login, "13800000006", "abc12345", true);
        // Holds the matching dialog out of the lambda. The loop scans every shown dialog, and only
        // one that is still showing with exactly this message counts.
        AlertDialog[] asked = new AlertDialog[1];
        await("the new-device dialog", () -> {
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof AlertDialog && dialog.isShowing() && "由于您在新设备上登录，为了保障您的账户安全，需要验证身份"
                        .equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                    asked[0] = (AlertDialog) dialog;
                }
            }
            return asked[0] != null;
        });
        // Robolectric does not start the next activity itself, so each screen is built by hand
        // from the intent its predecessor started.
        asked[0].getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent verify = nextScreen(login);
        CodeLoginActivity codeLogin = Robolectric.buildActivity(CodeLoginActivity.class, verify).setup().get();
        // Read right after setup without waiting, so the code-login screen must have started the
        // SMS screen during setup.
        Intent smsScreen = shadowOf(codeLogin).getNextStartedActivity();
        SmsCodeActivity sms = Robolectric.buildActivity(SmsCodeActivity.class, smsScreen).setup().get();
        // The SMS code exists only once the server has issued it for this number; typing earlier
        // would read null.
        await("the SMS code", () -> server.state.smsCode("13800000006") != null);
        ((EditText) sms.findViewById(R.id.code_et)).setText(server.state.smsCode("13800000006"));
        sms.findViewById(R.id.submit_btn).performClick();
        // Results are not delivered automatically, so they are passed back by hand from the
        // innermost screen outward: from the SMS screen to the code login, then from the code
        // login to the login screen.
        shadowOf(codeLogin).receiveResult(smsScreen, shadowOf(sms).getResultCode(), shadowOf(sms).getResultIntent());
        shadowOf(login).receiveResult(verify, shadowOf(codeLogin).getResultCode(), shadowOf(codeLogin).getResultIntent());
        assertEquals(HomeTabHostAcitivity.class.getName(), nextScreen(login).getComponent().getClassName());

        // After logging out, the same emulated device logs in again; because the earlier SMS step
        // verified it, the password login now goes straight to the tab host.
        SeededLogin.logOut();
        LoginActivity again = (LoginActivity) start.launch(4);
        logIn(again, "13800000006", "abc12345", true);
        assertEquals(HomeTabHostAcitivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }

    @Test
    public void aNumberThatIsNotRegisteredOpensTheRegisterScreen() throws Exception {
        LoginActivity login = (LoginActivity) start.launch(4);
        logIn(login, "13900000001", "abc12345", true);
        Intent next = nextScreen(login);

        // The expected screen depends on the application's oleFilter setting, so both branches are
        // accepted.
        if (VWeChatApplication.getInstance().oleFilter()) {
            assertEquals(RecommendActivity.class.getName(), next.getComponent().getClassName());
        } else {
            assertEquals("com.bramero.vwechat.ui.password.JudgeIsLoginOrRegist", next.getComponent().getClassName());
        }
        // An unregistered number must not leave a cached user name behind.
        assertTrue(ACache.get(login).getAsString("userName") == null);
    }

    /**
     * The agreement box ticked right after the number stays ticked while the password and the
     * captcha are typed, so the login button can be tapped and the user logs in.
     */
    @Test
    public void theAgreementTickedBeforeThePasswordStaysTickedAndLoginCanBeTapped() throws Exception {
        LoginActivity login = (LoginActivity) start.launch(4);
        String imei = DeviceUtil.getImei(login);
        await("the captcha picture", () -> server.state.captcha(imei) != null
                && ((ImageView) login.findViewById(R.id.identify_img)).getDrawable() != null);
        ((EditText) login.findViewById(R.id.user_name)).setText("13800000002");
        CheckBox agree = (CheckBox) login.findViewById(R.id.service_checkbox);
        // The box must be tappable before it is clicked, not merely present in the layout.
        assertTrue(SeededLogin.tappable(agree, null));
        agree.performClick();
        ((EditText) login.findViewById(R.id.user_pwd)).setText("abc12345");
        ((EditText) login.findViewById(R.id.identify_code)).setText(server.state.captcha(imei));
        // Typing into the password and captcha fields must not clear the tick set before them.
        assertTrue(agree.isChecked());
        android.view.View submit = login.findViewById(R.id.login_submit);
        // The button must be both enabled and tappable with its label before the click counts as a
        // user's tap.
        assertTrue(submit.isEnabled() && SeededLogin.tappable(submit, "登录"));
        shadowOf(login).clearNextStartedActivities();
        submit.performClick();
        assertEquals(HomeTabHostAcitivity.class.getName(), nextScreen(login).getComponent().getClassName());
    }
}
