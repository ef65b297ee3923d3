/*
 * Background thread that runs the same 5001 check as AddressCheckIsHasNews and then carries the
 * update through. After building one AddressUpdateTask per company in the reply, it totals their
 * counts and, in some cases, lets the listener accept or reject the update. It then starts all
 * tasks on a shared 16-thread pool and waits for them. The listener learns the outcome through
 * onChanged, through onDataCount, or after the run through onSuccess, onComplete or onTimeout.
 * Progress and failures come back through the IProgressUpdate callbacks.
 */
package com.bramero.vwechat.ui.address.db;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.presenter.ITaskListener;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.model.RoleAuthModel;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AddressCheckTask extends Thread implements IProgressUpdate {
    /**
     * Starts at 1 to keep the division in onProgressForward defined. Tasks reporting 4 steps give
     * a total of 5, so 4 completed steps report 80 until startUpdate posts 100.
     */
    private int total = 1;
    private int completed;
    /**
     * Cleared by onFailed; startUpdate reads it after the latch wait to choose between onSuccess
     * and onComplete.
     */
    private boolean success = true;
    private WeixinService weixinService;
    private ITaskListener listener;
    private ExecutorService executor;
    private ACache cache;
    /**
     * Set by the constructor and passed unchanged to listener.onDataCount when no task has
     * anything to update.
     */
    private int code = -1;

    public AddressCheckTask(ITaskListener listener, int code) {
        this.listener = listener;
        this.code = code;
    }


    static void saveCorpInfo(ACache cache, CorpAddressInfo corpAddressInfo) {
        String s = JSON.toJSONString(corpAddressInfo);
        cache.put("corp_update_time_key__" + LoginUtil.getLN() + "_" + corpAddressInfo.getCorpId(), s);
    }


    /**
     * These are final fields initialised with constants, which makes them constant variables that
     * dispatchResult can use as case labels.
     */
    private final int codeNoChange = 0;
    private final int codeNoTasks = 2;
    private final int codeConfirm = 3;

    /**
     * checkUpdateInfo sets summary before the codeConfirm branch reads it. On that branch the
     * listener receives the summary text through onFailure, and then startUpdate blocks this
     * thread for up to two minutes.
     */
    private void dispatchResult(boolean clear, List<AddressUpdateTask> tasks) {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.doTask");
        int check = checkUpdateInfo(clear, tasks);
        switch (check) {
            case codeNoChange:
                listener.onChanged();
                return;
            case codeNoTasks:
                listener.onDataCount(code);
                return;
            case codeConfirm:
                listener.onFailure(summary);
                startUpdate(tasks);
                return;
        }
    }

    @Override
    public void onProgressForward() {
        completed++;
        listener.onProgress(100 * completed / total);
    }

    @Override
    public void setProgress(int count) {
        total += count;
    }

    /**
     * Any failure makes startUpdate report onComplete instead of onSuccess; code 513 is also
     * reported as a network error.
     */
    @Override
    public void onFailed(int error) {
        if (error == 513) {
            listener.onNetworkError();
        }
        success = false;
    }

    @Override
    public void run() {
        cache = ACache.get();
        executor = Executors.newFixedThreadPool(16);
        CheckAddressReq addressReq = buildRequest();
        String response = HttpUtil.getInstance().requestAES(addressReq, "5001", false);
        HttpResponse httpResponse = parseResponse(response);
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.run1");
        LogFileUtil.getInstance().writeHttpLog("5001：tune success");
        // parseResponse has already called onComplete. The pool is shut down here because this
        // return skips the try block, so its finally never runs.
        if (httpResponse == null) {
            executor.shutdown();
            return;
        }
        try {
            AddressBookEntry addressBookEntry = AllUtil.getJson(VWeChatApplication.getApplication(), httpResponse.getResponseBody(), -1);
            // True only when the reply's check flag is off and the member IDs no longer match. The
            // chat connection is then dropped, and the flag forces the confirm path in
            // checkUpdateInfo.
            boolean hasMemberChange = checkCompanies(addressBookEntry);
            if (hasMemberChange) {
                ChatConnection.getInstance().handleDisconnect(VWeChatApplication.getApplication());
            }
            List<AddressUpdateTask> tasks = createTasks(addressBookEntry, addressReq);
            LogFileUtil.getInstance().writeHttpLog("5001：success");
            Log.e("5001", "5001：success)");
            LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.run2");
            dispatchResult(hasMemberChange, tasks);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onComplete();
        } finally {
            // By now startUpdate has finished waiting. Shutdown lets work already submitted finish
            // but accepts no new work.
            executor.shutdown();
        }
    }

    /**
     * Set by checkUpdateInfo on every codeConfirm path and read right after by dispatchResult.
     */
    private String summary;

    /**
     * Returns codeNoTasks, after clearing the tasks, when the summed counts are 0. Without
     * forceUpdate and with listener type 1, a normal login asks acceptUpdateCount(sum): yes gives
     * codeConfirm, and no clears the tasks and gives codeNoChange. Every other case builds the
     * summary and returns codeConfirm.
     */
    private int checkUpdateInfo(boolean forceUpdate, List<AddressUpdateTask> tasks) {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.checkUpdateInfo: " + tasks.size());
        int sum = 0, orgCount = 0, memberCount = 0, delOrgCount = 0, delMemCount = 0;
        for (AddressUpdateTask task : tasks) {
            orgCount += task.getOrgCount();
            memberCount += task.getMemberCount();
            delOrgCount += task.getDelOrgCount();
            delMemCount += task.getDelMemberCount();
            sum += task.getCountSum();
        }
        if (sum == 0) {
            clearTasks(tasks);
            return codeNoTasks;
        }
        // The summary gets one line per non-zero count, in the order orgs, members, deleted orgs,
        // deleted members. For example, 3 orgs and 2 deleted members give "部门：3条\n人员删除：2条\n".
        String msg = "";
        if (!forceUpdate && listener.getType() == 1) {
            if (LoginUtil.isNormal()) {
                boolean accept = listener.acceptUpdateCount(sum);
                if (accept) {
                    if (orgCount > 0) {
                        msg = msg + "部门：" + orgCount + "条\n";
                    }
                    if (memberCount > 0) {
                        msg = msg + "人员：" + memberCount + "条\n";
                    }
                    if (delOrgCount > 0) {
                        msg = msg + "部门删除：" + delOrgCount + "条\n";
                    }
                    if (delMemCount > 0) {
                        msg += "人员删除：" + delMemCount + "条\n";
                    }
                    summary = msg;
                    return codeConfirm;
                } else {
                    clearTasks(tasks);
                    return codeNoChange;
                }
            }
            // Reached when the login is not normal, so no confirmation is asked.
            if (orgCount > 0) {
                msg = msg + "部门：" + orgCount + "条\n";
            }
            if (memberCount > 0) {
                msg = msg + "人员：" + memberCount + "条\n";
            }
            if (delOrgCount > 0) {
                msg = msg + "部门删除：" + delOrgCount + "条\n";
            }
            if (delMemCount > 0) {
                msg += "人员删除：" + delMemCount + "条\n";
            }
            summary = msg;
            return codeConfirm;
        }
        // forceUpdate, or any listener type other than 1, skips the question entirely.
        if (orgCount > 0) {
            msg = msg + "部门：" + orgCount + "条\n";
        }
        if (memberCount > 0) {
            msg = msg + "人员：" + memberCount + "条\n";
        }
        if (delOrgCount > 0) {
            msg = msg + "部门删除：" + delOrgCount + "条\n";
        }
        if (delMemCount > 0) {
            msg += "人员删除：" + delMemCount + "条\n";
        }
        summary = msg;
        return codeConfirm;
    }

    /**
     * Each task receives the shared latch sized to the task count, and the wait ends when the
     * latch reaches zero or after 120 seconds. An interrupt leaves await true, so it counts as
     * finished, not timed out. No failure plus completion reloads role permissions and posts 100
     * before onSuccess. A failure with completion gives onComplete, and a timeout gives onTimeout
     * whatever success holds.
     */
    private void startUpdate(List<AddressUpdateTask> tasks) {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.startUpdate: " + tasks.size());
        CountDownLatch countDownLatch = new CountDownLatch(tasks.size());
        for (AddressUpdateTask task : tasks) {
            task.start(countDownLatch);
        }
        boolean await = true;
        try {
            await = countDownLatch.await(2 * 60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (success && await) {
            RoleAuthModel.getInstance().reload();
            listener.onProgress(100);
            listener.onSuccess();
        } else {
            if (await) {
                listener.onComplete();
            } else {
                listener.onTimeout();
            }
        }
    }

    /**
     * Uses the same cache key as saveCorpInfo. A parse exception yields a fresh record with both
     * delete times set to now, while a value that parses without error is returned unchanged.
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

    /**
     * Releases every task through clear and empties the list; used on the paths that start no
     * update.
     */
    private void clearTasks(List<AddressUpdateTask> tasks) {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.clearTask");
        for (AddressUpdateTask task : tasks) {
            task.clear();
        }
        tasks.clear();
    }

    /**
     * Matches buildRequest in AddressCheckIsHasNews. It sets up the local database and sends empty
     * lists when corp IDs or records cannot be read. It merges cached activation and delete times
     * into each record, zeroes counts and last-update times for listener type 2, and writes each
     * record back to the cache before the request goes out.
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
        // Attached before the null check below, so the request may carry null; createTasks treats
        // that as an empty list.
        addressReq.setCorpAddressInfo(corpAddressInfos);
        if (corpAddressInfos == null) {
            corpAddressInfos = new ArrayList<>();
        }
        for (CorpAddressInfo info : corpAddressInfos) {
            if (info != null) {
                CorpAddressInfo savedBean = loadCorpInfo(info.getCorpId());
                if (savedBean != null) {
                    info.setActivateTime(savedBean.getActivateTime());
                    info.setMemberDeleteTime(savedBean.getMemberDeleteTime());
                    info.setOrgDeleteTime(savedBean.getOrgDeleteTime());
                }
                if (listener.getType() == 2) {
                    info.setAllMemberCount(0L);
                    info.setAllOrgCount(0L);
                    info.setMemberLastTime(0L);
                    info.setOrgLastTime(0L);
                }
                saveCorpInfo(cache, info);
            }
        }
        return addressReq;
    }

    /**
     * Builds one task per company entry in the reply, each paired with the local record of the
     * same corpId or with null. The reply array is emptied afterwards.
     */
    private List<AddressUpdateTask> createTasks(AddressBookEntry addressBookEntry, CheckAddressReq req) {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.createTask");
        JSONArray corpUpdateInfo = addressBookEntry.getCorpUpdateInfo();
        List<AddressUpdateTask> tasks = new ArrayList<>();
        if (corpUpdateInfo != null && corpUpdateInfo.size() > 0) {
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
     * Returns the response only for code 0000. Anything else, including a parse failure, calls
     * onComplete and returns null. Code -1013 first logs the user out, and -9999 first removes the
     * cached aesKey.
     */
    private HttpResponse parseResponse(String response) {
        HttpResponse httpResponse = null;
        try {
            httpResponse = JSON.parseObject(response, HttpResponse.class);
        } catch (Exception e) {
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
     * Unlike AddressCheckIsHasNews, this sends the type-257 broadcast through
     * LocalBroadcastManager, so only receivers registered there in this process get it. With
     * checkFlag set it returns false. Otherwise it re-parses the companies, clears the local books
     * per corp ID or entirely, and lets checkMembers decide.
     */
    private boolean checkCompanies(AddressBookEntry entry) {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.checkCompanys");
        if (!entry.isCheckFlag()) {
            LoginUtil.parseEnterpriseInfo(entry.getCompanyList());
            String corps = LoginUtil.getAllCorpID();
            Intent intentRegister = new Intent("com.bramero.vwechat.V1");
            intentRegister.putExtra("type", 257);
            LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intentRegister);
            if (StringUtils.isNotEmpty(corps)) {
                weixinService.clearAddressBook(corps.split(","));
            } else {
                weixinService.clearAddressBook();
            }
            return checkMembers();
        }
        return false;
    }


    /**
     * Returns false only if roles exist, the #-separated member ID string is non-empty, the sizes
     * match and removing those IDs leaves no role ID. Roles a,b with "b#a" give false, and an
     * empty role list or ID string gives true.
     */
    private boolean checkMembers() {
        LogFileUtil.getInstance().writeAddressLog("AddressCheckTask.checkMembers");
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
