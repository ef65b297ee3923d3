// Stand-in for the company server, which can't be had (see README): the yellow pages (server.md section 10).
package companyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.netty.handler.ssl.SslContextBuilder;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;

/**
 * The yellow pages' JSON-RPC 2.0 server at {@link #PATH}, over TLS on the server's port with the
 * key and certificate of tls.p12 (the app's asset aspire.cer is that certificate, so its pinned
 * client accepts it). Seed sections: ypProvinces, ypCities, ypCatalogs, ypServices and ypPages
 * (cityIds: the city ids, or a municipality's province id, where a row is offered; empty for
 * all), ypActivities (cityname "" for all), ypAccounts (balance and data per number); device
 * registrations and usage logs are kept in ypDevices and ypLogs. The pages these open are served over
 * plain HTTP under wap/ (a service's link path and an activity's act_URL are relative to sysUrl): a
 * number page at the app's yellowPageUrl (wap/plugs/yellow.php?pageId=), a service's, an activity's.
 */
public class YellowPagePart implements Part {

    public static final String PATH = "pim/jsonrpc_api.php";
    private static final char[] TLS_PASSWORD = "companyserver".toCharArray();

    private State state;
    private CompanyServer server;

    @Override
    public void register(CompanyServer server) throws Exception {
        state = server.state;
        this.server = server;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(CompanyServer.folder().resolve("tls.p12"))) {
            keys.load(in, TLS_PASSWORD);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, TLS_PASSWORD);
        server.useTls(SslContextBuilder.forServer(managers).build());
        server.route(PATH, this::rpc);
        server.route("wap/plugs/yellow.php", call -> page(state.find("ypPages", "pageId", call.field("pageId"))));
        server.route("wap/service.php", call -> page(state.find("ypServices", "serviceId", call.field("serviceId"))));
        server.route("wap/activity.php", call -> page(state.find("ypActivities", "act_id", call.field("act_id"))));
    }

    /** A page, a service or an activity as a web page: its name, then its address and numbers or its text. */
    private static Answer page(JSONObject row) {
        if (row == null) {
            return Answer.bytes(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
        String name = row.containsKey("act_name") ? row.getString("act_name") : row.getString("name");
        StringBuilder body = new StringBuilder();
        for (String key : new String[]{"subName", "desc", "address", "act_note"}) {
            if (row.getString(key) != null && !row.getString(key).isEmpty()) {
                body.append("<p>").append(row.getString(key)).append("</p>");
            }
        }
        for (Object number : row.getJSONArray("numbers") == null ? new JSONArray() : row.getJSONArray("numbers")) {
            JSONObject phone = (JSONObject) number;
            body.append("<p>").append(phone.getString("desc")).append(" <a href=\"tel:").append(phone.getString("number"))
                    .append("\">").append(phone.getString("number")).append("</a></p>");
        }
        return Answer.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + name + "</title></head><body><h1>"
                + name + "</h1>" + body + "</body></html>");
    }

    private Answer rpc(Call call) {
        JSONObject request = JSON.parseObject(new String(call.body, StandardCharsets.UTF_8));
        JSONObject params = request.getJSONObject("params") == null ? new JSONObject() : request.getJSONObject("params");
        JSONObject reply = new JSONObject(true);
        reply.put("jsonrpc", "2.0");
        Object result;
        synchronized (state) {
            result = result(request.getString("method"), params);
        }
        if (result == null) {
            JSONObject refused = new JSONObject(true);
            refused.put("code", -32601);
            refused.put("message", "Method not found");
            reply.put("error", refused);
        } else {
            reply.put("result", result);
        }
        reply.put("id", request.get("id"));
        System.out.println("[companyserver] yellow pages " + request.getString("method") + (result == null ? " -> refused" : ""));
        return Answer.json(reply);
    }

    private Object result(String method, JSONObject params) {
        JSONObject result = new JSONObject(true);
        switch (String.valueOf(method)) {
            case "yellowpage/base/provinceList":
                result.put("provinces", state.section("ypProvinces"));
                return result;
            case "yellowpage/base/cityList":
                result.put("cities", rows("ypCities", "provinceId", params.getString("provinceId")));
                return result;
            case "yellowpage/index":
                return index(params);
            case "yellowpage/hybrid/query":
            case "yellowpage/index/query":
                return query(params);
            case "yellowpage/list":
                result.put("pages", withCatalog(forCity(state.section("ypPages"), params.getString("cityId")),
                        params.getString("catalogId")));
                return result;
            case "yellowpage/service/get":
                JSONObject service = state.find("ypServices", "serviceId", params.getString("serviceId"));
                result.put("service", service == null ? new JSONObject() : offered(service));
                return result;
            case "activity/getActivityList":
                JSONArray activities = new JSONArray();
                for (Object row : state.section("ypActivities")) {
                    String city = ((JSONObject) row).getString("cityname");
                    if (city == null || city.isEmpty() || city.equals(params.getString("cityname"))) {
                        JSONObject activity = ((JSONObject) row).clone();
                        activity.put("act_URL", absolute(activity.getString("act_URL")));
                        activities.add(activity);
                    }
                }
                result.put("activityTotal", String.valueOf(activities.size()));
                result.put("activitys", activities);
                return result;
            case "feixin/getBalance":
            case "feixin/getFlow":
                JSONObject account = state.find("ypAccounts", "mobile", params.getString("mobile"));
                if (account == null) {
                    return null;
                }
                for (String key : method.endsWith("Balance") ? new String[]{"balance"} : new String[]{"dataPackageSum",
                        "dataPackageUsed", "dataPackageLeft", "outOfPackageUsed", "unit"}) {
                    result.put(key, account.get(key));
                }
                return result;
            case "device/general/reg":
                if (state.find("ypDevices", "endpointId", params.getString("endpointId")) == null) {
                    state.section("ypDevices").add(params);
                }
                return 1;
            case "log/sendbilog":
                state.section("ypLogs").add(params);
                return 1;
            default:
                return null;
        }
    }

    /** The city's services and their order, all catalogs, and (numbers page, loadType 1) its pages and their order. */
    private JSONObject index(JSONObject params) {
        String cityId = params.getString("cityId");
        JSONObject result = new JSONObject(true);
        JSONArray services = forCity(state.section("ypServices"), cityId);
        result.put("services", services);
        result.put("catalogs", state.section("ypCatalogs"));
        result.put("serviceSort", sort(cityId, services, "serviceId"));
        if ("1".equals(params.getString("loadType"))) {
            JSONArray pages = forCity(state.section("ypPages"), cityId);
            result.put("pages", pages);
            result.put("pageSort", sort(cityId, pages, "pageId"));
        }
        return result;
    }

    private static JSONArray sort(String cityId, JSONArray rows, String key) {
        JSONArray ids = new JSONArray();
        for (Object row : rows) {
            ids.add(((JSONObject) row).getString(key));
        }
        JSONObject byCity = new JSONObject();
        byCity.put(String.valueOf(cityId), ids);
        JSONArray sort = new JSONArray();
        sort.add(byCity);
        return sort;
    }

    /** Search: the city's pages whose name, numbers' descriptions or catalogs hold the key; a window of them. */
    private JSONObject query(JSONObject params) {
        String key = params.getString("key") == null ? "" : params.getString("key").trim();
        JSONArray found = new JSONArray();
        for (Object row : forCity(state.section("ypPages"), cityId(params.getString("city")))) {
            JSONObject page = (JSONObject) row;
            StringBuilder text = new StringBuilder(page.getString("name"));
            for (Object number : page.getJSONArray("numbers")) {
                text.append(' ').append(((JSONObject) number).getString("desc")).append(' ')
                        .append(((JSONObject) number).getString("number"));
            }
            for (Object catalogId : page.getJSONArray("catalogIds")) {
                JSONObject catalog = state.find("ypCatalogs", "catalogId", String.valueOf(catalogId));
                text.append(' ').append(catalog == null ? "" : catalog.getString("name"));
            }
            if (!key.isEmpty() && text.indexOf(key) >= 0) {
                found.add(page);
            }
        }
        int rows = params.getIntValue("rowCount") > 0 ? params.getIntValue("rowCount") : 40;
        int from = Math.min(found.size(), params.getIntValue("offset"));
        JSONObject result = new JSONObject(true);
        result.put("totalCount", found.size());
        result.put("pages", new JSONArray(found.subList(from, Math.min(found.size(), from + rows))));
        return result;
    }

    /** The id of a city name ("广州"), or of a municipality's province ("北京" for 北京市); null when unknown. */
    private String cityId(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        JSONObject city = state.find("ypCities", "cityName", name);
        if (city != null) {
            return city.getString("cityId");
        }
        for (Object row : state.section("ypProvinces")) {
            JSONObject province = (JSONObject) row;
            if (province.getIntValue("isMunicipality") == 1 && province.getString("name").startsWith(name)) {
                return province.getString("id");
            }
        }
        return null;
    }

    /** The rows offered in the city (those of every city, and the city's own). */
    private JSONArray forCity(JSONArray rows, String cityId) {
        JSONArray offered = new JSONArray();
        for (Object row : rows) {
            JSONArray cities = ((JSONObject) row).getJSONArray("cityIds");
            if (cities == null || cities.isEmpty() || cities.contains(cityId)) {
                offered.add(offered((JSONObject) row));
            }
        }
        return offered;
    }

    /** A row as the app reads it, without the stand-in's cityIds; a service's link path made absolute. */
    private JSONObject offered(JSONObject row) {
        JSONObject copy = new JSONObject(true);
        copy.putAll(row);
        copy.remove("cityIds");
        if (row.containsKey("serviceId")) {
            JSONObject link = row.getJSONObject("link").clone();
            link.put("path", absolute(link.getString("path")));
            copy.put("link", link);
        }
        return copy;
    }

    /** A path relative to sysUrl as an address; an empty or absolute one as it is. */
    private String absolute(String path) {
        return path == null || path.isEmpty() || path.contains("://") ? path : server.url() + path;
    }

    private static JSONArray withCatalog(JSONArray pages, String catalogId) {
        JSONArray found = new JSONArray();
        for (Object page : pages) {
            if (((JSONObject) page).getJSONArray("catalogIds").contains(catalogId)) {
                found.add(page);
            }
        }
        return found;
    }

    private JSONArray rows(String section, String key, String value) {
        JSONArray found = new JSONArray();
        for (Object row : state.section(section)) {
            if (String.valueOf(((JSONObject) row).get(key)).equals(value)) {
                found.add(row);
            }
        }
        return found;
    }
}
