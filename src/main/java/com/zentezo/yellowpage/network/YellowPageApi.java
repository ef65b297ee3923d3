/*
 * Builds JSON-RPC 2.0 requests for the yellow-page service, posts them to
 * CommonConstants.jsonRpcUrl and returns the raw reply text. Most methods fill a params object
 * with the same from, version "1.0.8", client_id "4" and device_id values, add call-specific
 * fields and the per-instance requestId, then send it through a new HttpsClient. reportOrderAction
 * instead sends a form body through FormHttpClient to a URL the caller passes in. Every reply is
 * stored in the shared response field before it is returned, and the province, index, search and
 * ads replies are also written to files through FileStorage. The latitude and longitude fields are
 * filled by transformLatLng and read immediately after it returns.
 */
package com.zentezo.yellowpage.network;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.database.CityDao;
import com.zentezo.yellowpage.database.FileStorage;
import com.zentezo.yellowpage.database.ProvinceDao;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.CommonConstants;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public final class YellowPageApi
{
    /**
     * Set by queryYellowPages, hybridQuery and getActivityList before they read located values. It
     * is null until one of them runs.
     */
    private YellowPageSharePreferences preferences;
    /**
     * Several methods assign a new HttpsClient here on every call, and others use a local one
     * instead. Either way, each post reloads the pinned certificate.
     */
    private HttpsClient httpClient;
    /**
     * The JSON-RPC id is fixed once the constructor finishes. Every request from one instance
     * carries the same id, except sendBiLog, which takes an id from its caller.
     */
    private String requestId;
    private String url =  CommonConstants.jsonRpcUrl;
    /**
     * Read once in the constructor and sent as device_id, or as endpointId by the registration and
     * order-action methods.
     */
    private String deviceId;
    /**
     * Holds the last reply from whichever method ran, or null when the client could not read one.
     */
    private String response;


    /**
     * Plain pi, used inside the small sine and cosine correction terms of transformLatLng.
     */
    private static double PI = 3.14159265358979324;


    /**
     * Scratch output of transformLatLng. These values are only meaningful right after a call to
     * it.
     */
    private double latitude;
    private double longitude;

    public YellowPageApi()
    {
        requestId = "1";

        deviceId = ApplicationUtils.getDeviceUuid(App.getContext());

        Random random = new Random();
		// nextInt covers the full int range, so the id can be negative; for example, -42 becomes
		// "-42". The "1" assigned above is always overwritten.
		int num = random.nextInt();
		requestId = ""+ num;  //获取随机数
    }
	//经纬度坐标转换
    private void transformLatLng(double wgLat, double wgLon) {
        // Shifts the point by 0.0065 in longitude and 0.006 in latitude, turns it into a radius z
        // and an angle theta, nudges both by small terms and converts back. For example, wgLat
        // 0.006 and wgLon 0.0065 give x = y = 0, so z = 0 and both outputs are 0.
        double x = wgLon - 0.0065, y = wgLat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * PI);
        // The results go to the fields instead of being returned, so callers must read
        // this.latitude and this.longitude before the next conversion.
        longitude = z * Math.cos(theta);
        latitude = z * Math.sin(theta);
    }

    /**
     * 用于获取省列表
     */
    public final String getProvinceList()
    {
        JSONObject jsonObj = null;
        try
        {
            jsonObj = new JSONObject();
            jsonObj.put("jsonrpc", "2.0");
            jsonObj.put("method", "yellowpage/base/provinceList");  //获取省
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("from", CommonConstants.sdkName);
            jsonObj2.put("version", "1.0.8");
            jsonObj2.put("client_id", "4");
            jsonObj2.put("device_id", deviceId);
            jsonObj.put("params", jsonObj2);
			jsonObj.put("id", requestId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        httpClient = new HttpsClient();
        // jsonObj is assigned before any put, and the no-argument JSONObject constructor does not
        // throw. It is therefore non-null here, and the instrumented toString branch is the one
        // taken.
        response = httpClient.post(url, !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString(jsonObj));
        // Cached only when the reply is non-empty and contains no "error" substring anywhere. A
        // null reply also skips the write, so the earlier province file is kept.
        if (!TextUtils.isEmpty(response) && !response.contains("error"))
        {
            FileStorage.getInstance(App.getContext()).writeFile("asp_yp_province.txt", response);//存储
        }
        return response;
    }


    /**
     * 获取黄页数据接口
     * @param key
     */
    public final String getYellowPageList(String key)
    {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("jsonrpc", "2.0");
            jsonObj.put("method", "yellowpage/list");
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("from", CommonConstants.sdkName);
            jsonObj2.put("version", "1.0.8");
            jsonObj2.put("catalogId", key);
            // The saved city's id; for these four cities the province id serves as the city id.
            String city = YellowPageSharePreferences.getInstance(App.getContext()).getCity();
            // contains also matches longer names. For example, a saved city "北京市" still takes the
            // province branch.
            jsonObj2.put("cityId", city.contains("北京") || city.contains("上海") || city.contains("天津") || city.contains("重庆")
                    ? ProvinceDao.getInstance(App.getContext()).getProvinceId(city)
                    : CityDao.getInstance(App.getContext()).findCityIdByName(city));
            jsonObj2.put("client_id", "4");
            jsonObj2.put("device_id", deviceId);
            jsonObj.put("params", jsonObj2);
            jsonObj.put("id", requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike getProvinceList, this reply is returned without being cached.
        httpClient = new HttpsClient();
        response = httpClient.post(url,!(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString(jsonObj));
        return response;
    }

    /**
     * 关键字搜索
     * @param wordItem
     * @param curCity
     */
	public final String queryYellowPages(String wordItem, String curCity)
    {
        // Loaded because getLocCity is compared below. The field then keeps the same instance for
        // later calls.
        this.preferences = YellowPageSharePreferences.getInstance(App.getContext());
		JSONObject jsonObj=null;
        try
        {
            jsonObj = new JSONObject();
            jsonObj.put("jsonrpc", "2.0");
            jsonObj.put("method", "yellowpage/index/query"); //黄页企业搜索
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("from", CommonConstants.sdkName);
            jsonObj2.put("version", "1.0.8");
            jsonObj2.put("city", curCity);
            jsonObj2.put("client_id", "4");
            jsonObj2.put("device_id", deviceId);
            // rowCount is sent as the string "40", not as a number.
            jsonObj2.put("rowCount", "40");
			 // Coordinates are added only when curCity exactly equals the located city, so
			 // searching another city sends no position. curCity must be non-null because equals
			 // is called on it.
			 if (curCity.equals(preferences.getLocCity())) 
			 {   
                double txLon = YellowPageSharePreferences.getInstance(App.getContext()).getLongitude();
                double txLat = YellowPageSharePreferences.getInstance(App.getContext()).getLatitude();
                // transformLatLng takes latitude first and then longitude, the reverse of the
                // order in which they are read above.
                transformLatLng(txLat, txLon);
                jsonObj2.put("latitude", "" + this.latitude);
                jsonObj2.put("longitude", "" + this.longitude);
            }

            jsonObj2.put("key", wordItem);
            jsonObj.put("params", jsonObj2);
            jsonObj.put("id", requestId);
        }
		catch (JSONException e) 
		{
            e.printStackTrace();
			// On a JSON error, nothing is sent and null is returned, whereas getProvinceList still
			// posts in that case.
			return null;
        }
		httpClient = new HttpsClient();
        // jsonObj is complete at this point, so its instrumented string form is sent directly.
        response = httpClient.post(url, NBSJSONObjectInstrumentation.toString(jsonObj));
		
        return response;
    }


    /**
     * 获取首页
     * @param loadType
     * @param cityId
     * @param provinceId
     */
    public final String getIndex(String loadType, String cityId, String provinceId)
    {
	    JSONObject jsonObj =null;
		try
        {
            jsonObj = new JSONObject();
            jsonObj.put("jsonrpc", "2.0");
            jsonObj.put("method", "yellowpage/index");
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("from", CommonConstants.sdkName);
            jsonObj2.put("version", "1.0.8");
            jsonObj2.put("cityId", cityId);
            jsonObj2.put("provinceId", provinceId);
            jsonObj2.put("client_id", "4");
            jsonObj2.put("device_id", deviceId);
            jsonObj2.put("loadType", loadType);
            jsonObj.put("params", jsonObj2);
            jsonObj.put("id", requestId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        httpClient = new HttpsClient();
        this.response = httpClient.post(url, !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString(jsonObj));
		
        // Cached only when the reply is longer than 120 characters; a 100-character reply is
        // returned but not stored. A loadType of "1" writes asp_yp_numbers.txt, and any other
        // value, null included, writes asp_yp_index.txt.
        if (this.response != null && this.response.length() > 120)
        {
            if ("1".equals(loadType)) 
			{
			  FileStorage.getInstance(App.getContext()).writeFile("asp_yp_numbers.txt", this.response);
			}
			else
            {
                FileStorage.getInstance(App.getContext()).writeFile("asp_yp_index.txt", this.response);  //黄页首页
            }
        }
        return this.response;
    }



    /**
     * 获取黄页开放API能力接口
     * @param key
     * @param curCity
     * @param from
     * @param offset
     * @param yPage
     */
    public final String hybridQuery(String key, String curCity, String from,
            int offset, int yPage) 
	{
        this.preferences = YellowPageSharePreferences.getInstance(App.getContext());
        JSONObject jsonObj=null;
        try {

            jsonObj = new JSONObject();
            jsonObj.put("jsonrpc", "2.0");
            jsonObj.put("method", "yellowpage/hybrid/query");  //黄页开放源能力接口
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("from", CommonConstants.sdkName);
            jsonObj2.put("version", "1.0.8");
            jsonObj2.put("city", curCity);
            jsonObj2.put("client_id", "4");
            jsonObj2.put("device_id", deviceId);
            jsonObj2.put("rowCount", "40");
            jsonObj2.put("source", from);
			// offset and y_page are sent as strings only when positive, and 0 or a negative value
			// leaves the key out. For example, offset 0 and yPage 2 send only y_page "2".
			if (offset > 0) 
			{
                jsonObj2.put("offset", "" + offset);
            }
            if (yPage > 0)
            {
                jsonObj2.put("y_page", "" + yPage);
            }
            // Unlike queryYellowPages, the converted position is sent for every city, not only the
            // located one.
            double txLon = YellowPageSharePreferences.getInstance(App.getContext()).getLongitude();
            double txLat = YellowPageSharePreferences.getInstance(App.getContext()).getLatitude();
            transformLatLng(txLat, txLon);
            jsonObj2.put("latitude", "" + this.latitude);
            jsonObj2.put("longitude", "" + this.longitude);
            jsonObj2.put("key", key);
            jsonObj.put("params", jsonObj2);
            jsonObj.put("id", requestId);
        }
		catch (JSONException e) 
		{
            e.printStackTrace();
            return null;
        }
        httpClient = new HttpsClient();
        response = httpClient.post(url, NBSJSONObjectInstrumentation.toString(jsonObj));
        // The reply is handed to writeFile with no content check, unlike the guarded province,
        // index and ads caches.
        FileStorage.getInstance(App.getContext()).writeFile("search.txt", response);
        return response;
    }


	//send BI log
	public final String sendBiLog(String content, String signature, String deviceId,String requestId,String mobile_num)
    {
        // The deviceId and requestId parameters shadow the fields, so this request carries the
        // caller's values rather than the instance's.
        JSONObject jsonObj=null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("jsonrpc", "2.0");
            jsonObj.put("method", "log/sendbilog");
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("from", CommonConstants.sdkName);
            jsonObj2.put("version", "1.0.8");
            jsonObj2.put("client_id", "4");
            jsonObj2.put("device_id", deviceId);
            jsonObj2.put("type", "yellowpage");
            jsonObj2.put("signature", signature);
            jsonObj2.put("imei", ApplicationUtils.getPhoneDeviceId(App.getContext()));
            jsonObj2.put("imsi", ApplicationUtils.getSubscriberId2(App.getContext()));
            jsonObj2.put("fieldSeperatorChar", "|");
            jsonObj2.put("mobile_num", mobile_num);
            JSONObject jsonObj3 = new JSONObject();
            // The log text is nested one level deeper, at params.log.content.
            jsonObj3.put("content", content);
            jsonObj2.put("log", jsonObj3);
            jsonObj.put("params", jsonObj2);
            jsonObj.put("id", requestId);
        }
		catch (JSONException e)
        {
            e.printStackTrace();
        }
	   try
       {
            // This local client shadows the httpClient field, which is left unchanged.
            HttpsClient httpClient = new HttpsClient();
            response = httpClient.post(url, !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString(jsonObj));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * 获取黄页APP行为接口
     * @param url
     * @param type
     * @param tid
     * @param from
     * @param ordId
     * @param api
     * @param action
     */
    public final String reportOrderAction(String url, String type, String tid,
            String from, String ordId, String api, String action)
    {
        // Fields are joined as given with no percent-encoding, and a null argument becomes the
        // text "null". The device id is sent as endpointId, from as tk and tid as crumb.
        String postData = "from=" + CommonConstants.sdkName + 
                "&version=1.0.8" + 
                "&client_id=4" + 
                "&endpointId=" + deviceId + 
                "&action=" + action +
                "&api=" + api+
                "&type=" + type + 
                "&ypOrderId=" + ordId+
                "&tk=" + from+
                "&crumb=" + tid;

        // The url parameter shadows the field, so this request goes to the caller's address
        // through FormHttpClient. No pinned certificate or JSON-RPC envelope is used.
        FormHttpClient postClient = new FormHttpClient();
        response = postClient.post(url, postData);
		return response;
    }



    //通过终端信息注册终端
    public final boolean registerDevice(Context context)
    {
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonObj2 = new JSONObject();
        boolean ret = false;
        try
        {
            // Unlike the other JSON requests, this one has no from field; the sdk name goes in
            // channelId instead.
            jsonObj2.put("endpointId", deviceId);
            jsonObj2.put("endpointType", "yellowpage");
            jsonObj2.put("mac", ApplicationUtils.getMacAddress2(context));
            jsonObj2.put("channelId", CommonConstants.sdkName);
            jsonObj2.put("producer", ApplicationUtils.getBrand());
            jsonObj2.put("model", ApplicationUtils.getModel());
            jsonObj2.put("version", "1.0.8");
            jsonObj2.put("os_version", ApplicationUtils.getOsVersion());
            jsonObj2.put("imei", ApplicationUtils.getPhoneDeviceId(context));
            jsonObj2.put("client_id", "4");
            jsonObj2.put("imsi", ApplicationUtils.getSubscriberId2(context));
            jsonObj.put("id", requestId);
            jsonObj.put("jsonrpc", "2.0");
            jsonObj.put("params", jsonObj2);
            jsonObj.put("method", "device/general/reg");
        }
		catch (JSONException e) 
		{
            e.printStackTrace();
            // A JSON error returns false without contacting the server.
            return false;
        }

        try 
		{
            HttpsClient httpClient = new HttpsClient();
            response = httpClient.post(url, NBSJSONObjectInstrumentation.toString(jsonObj));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registration succeeds only when the reply is non-empty, has no "error" substring, parses
        // as JSON and its result reads as "1". optString turns a numeric 1 into "1" as well, while
        // a missing result yields "" and false.
        if (!TextUtils.isEmpty(response) && !response.contains("error"))
        {
            try
            {
                JSONObject json = new JSONObject(response);
                String state = json.optString("result", "");
                 if ("1".equals(state))
                {
                    ret = true;
                }
            }
			catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return ret;
    }


    /**
     * 获取城市列表
     * @param provinceId
     */
    public final String getCityList(String provinceId)
    {
        JSONObject jsonObj = null;
        try
        {
            jsonObj = new JSONObject();
            jsonObj.put("jsonrpc", "2.0");
            jsonObj.put("method", "yellowpage/base/cityList");
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("from", CommonConstants.sdkName);
            jsonObj2.put("version", "1.0.8");
            jsonObj2.put("provinceId", provinceId);
            jsonObj2.put("client_id", "4");
            jsonObj2.put("device_id", deviceId);
            jsonObj.put("params", jsonObj2);
            jsonObj.put("id", requestId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        
        // The reply is returned uncached, and provinceId is passed through as given.
        httpClient = new HttpsClient();
        response = httpClient.post(url, !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString(jsonObj));
        return response;
    }



    /**
     * 获取话费余额
     * @param phoneNumb
     * @param sign
     */
    public final String getBalance(String phoneNumb,String sign)
    {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("jsonrpc", "2.0");
            // Sends the same params as getFlow, the mobile number and caller-supplied sign; only
            // the method name differs.
            jsonObj.put("method", "feixin/getBalance");
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("from", CommonConstants.sdkName);
            jsonObj2.put("version", "1.0.8");
            jsonObj2.put("client_id", "4");
            jsonObj2.put("mobile", phoneNumb);
            jsonObj2.put("device_id", deviceId);
            jsonObj2.put("sign", sign);
            jsonObj.put("params", jsonObj2);
			jsonObj.put("id", requestId);
        }
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
        try
        {
            // A local client is used, so the httpClient field keeps whatever another method last
            // set.
            HttpsClient httpClient = new HttpsClient();
            response = httpClient.post(url, !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString(jsonObj));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return response;
    }



    /**
     * 获取服务详情
     * @param serviceId
     */
    public final String getServiceDetail(String serviceId)
    {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("jsonrpc", "2.0");
            jsonObj.put("method", "yellowpage/service/get");//通过服务Id得到服务详情
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("from", CommonConstants.sdkName);
            jsonObj2.put("version", "1.0.8");
            jsonObj2.put("serviceId", serviceId);
            jsonObj2.put("client_id", "4");
            jsonObj2.put("device_id", deviceId);
            jsonObj.put("params", jsonObj2);
            jsonObj.put("id", requestId);
        }
		catch (JSONException e)
        {
            e.printStackTrace();
        }
		// The service detail reply is returned without being cached.
		httpClient = new HttpsClient();
        response = httpClient.post(url, !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString(jsonObj));
		return response;
    }

    /**
     * 获取流量余额
     * @param phoneNumb
     * @param sign
     */
    public final String getFlow(String phoneNumb, String sign)
    {
        JSONObject jsonObj = null;
        try {
            jsonObj = new JSONObject();
            jsonObj.put("jsonrpc", "2.0");
            // The flow query reuses getBalance's fields under a different method name.
            jsonObj.put("method", "feixin/getFlow");
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("from", CommonConstants.sdkName);
            jsonObj2.put("version", "1.0.8");
            jsonObj2.put("client_id", "4");
            jsonObj2.put("mobile", phoneNumb);
            jsonObj2.put("device_id", deviceId);
            jsonObj2.put("sign", sign);
            jsonObj.put("params", jsonObj2);
            jsonObj.put("id", requestId);
        }
		catch (JSONException e)
        {
            e.printStackTrace();
        }
        try
        {
            HttpsClient httpClient = new HttpsClient();
            response = httpClient.post(url, !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString(jsonObj));
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return response;
    }


    /**
     * 获取活动列表
     * @param status
     */
    public final String getActivityList(String status)
    {
        // Needed for the located province and city sent below.
        this.preferences = YellowPageSharePreferences.getInstance(App.getContext());

        JSONObject jsonObj = null;
        try 
		{
            jsonObj = new JSONObject();
            jsonObj.put("jsonrpc", "2.0");
            jsonObj.put("method", "activity/getActivityList");//获取广告
            JSONObject jsonObj2 = new JSONObject();
            jsonObj2.put("from", CommonConstants.sdkName);
            jsonObj2.put("version", "1.0.8");
            // from_htxl, version_htxl and session are always sent as empty strings.
            jsonObj2.put("from_htxl", "");
            jsonObj2.put("version_htxl", "");
            jsonObj2.put("client_id", "4");
            jsonObj2.put("device_id", deviceId);

            String mId = null;
            if (TextUtils.isEmpty(mId))
            {
                jsonObj2.put("activityIds", "");
            }
			else
            {
                jsonObj2.put("activityIds", mId);
            }
            jsonObj2.put("status", status);
            // Province and city come from the located values in preferences, not from the saved
            // city that getYellowPageList uses.
            jsonObj2.put("provname", ApplicationUtils.stripProvinceSuffix(preferences.getLocProvince()));
            jsonObj2.put("cityname", ApplicationUtils.stripDistrictSuffix(preferences.getLocCity()));
            jsonObj2.put("session", "");
            jsonObj.put("params", jsonObj2);
            jsonObj.put("id", requestId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpClient = new HttpsClient();
        response = httpClient.post(url, !(jsonObj instanceof JSONObject) ? jsonObj.toString() : NBSJSONObjectInstrumentation.toString(jsonObj));
        // An empty, null or error reply is not cached, so the previous ads file stays.
        if (!TextUtils.isEmpty(response) && !response.contains("error"))
        {
            FileStorage.getInstance(App.getContext()).writeFile("ads.txt", this.response);
        }
        return response;
    }

}
