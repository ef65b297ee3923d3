/*
 * Keeps each logged-in member's collected apps as one JSON array in ACache, and opens those apps.
 * The array is stored under the member id plus "APPLIST". The save, remove and lookup methods each
 * re-read and re-parse that whole string, so there is no in-memory copy to keep in sync. openHTML5
 * opens web apps and watch opens installed packages, and both may first fetch a sign-on token. The
 * token fetches run as AsyncTasks that share the dlg loading dialog. Each ends by opening
 * ServiceBrowserActivity or the target package. On an empty reply, a bad reply or an exception,
 * they open ServiceBrowserActivity with "no_network" set and the decoded app id.
 */
package com.bramero.vwechat.ui.im.workplatform.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.util.AppSharedPre;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.bramero.vwechat.work.until.WorkApputils;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@NotProguard
public class SNManage {

    /**
     * Shared by the anonymous token task and both inner task classes. Each new request overwrites
     * it, and whichever task finishes dismisses the dialog held at that moment.
     */
    LoadingDialog dlg;
    /**
     * Besides naming the log area, this is the suffix of the cache key built by getKey, so
     * changing it hides every stored list.
     */
    private final String TAG = "APPLIST";
    /**
     * volatile is what makes the double-checked locking in getInstance work: without it, another
     * thread could see a non-null but not fully built instance.
     */
    private static volatile SNManage instance;

    /**
     * Public, so instances can also be made outside getInstance. The app list lives in ACache
     * rather than in fields, so such instances still read and write the same stored list.
     */
    public SNManage() {

    }

    public static SNManage getInstance() {
        //这里首先判断 instance 是不是等于 null，如果不等于空，直接返回已创建好的对象
        if (instance == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from each creating an instance.
            synchronized (SNManage.class) {
                if (instance == null) {
                    instance = new SNManage();
                }
            }
        }
        return instance;
    }

    private String getKey() {
        // Example: member id "1001" gives the key "1001APPLIST". Each member therefore gets a
        // separate list, and a change of logged-in member switches which list is read.
        return LoginUtil.getMemberID(getCtx()) + TAG;
    }

    /**
     * oaaccount is a ';'-separated list of accounts. String.split drops trailing empty pieces, so
     * "a;" gives ["a"] and goes straight to sign-on, ";" gives [] and shows the toast, and "a;b"
     * gives two entries and opens a chooser dialog.
     */
    private void dialogManager(final Context context, String oaaccount, final CollectionAppDTO dto) {
        if (oaaccount.length() == 0) {
            UIHelper.showToast(context, "您当前没有OA账号无权限访问！");
        } else {
            final String[] accounttest = oaaccount.split(";");
            if (accounttest.length == 0) {
                UIHelper.showToast(context, "您当前没有OA账号无权限访问！");
            } else if (accounttest.length == 1 && accounttest[0].length() > 0) {
                getInitInfo(context, accounttest[0], dto);
            } else {
                MyAlertDialog.Builder builder;
                builder = new MyAlertDialog.Builder(context);
                builder.setCancelable(true);
                builder.setTitle("选择OA账号");
                // which is the index of the tapped row; the dialog lists accounttest itself, so
                // the index maps straight back to the chosen account.
                builder.setItems(accounttest, (dialog, which) -> {
                    getInitInfo(context,
                                accounttest[which], dto);
                });
                builder.create().show();
            }
        }

    }

    // 按应用名选择 OA 单点登录或 SMAP 单点登录
    private void getInitInfo(Context context, String oaAccount, CollectionAppDTO dto) {
        // An app with an empty name is silently ignored. Names in presetCategoriesShort use OA sign-on via
        // the inner getInitInfo class, not the overloaded method; all others use SMAP sign-on via
        // getInitInfo2.
        if (StringUtils.isNotEmpty(dto.getName())) {
            if (WorkApputils.init().presetCategoriesShort.contains(dto.getName())) {
                // The empty String array is passed because doInBackground ignores its varargs.
                // These tasks run on HomeTabHostAcitivity.executor rather than the default serial
                // executor that execute() uses.
                new getInitInfo(context, oaAccount, dto).executeOnExecutor(HomeTabHostAcitivity.executor, new String[0]);
            } else {
                new getInitInfo2(context, oaAccount, dto).executeOnExecutor(HomeTabHostAcitivity.executor, new String[0]);
            }
        }
    }

    /**
     * This is a read-modify-write of the whole cached array. An entry equal to object (by
     * CollectionAppDTO.equals) is removed and object is appended, so saving an app again moves it
     * to the end instead of duplicating it.
     */
    public void savaSNObject(CollectionAppDTO object) {
        ACache dataService = ACache.get(getCtx());
        String key = getKey();
        String appString = dataService.getAsString(key);
        List<CollectionAppDTO> mList = new ArrayList<>();
        if (!StringUtils.isEmpty(appString)) {
            List<CollectionAppDTO> lat = JSON.parseArray(appString, CollectionAppDTO.class);
            if (lat != null) {
                mList.addAll(lat);
            }
        }
        int position = mList.indexOf(object);
        if (position > -1) {
            mList.remove(position);
        }
        mList.add(object);
        // The per-app side data is written before the list itself is put back under the member
        // key.
        savaAppInfo(dataService, object);
        dataService.put(key, JSON.toJSONString(mList));
    }

    //保存应用信息to本地preference
    private void savaAppInfo(ACache dataService, CollectionAppDTO object) {
        // Type 3 apps store their menu list under id + "_SN". Other apps store their parameter
        // list in AppSharedPre, unless paramFlag is "0". paramFlag is dereferenced with equals, so
        // it must be non-null for non-type-3 apps.
        if (object.getType() == 3) {
            dataService.put(object.getId() + "_SN", object.getSquareMenuVos());
        } else {
            if (!object.getParamFlag().equals("0")) {
                AppSharedPre pre = new AppSharedPre(getCtx());
                pre.saveApp(object.getId(), object.getParamList());
            }
        }
        ServiceNoUtil.removeDeletedSnId(object.getId(), getCtx());
        ServiceNoUtil.saveCollectionAppAsChat(object);
    }

    private Context getCtx() {
        return VWeChatApplication.getApplication();
    }

    /**
     * Overwrites the member's stored list with the given string without parsing it. Later reads
     * parse it with JSON.parseArray into CollectionAppDTO, so it must be a JSON array of that
     * shape.
     */
    public void savaSNList(String str) {
        ACache dataService = ACache.get(getCtx());
        String key = getKey();
        dataService.put(key, str);
    }

    /**
     * Changes nothing when the cache is empty or does not parse. Otherwise,
     * MessageManager.deleteInfoByList is called for object's id even when object was not in the
     * list, and the list is rewritten.
     */
    public void removeSNObject(CollectionAppDTO object) {
        ACache dataService = ACache.get(getCtx());
        String key = getKey();
        List<CollectionAppDTO> mList = new ArrayList<>();
        //获取保存的缓存
        String appString = dataService.getAsString(key);
        if (!StringUtils.isEmpty(appString)) {
            List<CollectionAppDTO> lat = JSON.parseArray(appString,
                                                         CollectionAppDTO.class);
            if (lat != null) {
                mList.addAll(lat);
                mList.remove(object);
                MessageManager.getInstance(getCtx()).deleteInfoByList(object.getId(), LoginUtil.getMemberID(getCtx()));
                dataService.put(key, JSON.toJSONString(mList));
            }
        }
    }

    /**
     * Both a missing entry and an empty string come back as null, so callers need only one null
     * check.
     */
    public String getAllSNInfo() {
        ACache dataService = ACache.get(getCtx());
        String result = dataService.getAsString(getKey());
        if (!StringUtils.isEmpty(result)) {
            return result;
        } else {
            return null;
        }
    }

    public CollectionAppDTO getSNInfo(String snid) {
        // The raw id is passed through IMServiceNoUtil.encode before matching, because stored
        // entries are compared in encoded form. getSNJsonwithID, by contrast, compares the id
        // exactly as given.
        snid = IMServiceNoUtil.encode(snid);
        ACache dataService = ACache.get(getCtx());
        String appString = dataService.getAsString(getKey());
        if (!StringUtils.isEmpty(appString)) {
            List<CollectionAppDTO> list = JSON.parseArray(appString, CollectionAppDTO.class);
            if (list != null) {
                // The probe DTO is built from the id alone, so this match depends on how
                // CollectionAppDTO.equals treats a DTO holding only an id.
                int position = list.indexOf(new CollectionAppDTO(snid));
                if (position > -1) {
                    return list.get(position);
                }
            }
        }
        return null;
    }

    /**
     * Maps each installed non-system package name to true. System packages are left out rather
     * than mapped to false, so callers should test containsKey or treat a missing key as
     * unavailable.
     */
    public ConcurrentHashMap<String, Boolean> getAppAvilible(
            Context context) {
        ConcurrentHashMap<String, Boolean> avilibleList = new ConcurrentHashMap<>();
        final PackageManager pm = context.getPackageManager();
        @SuppressLint("WrongConstant") List<PackageInfo> packageInfos = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageInfos) {
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                avilibleList.put(packageInfo.packageName, true);
            }
        }
        return avilibleList;

    }

    public void openHTML5(Context context, CollectionAppDTO appEntity) {
        // For app names in presetCategories, the first parameter containing "OAaccount=" is used.
        // Every occurrence of that marker is stripped and the rest goes to dialogManager. Example:
        // ["x=1", "OAaccount=a;b"] gives "a;b" and a two-account chooser.
        if (appEntity.getName() != null && WorkApputils.init().presetCategories.contains(appEntity.getName())) {
            List<String> params = JSON.parseArray(appEntity.getParamList(), String.class);
            String oaAccount = "";
            if (params != null && params.size() > 0) {
                for (String param : params) {
                    if (param.contains("OAaccount=")) {
                        oaAccount = param.replace("OAaccount=", "");
                        dialogManager(context, oaAccount, appEntity);
                        return;
                    }
                }
            }
            // Reached when paramList is null, empty or has no OAaccount entry; the app is then not
            // opened at all.
            UIHelper.showToast(context, "您当前没有OA账号无权限访问！");
            return;
        }
        LogFileUtil.getInstance().writeUserLog("openHTML5");
        LogFileUtil.getInstance().writeUserLog(JSON.toJSONString(appEntity));
        // isFreeLogin "1" means the URL comes from the SSO getToken reply, so nothing is built
        // locally and the browser is opened later by that task.
        if ("1".equals(appEntity.getIsFreeLogin())) {
            LogFileUtil.getInstance().writeUserLog("isFreeLogin=1");
            SNManage.getInstance().getInitInfo(context, appEntity);
        } else {

            Intent intent = new Intent(context, ServiceBrowserActivity.class);
            if ("cache".equals(appEntity.getVersion())) {
                intent.putExtra("openCache", true);
            }
            intent.putExtra("app_id", appEntity.getId());
            intent.putExtra("app_name", appEntity.getName());
            intent.putExtra("personalize", appEntity.getPersonalize());
            String url = appEntity.getFtpUrl();
            if ("2".equals(appEntity.getIsFreeLogin())) {
                LogFileUtil.getInstance().writeUserLog("isFreeLogin=2");
                // The helper's return value is appended to url, not substituted for it, and the
                // helper also receives the original url.
                url += ServiceNoUtil.buildAppUrlWithToken(context, url, appEntity);

            }
            // For this single app id, the phone number is AES-encoded with a fixed key and added
            // with '&', so url must already carry a query string for the result to parse.
            if ("2ad9e208-1585-4c27-8721-4f7c546d469e".equals(appEntity.getId())) {
                LogFileUtil.getInstance().writeUserLog("equals is true");
                url += "&encryptedPhone="
                        + AESUtil.encode(
                        "YOUR_AES_KEY",
                        LoginUtil.getLN());
            }

            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(url);
            if (1 == appEntity.getSecurityTelNum()) {
                String key = AESUtil.getAesKey(context, appEntity.getId());
                String security = AESUtil.encode(key, LoginUtil.getLN(context));
                if (!TextUtils.isEmpty(url)
                        && url.contains("?")) {
                    stringBuffer.append("&securitytelnum=");
                    stringBuffer.append(security);
                } else {
                    stringBuffer.append("?securitytelnum=");
                    stringBuffer.append(security);
                }
            }
            intent.putExtra("url", stringBuffer.toString());
            intent.putExtra("req_type", "corp");
            if ("投票".equals(appEntity.getName())) {
                LogFileUtil.getInstance().writeUserLog("投票");
                CommonReq.getInstance(context).reqLogIntf("3");
            }
            // This logs url before the securitytelnum part, which was appended only to
            // stringBuffer.
            LogFileUtil.getInstance().writeUserLog("url=" + url);
            LogFileUtil.getInstance().writeUserLog("calling startActivity");
            context.startActivity(intent);
        }

    }

    @SuppressLint("StaticFieldLeak")
    private void getInitInfo(final Context context, final CollectionAppDTO dto) {
        LogFileUtil.getInstance().writeUserLog("getInitInfo");
        dlg = new LoadingDialog(context, R.style.dialogNeed, "请稍候...");
        dlg.show();
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                LogFileUtil.getInstance().writeUserLog("getInitInfo doInBackground");
                HashMap<String, String> params = new HashMap<>();
                ACache dataService = ACache.get(context);
                String weburl = dataService.getAsString("SSOURL");
                String url;
                // If no "SSOURL" is cached, an empty URL is posted. The resulting empty or failed
                // reply then follows the no-network path in onPostExecute.
                if (weburl != null) {
                    url = weburl + "/SSO/SSO/getToken";
                } else {
                    url = "";
                }
                // The stored id is encoded, so it is decoded before being sent as squareId and
                // before being placed in every "app_id" extra below.
                params.put("squareId", IMServiceNoUtil.decode(dto.getId()));
                params.put("telNum", LoginUtil.getLN());
                params.put("userId", LoginUtil.getMemberID());
                String result = URLClientUtil.postForm(params, url);
                // 响应中含有 token，不记录内容
                Log.e("SSO_LOG", "getToken response received");
                LogFileUtil.getInstance().writeUserLog("result received");
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                LogFileUtil.getInstance().writeUserLog("getInitInfo onPostExecute");
                if (dlg != null && dlg.isShowing()) {
                    dlg.dismiss();
                }
                try {
                    // Testing "".equals(result) first cannot throw; the null test still catches a
                    // null reply.
                    if ("".equals(result) || result == null) {
                        UIHelper.showToast(context, "连接异常，请检查网络！");
                        Intent intent = new Intent(context, ServiceBrowserActivity.class);
                        intent.putExtra("app_id", IMServiceNoUtil.decode(dto.getId()));
                        intent.putExtra("no_network", true);
                        context.startActivity(intent);
                        return;
                    }
                    org.json.JSONObject object = new org.json.JSONObject(result);
                    // Success here is result "200". Type 2 apps open the returned url in the
                    // browser; any other type launches its package with the returned token. A
                    // missing "url" or "token" key makes getString throw, which lands in the catch
                    // branch below.
                    if (object.getString("result").equals("200")) {
                        if (dto.getType() == 2) {
                            if ("投票".equals(dto.getName())) {
                                CommonReq.getInstance(context).reqLogIntf("3");
                            }
                            Intent intent = new Intent(context, ServiceBrowserActivity.class);
                            intent.putExtra("app_id", IMServiceNoUtil.decode(dto.getId()));
                            intent.putExtra("req_type", "corp");
                            if ("cache".equals(dto.getVersion())) {
                                intent.putExtra("openCache", true);
                            }
                            intent.putExtra("app_name", dto.getName());
                            intent.putExtra("url", object.getString("url"));
                            intent.putExtra("personalize", dto.getPersonalize());
                            context.startActivity(intent);
                        } else {
                            Intent mAndroidIntent = AppUtils.getLaunchIntentForPackage(
                                    context, dto.getPackageName());
                            mAndroidIntent.putExtra("FromUserTelNum", LoginUtil.getLN());
                            mAndroidIntent.putExtra("FromUserId", LoginUtil.getMemberID(context));
                            mAndroidIntent.putExtra("token", object.getString("token"));
                            mAndroidIntent.putExtra("src", "v");
                            mAndroidIntent.putExtra("requestBody", ServiceNoUtil.buildEncodedRequestBody(context, dto));
                            // Here openApp receives the package name as its last argument, whereas
                            // the calls in watch pass the app id.
                            checkUpAddressUtil.openApp(context, mAndroidIntent, "corp", dto.getPackageName());
                        }
                    } else {
                        UIHelper.showToast(context, "数据异常，请重试！");
                        Intent intent = new Intent(context, ServiceBrowserActivity.class);
                        intent.putExtra("app_id", IMServiceNoUtil.decode(dto.getId()));
                        intent.putExtra("no_network", true);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    UIHelper.showToast(context, "连接异常，请重试！");
                    Intent intent = new Intent(context, ServiceBrowserActivity.class);
                    intent.putExtra("app_id", IMServiceNoUtil.decode(dto.getId()));
                    intent.putExtra("no_network", true);
                    context.startActivity(intent);
                }
                LogFileUtil.getInstance().writeUserLog("getInitInfo onPostExecute complete");

            }
        }.execute();

    }

    public void watch(final Context context, final CollectionAppDTO obj) {
        // Needs an SD card path. It then makes sure the ApplicationSquare folder exists and gives
        // up with a toast if mkdirs fails.
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastRes(context, R.string.sd_null);
        } else {
            String savePath = Constant.myApplicationPath + "ApplicationSquare";
            File saveDir = new File(savePath);
            if (!saveDir.exists()) {
                if (!saveDir.mkdirs()) {
                    UIHelper.showToast(context, "文件不存在");
                    return;
                }
            }
            // For "2", the launch intent uses the token already on obj, so there is no network
            // call. If the package is not installed, AppDetailActivity opens instead.
            if ("2".equals(obj.getIsFreeLogin())) {//免登陆
                Intent intent = AppUtils.getLaunchIntentForPackage(context,
                                                                   obj.getPackageName());
                if (intent == null) {
                    context.startActivity(new Intent(context, AppDetailActivity.class).putExtra("appId", obj.getId()));
                    return;
                }

                intent.putExtra("FromUserTelNum", LoginUtil.getLN());
                intent.putExtra("token", obj.getToken());
                intent.putExtra("FromUserId",
                                LoginUtil.getMemberID(context));
                intent.putExtra("src", "v");
                intent.putExtra("requestBody", ServiceNoUtil.buildEncodedRequestBody(context, obj));
                checkUpAddressUtil.openApp(context, intent, "corp",
                                     obj.getId());
            } else if ("1".equals(obj.getIsFreeLogin())) {
                // For "1", the package is checked first, and only when it is installed is a fresh
                // token fetched through getInitInfo.
                Intent intent = AppUtils.getLaunchIntentForPackage(context, obj.getPackageName());
                if (intent == null) {
                    context.startActivity(new Intent(context, AppDetailActivity.class).putExtra("appId", obj.getId()));
                } else {
                    getInitInfo(context, obj);
                }
            } else {
                // For any other isFreeLogin value, including null, the launch intent goes to
                // openApp without a null check.
                Intent intent = AppUtils.getLaunchIntentForPackage(context, obj.getPackageName());
                checkUpAddressUtil.openApp(context, intent, "corp",
                                     obj.getId());
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class getInitInfo extends AsyncTask<String, Integer, String> {

        CollectionAppDTO dto;
        Context context;
        String oaAccount;

        public getInitInfo(Context context, String oaAccount,
                           CollectionAppDTO dto) {
            super();
            this.oaAccount = oaAccount;
            this.dto = dto;
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            // An account without the fixed domain suffix gets it appended, so "zhang" and "zhang"
            // plus the suffix both post the same value.
            if (!oaAccount.contains("@js.cmcc")) {
                oaAccount = oaAccount + "@js.cmcc";

            }
            param.put("OAaccount", oaAccount);
            // The app name is passed along with the account, so the same account can yield a
            // different sign-on reply for each app.
            return HttpUtil.getInstance().postSSO(param, dto.getName());
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is up before
            // the request starts. This also replaces any dialog still held in dlg.
            dlg = new LoadingDialog(context, R.style.dialogNeed, "请稍候...");
            dlg.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }

            super.onPostExecute(result);
            try {
                if ("".equals(result) || result == null) {
                    UIHelper.showToast(context, "连接异常，请检查网络！");
                    Intent intent = new Intent(context, ServiceBrowserActivity.class);
                    intent.putExtra("app_id", IMServiceNoUtil.decode(dto.getId()));
                    intent.putExtra("no_network", true);
                    context.startActivity(intent);
                    return;
                }
                org.json.JSONObject object = new org.json.JSONObject(result);
                if (object.getString("resultCode").equals("000000")) {
                    String url = object.getString("url");
                    Intent intent;
                    // On success the browser gets only url and, when needed, openCache. Unlike the
                    // other paths, no app_id or app_name is set.
                    intent = new Intent(context, ServiceBrowserActivity.class);
                    if ("cache".equals(dto.getVersion())) {
                        intent.putExtra("openCache", true);
                    }
                    intent.putExtra("url", url);
                    context.startActivity(intent);
                } else {
                    UIHelper.showToast(context, "数据异常，请重试！");
                    Intent intent = new Intent(context, ServiceBrowserActivity.class);
                    intent.putExtra("app_id", IMServiceNoUtil.decode(dto.getId()));
                    intent.putExtra("no_network", true);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                UIHelper.showToast(context, "连接异常，请重试！");
                Intent intent = new Intent(context, ServiceBrowserActivity.class);
                intent.putExtra("app_id", IMServiceNoUtil.decode(dto.getId()));
                intent.putExtra("no_network", true);
                context.startActivity(intent);
            }
            LogFileUtil.getInstance().writeUserLog("getInitInfo onPostExecute complete");
        }

    }

    @SuppressLint("StaticFieldLeak")
    private class getInitInfo2 extends AsyncTask<String, Integer, String> {

        CollectionAppDTO dto;
        Context context;
        String uid;

        public getInitInfo2(Context context, String oaAccount,
                            CollectionAppDTO dto) {
            super();
            this.uid = oaAccount;
            this.dto = dto;
            this.context = context;
        }

        @Override
        protected String doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            if (!uid.contains("@js.cmcc")) {
                uid = uid + "@js.cmcc";

            }
            param.put("uid", uid);
            param.put("app_name", dto.getName());
            param.put("userId", LoginUtil.getMemberID());
            // The posted fields are uid, app_name and userId, sent to the SMAP getToken path; the
            // true argument is passed as given to requestAESSSO.
            return HttpUtil.getInstance().requestAESSSO(param,true,"/SSO/SMAP/getToken");
        }

        @Override
        protected void onPreExecute() {
            dlg = new LoadingDialog(context, R.style.dialogNeed, "请稍候...");
            dlg.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            if (dlg != null && dlg.isShowing()) {
                dlg.dismiss();
            }

            try {
                // Unlike the other two tasks, null is tested before length, which keeps the length
                // call safe.
                if (result == null || result.length() == 0) {
                    UIHelper.showToast(context, "连接异常，请检查网络！");
                    Intent intent = new Intent(context, ServiceBrowserActivity.class);
                    intent.putExtra("app_id", IMServiceNoUtil.decode(dto.getId()));
                    intent.putExtra("no_network", true);
                    context.startActivity(intent);
                    return;
                }
                org.json.JSONObject object = new org.json.JSONObject(result);
                if (object.getString("result").equals("200")) {
                    String url = object.getString("url");
                    Intent intent;
                    intent = new Intent(context, ServiceBrowserActivity.class);
                    intent.putExtra("url", url);
                    if ("cache".equals(dto.getVersion())) {
                        intent.putExtra("openCache", true);
                    }
                    context.startActivity(intent);
                } else {
                    UIHelper.showToast(context, "数据异常，请重试！");
                    Intent intent = new Intent(context, ServiceBrowserActivity.class);
                    intent.putExtra("app_id", IMServiceNoUtil.decode(dto.getId()));
                    intent.putExtra("no_network", true);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                UIHelper.showToast(context, "连接异常，请重试！");
                Intent intent = new Intent(context, ServiceBrowserActivity.class);
                intent.putExtra("app_id", IMServiceNoUtil.decode(dto.getId()));
                intent.putExtra("no_network", true);
                context.startActivity(intent);
            }
        }
    }

    public JSONObject getSNJsonwithID(String id) {
        // Returns the raw cached JSON object whose "id" equals id. The first match wins, and an
        // absent or empty array, or no match, gives null. id must be non-null because equals is
        // called on it.
        String snjson = ACache.get(getCtx()).getAsString(getKey());
        JSONArray jsonArray = JSON.parseArray(snjson);
        if (jsonArray != null && jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // object.get returns the stored value as is. A numeric id in the cache therefore
                // never equals a String id, and no encoding is applied as getSNInfo does.
                if (id.equals(object.get("id"))) {
                    return object;
                }
            }
            return null;
        } else {
            return null;
        }
    }
}
