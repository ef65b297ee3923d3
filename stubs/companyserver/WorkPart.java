// Stand-in for the company server, which can't be had (see README): the work bench, apps, single sign-on, H5 pages,
// service numbers and announcements.
package companyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.netty.VWTProtocol;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * The bench and the app store (1901-1905, 1910, banners 3101/3102), opening apps (SSO getToken in its
 * three request shapes, the H5 pages it hands out), the older app-square and service-number forms
 * (biSquare.do, appSquare.do), service-number articles (ServiceNoAction to followers, 8001 read counts),
 * announcements (2001-2003, AnnounceAction) and the trial application 2302. Seed sections: functions,
 * apps (ids relative to sysUrl in ftpUrl and in a service number's menu items), attends (per member
 * the apps on the bench), banners, bannerReads, announcements, announcementReads, articles, articleReads.
 */
public final class WorkPart implements Part {

    /** A 1x1 PNG served for the logos and banner pictures the stand-in hands out. */
    private static final byte[] PIXEL = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");

    private CompanyServer server;
    private State state;

    @Override
    public void register(CompanyServer server) {
        this.server = server;
        this.state = server.state;
        server.code("1904", call -> bench(call, "squareInfoList", deskApps(member(call, "userId"))));
        server.code("1905", call -> bench(call, "functionList", state.section("functions")));
        server.code("1901", this::store);
        server.code("1902", this::follow);
        server.code("1910", this::follow);
        server.code("1903", this::detail);
        server.code("3101", this::banners);
        server.code("3102", this::bannerRead);
        server.code("2001", this::announcements);
        server.code("2002", this::announcement);
        server.code("2003", call -> {
            JSONObject body = new JSONObject();
            body.put("announcementRecord", reads("announcementReads", "id", call.get("id")));
            return Answer.ok(body);
        });
        server.code("8001", this::articleRead);
        server.code("2302", call -> {
            synchronized (state) {
                JSONObject row = new JSONObject(true);
                row.put("time", System.currentTimeMillis());
                state.section("voipApplications").add(row);
            }
            return Answer.envelope("0000", "申请已提交，请等待审核", null);
        });
        server.route("SSO/SSO/getToken", this::token);
        server.code("/SSO/SMAP/getToken", this::smapToken);
        server.route("biSquare.do", this::biSquare);
        server.route("appSquare.do", this::appSquare);
        server.route("h5/", this::page);
        for (Object row : state.section("announcements")) {
            announce((JSONObject) row);
        }
        for (Object row : state.section("apps")) {
            JSONObject app = (JSONObject) row;
            if (app.getIntValue("type") == 3) {
                for (Object attend : state.section("attends")) {
                    if (((JSONObject) attend).getJSONArray("appIds").contains(app.getString("id"))) {
                        pushArticles(app, ((JSONObject) attend).getString("userId"));
                    }
                }
            }
        }
    }

    // ---- who asks ----

    /**
     * The member a request speaks for: the id in the field when it is a member of the login's phone
     * number (or any member for requests without a login), else the login's member in its company.
     */
    private JSONObject member(Call call, String field) {
        JSONObject member = state.member(call.get(field));
        if (call.login == null || member != null && call.login.telNum.equals(member.getString("telNum"))) {
            return member;
        }
        for (JSONObject row : state.membersOf(call.login.telNum)) {
            if (row.getString("corpId").equals(call.login.corpId)) {
                return row;
            }
        }
        return null;
    }

    private static String corp(JSONObject member) {
        return member == null ? "" : member.getString("corpId");
    }

    // ---- apps ----

    private List<String> attended(String userId) {
        synchronized (state) {
            JSONObject row = state.find("attends", "userId", userId);
            List<String> ids = new ArrayList<>();
            if (row != null) {
                ids.addAll(row.getJSONArray("appIds").toJavaList(String.class));
            }
            return ids;
        }
    }

    private boolean visible(JSONObject app, JSONObject member) {
        String corpId = app.getString("corpId");
        return corpId == null || corpId.isEmpty() || corpId.equals(corp(member));
    }

    /** An app as the app reads it: addresses made absolute, whether it is on the member's bench. */
    private JSONObject app(JSONObject row, JSONObject member) {
        JSONObject app = new JSONObject(true);
        app.putAll(row);
        String id = row.getString("id");
        if (row.getIntValue("type") == 2) {
            app.put("ftpUrl", server.url() + row.getString("ftpUrl"));
        }
        app.put("logo", server.url() + "h5/apps/" + id + ".png");
        if (row.getIntValue("type") == 3) {
            app.put("squareMenuVos", menu(row).toJSONString());
        }
        app.put("isAttend", member != null && attended(member.getString("id")).contains(id) ? 1 : 0);
        return app;
    }

    /** A service number's menu ({menuName, menuUrl} items) as the app reads it: each item's page made absolute. */
    private JSONArray menu(JSONObject app) {
        JSONArray items = JSON.parseArray(app.getString("squareMenuVos"));
        for (Object item : items) {
            ((JSONObject) item).put("menuUrl", server.url() + ((JSONObject) item).getString("menuUrl"));
        }
        return items;
    }

    private JSONObject findApp(String id) {
        JSONObject app = state.find("apps", "id", id);
        return app != null ? app : state.find("apps", "id", "s_" + id);
    }

    private JSONArray deskApps(JSONObject member) {
        JSONArray apps = new JSONArray();
        if (member != null) {
            for (String id : attended(member.getString("id"))) {
                JSONObject app = state.find("apps", "id", id);
                if (app != null && visible(app, member)) {
                    apps.add(app(app, member));
                }
            }
        }
        return apps;
    }

    private Answer bench(Call call, String key, JSONArray apps) {
        if (member(call, "userId") == null) {
            return Answer.fail("-1", "用户不存在");
        }
        JSONObject body = new JSONObject();
        body.put(key, apps);
        return Answer.ok(body);
    }

    /** 1901: the store's page of one kind (applyType 1 personal, 2 enterprise) or a search by name. */
    private Answer store(Call call) {
        JSONObject member = member(call, "userId");
        if (member == null) {
            return Answer.fail("-1", "用户不存在");
        }
        String applyType = call.get("applyType");
        String name = call.get("appName");
        JSONArray found = new JSONArray();
        for (Object row : state.section("apps")) {
            JSONObject app = (JSONObject) row;
            if (visible(app, member) && app.getIntValue("status") == 2
                    && (applyType.isEmpty() || applyType.equals(app.getString("applyType")))
                    && app.getString("name").contains(name)) {
                found.add(app(app, member));
            }
        }
        JSONObject body = new JSONObject(true);
        body.put("squareInfoList", page(found, call.get("pageIndex"), call.get("pageSize")));
        body.put("ftpIp", CompanyServer.HOST);
        body.put("ftpPort", String.valueOf(server.port()));
        body.put("ftpUsername", "anonymous");
        body.put("ftpPassword", "anonymous");
        return Answer.ok(body);
    }

    private static JSONArray page(JSONArray all, String index, String size) {
        int pageSize = size.isEmpty() ? all.size() : Math.max(1, Integer.parseInt(size));
        int from = (index.isEmpty() ? 0 : Math.max(0, Integer.parseInt(index) - 1)) * pageSize;
        return new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size())));
    }

    /** 1902 and 1910: optType 1 puts the app on the member's bench, 0 takes it off. */
    private Answer follow(Call call) {
        JSONObject member = member(call, "userId");
        JSONObject app = findApp(call.get("appId"));
        if (member == null || app == null || !visible(app, member)) {
            return Answer.fail("-1056", "应用不存在或已下架");
        }
        boolean on = "1".equals(call.get("optType"));
        String id = app.getString("id");
        boolean added;
        synchronized (state) {
            JSONObject row = state.find("attends", "userId", member.getString("id"));
            if (row == null) {
                row = new JSONObject(true);
                row.put("userId", member.getString("id"));
                row.put("appIds", new JSONArray());
                state.section("attends").add(row);
            }
            JSONArray ids = row.getJSONArray("appIds");
            added = on && !ids.contains(id);
            if (added) {
                ids.add(id);
            } else if (!on) {
                ids.remove(id);
            }
        }
        JSONObject body = new JSONObject();
        if (app.getIntValue("type") == 3 && on) {
            body.put("squareMenuInfo", menu(app).toJSONString());
            if (added) {
                pushArticles(app, member.getString("id"));
            }
        }
        return Answer.envelope("0000", on ? "添加成功" : "移除成功", body);
    }

    /** 1903: one app's detail; an app that is missing or off the shelf gets -1056. */
    private Answer detail(Call call) {
        JSONObject member = member(call, "userId");
        JSONObject app = findApp(call.get("appId"));
        if (app == null || !visible(app, member) || app.getIntValue("status") != 2) {
            return Answer.fail("-1056", "应用已下架");
        }
        JSONObject body = new JSONObject();
        body.put("appDetailInfo", app(app, member));
        return Answer.ok(body);
    }

    // ---- banners ----

    private Answer banners(Call call) {
        JSONObject member = member(call, "userId");
        JSONArray list = new JSONArray();
        for (Object row : state.section("banners")) {
            JSONObject banner = (JSONObject) row;
            if (banner.getString("corpId").equals(corp(member))) {
                JSONObject out = new JSONObject(true);
                out.putAll(banner);
                out.remove("corpId");
                out.put("bannerPic", server.url() + banner.getString("bannerPic"));
                out.put("bannerUrl", server.url() + banner.getString("bannerUrl"));
                list.add(out);
            }
        }
        list.sort((a, b) -> Long.compare(((JSONObject) a).getLongValue("bannerSort"), ((JSONObject) b).getLongValue("bannerSort")));
        JSONObject body = new JSONObject();
        body.put("advertisingList", list);
        return Answer.ok(body);
    }

    private Answer bannerRead(Call call) {
        JSONObject member = member(call, "userId");
        if (member == null || state.find("banners", "bannerId", call.get("bannerId")) == null) {
            return Answer.fail("-1", "广告不存在");
        }
        read("bannerReads", "bannerId", call.get("bannerId"), member.getString("id"));
        return Answer.ok(null);
    }

    /** Counts a reader once per item. */
    private void read(String section, String key, String id, String userId) {
        synchronized (state) {
            for (Object row : state.section(section)) {
                if (id.equals(((JSONObject) row).getString(key)) && userId.equals(((JSONObject) row).getString("userId"))) {
                    return;
                }
            }
            JSONObject row = new JSONObject(true);
            row.put(key, id);
            row.put("userId", userId);
            state.section(section).add(row);
        }
    }

    private int reads(String section, String key, String id) {
        int count = 0;
        synchronized (state) {
            for (Object row : state.section(section)) {
                count += id.equals(((JSONObject) row).getString(key)) ? 1 : 0;
            }
        }
        return count;
    }

    // ---- single sign-on ----

    /** A token for the member and app, checked by the app's H5 page. */
    private String newToken(JSONObject member, String appId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        synchronized (state) {
            JSONObject row = new JSONObject(true);
            row.put("token", token);
            row.put("userId", member.getString("id"));
            row.put("appId", appId);
            state.section("ssoTokens").add(row);
        }
        return token;
    }

    /**
     * SSOURL/SSO/SSO/getToken in its three shapes: {squareId, telNum (phone), userId} from the bench,
     * {squareId, telNum (member id)} from the older screens, {OAaccount} for the OA apps.
     */
    private Answer token(Call call) {
        JSONObject reply = new JSONObject(true);
        String account = call.field("OAaccount");
        JSONObject member = state.member(call.field("userId"));
        if (member == null) {
            member = state.member(call.field("telNum"));
        }
        if (member == null && !state.membersOf(call.field("telNum")).isEmpty()) {
            member = state.membersOf(call.field("telNum")).get(0);
        }
        JSONObject app = findApp(call.field("squareId"));
        if (!account.isEmpty()) {
            String token = UUID.randomUUID().toString().replace("-", "");
            reply.put("resultCode", "000000");
            reply.put("result", "200");
            reply.put("url", server.url() + "h5/apps/oa.html?account=" + account + "&token=" + token);
            return Answer.json(reply);
        }
        if (member == null || app == null || !visible(app, member)) {
            reply.put("result", "500");
            reply.put("resultCode", "999999");
            reply.put("resultMsg", member == null ? "用户不存在" : "应用不存在");
            return Answer.json(reply);
        }
        String token = newToken(member, app.getString("id"));
        reply.put("result", "200");
        reply.put("resultCode", "000000");
        reply.put("token", token);
        reply.put("url", server.url() + (app.getIntValue("type") == 2 ? app.getString("ftpUrl")
                : "h5/apps/" + app.getString("id") + ".html") + "?token=" + token);
        return Answer.json(reply);
    }

    /** SSOURL/SSO/SMAP/getToken (AES, code = the path): {uid, app_name, userId}. */
    private Answer smapToken(Call call) {
        JSONObject member = member(call, "userId");
        JSONObject reply = new JSONObject(true);
        if (member == null) {
            reply.put("result", "500");
            return Answer.json(reply);
        }
        JSONObject app = state.find("apps", "name", call.get("app_name"));
        String token = newToken(member, app == null ? "" : app.getString("id"));
        reply.put("result", "200");
        reply.put("url", server.url() + (app != null && app.getIntValue("type") == 2 ? app.getString("ftpUrl")
                : "h5/apps/oa.html") + "?uid=" + call.get("uid") + "&token=" + token);
        return Answer.json(reply);
    }

    // ---- H5 pages ----

    private static Answer html(String title, String body) {
        return Answer.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>");
    }

    /** Pages under h5/: apps (with the token's user), banners, articles, announcements, the fixed pages. */
    private Answer page(Call call) {
        String path = call.path.substring("h5/".length());
        if (path.endsWith(".png")) {
            return Answer.bytes(200, "image/png", PIXEL);
        }
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".html", "");
        if (path.startsWith("apps/")) {
            JSONObject app = findApp(name);
            JSONObject token = state.find("ssoTokens", "token", call.field("token"));
            JSONObject member = token == null ? null : state.member(token.getString("userId"));
            String title = app != null ? app.getString("name") : "OA";
            return html(title, member != null ? "<p>" + member.getString("memberName") + "，欢迎使用" + title + "</p>"
                    : app != null && "1".equals(app.getString("isFreeLogin")) ? "<p>请先登录</p>" : "<p>" + title + "</p>");
        }
        if (path.startsWith("banners/")) {
            JSONObject banner = state.find("banners", "bannerId", name);
            return banner == null ? notFound() : html(banner.getString("bannerName"), "");
        }
        if (path.startsWith("articles/")) {
            JSONObject article = state.find("articles", "id", name);
            if (article != null) {
                return html(article.getString("title"), article.getString("content"));
            }
            StringBuilder list = new StringBuilder("<ul>");
            for (Object row : state.section("articles")) {
                JSONObject item = (JSONObject) row;
                list.append("<li><a href=\"").append(item.getString("id")).append(".html\">").append(item.getString("title")).append("</a></li>");
            }
            return html("最新资讯", list.append("</ul>").toString());
        }
        if (path.equals("html/news/index.html")) {
            // The announcement page: createHtmlUrl adds "?<uuid>", the caller "&id=..&userid=..".
            JSONObject announcement = state.find("announcements", "id", call.field("id"));
            if (announcement == null) {
                return notFound();
            }
            if (state.member(call.field("userid")) != null) {
                read("announcementReads", "id", announcement.getString("id"), call.field("userid"));
            }
            return html(announcement.getString("title"), announcement.getString("announcementInfo"));
        }
        String[] known = {"html/agreeMent/", "用户协议", "html/helpBack/", "意见反馈", "html/newhelp/", "帮助",
                "vPrivilege/", "V特权", "integral/", "积分", "html/phonemeet/", "电话会议", "html/comProblem/", "常见问题",
                "html/mailhelp/", "邮箱帮助", "html/webtransit/", "在线客服", "html/vwtdownload/", "下载", "invite/", "邀请"};
        for (int i = 0; i < known.length; i += 2) {
            if (path.startsWith(known[i])) {
                return html(path.contains("Privacy") ? "隐私政策" : known[i + 1], "");
            }
        }
        return notFound();
    }

    private static Answer notFound() {
        return Answer.bytes(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    // ---- the older plain forms ----

    /** The member of a form's telNum (a member id, or a phone number in the corpId's company). */
    private JSONObject formMember(Call call) {
        JSONObject member = state.member(call.field("memberId").isEmpty() ? call.field("telNum") : call.field("memberId"));
        if (member != null) {
            return member;
        }
        for (JSONObject row : state.membersOf(call.field("telNum"))) {
            if (call.field("corpId").isEmpty() || row.getString("corpId").equals(call.field("corpId"))) {
                return row;
            }
        }
        return null;
    }

    /** An app in the EnterpriseApp shape of biSquare.do (all values text). */
    private JSONObject enterpriseApp(JSONObject row, JSONObject member) {
        JSONObject app = app(row, member);
        JSONObject out = new JSONObject(true);
        for (String key : new String[]{"id", "name", "logo", "type", "corpId", "description", "ftpUrl", "packageName",
                "sort", "preset", "isFreeLogin", "token", "paramFlag", "paramList"}) {
            out.put(key, app.getString(key) == null ? "" : app.getString(key));
        }
        out.put("id", row.getString("id").replace("s_", ""));
        out.put("versionCode", app.getString("version") == null ? "" : app.getString("version"));
        out.put("isCancelAttention", "1");
        out.put("isAttention", String.valueOf(app.getIntValue("isAttend")));
        out.put("isHide", row.getIntValue("status") == 2 ? "0" : "1");
        return out;
    }

    private Answer biSquare(Call call) {
        JSONObject member = formMember(call);
        JSONObject reply = new JSONObject(true);
        if (member == null) {
            reply.put("result", "500");
            reply.put("resultMsg", "用户不存在");
            return Answer.json(reply);
        }
        reply.put("result", "200");
        JSONObject app = findApp(call.field("appId").isEmpty() ? call.field("htmlId") : call.field("appId"));
        switch (call.field("act")) {
            case "getBiSquareList":
                JSONArray list = new JSONArray();
                for (Object row : state.section("apps")) {
                    JSONObject item = (JSONObject) row;
                    if (visible(item, member) && item.getString("name").contains(call.field("appName"))
                            && (!"-1".equals(call.field("corpId")) || item.getIntValue("type") == 3)) {
                        list.add(enterpriseApp(item, member));
                    }
                }
                reply.put("ip", CompanyServer.HOST);
                reply.put("port", String.valueOf(server.port()));
                reply.put("username", Base64.getEncoder().encodeToString("anonymous".getBytes(StandardCharsets.UTF_8)));
                reply.put("password", Base64.getEncoder().encodeToString("anonymous".getBytes(StandardCharsets.UTF_8)));
                reply.put("biSquareList", page(list, call.field("pageIndex"), call.field("pageSize")));
                return Answer.json(reply);
            case "getBiSquareDetail":
                if (app == null || !visible(app, member)) {
                    reply.put("result", "201");
                    reply.put("resultMsg", "应用不存在");
                } else {
                    reply.put("biSquareDetail", enterpriseApp(app, member));
                    if (app.getIntValue("type") == 3) {
                        reply.put("menuInfoList", menu(app));
                    }
                }
                return Answer.json(reply);
            case "doAttention":
            case "doCancelAttention":
                if (app == null || !visible(app, member)) {
                    reply.put("result", "201");
                    reply.put("resultMsg", "应用不存在");
                    return Answer.json(reply);
                }
                Call follow = new Call("", "POST", call.fields, call.headers, call.body, null, null);
                follow.data.put("userId", member.getString("id"));
                follow.data.put("appId", app.getString("id"));
                boolean on = "1".equals(call.field("operation"));
                follow.data.put("optType", on ? "1" : "0");
                follow(follow);
                reply.put("resultMsg", on ? "关注成功" : "已取消关注");
                reply.put("attentionStatus", on ? "1" : "0");
                reply.put("corpId", app.getString("corpId").isEmpty() ? "-1" : app.getString("corpId"));
                if (app.getIntValue("type") == 3) {
                    reply.put("menuInfoList", menu(app));
                }
                return Answer.json(reply);
            case "getAppInfoList":
                // the member's company apps, the system apps and the customer's, each by kind: followed, else preset
                reply.put("appInfo", appInfo(member, false));
                reply.put("systemAppInfo", appInfo(member, true));
                reply.put("customerInfo", new JSONObject());
                return Answer.json(reply);
            case "getParams":
                JSONArray params = new JSONArray();
                if (app != null) {
                    JSONObject bound = state.find("boundParams", "key", member.getString("id") + "/" + app.getString("id"));
                    for (String param : JSON.parseArray(app.getString("paramList"), String.class)) {
                        String key = param.split("=", 2)[0];
                        JSONObject item = new JSONObject(true);
                        item.put("paramId", key);
                        item.put("paramName", key);
                        item.put("value", bound != null && bound.containsKey(key) ? bound.getString(key)
                                : param.contains("=") ? param.split("=", 2)[1] : "");
                        item.put("secretFlag", key.toLowerCase().contains("password") ? "1" : "0");
                        params.add(item);
                    }
                }
                reply.put("parameterList", params);
                return Answer.json(reply);
            case "bindParams":
                if (app == null) {
                    reply.put("result", "201");
                    reply.put("resultMsg", "应用不存在");
                    return Answer.json(reply);
                }
                synchronized (state) {
                    String key = member.getString("id") + "/" + app.getString("id");
                    JSONObject bound = state.find("boundParams", "key", key);
                    if (bound == null) {
                        bound = new JSONObject(true);
                        bound.put("key", key);
                        state.section("boundParams").add(bound);
                    }
                    for (String param : JSON.parseArray(app.getString("paramList"), String.class)) {
                        String name = param.split("=", 2)[0];
                        if (call.fields.containsKey(name)) {
                            bound.put(name, call.field(name));
                        }
                    }
                }
                reply.put("ftpUrl", app(app, member).getString("ftpUrl"));
                return Answer.json(reply);
            default:
                reply.put("result", "500");
                reply.put("resultMsg", "未知的操作 " + call.field("act"));
                return Answer.json(reply);
        }
    }

    /** The apps of getAppInfoList in the AppInfo shape, under apk, html5 and serviceNo. */
    private JSONObject appInfo(JSONObject member, boolean system) {
        JSONObject kinds = new JSONObject(true);
        String[] names = {"apk", "html5", "serviceNo"};
        for (int type = 1; type <= 3; type++) {
            JSONArray personal = new JSONArray();
            JSONArray preset = new JSONArray();
            for (Object row : state.section("apps")) {
                JSONObject item = app((JSONObject) row, member);
                if (item.getIntValue("type") != type || (item.getIntValue("isSystemApp") == 1) != system
                        || member == null || !visible(item, member)) {
                    continue;
                }
                JSONObject out = new JSONObject(true);
                out.put("appId", item.getString("id").replace("s_", ""));
                out.put("appName", item.getString("name"));
                out.put("appLogo", item.getString("logo"));
                out.put("appSrc", type == 3 ? "" : item.getString("ftpUrl"));
                out.put("isFreeLogin", item.getString("isFreeLogin"));
                out.put("token", item.getString("token") == null ? "" : item.getString("token"));
                out.put("menuInfoList", type == 3 ? menu(item).toJSONString() : "");
                out.put("paramFlag", item.getString("paramFlag"));
                out.put("paramList", item.getString("paramList"));
                if (item.getIntValue("isAttend") == 1) {
                    personal.add(out);
                } else if (item.getIntValue("preset") == 1) {
                    preset.add(out);
                }
            }
            JSONObject kind = new JSONObject(true);
            kind.put("personal", personal);
            kind.put("preset", preset);
            kind.put("allApk", new JSONArray());
            kinds.put(names[type - 1], kind);
        }
        return kinds;
    }

    /** An app in the SquareApp shape of appSquare.do. */
    private JSONObject squareApp(JSONObject row) {
        JSONObject app = app(row, null);
        JSONObject out = new JSONObject(true);
        for (String key : new String[]{"id", "name", "description", "logo", "ftpUrl", "version", "size", "isFreeLogin", "token"}) {
            out.put(key, app.getString(key) == null ? "" : app.getString(key));
        }
        out.put("category", row.getString("label"));
        out.put("infoImages", server.url() + "h5/apps/" + row.getString("id") + ".png");
        out.put("downOrWatch", row.getIntValue("type") == 1 ? "0" : "1");
        return out;
    }

    private Answer appSquare(Call call) {
        JSONObject reply = new JSONObject(true);
        reply.put("result", "200");
        if ("getApplicationInfo".equals(call.field("act"))) {
            JSONObject app = findApp(call.field("id"));
            if (app == null) {
                reply.put("result", "201");
                reply.put("resultMsg", "应用不存在");
            } else {
                reply.putAll(squareApp(app));
            }
            return Answer.json(reply);
        }
        JSONArray list = new JSONArray();
        for (Object row : state.section("apps")) {
            JSONObject app = (JSONObject) row;
            String corpId = app.getString("corpId");
            if (app.getIntValue("type") != 3 && (corpId.isEmpty() || call.field("corpId").isEmpty() || corpId.equals(call.field("corpId")))
                    && (!"1".equals(call.field("isTop")) || app.getIntValue("preset") == 1)) {
                list.add(squareApp(app));
            }
        }
        reply.put("ip", CompanyServer.HOST);
        reply.put("port", String.valueOf(server.port()));
        reply.put("username", Base64.getEncoder().encodeToString("anonymous".getBytes(StandardCharsets.UTF_8)));
        reply.put("password", Base64.getEncoder().encodeToString("anonymous".getBytes(StandardCharsets.UTF_8)));
        reply.put("appList", page(list, call.field("pageIndex"), call.field("pageSize")));
        return Answer.json(reply);
    }

    // ---- service-number articles ----

    /** Sends a service number's articles to a follower as one graphic ServiceNoAction (lead item first). */
    private void pushArticles(JSONObject app, String userId) {
        String serviceId = app.getString("id").replace("s_", "");
        JSONArray items = new JSONArray();
        long time = 0;
        for (Object row : state.section("articles")) {
            JSONObject article = (JSONObject) row;
            if (serviceId.equals(article.getString("serviceId"))) {
                JSONObject item = new JSONObject(true);
                item.put("type", items.isEmpty() ? "mainTitle" : "subTitle");
                item.put("id", article.getString("id"));
                item.put("titlePicUrl", server.url() + article.getString("picUrl"));
                item.put("titleDesc", article.getString("title"));
                item.put("clickUrl", server.url() + "h5/articles/" + article.getString("id") + ".html");
                items.add(item);
                time = Math.max(time, article.getLongValue("createTime"));
            }
        }
        if (!items.isEmpty()) {
            server.push(userId, VWTProtocol.Packet.Head.ServiceNoAction, VWTProtocol.ServiceNoAction.newBuilder()
                    .setRequestId(UUID.randomUUID().toString()).setToRoleId(userId).setServiceId(serviceId)
                    .setServiceName(app.getString("name")).setType(0).setContent(items.toJSONString()).setServerTime(time).build());
        }
    }

    /** 8001: a member read an article ({serviceID, newsID, corpID}); the body counts its readers. */
    private Answer articleRead(Call call) {
        JSONObject member = member(call, "userId");
        JSONObject article = state.find("articles", "id", call.get("newsID"));
        if (member == null || article == null || !article.getString("serviceId").equals(call.get("serviceID"))) {
            return Answer.fail("-1", "文章不存在");
        }
        read("articleReads", "id", article.getString("id"), member.getString("id"));
        JSONObject body = new JSONObject();
        body.put("graphicRecord", reads("articleReads", "id", article.getString("id")));
        return Answer.ok(body);
    }

    // ---- announcements ----

    /** Tells each member of the announcement's company who hasn't read it (AnnounceAction type 1). */
    private void announce(JSONObject announcement) {
        for (Object row : state.section("members")) {
            JSONObject member = (JSONObject) row;
            String id = member.getString("id");
            if (member.getString("corpId").equals(announcement.getString("corpId")) && !readBy(announcement, id)) {
                server.push(id, VWTProtocol.Packet.Head.AnnounceAction, VWTProtocol.AnnounceAction.newBuilder()
                        .setRequestId(UUID.randomUUID().toString()).setType(1).setToRoleId(id)
                        .setTitle(announcement.getString("title")).setSendDate(announcement.getString("createTime")).build());
            }
        }
    }

    private boolean readBy(JSONObject announcement, String userId) {
        synchronized (state) {
            for (Object row : state.section("announcementReads")) {
                JSONObject read = (JSONObject) row;
                if (announcement.getString("id").equals(read.getString("id")) && userId.equals(read.getString("userId"))) {
                    return true;
                }
            }
            return false;
        }
    }

    /** 2001: the company's announcements, newest first, whose title holds the search text. */
    private Answer announcements(Call call) {
        JSONObject member = member(call, "userName");
        if (member == null) {
            return Answer.fail("-1", "用户不存在");
        }
        JSONArray list = new JSONArray();
        for (Object row : state.section("announcements")) {
            JSONObject announcement = (JSONObject) row;
            if (announcement.getString("corpId").equals(corp(member)) && announcement.getString("title").contains(call.get("content"))) {
                JSONObject out = new JSONObject(true);
                for (String key : new String[]{"id", "version", "title", "createUserName", "createTime"}) {
                    out.put(key, announcement.getString(key));
                }
                out.put("isRead", readBy(announcement, member.getString("id")) ? "1" : "0");
                list.add(out);
            }
        }
        list.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("createTime"), ((JSONObject) a).getLongValue("createTime")));
        for (Object out : list) {   // the time as the list row shows it
            ((JSONObject) out).put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(((JSONObject) out).getLongValue("createTime"))));
        }
        JSONObject body = new JSONObject();
        body.put("announcementInfoList", page(list, call.get("pageIndex"), call.get("pageSize")));
        return Answer.ok(body);
    }

    /** 2002: an announcement's HTML, read by the login's member. */
    private Answer announcement(Call call) {
        JSONObject member = member(call, "userId");
        JSONObject announcement = state.find("announcements", "id", call.get("id"));
        if (member == null || announcement == null || !announcement.getString("corpId").equals(corp(member))) {
            return Answer.fail("-1", "公告不存在或已删除");
        }
        read("announcementReads", "id", announcement.getString("id"), member.getString("id"));
        JSONObject body = new JSONObject();
        body.put("announcementInfo", announcement.getString("announcementInfo"));
        return Answer.ok(body);
    }
}
