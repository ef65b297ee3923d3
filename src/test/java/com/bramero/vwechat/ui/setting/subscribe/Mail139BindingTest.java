/*
 * Drives the 139 mailbox binding flow against a CompanyServer started fresh for each test. The
 * bind screen is opened for one number, gets a wrong SMS code and then the right one, the
 * bound-number screen shows that number, and its unbind confirmation empties the server's mail139
 * section. setUp signs a user in and stores the server address under VFCURL in ACache before any
 * activity is built, and tearDown stops the server. The right code is read back from the server's
 * state and never guessed.
 */
package com.bramero.vwechat.ui.setting.subscribe;

import static com.bramero.vwechat.start.SeededLogin.await;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.start.SeededLogin;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 139 mailbox number bound to the user with the SMS code sent to it, shown, and unbound (VFCURL forms). */
@RunWith(RobolectricTestRunner.class)
public class Mail139BindingTest {

    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        // A new server per test, so the smsCode and mail139 state asserted below start empty.
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
        SeededLogin.signedIn(server, "13800000001");
        // the login's VFCurl
        ACache.get(RuntimeEnvironment.getApplication()).put("VFCURL", server.url().substring(0, server.url().length() - 1));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aNumberIsBoundWithTheCodeSentToItShownAndUnbound() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerifyCode139Activity.class)
                .putExtra("phoneNum", "13912345678").putExtra("operIsAdd", true);
        VerifyCode139Activity bind = Robolectric.buildActivity(VerifyCode139Activity.class, intent).setup().get();
        // Nothing is clicked before this wait, so the code the server records comes from setting
        // up the bind screen alone. Reading it before the wait could give null.
        await("the code sent to the number", () -> server.state.smsCode("13912345678") != null);
        String code = server.state.smsCode("13912345678");
        EditText codeField = (EditText) bind.findViewById(R.id.getcode_et);
        // The typed code always differs from the real one. If the server sent "000000" the field
        // gets "111111"; for any other code it gets "000000". The first submit is therefore
        // refused.
        codeField.setText("000000".equals(code) ? "111111" : "000000");
        bind.findViewById(R.id.submit_btn).performClick();
        // The refusal is seen only through the latest toast text, so the wait polls ShadowToast
        // until that message is the newest one.
        await("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The same field and button are reused, so the second submit differs from the first only
        // in the code.
        codeField.setText(code);
        bind.findViewById(R.id.submit_btn).performClick();
        await("the binding confirmed", () -> SeededLogin.dialogShows("您已绑定成功"));

        // Built without extras; the number is awaited, not asserted at once, because it may be
        // filled in after setup returns.
        AlreadyBinding139Activity bound = Robolectric.buildActivity(AlreadyBinding139Activity.class).setup().get();
        TextView number = (TextView) bound.findViewById(R.id.binding_num_tv);
        await("the bound number", () -> "13912345678".equals(number.getText().toString()));
        bound.findViewById(R.id.to_clear_banding).performClick();
        // The clear click opens a confirmation dialog, and its positive button is what performs
        // the unbind.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await("unbound", bound::isFinishing);
        // The binding must be gone on the server side too, not only from the screen that finished.
        assertTrue(server.state.section("mail139").isEmpty());
    }
}
