/*
 * Turns the server's app-list JSON into sorted AppInfo lists and keeps the side data other screens
 * read: launch parameters in VWeChatApplication.html5Param, a per-enterprise list of
 * service-number ids and a DEL_SNIDS list of deleted ids in ACache, and one chat-list row per
 * service number in MessageManager. Parsed lists are memoized in mapPreset under the raw JSON
 * text, so a repeat call with the same text returns the first result and repeats none of these
 * writes. The news-item builders lay out the rows of a service number's picture-and-text message.
 * Each row opens ServiceBrowserActivity with its link extended by buildBaseUrlParams or
 * buildUrlFromParamList, and these in turn may add a requestBody from buildEncodedRequestBody.
 * deleteServiceNo records an id in DEL_SNIDS, drops its chat row and its byLoginList entry, then
 * broadcasts. loadServiceNos takes an id back out of DEL_SNIDS when the server lists it again.
 */
package com.bramero.vwechat.ui.im.serverno.util;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.model.NewsItem;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.applicationSequare.ParseJSONTools;
import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.model.AppInfo;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.bramero.vwechat.ui.im.workCircle.model.WorkModel;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.util.DownImgUtil;
import com.bramero.vwechat.work.beach.model.WorkBeachModelImpl;
import com.rennodor.utils.DensityUtils;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceNoUtil {
    /**
     * 解析应用列表JSON，缓存应用参数并将服务号保存到聊天列表
     *
     * @param appsDetailList 应用列表JSON
     * @param enterpriseID   企业ID
     * @param isMainShow     为true时清空已缓存的服务号ID，服务号类型记为corp
     * @return 去重排序后的应用列表
     */
    public static List<AppInfo> loadServiceNos(String appsDetailList, String enterpriseID, boolean isMainShow) {
        List<AppInfo> appsList;
        // The memo is keyed by the whole JSON string, so only an identical payload hits it. An
        // empty cached list counts as a miss and the payload is parsed again. A hit skips every
        // side effect below, including html5Param and chat-row writes.
        List<AppInfo> appsListCache = VWeChatApplication.getInstance().mapPreset.get(appsDetailList);
        if (appsListCache != null && appsListCache.size() != 0) {
            return appsListCache;
        }
        JSONObject json;
        appsList = new ArrayList<>();
        ACache cache = ACache.get(VWeChatApplication.getApplication());
        // Collects the "id;" entries for the enterprise's service numbers, starting from what is
        // already stored and growing as new service numbers are seen.
        StringBuilder snIds = new StringBuilder("");
        if (isMainShow) {
            // When isMainShow is set, the stored id list is dropped first, so the rebuilt list
            // holds only ids from this payload.
            cache.remove(enterpriseID + "_SNINFO");
        }
        String tempSnIds = cache.getAsString(enterpriseID + "_SNINFO");
        if (tempSnIds == null) {
            tempSnIds = "";
        }
        // snIds is still empty here, so the check passes only for a non-empty stored value, which
        // is copied in unchanged. An empty or missing value leaves snIds empty.
        if (!snIds.toString().contains(tempSnIds)) {
            snIds.append(tempSnIds);
        }
        try {
            json = new JSONObject(appsDetailList);
            // The position in this array, counted from 1, becomes the AppInfo type: "1" for apk,
            // "2" for html5 and "3" for serviceNo. The branches below test that same number.
            String[] typeArray = {
                    "apk",
                    "html5",
                    "serviceNo"
            };

            for (int i = 1; i <= typeArray.length; i++) {
                // getJSONObject and getJSONArray throw when a key is missing. The catch at the end
                // then ends parsing, but apps added before that point are still cached and
                // returned.
                JSONObject object = json.getJSONObject(typeArray[i - 1]);
                JSONArray personals = object.getJSONArray("personal");
                for (int j = 0; j < personals.length(); j++) {
                    AppInfo app = new AppInfo();
                    JSONObject dictPerson = personals.optJSONObject(j);
                    app = (AppInfo) ParseJSONTools.getInstance().parseJsonToObject(dictPerson, app.getClass());
                    // appType "0" marks entries from the "personal" array. The preset loop below
                    // uses "1".
                    app.setType(i + "");
                    app.setAppType("0");
                    appsList.add(app);
                    // apk entries store [isFreeLogin, token] in html5Param under their app id.
                    if (i == 1) {
                        String[] params = {
                                app.getIsFreeLogin(),
                                app.getToken()};
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), params);
                    } else if (i == 2) {
                        String url = app.getAppSrc();
                        if ("2".equals(app.getIsFreeLogin())) {
                            if (!url.endsWith("?")) {
                                url += "?";
                            }
                            url += "token=" + app.getToken() + "&FromUserTelNum=" + LoginUtil.getLN() + "&FromUserId=" + LoginUtil.getMemberID() + "&src=v";
                        }
                        // html5 entries store [url, htmlType or "0" when empty, isFreeLogin]. This
                        // is a different layout from the two-element apk entry, so readers must
                        // know the type before indexing.
                        String[] params = {
                                url,
                                StringUtils.isEmpty(app.getHtmlType()) ? "0" : app.getHtmlType(),
                                app.getIsFreeLogin()
                        };
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), params);
                    } else if (i == 3) {
                        // The chat row's sender type is "corp" for the main-screen load and
                        // "system" otherwise.
                        saveServiceNoListInfo(app.getAppId(), app.getAppName(), app.getMenuInfoList(),
                                app.getAppLogo(), (isMainShow ? "corp" : "system"), app.getParamFlag(), app.getParamList());
                        // Both sides are wrapped in ";" so that whole ids are compared. With snIds
                        // "112;", the text ";112;" does not contain ";12;", so id 12 is still
                        // added.
                        if (!(";" + snIds).contains(";" + app.getAppId() + ";")) {
                            snIds.append(app.getAppId() + ";");
                            // A service number that reappears in the payload is taken out of the
                            // deleted-id list, so it is no longer treated as deleted.
                            removeDeletedSnIdFromCache(app.getAppId(), cache);
                        }
                    }
                }

                // The preset array is handled exactly like the personal one, except appType is
                // "1".
                JSONArray presets = object.getJSONArray("preset");
                for (int k = 0; k < presets.length(); k++) {
                    AppInfo app = new AppInfo();
                    JSONObject dict = presets.optJSONObject(k);
                    app = (AppInfo) ParseJSONTools.getInstance().parseJsonToObject(dict, app.getClass());
                    app.setType(i + "");
                    app.setAppType("1");
                    appsList.add(app);
                    if (i == 1) {
                        String[] params = {
                                app.getIsFreeLogin(),
                                app.getToken()};
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), params);
                    } else if (i == 2) {
                        String url = app.getAppSrc();
                        if ("2".equals(app.getIsFreeLogin())) {
                            if (!url.endsWith("?")) {
                                url += "?";
                            }
                            url += "token=" + app.getToken() + "&FromUserTelNum=" + LoginUtil.getLN() + "&FromUserId=" + LoginUtil.getMemberID() + "&src=v";
                        }
                        String[] params = {
                                url,
                                StringUtils.isEmpty(app.getHtmlType()) ? "0" : app.getHtmlType(),
                                app.getIsFreeLogin()
                        };
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), params);
                    } else if (i == 3) {
                        saveServiceNoListInfo(app.getAppId(), app.getAppName(), app.getMenuInfoList(), app.getAppLogo(), (isMainShow ? "corp" : "system"), app.getParamFlag(), app.getParamList());
                        if (!(";" + snIds).contains(";" + app.getAppId() + ";")) {
                            snIds.append(app.getAppId() + ";");
                            removeDeletedSnIdFromCache(app.getAppId(), cache);
                        }
                    }
                }
                // allApk is read only on the main-screen load and only under the apk group. Its
                // entries only refresh html5Param and are never added to the returned list.
                if (isMainShow && typeArray[i - 1].equals("apk")) {
                    JSONArray allApks = object.getJSONArray("allApk");
                    for (int m = 0; m < allApks.length(); m++) {
                        AppInfo app = new AppInfo();
                        JSONObject dict = allApks.optJSONObject(m);
                        app = (AppInfo) ParseJSONTools.getInstance().parseJsonToObject(dict, app.getClass());
                        String[] params = {
                                app.getIsFreeLogin(),
                                app.getToken()};
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), params);
                    }
                }
            }
        } catch (Exception e) {

        }

        // Written even when parsing failed, so the stored id list always reflects what was
        // gathered up to the failure.
        cache.put(enterpriseID + "_SNINFO", snIds.toString());
        // Duplicates are removed through AppInfo's equals/hashCode. The HashSet loses the order,
        // which Collections.sort then restores from AppInfo's natural ordering, so AppInfo must
        // implement Comparable.
        Set<AppInfo> tempAppsSet = new HashSet<>();
        tempAppsSet.addAll(appsList);
        appsList.clear();
        appsList.addAll(tempAppsSet);
        Collections.sort(appsList);
        // The memoized list is the same object that is returned, so changes a caller makes to it
        // show up in later cache hits.
        VWeChatApplication.getInstance().mapPreset.put(appsDetailList, appsList);

        return appsList;
    }


    /**
     * Works like loadServiceNos with two differences: it never clears the stored id list, even
     * when isMainShow is set, and it never removes reappearing ids from DEL_SNIDS. isMainShow
     * still picks the "corp" sender type and still enables the allApk pass.
     */
    public static List<AppInfo> loadServiceNosSafely(String appsDetailList, String enterpriseID, boolean isMainShow) {
        List<AppInfo> appsList;
        List<AppInfo> appsListCache = VWeChatApplication.getInstance().mapPreset.get(appsDetailList);
        if (appsListCache != null && appsListCache.size() != 0) {
            return appsListCache;
        }
        JSONObject json;
        appsList = new ArrayList<>();
        ACache cache = ACache.get(VWeChatApplication.getApplication());
        StringBuilder snIds = new StringBuilder("");
        // The stored id list is kept as is and only grows with service numbers not yet in it.
        String tempSnIds = cache.getAsString(enterpriseID + "_SNINFO");
        if (tempSnIds == null) {
            tempSnIds = "";
        }
        if (!snIds.toString().contains(tempSnIds)) {
            snIds.append(tempSnIds);
        }
        try {
            json = new JSONObject(appsDetailList);
            String[] typeArray = {
                    "apk",
                    "html5",
                    "serviceNo"
            };

            for (int i = 1; i <= typeArray.length; i++) {
                JSONObject object = json.getJSONObject(typeArray[i - 1]);
                JSONArray personals = object.getJSONArray("personal");
                for (int j = 0; j < personals.length(); j++) {
                    AppInfo app = new AppInfo();
                    JSONObject dictPerson = personals.optJSONObject(j);
                    app = (AppInfo) ParseJSONTools.getInstance().parseJsonToObject(dictPerson, app.getClass());
                    app.setType(i + "");
                    app.setAppType("0");
                    appsList.add(app);
                    if (i == 1) {
                        String[] params = {
                                app.getIsFreeLogin(),
                                app.getToken()};
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), params);
                    } else if (i == 2) {
                        String url = app.getAppSrc();
                        if ("2".equals(app.getIsFreeLogin())) {
                            if (!url.endsWith("?")) {
                                url += "?";
                            }
                            url += "token=" + app.getToken() + "&FromUserTelNum=" + LoginUtil.getLN() + "&FromUserId=" + LoginUtil.getMemberID() + "&src=v";
                        }
                        String[] params = {
                                url,
                                StringUtils.isEmpty(app.getHtmlType()) ? "0" : app.getHtmlType(),
                                app.getIsFreeLogin()
                        };
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), params);
                    } else if (i == 3) {
                        saveServiceNoListInfo(app.getAppId(), app.getAppName(), app.getMenuInfoList(), app.getAppLogo(), (isMainShow ? "corp" : "system"), app.getParamFlag(), app.getParamList());
                        // Same whole-id test as in loadServiceNos. New ids are added here without
                        // touching DEL_SNIDS.
                        if (!(";" + snIds).contains(";" + app.getAppId() + ";")) {
                            snIds.append(app.getAppId() + ";");
                        }
                    }
                }

                JSONArray presets = object.getJSONArray("preset");
                for (int k = 0; k < presets.length(); k++) {
                    AppInfo app = new AppInfo();
                    JSONObject dict = presets.optJSONObject(k);
                    app = (AppInfo) ParseJSONTools.getInstance().parseJsonToObject(dict, app.getClass());
                    app.setType(i + "");
                    app.setAppType("1");
                    appsList.add(app);
                    if (i == 1) {
                        String[] params = {
                                app.getIsFreeLogin(),
                                app.getToken()};
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), params);
                    } else if (i == 2) {
                        String url = app.getAppSrc();
                        if ("2".equals(app.getIsFreeLogin())) {
                            if (!url.endsWith("?")) {
                                url += "?";
                            }
                            url += "token=" + app.getToken() + "&FromUserTelNum=" + LoginUtil.getLN() + "&FromUserId=" + LoginUtil.getMemberID() + "&src=v";
                        }
                        String[] params = {
                                url,
                                StringUtils.isEmpty(app.getHtmlType()) ? "0" : app.getHtmlType(),
                                app.getIsFreeLogin()
                        };
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), params);
                    } else if (i == 3) {
                        saveServiceNoListInfo(app.getAppId(), app.getAppName(), app.getMenuInfoList(), app.getAppLogo(), (isMainShow ? "corp" : "system"), app.getParamFlag(), app.getParamList());
                        if (!(";" + snIds).contains(";" + app.getAppId() + ";")) {
                            snIds.append(app.getAppId() + ";");
                        }
                    }
                }
                if (isMainShow && typeArray[i - 1].equals("apk")) {
                    JSONArray allApks = object.getJSONArray("allApk");
                    for (int m = 0; m < allApks.length(); m++) {
                        AppInfo app = new AppInfo();
                        JSONObject dict = allApks.optJSONObject(m);
                        app = (AppInfo) ParseJSONTools.getInstance().parseJsonToObject(dict, app.getClass());
                        String[] params = {
                                app.getIsFreeLogin(),
                                app.getToken()};
                        VWeChatApplication.getInstance().html5Param.put(app.getAppId(), params);
                    }
                }
            }
        } catch (Exception e) {

        }

        // Writes the merged old and new ids back under "<enterpriseID>_SNINFO".
        cache.put(enterpriseID + "_SNINFO", snIds.toString());
        Set<AppInfo> tempAppsSet = new HashSet<>();
        tempAppsSet.addAll(appsList);
        appsList.clear();
        appsList.addAll(tempAppsSet);
        Collections.sort(appsList);
        VWeChatApplication.getInstance().mapPreset.put(appsDetailList, appsList);

        return appsList;
    }


    /**
     * 从已删除服务号记录中移除该服务号
     *
     * @param appId
     * @param context
     */
    public static void removeDeletedSnId(String appId, Context context) {
        // DEL_SNIDS holds deleted ids as "id;" entries. The same logic is used by
        // removeDeletedSnIdFromCache, which receives the ACache from its caller.
        ACache cache = ACache.get(context);
        String delSnId = cache.getAsString("DEL_SNIDS");
        if (delSnId == null) {
            delSnId = "";
        }
        // Prefixing ";" lets the first entry match as a whole id. For example, "5;7;9;" with appId
        // 7 becomes ";5;7;9;", then ";5;9;" after the replace, and "5;9;" after substring(1).
        if ((";" + delSnId).contains(";" + appId + ";"))
            delSnId = (";" + delSnId).replace(";" + appId + ";", ";").substring(1);
        // Written back even when nothing matched, which turns a missing value into "".
        cache.put("DEL_SNIDS", delSnId);

    }

    /**
     * 创建服务号的时候将服务号存到聊天列表
     *
     * @param snID
     * @param snName
     * @param parseSNInfo
     * @param logo
     */
    public static void saveServiceNoListInfo(String snID, String snName,
                                             String parseSNInfo, String logo, String type, String isHideParam, String paramList) {
        // A row is looked up by the encoded id plus the current member id, so each member has a
        // separate row for the same service number.
        Application context = VWeChatApplication.getApplication();
        ACache cache = ACache.get(context);
        String listId = IMServiceNoUtil.encode(snID);
        //保存至数据库
        MessageManager db = MessageManager.getInstance(VWeChatApplication.getApplication());
        ChatListInfo listInfo = db.getListInfoByListId(listId, LoginUtil.getMemberID(context));

        SNSharedUtil snSharedUtil = new SNSharedUtil(context);
        if (listInfo != null) {

            try {
                // The customer-service number gets sender id "customer". Any exception in this
                // check, such as a null snID, falls back to the given type.
                if (snID.equals(LoginUtil.getCustomerID(context))) {
                    listInfo.setSenderId("customer");
                } else {
                    listInfo.setSenderId(type);
                }
            } catch (Exception e) {
                listInfo.setSenderId(type);
            }
            listInfo.setLoginNum(LoginUtil.getMemberID(context));
            listInfo.setReserve1(logo);
            // reserve2 and the "<snID>_SN" ACache entry both hold the menu JSON. reserve3 marks
            // the row as a service number.
            listInfo.setReserve2(parseSNInfo);
            // 将服务号的菜单信息保存到缓存中
            listInfo.setReserve3("服务号");
            cache.put(snID + "_SN", parseSNInfo);
            // Stored as "flag#paramList", which getServiceParams splits at the first '#'.
            snSharedUtil.putParamInfo(snID, isHideParam + "#" + paramList);
            // An existing row keeps its sender name and last-message fields. Only sender, owner,
            // logo and menu are refreshed.
            db.updateLastListInfos(listInfo);

        } else {
            // New rows need all of the fields below. In particular, lastTime is the current time
            // in milliseconds as a string, and lastSenderId is the encoded id.
            listInfo = new ChatListInfo();
            listInfo.setListID(listId);
            try {
                if (snID.equals(LoginUtil.getCustomerID(context))) {
                    listInfo.setSenderId("customer");
                } else {
                    listInfo.setSenderId(type);
                }
            } catch (Exception e) {
                listInfo.setSenderId(type);
            }
            listInfo.setSenderName(snName);
            listInfo.setLoginNum(LoginUtil.getMemberID(context));
            listInfo.setType("1");
            listInfo.setReserve1(logo);
            listInfo.setIsDel("true");
            listInfo.setReserve2(parseSNInfo);
            // 将服务号的菜单信息保存到缓存中
            cache.put(snID + "_SN", parseSNInfo);
            snSharedUtil.putParamInfo(snID, isHideParam + "#" + paramList);
            listInfo.setReserve3("服务号");
            listInfo.setIsType("6");
            listInfo.setIsRead("0");
            listInfo.setLastContent("");
            listInfo.setLastSenderId(listId);
            listInfo.setLastSenderName(snName);
            listInfo.setLastTime(System.currentTimeMillis() + "");
            // 保存数据库
            db.saveListInfos(listInfo);

        }

    }

    /**
     * 将服务号的图文消息展示
     *
     * @param actvity
     * @param newsItems
     * @param msgOption
     * @param appID
     * @param senderId
     * @param appName
     */


    public static void showNewsItems(final BaseIMActivity actvity,
                                     List<NewsItem> newsItems, LinearLayout msgOption,
                                     final String appID,
                                     final String senderId, final String appName) {
        // Clears earlier rows first, so calling this again for the same container replaces the
        // list instead of stacking it.
        msgOption.removeAllViews();
        try {
            // Rows are kept in an array so that listeners can be attached in a second pass. If an
            // exception occurs while building, the catch skips that pass, and the rows already
            // added have no click handler.
            LinearLayout[] lyt = new LinearLayout[newsItems.size()];
            for (int z = 0; z < newsItems.size(); z++) {
                final NewsItem newsItem = newsItems.get(z);
                LinearLayout line = new LinearLayout(actvity);
                line.setBackgroundResource(R.drawable.line_info);
                // Each item is preceded by a 0.5dp divider, so the container holds two views per
                // item.
                msgOption.addView(line, new LayoutParams(
                        LayoutParams.MATCH_PARENT, DensityUtils.dp2px(actvity, (float) 0.5)));

                lyt[z] = new LinearLayout(actvity);
                // The title sits on the left and the 50dp picture on the right.
                lyt[z].setOrientation(LinearLayout.HORIZONTAL);
                lyt[z].setGravity(Gravity.CENTER_VERTICAL);
                lyt[z].setBackgroundResource(R.drawable.item_click_title);
                // The link and id are stored on the view itself; onClick reads them back from the
                // clicked view.
                lyt[z].setTag(R.id.tag_1, newsItem.getUrl());
                lyt[z].setTag(R.id.tag_2, newsItem.getId() + "");
                lyt[z].setPadding(DensityUtils.dp2px(actvity, 10), 0, DensityUtils.dp2px(actvity, 10), 0);


                // 图片标题
                TextView title = new TextView(actvity);
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setMaxLines(2);
                title.setEllipsize(TruncateAt.END);
                title.setText(newsItem.getTitle());
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                title.setTextColor(Color.parseColor("#2A2A2A"));
                lyt[z].addView(title, new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1));
                // 图片内容
                ImageView iv = new ImageView(actvity);
                String uril = newsItem.getPicUrl();
                // Images come from the bitmap ACache, keyed by the picture URL.
                Bitmap bitmap = ACache.get(actvity, true).getAsBitmap(uril);
                // A non-empty URL with no cached bitmap shows the empty_photo placeholder while
                // DownImgUtil loads the image into this view. An empty URL sets a null bitmap,
                // which leaves the image blank.
                if (!StringUtils.isEmpty(uril) && (bitmap == null)) {

                    iv.setImageBitmap(((BitmapDrawable) actvity
                            .getResources().getDrawable(R.drawable.empty_photo))
                            .getBitmap());
                    // The download is started while holding the activity's monitor.
                    synchronized (actvity) {
                        new DownImgUtil(actvity, iv).execute(uril);
                    }
                } else {
                    iv.setImageBitmap(bitmap);
                }
                iv.setScaleType(ScaleType.FIT_XY);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        DensityUtils.dp2px(actvity, 50), DensityUtils.dp2px(actvity, 50));
                layoutParams.setMargins(DensityUtils.dp2px(actvity, 8), 0, 0, 0);
                lyt[z].addView(iv, layoutParams);

                // msgOption
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, DensityUtils.dp2px(actvity, 60));
                msgOption.addView(lyt[z], params);
            }
            for (int i = 0; i < lyt.length; ++i) {
                lyt[i].setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String tempUrl = "" + v.getTag(R.id.tag_1);
                        String tag_2 = "" + v.getTag(R.id.tag_2);
                        // Apps for which WorkBeachModelImpl.isFunction returns true always get the
                        // fixed base parameters. Other apps get parameters from the activity's
                        // paramList unless it is "0".
                        if (WorkBeachModelImpl.isFunction(appID)) {
                            tempUrl += buildBaseUrlParams(actvity, tempUrl);
                        } else {
                            if (!actvity.paramList.equals("0")) {
                                tempUrl += buildUrlFromParamList(actvity, actvity.paramList, tempUrl, appID);
                            }
                        }
                        // The browser is told the app, its sender type and the news id, and to
                        // hide its right-hand and second function controls.
                        Intent toOnlineQuestion = new Intent(actvity,
                                ServiceBrowserActivity.class);
                        toOnlineQuestion.putExtra("url", tempUrl);
                        toOnlineQuestion.putExtra("app_name", appName);
                        toOnlineQuestion.putExtra("app_id", appID);
                        toOnlineQuestion.putExtra("req_type", senderId);
                        toOnlineQuestion.putExtra("newsID", tag_2);
                        toOnlineQuestion.putExtra("hideRight", true);
                        toOnlineQuestion.putExtra("hideFunction2", true);
                        actvity.startActivity(toOnlineQuestion);
                        // Logs the open with the plain id. appID is stored encoded here, so it is
                        // decoded first. The JSON variant passes appID as is.
                        checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(actvity), "服务号", "4", senderId,
                                IMServiceNoUtil.decode(appID));

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 将联系人中的服务号存入到聊天列表
     * @param appInfo
     */
    public static void saveCollectionAppAsChat(CollectionAppDTO appInfo) {
        //先判断列表中是否有该项
        Application context = VWeChatApplication.getApplication();
        MessageManager db = MessageManager.getInstance(context);
        // Rows are keyed by the encoded app id and the member id, the same scheme
        // saveServiceNoListInfo uses.
        String listID = IMServiceNoUtil.encode(appInfo.getId());
        ChatListInfo listInfo = db.getListInfoByListId(listID, LoginUtil.getMemberID(context));

        //根据是否系统应用确定发送者类型
        String senderType;
        // isSystemApp 1 gives "system"; any other value gives "corp". The customer-service number
        // then overrides either with "customer".
        if (1 == appInfo.getIsSystemApp()) {
            senderType = "system";
        } else {
            senderType = "corp";
        }

        if (listInfo != null) {

            try {
                listInfo.setSenderId(senderType);
                if (appInfo.getId().equals(LoginUtil.getCustomerID(context))) {
                    listInfo.setSenderId("customer");
                }
            } catch (Exception e) {
            }
            // bkField records how the app opens. Type 1 gives "APK" and type 2 gives "H5". For
            // type 3 it gives "0" when the param flag is "0" and the parameter list otherwise. Any
            // other type leaves bkField unchanged.
            if (appInfo.getType() == 1) {
                listInfo.setBkField("APK");
            } else if (appInfo.getType() == 2) {
                listInfo.setBkField("H5");
            } else if (appInfo.getType() == 3) {
                //服务号记录参数配置
                if (appInfo.getParamFlag().equals("0")) {
                    listInfo.setBkField("0");
                } else {
                    listInfo.setBkField(appInfo.getParamList());
                }
            }

            listInfo.setSenderName(appInfo.getName());
            listInfo.setLoginNum(LoginUtil.getMemberID(context));
            listInfo.setReserve1(appInfo.getLogo());
            listInfo.setReserve2(appInfo.getSquareMenuVos());

            // Unlike saveServiceNoListInfo, reserve3 holds the numeric type as text, and the menu
            // field comes from getSquareMenuVos.
            listInfo.setReserve3(appInfo.getType() + "");
            //保存数据库
            db.updateLastListInfos(listInfo);
        } else {
            // New rows use the same defaults as saveServiceNoListInfo: type "1", isDel "true",
            // isType "6" and unread "0".
            listInfo = new ChatListInfo();
            listInfo.setListID(listID);
            try {
                listInfo.setSenderId(senderType);
                if (appInfo.getId().equals(LoginUtil.getCustomerID(context))) {
                    listInfo.setSenderId("customer");
                }
            } catch (Exception e) {
            }
            listInfo.setSenderName(appInfo.getName());
            listInfo.setLoginNum(LoginUtil.getMemberID(context));
            listInfo.setType("1");
            listInfo.setReserve1(appInfo.getLogo());
            listInfo.setIsDel("true");
            listInfo.setReserve2(appInfo.getSquareMenuVos());
            listInfo.setReserve3(appInfo.getType() + "");

            listInfo.setIsType("6");
            listInfo.setIsRead("0");
            if (appInfo.getType() == 1) {
                listInfo.setBkField("APK");
            } else if (appInfo.getType() == 2) {
                listInfo.setBkField("H5");
            } else if (appInfo.getType() == 3) {
                //服务号记录参数配置
                if (appInfo.getParamFlag().equals("0")) {
                    listInfo.setBkField("0");
                } else {
                    listInfo.setBkField(appInfo.getParamList());
                }
            }
            listInfo.setLastSenderId(listID);
            listInfo.setLastSenderName(appInfo.getName());
            listInfo.setLastTime(System.currentTimeMillis() + "");

            // 保存数据库
            db.saveListInfos(listInfo);
        }
    }

    /**
     * Hex digits are appended per char with no zero padding. 'A' gives "41" and a newline gives
     * "a", so "A\n" becomes "41a".
     */
    public static String toHexString(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = (int) s.charAt(i);
            String s4 = Integer.toHexString(ch);
            str = str + s4;
        }
        return str;
    }


    /**
     * 将企业ID进行存储
     */
    public static void updateEnterpriseInfo(boolean isAdd, String eppId, String eppName, String ipPort) {
        //企业列表的所有ID都存在一个key下
        ACache cache = ACache.get(VWeChatApplication.getApplication());
        // The list key is derived from the value stored under ENTERPRISE_INFO. If nothing is
        // stored there, string concatenation makes the key "null_CORPINFO".
        String eppListKey = cache.getAsString("ENTERPRISE_INFO");
        eppListKey = eppListKey + "_CORPINFO";

        String eppListValue = cache.getAsString(eppListKey);
        // An empty list with isAdd false is written back as it was read, either null or "".
        if (StringUtils.isEmpty(eppListValue)) {
            if (isAdd) {
                eppListValue = eppId + ";" + eppName + ";" + ipPort + "#";
            }
        } else {
            if (isAdd) {
                //不存在时添加
                String addValues = eppId + ";" + eppName + ";" + ipPort + "#";
                // Adding is skipped when an identical entry is already present. Entries for the
                // same id but a different name or address are treated as different.
                if (!eppListValue.contains(addValues)) {
                    eppListValue = eppListValue + addValues;
                }
            } else {    //删除
                String deleteValues = eppId + ";" + eppName + ";" + ipPort + "#";
                // Removal needs all three values to match an entry exactly. A changed name or
                // address leaves the old entry in place.
                eppListValue = eppListValue.replace(deleteValues, "");
            }
        }

        //将值存到Key中
        cache.put(eppListKey, eppListValue);
    }

    public static void saveEnterpriseApp(EnterpriseApp enterpriseApp) {
        WorkModel workModel = new WorkModel();
        workModel.setTitle(enterpriseApp.getName());
        // new Integer parses the type string and throws NumberFormatException for a non-numeric
        // type.
        workModel.setType(new Integer(enterpriseApp.getType()));
        // className holds the ifNeedsParams value. For type 2, it fills the slot that
        // loadServiceNos fills with htmlType.
        workModel.setClassName(enterpriseApp.getIfNeedsParams());
        workModel.setIconUril(enterpriseApp.getLogo());
        workModel.setApp_id(enterpriseApp.getId());
        workModel.setApp_version(enterpriseApp.getVersionCode());
        workModel.setAppSrc(enterpriseApp.getFtpUrl());
        workModel.setSort(enterpriseApp.getSort());

        // Type 1 stores [isFreeLogin, token], and type 2 stores [url, className or "0",
        // isFreeLogin], matching the layouts loadServiceNos writes. Other types add no html5Param
        // entry.
        if (workModel.getType() == 1) {
            String[] params = {
                    enterpriseApp.getIsFreeLogin(),
                    enterpriseApp.getToken()};
            VWeChatApplication.getInstance().html5Param.put(workModel.getApp_id(), params);
        } else if (workModel.getType() == 2) {
            String url = workModel.getAppSrc();
            if ("2".equals(enterpriseApp.getIsFreeLogin())) {
                if (!url.endsWith("?")) {
                    url += "?";
                }
                url += "token=" + enterpriseApp.getToken() + "&FromUserTelNum=" + LoginUtil.getLN() + "&FromUserId=" + LoginUtil.getMemberID() + "&src=v";
            }
            String[] params = {
                    url,
                    StringUtils.isEmpty(workModel.getClassName()) ? "0" : workModel.getClassName(),
                    enterpriseApp.getIsFreeLogin()
            };
            VWeChatApplication.getInstance().html5Param.put(workModel.getApp_id(), params);
        }
        // Added to byLoginList even when no html5Param entry was made.
        addWorkModel(workModel);
    }

    public static void removeWorkModelByAppId(String app_id) {
        // The iterator's remove is used so that elements can be removed during the loop. Every
        // entry with this id is removed, not only the first.
        Iterator<WorkModel> it = VWeChatApplication.getInstance().byLoginList.iterator();
        while (it.hasNext()) {
            WorkModel workModel = it.next();
            if (workModel.getApp_id().equals(app_id)) {
                it.remove();
                // Only types 1 and 2 have html5Param entries to clear.
                if (workModel.getType() == 2 || workModel.getType() == 1) {
                    VWeChatApplication.getInstance().html5Param.remove(workModel.getApp_id());
                }
            }
        }
    }

    /**
     * 首页展示提交去重
     *
     * @param tempWorkModel
     */
    public static void addWorkModel(WorkModel tempWorkModel) {
        List<WorkModel> byLoginList = VWeChatApplication.getInstance().byLoginList;
        // Added first and then deduplicated, so an entry equal to an existing one, by WorkModel's
        // equals/hashCode, is dropped.
        byLoginList.add(tempWorkModel);
        Set<WorkModel> tempAppsSet = new HashSet<>();
        tempAppsSet.addAll(byLoginList);
        // The same list object is cleared and refilled, so references others hold see the result.
        // The order is HashSet iteration order, not insertion order.
        VWeChatApplication.getInstance().byLoginList.clear();
        VWeChatApplication.getInstance().byLoginList.addAll(tempAppsSet);
    }


    /**
     * 删除服务号信息
     */
    public static void deleteServiceNo(String snId, Context mContext) {
        //1.将要删除的服务号ID保存到缓存
        ACache cache = ACache.get(mContext);
        String snIds = cache.getAsString("DEL_SNIDS");
        if (snIds == null) {
            snIds = "";
        }
        StringBuilder delSnIds = new StringBuilder(snIds);
        // Same whole-id test as above, so an id is recorded once however often it is deleted.
        if (!(";" + delSnIds).contains(";" + snId + ";")) {
            delSnIds.append(snId + ";");
        }

        // Saved before the row is removed and the broadcasts are sent, so receivers and later
        // loads already see the id as deleted.
        cache.put("DEL_SNIDS", delSnIds.toString());

        MessageManager instance = MessageManager.getInstance(mContext);
        // The chat row is kept under the encoded id and the member (saveServiceNoListInfo); snId comes plain or encoded.
        instance.deleteInfoByList(IMServiceNoUtil.encode(IMServiceNoUtil.decode(snId)), LoginUtil.getMemberID(mContext));
        // Uses snId as given, while the chat-row delete above normalizes it to the encoded form.
        removeWorkModelByAppId(snId);
        //2.发送广播
        Intent intent = new Intent("com.bramero.vwechat.V2");
        // A system-wide broadcast with type 3, followed by an app-local one with type 1 and nums
        // 0. Receivers of both are outside this class.
        intent.putExtra("type", 3);
        mContext.sendBroadcast(intent);
        //3.发送本地广播
        Intent intent2 = new Intent("com.bramero.vwechat.V1");
        intent2.putExtra("type", 1);
        intent2.putExtra("nums", 0);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        localBroadcastManager.sendBroadcast(intent2);
    }

    /**
     * 清空删除或标记状态
     */
    public static void removeDeletedSnIdFromCache(String snId, ACache cache) {
        String delSnIds = cache.getAsString("DEL_SNIDS");
        if (delSnIds == null) {
            delSnIds = "";
        }
        // Only whole "id;" entries are removed. loadServiceNos passes its own ACache
        // instance here.
        if ((";" + delSnIds).contains(";" + snId + ";"))
            delSnIds = (";" + delSnIds).replace(";" + snId + ";", ";").substring(1);
        // Written back even when unchanged. A missing value becomes "".
        cache.put("DEL_SNIDS", delSnIds);
    }

    /**
     * 服务号图文消息展示(JSON数据)
     *
     * @param actvity
     * @param newsItems
     * @param msgOption
     * @param appID
     * @param senderId
     * @param appName
     */

    public static void showJsonNewsItems(final BaseIMActivity actvity,
                                         List<JSONObject> newsItems, LinearLayout msgOption,
                                         final String appID,
                                         final String senderId, final String appName) {
        msgOption.removeAllViews();
        try {
            // As in showNewsItems, rows are built first and listeners attached afterwards. An
            // exception in the build loop, such as a missing "clickUrl", "titleDesc" or
            // "titlePicUrl" key (org.json getString throws), leaves the rows without click
            // handlers.
            LinearLayout[] lyt = new LinearLayout[newsItems.size()];
            for (int z = 0; z < newsItems.size(); z++) {
                final JSONObject newsItem = newsItems.get(z);
                LinearLayout line = new LinearLayout(actvity);
                line.setBackgroundResource(R.drawable.line_info);
                msgOption.addView(line, new LayoutParams(
                        LayoutParams.MATCH_PARENT, DensityUtils.dp2px(actvity, (float) 0.5)));

                lyt[z] = new LinearLayout(actvity);
                lyt[z].setOrientation(LinearLayout.HORIZONTAL);
                lyt[z].setGravity(Gravity.CENTER_VERTICAL);
                lyt[z].setBackgroundResource(R.drawable.item_click_title);
                lyt[z].setTag(R.id.tag_1, newsItem.getString("clickUrl"));
                // "id" alone is optional: when it is missing, the row's id tag is "".
                try {
                    lyt[z].setTag(R.id.tag_2, newsItem.getString("id"));
                } catch (Exception e) {
                    lyt[z].setTag(R.id.tag_2, "");
                }
                lyt[z].setPadding(DensityUtils.dp2px(actvity, 10), 0, DensityUtils.dp2px(actvity, 10), 0);


                // 图片标题
                TextView title = new TextView(actvity);
                title.setGravity(Gravity.CENTER_VERTICAL);
                title.setMaxLines(2);
                title.setEllipsize(TextUtils.TruncateAt.END);
                // The title text goes through LoginUtil.getTranscoding before display.
                title.setText(LoginUtil.getTranscoding(newsItem.getString("titleDesc")));
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                title.setTextColor(Color.parseColor("#2A2A2A"));
                lyt[z].addView(title, new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1));
                // 图片内容
                ImageView iv = new ImageView(actvity);
                String uril = newsItem.getString("titlePicUrl");
                Bitmap bitmap = ACache.get(actvity, true).getAsBitmap(uril);
                if (!StringUtils.isEmpty(uril) && (bitmap == null)) {

                    iv.setImageBitmap(((BitmapDrawable) actvity
                            .getResources().getDrawable(R.drawable.empty_photo))
                            .getBitmap());
                    synchronized (actvity) {
                        new DownImgUtil(actvity, iv).execute(uril);
                    }
                } else {
                    iv.setImageBitmap(bitmap);
                }
                iv.setScaleType(ScaleType.FIT_XY);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        DensityUtils.dp2px(actvity, 50), DensityUtils.dp2px(actvity, 50));
                layoutParams.setMargins(DensityUtils.dp2px(actvity, 8), 0, 0, 0);
                lyt[z].addView(iv, layoutParams);

                // msgOption
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT, DensityUtils.dp2px(actvity, 60));
                msgOption.addView(lyt[z], params);
            }
            for (int i = 0; i < lyt.length; ++i) {
                lyt[i].setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String tempUrl = "" + v.getTag(R.id.tag_1);
                        String tag_2 = "" + v.getTag(R.id.tag_2);
                        if (WorkBeachModelImpl.isFunction(appID)) {
                            tempUrl += buildBaseUrlParams(actvity, tempUrl);
                        } else {
                            if (!actvity.paramList.equals("0")) {
                                tempUrl += buildUrlFromParamList(actvity, actvity.paramList, tempUrl, appID);
                            }
                        }
                        Intent toOnlineQuestion = new Intent(actvity,
                                ServiceBrowserActivity.class);
                        toOnlineQuestion.putExtra("url", tempUrl);
                        toOnlineQuestion.putExtra("app_name", appName);
                        toOnlineQuestion.putExtra("app_id", appID);
                        toOnlineQuestion.putExtra("req_type", senderId);
                        toOnlineQuestion.putExtra("newsID", tag_2);
                        toOnlineQuestion.putExtra("hideRight", true);
                        toOnlineQuestion.putExtra("hideFunction2", true);
                        actvity.startActivity(toOnlineQuestion);
                        // appID is passed as is here, not decoded as in showNewsItems.
                        checkUpAddressUtil.uploadCheckInfoAsync(LoginUtil.getMemberID(actvity), "服务号", "4", senderId,
                                appID);

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 生成需追加到url后的参数串（含token与加密的requestBody）
     */
    public static String buildAppUrlWithToken(Context context, String url, CollectionAppDTO appInfo) {
        // Returns only the suffix, starting with "&" when the URL already has a query and with "?"
        // otherwise. The caller appends it.
        String urlext = "";
        if (url.contains("?")) {
            urlext += "&";
        } else {
            urlext += "?";
        }
        String params = urlext + "FromUserId=" + LoginUtil.getMemberID(context) + "&";
        params += "FromUserTelNum=" + LoginUtil.getLN(context) + "&";
        params += "token=" + appInfo.getToken() + "&";
        params += "src=v&";
        // buildEncodedRequestBody is called twice, once for the test and once for the value, so
        // its member lookups run twice.
        if (!StringUtils.isEmpty(buildEncodedRequestBody(context, appInfo))) {
            params += "requestBody=" + buildEncodedRequestBody(context, appInfo) + "&";
        }
        // Each parameter ends with "&", so one trailing "&" is always cut.
        if (params.endsWith("&")) {
            params = params.substring(0, params.length() - 1);
        }
        return params;
    }

    public static String buildEncodedRequestBody(Context context, CollectionAppDTO appInfo) {
        List<String> paramList = new ArrayList<>();
        try {
            // paramList is a JSON array of parameter names. Any exception, such as malformed JSON,
            // leaves the list empty, so no body is produced.
            paramList.addAll(JSON.parseArray(appInfo.getParamList(), String.class));
        } catch (Exception e) {
            paramList = new ArrayList<>();
        }

        Map<String, String> requestBodyMap = new HashMap<>();
        // Member details are fetched at most once, on the first name that needs them, and reused
        // for the rest of the list. If the lookup returns null, those names add nothing.
        WeixinInfo memberInfo = null;
        for (int index = 0; index < paramList.size(); index++) {
            String param = paramList.get(index);
            // Entries starting with "OAaccount" carry their own value. "OAaccount=abc" gives key
            // "OAaccount" and value "abc". A bare "OAaccount" gives an empty value. Only the text
            // between the first and second "=" is used as the value.
            if (param.startsWith("OAaccount")) {
                if (param.split("=").length > 1) {
                    requestBodyMap.put(param.split("=")[0], param.split("=")[1]);
                } else {
                    requestBodyMap.put("OAaccount", "");
                }
            }else if ("jobNum".equals(param)) {
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getJobNum());
                }
            } else if ("email".equals(param)) {
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getEmail());
                }
            } else if ("memberName".equals(param)) {
                if (memberInfo == null) {                                                                     //自身姓名
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getMemberName());
                }
            } else if ("partName".equals(param)) {                                                                    //部门名称
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getPartName());
                }
            } else if ("reserveField1".equals(param)) {
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getReserveField1());
                }
            } else if ("reserveField2".equals(param)) {
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getReserveField2());
                }
            } else if ("reserveField3".equals(param)) {
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getReserveField3());
                }
            } else if ("reserveField4".equals(param)) {
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getReserveField4());
                }
            } else if ("reserveField5".equals(param)) {
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getReserveField5());
                }
            } else if ("reserveField6".equals(param)) {
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getReserveField6());
                }
            } else if ("reserveField7".equals(param)) {
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getReserveField7());
                }
            } else if ("reserveField8".equals(param)) {
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getReserveField8());
                }
            } else if ("reserveField9".equals(param)) {
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getReserveField9());
                }
            } else if ("reserveField10".equals(param)) {
                if (memberInfo == null) {
                    WeixinService service = new WeixinService();
                    memberInfo = service.getMemberInfoDetail(LoginUtil.getMemberID(context), context);
                }
                if (memberInfo != null) {
                    requestBodyMap.put(param, memberInfo.getReserveField10());
                }
            }
        }
        // A body is produced only when at least one name was matched and the app has a security
        // key. Otherwise the result is "", and callers then leave the requestBody out.
        if (requestBodyMap.size() > 0) {
            if (!StringUtils.isEmpty(appInfo.getSecurityKey())) {
                // The map is turned into a JSON object string, passed to AESUtil.encode with the
                // app's security key, and the result is hex-coded by toHexString.
                return toHexString(AESUtil.encode(appInfo.getSecurityKey(), new JSONObject(requestBodyMap).toString()));
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * The parameters a service number's link gets: those its stored setting (SNSharedUtil,
     * "paramFlag#paramList") names, or "" when it has none or its flag is "0".
     */
    public static String getServiceParams(Context context, String serviceNoId, String url, String appId) {
        String info = new SNSharedUtil(context).getParamInfo(serviceNoId);
        if (info == null || !info.contains("#")) {
            return "";
        }
        // The flag is whatever comes before the first '#'. For example, "1#[\"src\"]" gives flag
        // "1" and list "[\"src\"]", so the list itself may contain '#'.
        String flag = info.substring(0, info.indexOf('#'));
        if ("0".equals(flag)) {
            return "";
        }
        return buildUrlFromParamList(context, info.substring(info.indexOf('#') + 1), url, appId);
    }

    /**
     * Keeps the package and version of an enterprise app while it is installed (ACache
     * "<appId>_APK"), and forgets them once it is removed.
     */
    public static void updateInstallState(boolean installed, String packageName, String versionCode, String appId) {
        ACache cache = ACache.get(VWeChatApplication.getApplication());
        if (installed) {
            // The value is stored as "packageName;versionCode".
            cache.put(appId + "_APK", packageName + ";" + versionCode);
        } else {
            cache.remove(appId + "_APK");
        }
    }

    /**
     * 按参数配置生成需追加到url后的参数串
     */
    public static String buildUrlFromParamList(Context context, String paramJson, String tempUrl, String appID) {
        // Like the other builders, this returns only a suffix whose first character depends on
        // whether tempUrl already has a query.
        String urlext = "";
        if (tempUrl.contains("?")) {
            urlext += "&";
        } else {
            urlext += "?";
        }

        List<String> paramList = new ArrayList<>();
        try {
            paramList.addAll(JSON.parseArray(paramJson, String.class));
        } catch (Exception e) {
            paramList = new ArrayList<>();
        }

        String params = urlext;
        for (int index = 0; index < paramList.size(); index++) {
            String param = paramList.get(index);
            // The names FromUserId, FromUserTelNum and src each add their own value. Any other
            // name adds a requestBody built from SNManage's stored info for appID, so each
            // unrecognized name adds another requestBody.
            if ("FromUserId".equals(param)) {
                params += param + "=" + LoginUtil.getMemberID(context) + "&";
            } else if ("FromUserTelNum".equals(param)) {
                params += param + "=" + LoginUtil.getLN(context) + "&";
            } else if ("src".equals(param)) {
                params += param + "=v&";
            } else {
                // If buildEncodedRequestBody returns "", this adds "requestBody=" with an empty
                // value.
                params += "requestBody=" + buildEncodedRequestBody(context, SNManage.getInstance().getSNInfo(appID)) + "&";
            }
        }
        // With an empty list nothing is appended: a URL without a query gets "?", and a URL with
        // one gets "", because its lone "&" is cut.
        if (params.endsWith("&")) {
            params = params.substring(0, params.length() - 1);
        }
        return params;
    }

    /**
     * 生成需追加到url后的基础参数串
     */
    public static String buildBaseUrlParams(Context context, String tmpUrl) {
        String urlext = "";
        if (tmpUrl.contains("?")) {
            urlext += "&";
        } else {
            urlext += "?";
        }
        String params = urlext + "FromUserId=" + LoginUtil.getMemberID(context) + "&";
        params += "FromUserTelNum=" + LoginUtil.getLN(context) + "&";
        params += "src=v&";
        if (params.endsWith("&")) {
            params = params.substring(0, params.length() - 1);
        }
        return params;
    }

}
