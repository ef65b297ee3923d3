/*
 * Searches the app catalogue by name. searchApps first tells the listener that loading began, then
 * runs GetAppListTask on the shared thread pool of HomeTabHostAcitivity. The task posts an
 * encrypted request with code "1901" through HttpUtil. Back on the main thread, it parses the
 * reply into CollectionAppDTO items plus FTP connection fields for onAppsLoaded. When parsing
 * fails, the listener gets an empty list and empty strings instead.
 */
package com.bramero.vwechat.work.search.model.impl;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.work.search.model.WorkAppSearchModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WorkAppSearchModelImpl implements WorkAppSearchModel {

    public interface IBusinessListener {
        void onStart();

        void onAppsLoaded(List<CollectionAppDTO> collectionAppDTOS, String ftpPsw, String ftpUserName, String ftp, String ftpPort);
    }

    /**
     * Neither value is changed in this class, so every search asks for page 1 with at most 100
     * apps.
     */
    private int pageIndex = 1;//当前页
    private int pageSize = 100;//每页数量
    private IBusinessListener listener;

    public WorkAppSearchModelImpl(IBusinessListener listener) {
        this.listener = listener;
    }

    @Override
    public void searchApps(String appName) {
        listener.onStart();
        // Each call starts its own task, so overlapping searches each end in a separate
        // onAppsLoaded call.
        new GetAppListTask().executeOnExecutor(HomeTabHostAcitivity.threadPool, appName);
    }

    /**
     * 按应用名称查询应用列表
     */
    class GetAppListTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            // Built fresh for each request from the current member ID and the paging fields.
            HashMap<String, String> paramsMap = new HashMap<>();
            paramsMap.put("userId", LoginUtil.getMemberID());
            paramsMap.put("pageIndex", pageIndex + "");
            paramsMap.put("pageSize", pageSize + "");
            paramsMap.put("appType", "Android");
            // params[0] is the search text passed to searchApps.
            paramsMap.put("appName", params[0]);
            paramsMap.put("appLabelId", "");
            return HttpUtil.getInstance().requestAES(paramsMap, "1901");
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The response body is a JSON string nested inside the outer object, so it is parsed
            // twice. A parse error or a missing key is logged, and onAppsLoaded then reports an
            // empty list.
            try {
                JSONObject object = new JSONObject(s);
                String body = object.getString("response_body");
                JSONObject resposeBody = new JSONObject(body);
                List<CollectionAppDTO> collectionAppDTOs = new ArrayList<>();
                collectionAppDTOs.addAll(JSON.parseArray(resposeBody.getString("squareInfoList"), CollectionAppDTO.class));
                String ftpPassword = resposeBody.getString("ftpPassword");
                String ftpUsername = resposeBody.getString("ftpUsername");
                String ftpPort = resposeBody.getString("ftpPort");
                String ftpIp = resposeBody.getString("ftpIp");
                // The IP goes into the fourth, ftp slot and the port comes last, matching the
                // listener's parameter order.
                listener.onAppsLoaded(collectionAppDTOs, ftpPassword, ftpUsername, ftpIp, ftpPort);
            } catch (Exception e) {
                e.printStackTrace();
                listener.onAppsLoaded(new ArrayList<CollectionAppDTO>(), "", "", "", "");
            }

        }
    }

}
