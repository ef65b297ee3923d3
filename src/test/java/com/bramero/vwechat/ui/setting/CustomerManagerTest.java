package com.bramero.vwechat.ui.setting;

import static com.bramero.vwechat.start.SeededLogin.await;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.bramero.vwechat.R;
import com.bramero.vwechat.start.SeededLogin;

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
        SeededLogin.signedIn(server, "13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theCompanysOffersAndMyAnsweredQuestionsAreListedAndAQuestionIsSent() throws Exception {
        BusinessInfoActivity offers = Robolectric.buildActivity(BusinessInfoActivity.class).setup().get();
        ListView offerList = (ListView) offers.findViewById(R.id.businessInfoListView);
        await("the offers", () -> offerList.getAdapter() != null && offerList.getAdapter().getCount() >= 2
                && SeededLogin.shows(offerList, "企业宽带提速"));

        RequestionAndAnswerActivity questions = Robolectric.buildActivity(RequestionAndAnswerActivity.class).setup().get();
        ListView answered = (ListView) questions.findViewById(R.id.businessInfoListView);
        await("the answered question", () -> SeededLogin.shows(answered, "如何开通视频会议？"));
        ((EditText) questions.findViewById(R.id.msg_content)).setText("会议室如何预约？");
        questions.findViewById(R.id.msg_submit).performClick();
        await("the question sent", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray asked = server.state.section("requestions");
        assertEquals("会议室如何预约？", asked.getJSONObject(asked.size() - 1).getString("content"));
        assertEquals("20001", asked.getJSONObject(asked.size() - 1).getString("account"));
    }
}
