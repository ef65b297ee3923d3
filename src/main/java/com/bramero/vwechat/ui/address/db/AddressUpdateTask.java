package com.bramero.vwechat.ui.address.db;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/**
 * Brings one company's address book up to date, as the update check (5001) announced it in one
 * entry of corpUpdateInfo: {"corpId", "orgCount", "memberCount", "delOrgCount", "delMemberCount"}.
 * Departments come from 5002 and members from 5003; each answer's body holds the rows to write
 * ("enterpriseVOList" / "memberInfoVOList", each row the SQL values of one table row) and the ids
 * deleted since the last sync ("delIdList"). A company with nothing stored yet (or a forced full
 * download, whose counts are zero) is replaced whole; otherwise the rows are merged in. After both
 * steps the company's sync times are saved in the cache.
 */
public class AddressUpdateTask implements Runnable {

    /** Departments. */
    static final String CODE_ORG = "5002";
    /** Members. */
    static final String CODE_MEMBER = "5003";

    private final WeixinService weixinService;
    private final ACache cache;
    private final ExecutorService executor;
    private final IProgressUpdate progress;
    private CorpAddressInfo info;
    private final String corpId;
    private int orgCount;
    private int memberCount;
    private int delOrgCount;
    private int delMemberCount;
    private CountDownLatch latch;

    public AddressUpdateTask(WeixinService weixinService, ACache cache, ExecutorService executor,
                             CorpAddressInfo info, JSONObject entry, IProgressUpdate progress) {
        this.weixinService = weixinService;
        this.cache = cache;
        this.executor = executor;
        this.progress = progress;
        this.corpId = entry.getString("corpId");
        this.orgCount = entry.getIntValue("orgCount");
        this.memberCount = entry.getIntValue("memberCount");
        this.delOrgCount = entry.getIntValue("delOrgCount");
        this.delMemberCount = entry.getIntValue("delMemberCount");
        if (info == null) {
            info = new CorpAddressInfo();
            info.setCorpId(corpId);
        }
        this.info = info;
    }

    public int getOrgCount() {
        return orgCount;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public int getDelOrgCount() {
        return delOrgCount;
    }

    public int getDelMemberCount() {
        return delMemberCount;
    }

    public int getCountSum() {
        return orgCount + memberCount + delOrgCount + delMemberCount;
    }

    /** Drops the announced work; a cleared task does nothing. */
    public void clear() {
        orgCount = memberCount = delOrgCount = delMemberCount = 0;
    }

    /** Runs the update on the shared executor; the latch counts down when it ends. */
    public void start(CountDownLatch latch) {
        this.latch = latch;
        // One step per table written.
        progress.setProgress(2);
        executor.execute(this);
    }

    @Override
    public void run() {
        try {
            if (getCountSum() == 0) {
                return;
            }
            boolean full = info.getAllOrgCount() == 0 && info.getAllMemberCount() == 0;
            // Only a full download clears the company's rows first (see WeixinService.execInset).
            String replaceCorp = full ? corpId : "0";
            JSONObject orgs = request(CODE_ORG, info.getOrgLastTime(), info.getOrgDeleteTime());
            if (orgs == null) {
                return;
            }
            JSONObject members = request(CODE_MEMBER, info.getMemberLastTime(), info.getMemberDeleteTime());
            if (members == null) {
                return;
            }
            weixinService.inOrUpOrgInfoDel(progress, rows(orgs, "enterpriseVOList"), replaceCorp);
            weixinService.inOrUpMemberInfoByValueDel(progress, rows(members, "memberInfoVOList"), replaceCorp);
            List<String> delOrgs = rows(orgs, "delIdList");
            if (!delOrgs.isEmpty()) {
                weixinService.delEnterPrise(delOrgs);
            }
            List<String> delMembers = rows(members, "delIdList");
            if (!delMembers.isEmpty()) {
                weixinService.delMember(delMembers);
            }
            long now = System.currentTimeMillis();
            info.setOrgDeleteTime(now);
            info.setMemberDeleteTime(now);
            info.setActivateTime(now);
            // Same key as AddressCheckTask.saveCorpInfo, which the next check reads.
            cache.put("corp_update_time_key__" + LoginUtil.getLN() + "_" + info.getCorpId(), JSON.toJSONString(info));
        } catch (Exception e) {
            e.printStackTrace();
            progress.onFailed(512);
        } finally {
            if (latch != null) {
                latch.countDown();
            }
        }
    }

    /** The body of the answer, or null (after reporting 513) when the request failed. */
    private JSONObject request(String code, long lastTime, long deleteTime) {
        Map<String, String> params = new HashMap<>();
        params.put("corpId", corpId);
        params.put("lastTime", String.valueOf(lastTime));
        params.put("deleteTime", String.valueOf(deleteTime));
        JSONObject body = null;
        try {
            String response = HttpUtil.getInstance().requestAES(params, code, false);
            HttpResponse httpResponse = JSON.parseObject(response, HttpResponse.class);
            if (httpResponse != null && "0000".equals(httpResponse.getResponseCode())) {
                body = JSON.parseObject(httpResponse.getResponseBody());
                if (body == null) {
                    body = new JSONObject();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (body == null) {
            progress.onFailed(513);
        }
        return body;
    }

    private static List<String> rows(JSONObject body, String key) {
        List<String> rows = new ArrayList<>();
        JSONArray array = body.getJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.size(); i++) {
                rows.add(array.getString(i));
            }
        }
        return rows;
    }
}
