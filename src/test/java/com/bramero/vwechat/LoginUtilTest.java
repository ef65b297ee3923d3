/*
 * Checks LoginUtil against the Robolectric application's ACache: how a login reply's company list
 * sets the user, the company in use and the joined ids; how a member is hidden depending on the
 * user's role; when the gesture screen is opened; what logout clears; and how the application
 * stamps the time it went to the background.
 */
package com.bramero.vwechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilTest {

    /**
     * Listed with the later-joined company first (c2 on 20170102, c1 on 20160101), so taking the
     * earliest one means reordering.
     */
    private static final String COMPANIES = "[{\"corpId\":\"c2\",\"memberID\":\"m2\",\"shortName\":\"B\",\"activateTime\":\"20170102\"},"
            + "{\"corpId\":\"c1\",\"memberID\":\"m1\",\"shortName\":\"A\",\"activateTime\":\"20160101\"}]";

    @Test
    public void loginReplyGivesTheUserAndTheCompanyInUse() {
        VWeChatApplication app = VWeChatApplication.getInstance();
        ACache cache = ACache.get(app);
        // No user is cached yet, so no one counts as a worked user.
        assertFalse(LoginUtil.isWorkedUser(app));

        cache.put("CURRENT_USER", "13800000000");
        LoginUtil.parseEnterpriseInfo(JSON.parseArray(COMPANIES));

        assertTrue(LoginUtil.isWorkedUser(app));
        assertEquals("13800000000", LoginUtil.getLN());
        // The earliest joined company is taken first.
        assertEquals("c1", LoginUtil.getCorpID());
        assertEquals("m1", LoginUtil.getMemberID());
        assertEquals("c1", LoginUtil.getCurrentCorpId(cache));
        // The joined ids keep the reply's order, c2 before c1, with '#' between member ids and ','
        // between corp ids, even though c1 is in use.
        assertEquals("m2#m1", LoginUtil.getAllMemberID());
        assertEquals("c2,c1", LoginUtil.getAllCorpID());

        // A company chosen earlier stays in use after the next login reply.
        cache.put("ENTERPRISE_INFO", "c2");
        // With ENTERPRISE_INFO now c2, the same reply keeps c2, so its member id m2 and short name
        // B are used.
        LoginUtil.parseEnterpriseInfo(JSON.parseArray(COMPANIES));
        assertEquals("m2", LoginUtil.getMemberID());
        assertEquals("B", LoginUtil.getLastEnterprise().getShortName());

        LoginUtil.logout("no");
        assertFalse(LoginUtil.isWorkedUser(app));
        // After logout the member id is an empty string, not null.
        assertEquals("", LoginUtil.getMemberID());
    }

    @Test
    public void membersHiddenFromTheUserDependOnTheUsersRole() {
        ACache.get().put("CURRENT_USER", "13800000000");
        // "plain" has roleAuth 0 and "lead" roleAuth 3, so the same members are judged against the
        // user's role in each company.
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"plain\",\"memberID\":\"m1\",\"roleAuth\":0},"
                + "{\"corpId\":\"lead\",\"memberID\":\"m2\",\"roleAuth\":3}]"));
        WeixinInfo other = new WeixinInfo();
        other.setTelNum("13900000000");
        WeixinInfo self = new WeixinInfo();
        self.setTelNum("13800000000");

        // A plain member sees no leader; a leader sees leaders unless they hide from everyone.
        assertEquals(1, LoginUtil.getRuleInfo("plain", 3, 0, other));
        assertEquals(0, LoginUtil.getRuleInfo("plain", 1, 2, other));
        assertEquals(0, LoginUtil.getRuleInfo("lead", 3, 0, other));
        assertEquals(1, LoginUtil.getRuleInfo("lead", 3, 2, other));
        // With the values that hide another leader from a plain member, the user's own number
        // (13800000000) is still not hidden.
        assertEquals(0, LoginUtil.getRuleInfo("plain", 3, 2, self));
    }

    @Test
    public void gesturesAreAskedOnlyWhenTurnedOnWithAPasswordAndLogoutCanOpenTheLoginScreen() {
        VWeChatApplication app = VWeChatApplication.getInstance();
        ACache.get().put("CURRENT_USER", "13800000000");
        LoginUtil.startGestures(app);
        // The gesture flag is not set, so no activity starts.
        assertEquals(null, Shadows.shadowOf(app).getNextStartedActivity());

        // The flag is stored under the user's number plus "_Gestures"; with a password set as
        // well, the gesture screen opens.
        ACache.get().put("13800000000_Gestures", "true");
        LoginUtil.resetPassWord("13800000000", "1235789");
        assertFalse(LoginUtil.isPasswordEmpty("13800000000"));
        LoginUtil.startGestures(app);
        assertEquals("com.bramero.vwechat.ui.im.mypwd.GesturesInActivity",
                Shadows.shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The second argument "true" makes logout open the login screen, passing the message in
        // the isTiShi extra; the current user is cleared.
        LoginUtil.logout("您的权限已被收回", "true");
        Intent login = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals("com.bramero.vwechat.LoginActivity", login.getComponent().getClassName());
        assertEquals("您的权限已被收回", login.getStringExtra("isTiShi"));
        assertEquals("", LoginUtil.getLN());
    }

    @Test
    public void goingToTheBackgroundRecordsWhenSoTheGestureCanBeAskedAgain() {
        VWeChatApplication app = VWeChatApplication.getInstance();
        long before = System.currentTimeMillis();
        app.setGoBack(true);
        long stamped = Long.parseLong(ACache.get().getAsString("GO_BACK_TIME"));
        // The stamp is the current time in ms, stored as a string.
        assertTrue(stamped >= before);
        // Repeated reports while in the background keep the first time.
        ACache.get().put("GO_BACK_TIME", "1");
        // With "1" already stored, a second background report leaves the stamp as it is.
        app.setGoBack(true);
        assertEquals("1", ACache.get().getAsString("GO_BACK_TIME"));
    }
}
