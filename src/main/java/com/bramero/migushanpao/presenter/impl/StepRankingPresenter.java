/*
 * Runs a paged step-ranking list for the view: one list holds the user's own row at the top, the
 * fetched rows, and a footer row at the end whose label shows the load state. `loadMore` fetches a
 * page through `StepCounterModel`, and `setState` rebuilds the list around the two fixed rows and
 * pushes it to the view. `refresh` clears everything and asks the model to update. The model then
 * calls back `onLoadSuccess`, which starts the first page. Likes stored in `StepRankBeanManage`
 * are uploaded when the presenter is created.
 */
package com.bramero.migushanpao.presenter.impl;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.SPWeixinInfo;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.bean.StepLikeSendBean;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.model.StepRankBeanManage;
import com.bramero.migushanpao.network.listener.IOnLoadSuccess;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.presenter.IStepRankingPresenter;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.migushanpao.view.IStepRankingView;
import com.bramero.migushanpao.view.impl.StepLikeDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class StepRankingPresenter implements IStepRankingPresenter, IOnLoadSuccess {
    /**
     * A page that comes back with exactly this many rows is taken to mean more pages may exist.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Holds both server rows and the two fixed rows below, so index 0 and the last index are not
     * always ranking data.
     */
    private List<StepRankingBean> rankings = new ArrayList<>();
    /**
     * The user's own row, shown first once it has a step count.
     */
    private StepRankingBean selfRanking = new StepRankingBean();
    /**
     * The footer row; type -1 sets it apart from ranking rows.
     */
    private StepRankingBean loadRanking = new StepRankingBean();

    private IStepRankingView view;
    private Activity activity;
    /**
     * Next page to request; it only advances after a full page.
     */
    private int page = 1;
    // 0: load more, 1: loading, 2: load complete, 3: empty, 4: load error
    private int state;

    private SPWeixinInfo nowInfo;


    public StepRankingPresenter(Activity activity, IStepRankingView view) {
        this.activity = activity;
        this.view = view;
        selfRanking.setUserId(Constant.loginNumber);
        selfRanking.setUserName(Constant.userName);
        selfRanking.setType(1);
        loadRanking.setType(-1);
        // Likes left over from a failed earlier upload are sent again here.
        if(StepRankBeanManage.getInstance().getAllStepbean().size()>0){
            uploadLike();
        }
    }

    @Override
    public void loadMore() {
        // Only idle (0) and failed (4) states start a request, so taps while loading or after the
        // end do nothing.
        switch (state) {
            case 0:
            case 4:
                setState(1);
                StepCounterModel.getInstance().getStepCharts(page, PAGE_SIZE, new IRequestListener() {
                    @Override
                    public void onFailed(Object o) {
                        setState(4);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        JSONObject jsonObject = (JSONObject) o;
                        try {
                            // The server field name is spelled "rangking"; if it is missing, the
                            // self rank becomes null.
                            String ranking = jsonObject.getString("rangking");
                            selfRanking.setRangking(ranking);
                        } catch (Exception ignored) {
                            selfRanking.setRangking(null);
                        }
                        // A missing or empty step count falls back to "0". That keeps the self row
                        // visible and feeds the empty check below.
                        String stepgauge = "0";
                        try {
                            stepgauge = jsonObject.getString("stepgauge");
                            if (StringUtil.isEmpty(stepgauge)) {
                                stepgauge = "0";
                            }
                        } catch (Exception ignored) {
                        }
                        selfRanking.setStepgauge(stepgauge);
                        String personLikeNum = "0";
                        try {
                            personLikeNum = jsonObject.getString("personLikeNum");
                            if (StringUtil.isEmpty(personLikeNum)) {
                                personLikeNum = "0";
                            }
                        } catch (Exception ignored) {
                        }
                        selfRanking.setTotalLikes(Integer.parseInt(personLikeNum));
                        try {
                            List<StepRankingBean> list = JSON.parseArray(jsonObject.getString("list"), StepRankingBean.class);
                            rankings.addAll(list);
                            // For example, 50 rows means the page number goes up and the state
                            // returns to 0. 30 rows ends loading with state 2. 0 rows with a self
                            // step count of "0" gives state 3.
                            if (list.size() == PAGE_SIZE) {
                                page++;
                                setState(0);
                            } else if (list.isEmpty() && "0".equals(stepgauge)) {
                                setState(3);
                            } else {
                                setState(2);
                            }
                        } catch (Exception e) {
                            setState(2);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onItemClick(Object data) {
        // The string "LikeDetail" opens the like-detail screen; any other item is treated as a
        // ranking row.
        if (data.equals("LikeDetail")) {
            StepLikeDetailActivity.Start(activity);
        } else {
            try {
                StepRankingBean rankingBean = (StepRankingBean) data;
                nowInfo = Constant.getWeiXinService.getMemberInfoDetail(rankingBean.getUserId(), activity.getApplicationContext());
                // A missing member record, or any failure in the lookup, shows the same toast
                // instead of opening the profile.
                if (nowInfo == null) {
                    Toast.makeText(Constant.application, "该用户已注销", Toast.LENGTH_LONG).show();
                } else {
                    Constant.getWeiXinService.startIntoPersonalDetailActivity(activity, rankingBean.getUserId());
                }
            } catch (Exception e) {
                Toast.makeText(Constant.application, "该用户已注销", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onLoadSuccess() {
        setState(0);
        loadMore();
    }

    @Override
    public void refresh() {
        rankings.clear();
        page = 1;
        // Clearing the step count hides the self row until the first page reports it again.
        selfRanking.setStepgauge(null);
        setState(1);
        StepCounterModel.getInstance().update(this);
    }

    /**
     * Both fixed rows are removed and re-inserted on each call, so repeated calls never add
     * duplicates.
     */
    public void setState(int state) {
        this.state = state;

        rankings.remove(selfRanking);
        if (StringUtil.isNotEmpty(selfRanking.getStepgauge()))
            rankings.add(0, selfRanking);

        rankings.remove(loadRanking);
        switch (this.state) {
            case 1:
                loadRanking.setUserName("加载中...");
                break;
            case 0:
                loadRanking.setUserName("加载更多...");
                break;
            case 4:
                loadRanking.setUserName("加载失败，重新加载");
                break;
            case 2:
                loadRanking.setUserName("数据加载完成");
                break;
            case 3:
                loadRanking.setUserName("无数据");
                break;
        }
        // Finished (2) and empty (3) states show no footer row.
        if (state != 2 && 3 != state)
            rankings.add(loadRanking);

        view.setRankings(rankings);
        // In the empty state the only row left is the self row, so a size of 1 means there is
        // nothing else to list.
        if (3 == state && rankings.size() == 1) {
            view.showEmpty();
        } else {
            view.hideEmpty();
        }
    }


    @Override
    public void uploadLike() {
        List<StepLikeSendBean> list = StepRankBeanManage.getInstance().getAllStepbean();
        // The stored likes are cleared once the server has taken them; a failed upload keeps them
        // for the next call.
        String sendToNet = JSON.toJSONString(list);
        // Sends the stored likes as one JSON array.
        if (!StringUtil.isEmpty(sendToNet)) {
            StepCounterModel.getInstance().setLikeUpload(sendToNet, new IRequestListener() {
                @Override
                public void onFailed(Object o) {
                }

                @Override
                public void onSuccess(Object o) {
                    StepRankBeanManage.getInstance().removeAllStepbean();
                }
            });

        }
    }
}
