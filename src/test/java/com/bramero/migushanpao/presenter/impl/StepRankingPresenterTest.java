package com.bramero.migushanpao.presenter.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.bramero.migushanpao.StepTestHost;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.migushanpao.view.IStepRankingView;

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
    private volatile List<StepRankingBean> shown = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        host = new StepTestHost();
        host.init();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private static String page(int rows) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            list.append(i == 0 ? "" : ",").append("{\"userName\":\"u").append(i).append("\",\"stepgauge\":\"100\"}");
        }
        return "{\"response_code\":\"0000\",\"response_body\":{\"stepgauge\":\"5\",\"list\":[" + list + "]}}";
    }

    @Test
    public void aFullPageOffersMoreAndAShortPageEndsTheList() throws Exception {
        StepRankingPresenter presenter = new StepRankingPresenter(Robolectric.buildActivity(Activity.class).get(), this);
        host.replies.put("3152", page(50));
        presenter.loadMore();
        StepTestHost.await(() -> shown.size() == 52);
        assertEquals("加载更多...", shown.get(51).getUserName());

        host.replies.put("3152", page(3));
        presenter.loadMore();
        StepTestHost.await(() -> shown.size() == 54);

        assertEquals("u2", shown.get(53).getUserName());
        assertEquals(2, JSON.parseObject(host.requests("3152").get(1).getString("request_body")).getIntValue("page"));
    }

    @Test
    public void aTappedColleagueOpensInTheHostUnlessTheyLeft() {
        StepRankingPresenter presenter = new StepRankingPresenter(Robolectric.buildActivity(Activity.class).get(), this);
        StepRankingBean colleague = new StepRankingBean();
        colleague.setUserId("m2");
        presenter.onItemClick(colleague);
        assertEquals("m2", host.openedMember);

        colleague.setUserId("gone");
        presenter.onItemClick(colleague);
        assertEquals("m2", host.openedMember);
        assertEquals("该用户已注销", ShadowToast.getTextOfLatestToast());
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
