/*
 * Sends JSON-RPC requests to the server to submit a user's category mark for a phone number, and
 * to look up the stored mark for a number. Both public methods build a params object from Constant
 * values, device identifiers from AppUtil, and the longitude and latitude read from
 * StrangeCallsSdkSetting. They wrap it in an envelope of id, jsonrpc, params and method, then pick
 * the HTTPS or HTTP helper by CDataInterfaceUrl.IS_HTTPS. The helper returns the parsed reply or
 * null, and DataParser turns a non-null reply into the result.
 */
package com.zentezo.strangecallssdk.controller;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.data.CDataInterfaceUrl;
import com.zentezo.strangecallssdk.data.Constant;
import com.zentezo.strangecallssdk.http.DataParser;
import com.zentezo.strangecallssdk.https.HttpProcess;
import com.zentezo.strangecallssdk.https.HttpsProcess;
import com.zentezo.strangecallssdk.utils.AppUtil;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;
import com.zentezo.strangecallssdk.utils.StrangeLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：MarkNumberController 类描述：标记陌生号码的分类 
 */
@NBSInstrumented
public class MarkNumberController {
	private Context context;
	private StrangeCallsSdkSetting setting;
	public MarkNumberController(Context context) {
		this.context = context;
		// Built once here and read by both request builders for the stored longitude and latitude.
		setting = new StrangeCallsSdkSetting(this.context);
	}
	
	/**
	 * @param phone 电话号码
	 * @param mark 标记的分类
	 */
	public boolean submitMark(String phone, String mark) {
		// Returns true only when a reply arrives and DataParser.submitMark accepts it; a null
		// reply from the helper gives false.
		JSONObject jsonObject = new JSONObject();
		JSONObject params = new JSONObject();
		try {
			//去掉号码中的+86/86前缀、空白和连字符
			String phone1 = phone.replaceAll("(^(\\+)?86)|\\s|-", "");
			params.put("client_id", Constant.appId);
			params.put("from", Constant.clientId);
			params.put("version", Constant.sdkVersion);
			params.put("phone", phone1);
			params.put("mark", mark);
			params.put("phoneNum", "");
			params.put("imei", AppUtil.getIMEI(context));
			params.put("longitude", setting.getSettingInfo("longitude"));
			params.put("latitude", setting.getSettingInfo("latitude"));
			params.put("device_id", AppUtil.getPhoneNum(context));
			// The id is the current time in milliseconds as a string, so two requests made in the
			// same millisecond carry the same id.
			jsonObject.put("id", String.valueOf(System.currentTimeMillis()));
			jsonObject.put("jsonrpc", Constant.protocolVersion);
			jsonObject.put("params", params);
			jsonObject.put("method", CDataInterfaceUrl.updateNumberMarkUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject object = null;
		// IS_HTTPS selects the transport: the HTTPS helper takes the already serialized string,
		// and the HTTP helper takes the object and serializes it itself.
		if(CDataInterfaceUrl.IS_HTTPS){
			object = postJsonString(NBSJSONObjectInstrumentation.toString(jsonObject));
		}else{
			object = postJsonObject(jsonObject);
		}
		if (object != null) {
			return DataParser.submitMark(object);
		}
		return false;
	}

	/**
	 * Posts the serialized request through HttpsProcess to serverUrl and parses the reply; any
	 * exception while sending or parsing is printed and the method returns null.
	 */
	private JSONObject postJsonString(String jsonStr) {
		JSONObject b = null;
		// 返回参数
		String strA = null;
		try {
			HttpsProcess process = new HttpsProcess();
			strA = process.send(CDataInterfaceUrl.serverUrl, jsonStr, true);
			b = new JSONObject(strA);
			// The reply is logged only after it parsed, because a parse failure jumps straight to
			// the catch.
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

	/**
	 * 查询电话标记的接口
	 */
	public MarkNumber queryMarkNumber(String phone, int poiType, String poi) {
		// Returns the MarkNumber that DataParser.searchNumInfo builds from the reply, or null when
		// no reply was obtained. Unlike submitMark, the phone is sent as given, with no prefix or
		// separator stripping.
		JSONObject jsonObject = new JSONObject();
		JSONObject params = new JSONObject();
		// A null source becomes an empty string, so the "source" field is always present in
		// params.
		if(poi == null){
			poi = "";
		}
		try {
			params.put("client_id", Constant.appId);
			params.put("from", Constant.clientId);
			params.put("version", Constant.sdkVersion);
			params.put("phone", phone);
			params.put("phoneNum", "");
			params.put("imei", AppUtil.getIMEI(context));
			params.put("longitude", setting.getSettingInfo("longitude"));
			params.put("latitude", setting.getSettingInfo("latitude"));
			// poiType and the source travel as "type" and "source", fields that the mark
			// submission does not send.
			params.put("type", poiType);
			params.put("source", poi);
			params.put("device_id", AppUtil.getPhoneNum(context));
			jsonObject.put("id", String.valueOf(System.currentTimeMillis()));
			jsonObject.put("jsonrpc", Constant.protocolVersion);
			jsonObject.put("params", params);
			jsonObject.put("method", CDataInterfaceUrl.getNumberMarkUrl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JSONObject object = null;
		if(CDataInterfaceUrl.IS_HTTPS){
			object = postJsonString(NBSJSONObjectInstrumentation.toString(jsonObject));
		}else{
			object = postJsonObject(jsonObject);
		}
		if (object != null) {
			return DataParser.searchNumInfo(object);
		}
		return null;
	}
}
