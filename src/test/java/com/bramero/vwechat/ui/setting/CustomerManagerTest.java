/*
 * Tests the customer-manager features against a company server started for each test. The first
 * test logs in, waits for the bench's lists to load and follows Me → customer manager into its
 * service-number chat. The second signs in directly, waits for the business offers and the
 * answered questions to show, and then sends a question. It then checks that the server stored it.
 */
package com.bramero.vwechat.ui.setting;

import static com.bramero.vwechat.start.SeededLogin.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.bramero.vwechat.R;
import com.bramero.vwechat.start.SeededLogin;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;

import companyserver.CompanyServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The customer-manager portal against the stand-in: business offers (business.do), questions and answers (requestion.do). */
@RunWith(RobolectricTestRunner.class)
public class CustomerManagerTest {

    private CompanyServer server;

    @Before
    public void setUp() throws Exception {
        server = new CompanyServer(CompanyServer.folder(), 0, 0).start();
    }

    @After
    public void tearDown() {
        // Logs out before stopping the server so the next test does not start signed in.
        SeededLogin.logOut();
        server.stop();
    }

    /**
     * Me → 客户经理 straight after login, the bench never opened, opens the customer manager's service
     * number (100004 among the bench's functions, which load with the home screen).
     */
    @Test
    public void theMePagesCustomerManagerOpensItsChat() throws Exception {
        HomeTabHostAcitivity home = SeededLogin.logIn(server, "13800000001", "abc12345");
        // The customer manager entry comes from the bench's data, so the Me page is only used
        // after it has loaded.
        await("the bench's lists, loaded with the home", () -> WorkBeachModelImpl.getCustomManager() != null);
        assertEquals(0, home.currentTabIndex());
        // Cleared so the next started screen is the one opened by the avatar click.
        shadowOf(home).clearNextStartedActivities();
        home.findViewById(R.id.home_drawer_avatar).performClick();
        // The Me page is built from the intent the home screen started, as the real navigation
        // would.
        MeActivity me = Robolectric.buildActivity(MeActivity.class, SeededLogin.nextScreen(home)).setup().get();
        me.findViewById(R.id.me_customerManager_relayout).performClick();
        Intent opened = SeededLogin.nextScreen(me);
        assertEquals(ServiceNoIMActivity.class.getName(), opened.getComponent().getClassName());
        ServiceNoIMActivity chat = Robolectric.buildActivity(ServiceNoIMActivity.class, opened).setup().get();
        assertEquals("客户经理", chat.getTitle().toString());
    }

    @Test
    public void theCompanysOffersAndMyAnsweredQuestionsAreListedAndAQuestionIsSent() throws Exception {
        SeededLogin.signedIn(server, "13800000001");
        BusinessInfoActivity offers = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
        ListView offerList = (ListView) offers.findViewById(R.id.businessInfoListView);
        // Offers arrive in the background; the wait needs at least two rows and one with the
        // expected offer title.
        await("the offers", () -> offerList.getAdapter() != null && offerList.getAdapter().getCount() >= 2
                && SeededLogin.shows(offerList, "企业宽带提速"));

        RequestionAndAnswerActivity questions = Robolectric.buildActivity(RequestionAndAnswerActivity.class).setup().get();
        ListView answered = (ListView) questions.findViewById(R.id.businessInfoListView);
        await("the answered question", () -> SeededLogin.shows(answered, "如何开通视频会议？"));
        ((EditText) questions.findViewById(R.id.msg_content)).setText("会议室如何预约？");
        questions.findViewById(R.id.msg_submit).performClick();
        await("the question sent", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The newest question is the last entry of the server's requestions section, so it is
        // checked for the text sent and its account.
        JSONArray asked = server.state.section("requestions");
        assertEquals("会议室如何预约？", asked.getJSONObject(asked.size() - 1).getString("content"));
        assertEquals("20001", asked.getJSONObject(asked.size() - 1).getString("account"));
    }
}
