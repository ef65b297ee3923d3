/*
 * Loads contacts for a meeting member picker and applies selection changes to the rows the view
 * holds. loadMoreData requests a page from MeetingHttpUtil, looks up the returned member ids
 * locally through WeixinService, turns them into SelectorModel rows and appends them to the view.
 * Click and selectAll copy the view's rows into a new list, change flags on those row objects and
 * pass the list back through setSelectedList. The logged-in member starts selected and selectAll
 * never touches that row.
 */
package com.bramero.vwechat.videomeeting.presenter.impl;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.videomeeting.activity.IVideoSelectorView;
import com.bramero.vwechat.videomeeting.activity.bean.SelectorModel;
import com.bramero.vwechat.videomeeting.dao.MeetingHttpUtil;
import com.bramero.vwechat.videomeeting.presenter.IVideoSelectorPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class VideoSelectorPresenter implements IVideoSelectorPresenter{

    WeakReference<Activity> weakReference = null ;

    private static final int pageSize = 10000;

    /**
     * 1-based page sent with the next request; it advances only after a successful response, so a
     * failed load asks for the same page again.
     */
    private int pagePosition = 1;

    private IVideoSelectorView view;

    private WeixinService service;

    private String fixationIds;

    /**
     * Member id to virtual id, merged from each page's "data" object, with later pages overwriting
     * equal keys; changeData reads it, so it is filled before rows are built.
     */
    private LinkedHashMap<String, String> jsonMap = new LinkedHashMap<>();

    public VideoSelectorPresenter(Activity activity, IVideoSelectorView view) {
        this.weakReference = new WeakReference<>(activity);
        this.view = view;
        this.service = new WeixinService();
    }

    /**
     * The virtual id is null when jsonMap has no entry for the id; only the row whose id equals
     * LoginUtil.getMemberID() starts selected.
     */
    private List<SelectorModel> changeData(List<WeixinInfo> data){
        List<SelectorModel> models = new ArrayList<>();
        for(WeixinInfo weixinInfo : data){
            SelectorModel weixinModel = new SelectorModel();
            weixinModel.setName(weixinInfo.getMemberName());
            weixinModel.setAvatar(weixinInfo.getAvatar());
            weixinModel.setPhone(weixinInfo.getTelNum());
            weixinModel.setMemberid(weixinInfo.getId());
            weixinModel.setDuty(weixinInfo.getDuty());
            weixinModel.setPartName(weixinInfo.getPartName());
            weixinModel.setVirtualid(jsonMap.get(weixinInfo.getId()));
            if(weixinInfo.getId().equals(LoginUtil.getMemberID()))
                weixinModel.setSelector(true);
            else
                weixinModel.setSelector(false);
            models.add(weixinModel);
        }
        return models;
    }

    @Override
    public void Click(SelectorModel model) {
        // The new list holds the same row objects as the view, so click() changes them in place;
        // every row with a matching member id is toggled.
        List<SelectorModel> dataSet = new ArrayList<>();
        dataSet.addAll(view.getDataSet());
        for(int i = 0 ; i<dataSet.size();i++){
            if(dataSet.get(i).getMemberid().equals(model.getMemberid())){
                dataSet.get(i).click();
            }
        }
        view.setSelectedList(dataSet);
    }

    @Override
    public void loadMoreData() {
        MeetingHttpUtil.getInstance().GetContactsList(pagePosition, pageSize, new MeetingHttpUtil.httpListener() {
            @Override
            public void onFailure(String msg) {
                view.showToast("获取人员列表失败");
            }

            @Override
            public void onSuccess(Object value) {
                // Advanced first so the test below compares the next page with the page count
                // "nums": with nums 1 the page goes from 1 to 2, and 2 <= 1 gives no more data.
                pagePosition++;
                JSONObject valueJSON = (JSONObject) value;
                String dataString = valueJSON.get("data").toString();
                LinkedHashMap<String, String> map = JSON.parseObject(dataString, new TypeReference<LinkedHashMap<String,String>>() {});
                jsonMap.putAll(map);
                // userIdArray lists this page's members; their details come from the local
                // WeixinService store, not from this response.
                List<String> memberIds = JSON.parseArray(valueJSON.getJSONArray("userIdArray")
                        .toJSONString(), String.class);
                List<WeixinInfo> rspBean = service.getMemberInfosByIds(memberIds);
                List<SelectorModel> data1 = changeData(rspBean);
                view.addContactsList(data1);
                boolean hasMoreData = pagePosition<=(Integer) valueJSON.get("nums");
                view.showHasMore(hasMoreData);
            }
        });
    }

    @Override
    public void selectAll(String exclude) {
        List<SelectorModel> dataSet = new ArrayList<>();
        dataSet.addAll(view.getDataSet());
        // True when any row other than the current user is unselected, excluded rows included;
        // then the call selects, otherwise it clears every non-excluded row.
        boolean needSelect = false;
        for(int i=0;i<dataSet.size();i++){
            if(!dataSet.get(i).getMemberid().equals(LoginUtil.getMemberID())&&!dataSet.get(i).isSelector()){
                needSelect = true;
            }
        }
        int count = 0;
        for(int i = 0 ;i<dataSet.size();i++){
            if(!dataSet.get(i).getMemberid().equals(LoginUtil.getMemberID())&&dataSet.get(i).isSelector())
                count++;
        }

        for(int i = 0 ;i<dataSet.size();i++){
            // exclude is a comma-separated id list; only whole ids in it are skipped.
            if(!dataSet.get(i).getMemberid().equals(LoginUtil.getMemberID())&&!("," + exclude + ",").contains("," + dataSet.get(i).getMemberid() + ",")){
                if(needSelect){
                    // Selecting stops at 99 selected rows besides the current user: with 10
                    // already selected and 120 candidates, 89 more are set and the loop breaks.
                    if(count >= 99)
                        break;
                    if(!dataSet.get(i).isSelector()) {
                        dataSet.get(i).setSelector(true);
                        count++;
                    }
                }
                else
                    dataSet.get(i).setSelector(false);
            }
        }
        view.setSelectedList(dataSet);
    }
}
