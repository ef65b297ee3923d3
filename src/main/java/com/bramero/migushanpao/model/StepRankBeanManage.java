/*
 * Keeps the current account's list of liked users in ACache as a JSON array under a per-login key,
 * plus a separate marker entry for each liked number. Saving replaces any earlier entry for the
 * same number and writes both the entry and its marker. Removing deletes both. getoneLikeInfo
 * checks only the marker. Instances come from a lazily built, double-checked singleton.
 */
package com.bramero.migushanpao.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.bean.StepLikeSendBean;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.migushanpao.utils.ACache;
import com.bramero.migushanpao.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StepRankBeanManage {
    /**
     * volatile so that double-checked locking hands other threads a fully constructed instance.
     */
    private static volatile StepRankBeanManage instance;
    private final String TAG = "StepRankingBeanLIST";

    private Context getCtx() {
        return Constant.application;
    }

    public StepRankBeanManage() {
        super();
    }

    public static StepRankBeanManage getInstance() {
        if (instance == null) {
            synchronized (StepRankBeanManage.class) {
                if (instance == null) {
                    instance = new StepRankBeanManage();
                }
            }
        }
        return instance;
    }


    private String getKey() {
        // Includes the login name so each account keeps its own list.
        return Constant.loginName + TAG;
    }

    /**
     * 获取所有点赞信息列表
     *
     * @return
     */
    public List<StepLikeSendBean> getAllStepbean() {

        // Always returns a new list, which is empty when nothing is stored or parsing yields null.
        String like = ACache.get(getCtx()).getAsString(getKey());
        List<StepLikeSendBean> list = new ArrayList<>();
        if (!StringUtil.isEmpty(like)) {
            List<StepLikeSendBean> saveList = JSON.parseArray(like, StepLikeSendBean.class);
            if (saveList != null) {
                list.addAll(saveList);
            }
        }
        return list;
    }

    public void removeAllStepbean() {
        ACache aCache = ACache.get(getCtx());
        String like = aCache.getAsString(getKey());
        List<StepLikeSendBean> list = new ArrayList<>();
        if (!StringUtil.isEmpty(like)) {
            List<StepLikeSendBean> saveList = JSON.parseArray(like, StepLikeSendBean.class);
            if (saveList != null) {
                list.addAll(saveList);
            }
            // Markers are keyed by the liked number alone, so each is removed explicitly before
            // the list itself.
            for (StepLikeSendBean stepLikeSendBean : list) {
                aCache.remove(stepLikeSendBean.getLikeTelNum() + "_LikeState");
            }
        }
        aCache.remove(getKey());
    }

    /**
     * 保存用户点赞信息
     *
     * @param StepRanking
     */
    public void saveLikedStepbean(StepRankingBean StepRanking) {
        ACache aCache = ACache.get(getCtx());

        String like = aCache.getAsString(getKey());
        List<StepLikeSendBean> list = new ArrayList<>();
        if (!StringUtil.isEmpty(like)) {
            List<StepLikeSendBean> saveList = JSON.parseArray(like, StepLikeSendBean.class);
            if (saveList != null) {
                list.addAll(saveList);
            }
        }

        StepLikeSendBean old = new StepLikeSendBean();
        old.setLikeTelNum(StepRanking.getTelNum());
        // The probe carries only the number, so whether a match is found depends on
        // StepLikeSendBean's equals.
        int i = list.indexOf(old);
        if (i > -1) {
            list.remove(i);
        }

        StepLikeSendBean sb = new StepLikeSendBean();
        sb.setLikeTelNum(StepRanking.getTelNum());
        sb.setUserId(StepRanking.getUserId());
        sb.setLikeTime(getFormatDate());
        list.add(sb);

        savaoneLikeInfo(sb);

        String sbjson = JSON.toJSONString(list);
        aCache.put(getKey(), sbjson);
    }

    private void savaoneLikeInfo(StepLikeSendBean stepLikeSendBean) {
        // getoneLikeInfo compares against this exact string, so both places must use the same
        // value.
        ACache.get(getCtx()).put(stepLikeSendBean.getLikeTelNum() + "_LikeState", "ture");

    }

    public boolean getoneLikeInfo(String telNum) {
        String like = ACache.get(getCtx()).getAsString(telNum + "_LikeState");
        // An absent or empty entry, or any other value, gives false.
        return !StringUtil.isEmpty(like) && like.equals("ture");
    }

    public void removeLikedStepbean(StepRankingBean stepRankingBean) {
        ACache aCache = ACache.get(getCtx());
        String like = aCache.getAsString(getKey());
        StepLikeSendBean sb = new StepLikeSendBean();
        sb.setLikeTelNum(stepRankingBean.getTelNum());

        // The marker is removed even when no stored list exists.
        aCache.remove(stepRankingBean.getTelNum() + "_LikeState");


        List<StepLikeSendBean> list = new ArrayList<>();
        if (!StringUtil.isEmpty(like)) {
            List<StepLikeSendBean> saveList = JSON.parseArray(like, StepLikeSendBean.class);
            if (saveList != null) {
                list.addAll(saveList);
                // remove(Object) drops the first equal entry; the list is rewritten only when the
                // stored JSON parses.
                list.remove(sb);
                aCache.put(getKey(), JSON.toJSONString(list));
            }
        }
    }

    public String getFormatDate(){
        Date currentTime = new Date();
        // A new formatter on each call gives year-month-day and 24-hour time to the second.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }
}
