/*
 * Registers the device with the server through one JSON-RPC call. register gathers the phone
 * number, MAC, IMEI, IMSI, product and model from AppUtil, plus Constant values, into params. It
 * wraps them in the id/jsonrpc/params/method envelope and posts it by HTTPS or HTTP according to
 * CDataInterfaceUrl.IS_HTTPS. The private helpers return the parsed reply or null, and
 * DataParser.register decides the boolean result.
 */
package com.zentezo.strangecallssdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.data.CDataInterfaceUrl;
import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.http.DataParser;
import com.zentezo.strangecallssdk.https.HttpProcess;
import com.zentezo.strangecallssdk.https.HttpsProcess;
import com.zentezo.strangecallssdk.utils.AppUtil;
import com.zentezo.strangecallssdk.utils.StrangeLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：RegisterController 类描述：向服务器注册设备
 */
@NBSInstrumented
public class RegisterController {
	private Context context;
	public RegisterController(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns true only when a reply arrives and DataParser.register accepts it. The post sits
	 * inside the same try as the building steps, so a JSONException while building skips the
	 * network call and returns false.
	 */
	public boolean register() {
		// Registration sends this fixed client_id, not the Constant.appId used by the mark
		// requests.
		String client_id = "4";
		JSONObject jsonObject = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			// The millisecond timestamp serves as the JSON-RPC id.
			String id = String.valueOf(System.currentTimeMillis());
			String deviceOS = "modian";
			String mobile_num = AppUtil.getPhoneNum(context);
			String mac_address = AppUtil.getMACAddress(context);
			String IMEI = AppUtil.getIMEI(context);
			String IMSI = AppUtil.getIMSI(context);
			String produce = AppUtil.getProduct();
			String model = AppUtil.getPhoneModel();
			// The "version" field carries the SDK version from Constant, not the operating system
			// version.
			String phoneVersion = Constant.sdkVersion;
			// The number from AppUtil.getPhoneNum is sent as endpointId, and channelId carries
			// Constant.clientId.
			params.put("endpointId", mobile_num);
			params.put("endpointType", deviceOS);
			params.put("mac", mac_address);
			params.put("channelId", Constant.clientId);
			params.put("imei", IMEI);
			params.put("imsi", IMSI);
			params.put("producer", produce);
			params.put("model", model);
			params.put("version", phoneVersion);
			params.put("client_id", client_id);
			jsonObject.put("id", id);
			jsonObject.put("jsonrpc", Constant.protocolVersion);
			jsonObject.put("params", params);
			jsonObject.put("method", CDataInterfaceUrl.registerDeviceUrl);
			JSONObject object = null;
			if(CDataInterfaceUrl.IS_HTTPS){
				object = postJsonString(NBSJSONObjectInstrumentation.toString(jsonObject));
			}else{
				object = postJsonObject(jsonObject);
			}
			if (object != null) {
				// The raw reply is logged before DataParser reads it, so it is visible even when
				// registration is rejected.
				StrangeLog.log("registerGeneral返回参数", NBSJSONObjectInstrumentation.toString(object));
				return DataParser.register(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends through HttpsProcess and parses the reply; any exception while sending or parsing is
	 * printed and the method returns null.
	 */
	private JSONObject postJsonString(String jsonStr) {
        JSONObject b = null;
        // 返回参数
        String strA = null;
        try {
            HttpsProcess process = new HttpsProcess();
            strA = process.send(CDataInterfaceUrl.serverUrl, jsonStr, true);
            b = new JSONObject(strA);
            // Logging happens only once the reply has parsed, since a parse failure goes to the
            // catch first.
            if(!TextUtils.isEmpty(strA)){
                StrangeLog.log("返回参数", strA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
    /**
     * HTTP counterpart: serializes with the instrumentation helper, posts to the same serverUrl,
     * and returns null on any exception.
     */
    private JSONObject postJsonObject(JSONObject jsonObject) {
        JSONObject backJson = null;
        String strA = null;
        try {
            HttpProcess process = new HttpProcess();
            String send_stringFromJSON;
            if(!(jsonObject instanceof JSONObject)){
                send_stringFromJSON = jsonObject.toString();
            }else{
                send_stringFromJSON = NBSJSONObjectInstrumentation.toString(jsonObject);
            }
            strA = process.send(CDataInterfaceUrl.serverUrl, send_stringFromJSON);
            backJson = new JSONObject(strA);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return backJson;
    }
}
