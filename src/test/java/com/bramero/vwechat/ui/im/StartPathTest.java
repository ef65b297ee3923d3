/*
 * Walks the two ways out of the launcher screens. The guide's login button starts LoginActivity,
 * finishes the guide and marks it seen in preferences. The enterprise splash, given a cached
 * current user and parsed enterprise info, starts the tab host. Both checks use nextStarted,
 * because the next screen may start only after queued work runs.
 */
package com.bramero.vwechat.ui.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.theother.EnterpriseCutscenesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The launcher's first run shows the guide, which leads to login; for a logged-in user the
 * enterprise splash leads to the tab host.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    /**
     * The intent the launcher sends, so the guide is built as it would be on a first start.
     */
    private static Intent mainIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Polls for up to five seconds, idling the main looper and then sleeping 50 ms each round, and
     * returns the first intent the activity started; throws AssertionError if none appears.
     */
    private static Intent nextStarted(android.app.Activity activity) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void firstRunGuideLeadsToLoginAndIsMarkedSeen() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, mainIntent()).setup().get();
        guide.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // After the guide is left, the preference file first must hold isFirst as 1.
        assertEquals("1", guide.getSharedPreferences("first", Context.MODE_PRIVATE).getString("isFirst", ""));
    }

    @Test
    public void splashOpensTheTabHostForALoggedInUser() throws Exception {
        Context app = VWeChatApplication.getInstance();
        ACache.get(app).put("CURRENT_USER", "13800000000");
        // One enterprise with a member id is parsed in; together with the cached CURRENT_USER,
        // this is the state in which the splash must open HomeTabHostAcitivity.
        LoginUtil.parseEnterpriseInfo(JSON.parseArray("[{\"corpId\":\"c1\",\"memberID\":\"m1\",\"shortName\":\"A\",\"activateTime\":\"20160101\"}]"));
        EnterpriseCutscenesActivity loggedIn = Robolectric.buildActivity(EnterpriseCutscenesActivity.class).setup().get();
        assertEquals(HomeTabHostAcitivity.class.getName(), nextStarted(loggedIn).getComponent().getClassName());
    }
}
