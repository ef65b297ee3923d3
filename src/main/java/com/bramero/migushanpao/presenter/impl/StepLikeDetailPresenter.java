package com.bramero.migushanpao.presenter.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.bean.StepLikeBean;
import com.bramero.migushanpao.model.StepCounterModel;
import com.bramero.migushanpao.network.listener.IRequestListener;
import com.bramero.migushanpao.presenter.IStepLikeDetailPrenenter;
import com.bramero.migushanpao.view.IStepLikeDetailView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Who liked the user today (3158): the likers' numbers and like times go to the host's address
 * book, which gives back the rows to show.
 */
public class StepLikeDetailPresenter implements IStepLikeDetailPrenenter, IRequestListener {
    private final IStepLikeDetailView view;
    private boolean failed;

    public StepLikeDetailPresenter(IStepLikeDetailView view) {
        this.view = view;
        load();
    }

    private void load() {
        failed = false;
        StepCounterModel.getInstance().getLikeCharts(this);
    }

    /** The whole list comes in one reply, so only a failed load is asked again. */
    @Override
    public void loadMore() {
        if (failed) {
            load();
        }
    }

    @Override
    public void onSuccess(Object object) {
        JSONArray array = object instanceof JSONArray ? (JSONArray) object : ((JSONObject) object).getJSONArray("list");
        List<StepLikeBean> likes = array == null ? null : JSON.parseArray(array.toJSONString(), StepLikeBean.class);
        Map<String, String> phones = new LinkedHashMap<>();
        if (likes != null) {
            for (StepLikeBean like : likes) {
                // The liker is the side of the record that is not the user.
                String liker = Constant.loginName.equals(like.getTelNum()) ? like.getLikeTelnum() : like.getTelNum();
                String millis = toMillis(like.getLikeTime());
                if (liker != null && millis != null) {
                    phones.put(liker, millis);
                }
            }
        }
        view.setLikeList(Constant.getWeiXinService.getGroupMemberByPhones(phones));
    }

    @Override
    public void onFailed(Object object) {
        failed = true;
    }

    /** Like times come as milliseconds or as "yyyy-MM-dd HH:mm:ss"; null when neither. */
    private static String toMillis(String likeTime) {
        if (likeTime == null) {
            return null;
        }
        if (likeTime.matches("\\d+")) {
            return likeTime;
        }
        try {
            return String.valueOf(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(likeTime).getTime());
        } catch (ParseException e) {
            return null;
        }
    }
}
