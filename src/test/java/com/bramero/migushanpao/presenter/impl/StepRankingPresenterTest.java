/*
 * Tests the ranking presenter against the in-process server, with the test class itself as the
 * IStepRankingView so that setRankings captures each list the presenter would display. The tests
 * cover paging of the ranking, opening a tapped colleague through the host, and keeping likes
 * stored until an upload succeeds. The other view callbacks do nothing. Waits poll on the test
 * thread, which is why the captured list is a volatile field.
 */
package com.bramero.migushanpao.presenter.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.StepTestHost;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.migushanpao.model.StepRankBeanManage;
import com.bramero.migushanpao.view.IStepRankingView;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StepRankingPresenterTest implements IStepRankingView {
    private StepTestHost host;
    /**
     * Replaced, never changed in place, so a list set off the test thread is seen whole by the
     * await polls.
     */
    private volatile List<StepRankingBean> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new StepTestHost();
        // Signs the module in as the seeded user of company 10001, whose ranking the paging test
        // fills.
        host.init();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void aFullPageOffersMoreAndAShortPageEndsTheList() throws Exception {
        // the seed's five members of 10001 and 48 more: a full page of 50, then 3
        synchronized (host.server.state) {
            // The ids from 30000 and numbers from 13900000000 keep the 48 added members apart from
            // the seed's; corpId 10001 puts them in the signed-in user's ranking.
            for (int i = 0; i < 48; i++) {
                JSONObject member = new JSONObject();
                member.put("id", String.valueOf(30000 + i));
                member.put("telNum", String.valueOf(13900000000L + i));
                member.put("memberName", "u" + i);
                member.put("corpId", "10001");
                host.server.state.section("members").add(member);
            }
        }
        StepRankingPresenter presenter = new StepRankingPresenter(Robolectric.buildActivity(Activity.class).get(), this);
        presenter.loadMore();
        // 52 rows are one leading row, the first page of 50 members and a trailing load-more row
        // at index 51.
        StepTestHost.await(() -> shown.size() == 52);
        assertEquals("加载更多...", shown.get(51).getUserName());
        // Index 1 is the first ranked member, so the leading row is not a member.
        assertEquals("李娜", shown.get(1).getUserName());

        presenter.loadMore();
        // 54 = the leading row and all 53 members; the short page of 3 ends the list, so no
        // load-more row follows.
        StepTestHost.await(() -> shown.size() == 54);

        assertEquals("u47", shown.get(53).getUserName());
        // Ranks run on across pages: the last member is ranked 53, not 3.
        assertEquals("53", shown.get(53).getRangking());
    }

    @Test
    public void aTappedColleagueOpensInTheHostUnlessTheyLeft() {
        StepRankingPresenter presenter = new StepRankingPresenter(Robolectric.buildActivity(Activity.class).get(), this);
        StepRankingBean colleague = new StepRankingBean();
        colleague.setUserId("m2");
        // The host returns member info for any id but "gone", so the presenter opens this one
        // through startIntoPersonalDetailActivity.
        presenter.onItemClick(colleague);
        assertEquals("m2", host.openedMember);

        colleague.setUserId("gone");
        presenter.onItemClick(colleague);
        // For "gone" the host returns null, so nothing opens, the previous id stays and a toast is
        // shown instead.
        assertEquals("m2", host.openedMember);
        assertEquals("该用户已注销", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likesStayStoredUntilAnUploadReachesTheServer() throws Exception {
        StepRankingBean lina = new StepRankingBean();
        lina.setTelNum("13800000002");
        lina.setUserId("20002");
        StepRankBeanManage.getInstance().saveLikedStepbean(lina);   // a like given on the ranking
        String url = host.sysUrl;
        // The port is taken from a socket that is closed again at once, so connections to it are
        // refused instead of hanging.
        try (ServerSocket closed = new ServerSocket(0)) {
            host.sysUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/";   // no network
        }
        StepRankingPresenter presenter = new StepRankingPresenter(Robolectric.buildActivity(Activity.class).get(), this);
        // Creating the presenter is enough to start a like upload; waiting for its step- thread
        // lets the check below see the result.
        StepTestHost.endRequests();
        assertEquals(1, StepRankBeanManage.getInstance().getAllStepbean().size());

        host.sysUrl = url;
        presenter.uploadLike();
        StepTestHost.endRequests();
        // The server records the like under the liked colleague's number, with the signed-in user
        // as likeTelnum, and the local store is emptied.
        assertEquals("13800000001", host.server.state.find("stepLikes", "telNum", "13800000002").getString("likeTelnum"));
        assertTrue(StepRankBeanManage.getInstance().getAllStepbean().isEmpty());
    }

    @Override
    public void setRankings(List<StepRankingBean> ranks) {
        shown = new ArrayList<>(ranks);
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void hideEmpty() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public String getLikeList() {
        return null;
    }
}
