/*
 * Background thread that asks the server, through the AES request with code 5001, whether any
 * company address book has updates. run builds the request from local company records merged with
 * cached timestamps and parses the reply. It may then re-read the companies, clear the local books
 * and drop the chat connection, and it turns each company entry of the reply into an
 * AddressUpdateTask. This class only counts the tasks and does not start them: a zero total clears
 * them, and any other total sends a type-258 broadcast.
 */
package com.bramero.vwechat.ui.address.db;

import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.presenter.ITaskListener;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.AllUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AddressCheckIsHasNews extends Thread implements IProgressUpdate {
    /**
     * Starts at 1 so the division in onProgressForward always has a non-zero divisor. Because of
     * that extra 1, tasks reporting 9 steps give a total of 10, and 9 completed steps report 90.
     */
    private int total = 1;
    private int completed;
    private WeixinService weixinService;
    private ITaskListener listener;
    private boolean running = true;
    private ExecutorService executor;
    private ACache cache;

    public AddressCheckIsHasNews(ITaskListener listener) {
        this.listener = listener;
    }


    /**
     * Stores the record as JSON under a key built from the login number and the corp id, so each
     * user and company has its own entry. loadCorpInfo reads the same key.
     */
    static void saveCorpInfo(ACache cache, CorpAddressInfo corpAddressInfo) {
        String s = JSON.toJSONString(corpAddressInfo);
        cache.put("corp_update_time_key__" + LoginUtil.getLN() + "_" + corpAddressInfo.getCorpId(), s);
    }

    /**
     * A parse exception yields a fresh record for the corp with both delete times set to now. A
     * value that parses without error is returned as is, so the caller still checks for null.
     */
    private CorpAddressInfo loadCorpInfo(String corpId) {
        String value = cache.getAsString("corp_update_time_key__" + LoginUtil.getLN() + "_" + corpId);
        CorpAddressInfo info;
        try {
            info = JSON.parseObject(value, CorpAddressInfo.class);
        } catch (Exception e) {
            info = new CorpAddressInfo();
            info.setCorpId(corpId);
            info.setMemberDeleteTime(System.currentTimeMillis());
            info.setOrgDeleteTime(System.currentTimeMillis());
        }
        return info;
    }


    @Override
    public void onProgressForward() {
        completed++;
        listener.onProgress(100 * completed / total);
    }

    /**
     * Each call adds a task's expected step count. It must come before that task's
     * onProgressForward calls, or the percentage overshoots: 3 steps against a total of 1 report
     * 300.
     */
    @Override
    public void setProgress(int count) {
        total += count;
    }

    /**
     * Any failure clears running; only code 513 is reported to the listener as a network error.
     */
    @Override
    public void onFailed(int code) {
        if (code == 513) {
            listener.onNetworkError();
        }
        running = false;
    }

    @Override
    public void run() {
        // The cache and the executor are created first because buildRequest reads the cache and
        // createTasks hands the executor to every task.
        cache = ACache.get();
        executor = Executors.newFixedThreadPool(16);
        CheckAddressReq addressReq = buildRequest();
        String response = HttpUtil.getInstance().requestAES(addressReq, "5001", false);
        HttpResponse httpResponse = parseResponse(response);
        LogFileUtil.getInstance().writeHttpLog("5001：tune success");
        if (httpResponse == null) {
            return;
        }
        try {
            AddressBookEntry addressBookEntry = AllUtil.getJson(VWeChatApplication.getApplication(), httpResponse.getResponseBody(), -1);
            // True only when the reply's check flag is off and hasMemberChanges finds a mismatch;
            // the chat connection is then dropped before the tasks are built.
            boolean clear = checkCompanies(addressBookEntry);
            if (clear) {
                ChatConnection.getInstance().handleDisconnect(VWeChatApplication.getApplication());
            }
            List<AddressUpdateTask> tasks = createTasks(addressBookEntry, addressReq);
            LogFileUtil.getInstance().writeHttpLog("5001：success");
            Log.e("5001", "5001：success)");
            dispatchTasks(clear, tasks);
        } catch (Exception e) {
            e.printStackTrace();
            LogFileUtil.getInstance().writeAddressLog("5001: " + e.getMessage());
            listener.onComplete();
        }

    }

    /**
     * Sums getCountSum over all tasks. Two tasks reporting 0 and 0 give 0, and both are cleared; 0
     * and 4 give 4, which triggers the type-258 broadcast with flag 0 and this package's name.
     */
    private void dispatchTasks(boolean clear, List<AddressUpdateTask> tasks) {
        int length = 0;
        for (AddressUpdateTask task : tasks) {
            length += task.getCountSum();
        }
        LogFileUtil.getInstance().writeAddressLog("doTask: " + length);
        if (length == 0) {
            clearTasks(tasks);
        } else {
            Intent intent = new Intent("com.bramero.vwechat.V1");
            intent.putExtra("flag", 0);
            intent.putExtra("packageName", VWeChatApplication.getApplication().getPackageName());
            intent.putExtra("type",258);
            VWeChatApplication.getInstance().getApplicationContext().sendBroadcast(intent);
        }
    }

    /**
     * Calls setSqliteInstance before WeixinService reads the local database. Unreadable corp IDs
     * (IllegalStateException) or company records (any exception) become empty lists, so the
     * request is still sent.
     */
    private CheckAddressReq buildRequest() {
        VWeChatApplication.getInstance().setSqliteInstance();
        CheckAddressReq addressReq = new CheckAddressReq();
        addressReq.setTelNum(LoginUtil.getLN());
        weixinService = new WeixinService();
        try {
            List<String> corpIds = weixinService.getCorpIds();
            addressReq.setCorpIds(corpIds);
        } catch (IllegalStateException e) {
            addressReq.setCorpIds(new ArrayList<String>());
        }
        List<CorpAddressInfo> corpAddressInfos;
        try {
            corpAddressInfos = weixinService.getCorpAddressInfos();
        } catch (Exception e) {
            corpAddressInfos = new ArrayList<>();
        }
        addressReq.setCorpAddressInfo(corpAddressInfos);
        if (corpAddressInfos == null) {
            corpAddressInfos = new ArrayList<>();
        }
        for (CorpAddressInfo info : corpAddressInfos) {
            if (info != null) {
                // Only the activation and delete times come from the cache; the counts and
                // last-update times keep their database values.
                CorpAddressInfo savedBean = loadCorpInfo(info.getCorpId());
                if (savedBean != null) {
                    info.setActivateTime(savedBean.getActivateTime());
                    info.setMemberDeleteTime(savedBean.getMemberDeleteTime());
                    info.setOrgDeleteTime(savedBean.getOrgDeleteTime());
                }
                // Listener type 2 zeroes the counts and last-update times, so the request reports
                // this company as having no prior sync state.
                if (listener.getType() == 2) {
                    info.setAllMemberCount(0L);
                    info.setAllOrgCount(0L);
                    info.setMemberLastTime(0L);
                    info.setOrgLastTime(0L);
                }
                // Written back before the request is sent, so the merged and possibly zeroed
                // values persist even if the request fails.
                saveCorpInfo(cache, info);
            }
        }
        return addressReq;
    }

    private void clearTasks(List<AddressUpdateTask> tasks) {
        LogFileUtil.getInstance().writeAddressLog("clearTask");
        for (AddressUpdateTask task : tasks) {
            task.clear();
        }
        tasks.clear();
    }

    private List<AddressUpdateTask> createTasks(AddressBookEntry addressBookEntry, CheckAddressReq req) {
        LogFileUtil.getInstance().writeAddressLog("createTask");
        JSONArray corpUpdateInfo = addressBookEntry.getCorpUpdateInfo();
        List<AddressUpdateTask> tasks = new ArrayList<>();
        if (corpUpdateInfo != null && corpUpdateInfo.size() > 0) {
            // Each company in the reply is paired with the local record that has the same corpId.
            // The pairing is null if no record matches or the entry has no corpId.
            for (int i = 0; i < corpUpdateInfo.size(); i++) {
                JSONObject entry = corpUpdateInfo.getJSONObject(i);
                String corpId = entry.getString("corpId");
                CorpAddressInfo savedBean = null;
                List<CorpAddressInfo> localInfos = req.getCorpAddressInfo() != null ? req.getCorpAddressInfo() : new ArrayList<CorpAddressInfo>();
                for (CorpAddressInfo info : localInfos) {
                    if (corpId != null && corpId.equals(info.getCorpId())) {
                        savedBean = info;
                        break;
                    }
                }
                tasks.add(new AddressUpdateTask(weixinService, cache, executor, savedBean, entry, this));
            }
            corpUpdateInfo.clear();
        }
        return tasks;
    }

    /**
     * Returns the response only for code 0000. A parse error, any other code or a null reply calls
     * onComplete and returns null. Code -1013 also logs the user out with a revoked-permission
     * message, and -9999 removes the cached aesKey.
     */
    private HttpResponse parseResponse(String response) {
        HttpResponse httpResponse = null;
        try {
            httpResponse = JSON.parseObject(response, HttpResponse.class);
        } catch (Exception e) {
            LogFileUtil.getInstance().writeAddressLog("getResponse: " + e.getMessage());
            e.printStackTrace();
        }
        // 此ID的权限已被收回
        if (httpResponse != null && "-1013".equals(httpResponse.getResponseCode())) {
            LoginUtil.logout("您的权限已被收回,请联系管理员", "true");
        } else if (httpResponse != null && "-9999".equals(httpResponse.getResponseCode())) {
            ACache.create().remove("aesKey");
        }
        if (httpResponse != null && "0000".equals(httpResponse.getResponseCode())) {
            return httpResponse;
        } else {
            listener.onComplete();
            return null;
        }
    }

    /**
     * With checkFlag set, nothing changes and false is returned. Otherwise the company list is
     * re-parsed and a type-257 broadcast is sent through the application context. The local books
     * are cleared for the comma-separated corp IDs, or entirely when there are none, and the
     * member comparison decides the result.
     */
    private boolean checkCompanies(AddressBookEntry entry) {
        if (!entry.isCheckFlag()) {
            LoginUtil.parseEnterpriseInfo(entry.getCompanyList());
            String corps = LoginUtil.getAllCorpID();
            Intent intentRegister = new Intent("com.bramero.vwechat.V1");
            intentRegister.putExtra("type", 257);
            VWeChatApplication.getApplication().sendBroadcast(intentRegister);
            if (StringUtils.isNotEmpty(corps)) {
                weixinService.clearAddressBook(corps.split(","));
            } else {
                weixinService.clearAddressBook();
            }
            return hasMemberChanges();
        }
        return false;
    }


    /**
     * Returns false only when there are roles, the member ID string is non-empty, both lists have
     * the same length and every role ID appears among the #-separated IDs. Roles a,b against "a#b"
     * give false; against "a#c" they give true, because b is left over. Role a against "a#b" gives
     * true because the sizes differ.
     */
    private boolean hasMemberChanges() {
        List<WeixinInfo> weixinInfoList = weixinService.getRoles();
        String ids = LoginUtil.getAllMemberID();
        if (weixinInfoList != null && weixinInfoList.size() > 0 && StringUtils.isNotEmpty(ids)) {
            List<String> removed = new ArrayList<>(weixinInfoList.size());
            for (WeixinInfo info : weixinInfoList) {
                removed.add(info.getId());
            }
            List<String> input = Arrays.asList(ids.split("#"));
            if (removed.size() == input.size()) {
                removed.removeAll(input);
                return !removed.isEmpty();
            }
        }
        return true;
    }
}
