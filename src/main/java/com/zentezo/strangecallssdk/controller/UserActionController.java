/*
 * Uploads usage log lines to the server, and for submitLog falls back to a local log file when the
 * upload fails. A log line is a '|'-separated string, either stitched here for a local-cache
 * lookup or a user-count event, or passed in whole to uploadContent. Each upload signs the device
 * id, the request id and the type with the secret key through AppUtil.encode. It puts the line
 * under params.log.content inside the id/jsonrpc/params/method envelope and posts it by HTTPS or
 * HTTP according to CDataInterfaceUrl.IS_HTTPS. DataParser.logReport turns a non-null reply into
 * the success flag.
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
import com.zentezo.strangecallssdk.utils.FileLogUtils;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;
import com.zentezo.strangecallssdk.utils.StrangeLog;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名称：UserActionController 类描述：上传用户操作日志
 */
@NBSInstrumented
public class UserActionController {
	/**
	 * Appended last to the string that AppUtil.encode signs in both upload methods, so changing it
	 * changes every signature sent.
	 */
	private String secretKey = "YOUR_SIGNATURE_KEY";// 安全密钥
	private Context context;
	private StrangeCallsSdkSetting setting;

	public UserActionController(Context context) {
		this.context = context;
		// Read only by stitchLocalCacheContent, for the stored longitude and latitude.
		setting = new StrangeCallsSdkSetting(context);
	}
	
	/**
	 * 拼接本地缓存日志内容
	 */
	private String stitchLocalCacheContent(MarkNumber markNumber, String phoneNum, String phone, String source){
		// poi defaults to empty and is replaced only by a non-null markNumber.poi.
		String poi = "";
		String mark;
		String brand;
		// With a result, mark and brand come from it; without one, the caller's source is used as
		// brand and mark is empty.
		if(markNumber != null){
			mark = markNumber.mark;
			brand = markNumber.brand;
			if(markNumber.poi != null){
				poi = markNumber.poi;
			}
		} else {
			brand = source;
			mark = "";
		}
		//拼接本地缓存日志内容
		//KEY0. 本地缓存查询标识
		//KEY1. 查询号码 
		//KEY2. 查询结果中标记号码 
		//KEY3. 查询结果中号码 
		//KEY4. 查询结果中来源信息 
		//KEY5. 经度 
		//KEY6. 纬度
		//KEY7. 当前系统时间
		String content = "本地缓存查询" + "|"
		+ phone + "|"
		+ mark + "|"
		+ brand + "|"
		+ poi + "|"
		+ setting.getSettingInfo("longitude") + "|" 
		+ setting.getSettingInfo("latitude") + "|"
		+ AppUtil.getDate();
		// For example, phone 10086 with mark "A", brand "B" and no poi gives
		// "本地缓存查询|10086|A|B||lng|lat|date"; an empty poi leaves two adjacent separators, so field
		// positions stay fixed.
		return content;
	}
	
	/**
	 * 拼接用户数统计内容
	 */
	private String stitchUserCountContent(String deviceId){
		String content = "SDK用户数" + "|"
				+ deviceId + "|"
				+ Constant.clientId + "|"
				+ Constant.sdkVersion + "|"
				+ AppUtil.getDate();
		// Five fields in order: the label, the device id, Constant.clientId, the SDK version and
		// the date from AppUtil.getDate.
		return content;
	}

	/**
	 * 上传全部数据
	 */
	public boolean uploadContent(String contentData){
		// Uploads a caller-built line as it is; unlike submitLog, it just returns false on failure
		// and writes no local file.
		JSONObject jsonObject = new JSONObject();
		JSONObject params = new JSONObject();
		JSONObject logObject = new JSONObject();
		boolean isSuccess = false;
		String id = String.valueOf(System.currentTimeMillis());
		String signature = "";
		String device_id = "";
		try {
			device_id = AppUtil.getPhoneNum(context);
			// The signed string joins device_id, id and the fixed type with no separators,
			// followed by the secret key. If AppUtil.encode throws NoSuchAlgorithmException,
			// signature stays empty and the request is still sent.
			String verifiedStr = "device_id="+ device_id + "id=" + id + "type="+ "modian" + secretKey;
			signature = AppUtil.encode(verifiedStr);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		try {
			logObject.put("content", contentData);
			params.put("from", Constant.clientId);
			params.put("device_id", device_id);
			params.put("version", Constant.sdkVersion);
			params.put("mobile_num", "");
			params.put("imei", AppUtil.getIMEI(context));
			params.put("imsi", AppUtil.getIMSI(context));
			params.put("client_id", "4");
			params.put("type", "modian");
			// Sends '|', the same separator the stitch methods use between fields.
			params.put("fieldSeperatorChar", "|");
			params.put("signature", signature);
			params.put("log", logObject);
			jsonObject.put("id", id);
			jsonObject.put("jsonrpc", Constant.protocolVersion);
			jsonObject.put("params", params);
			jsonObject.put("method", CDataInterfaceUrl.logUrl);
			JSONObject object = null;
			if(CDataInterfaceUrl.IS_HTTPS){
				object = requestJsonString(NBSJSONObjectInstrumentation.toString(jsonObject));
			}else{
				object = postJsonObject(jsonObject);
			}
			if (object != null) {
				StrangeLog.log("上传全部数据，返回参数", NBSJSONObjectInstrumentation.toString(object));
				isSuccess = DataParser.logReport(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return isSuccess;
	}
	
	
	/* 接口名称：log_cl */
	/**
	 * 写日志，上传失败时写入本地日志文件
	 * 
	 * @param markNumber
	 *            查询结果
	 * @param flag
	 *            日志类别：本地缓存查询或用户使用量
	 * @param phone
	 *            号码
	 * @param poi
	 *            来源
	 */
	public boolean submitLog(MarkNumber markNumber, String flag, String phone, String poi) {
		// Builds the line according to flag and uploads it the same way as uploadContent. It
		// writes the line to the local log through FileLogUtils.writerLog whenever the upload did
		// not succeed, and returns the upload result.
		JSONObject jsonObject = new JSONObject();
		JSONObject params = new JSONObject();
		JSONObject logObject = new JSONObject();
		boolean isSuccess = false;
		String id = String.valueOf(System.currentTimeMillis());
		String signature = "";
		String device_id = "";
		try {
			device_id = AppUtil.getPhoneNum(context);
			String verifiedStr = "device_id="+ device_id + "id=" + id + "type="+ "modian" + secretKey;
			signature = AppUtil.encode(verifiedStr);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		//根据不同的类别，来拼接日志的格式
		String contentData;
		//本地缓存日志
		if(flag.equals(FileLogUtils.labelorAppCache)){
			contentData = stitchLocalCacheContent(markNumber, device_id, phone, poi);
			if(!TextUtils.isEmpty(contentData)){
				StrangeLog.log("日志", contentData);
			}
        //用户使用量
        }else if(flag.equals(FileLogUtils.labelorUseNum)){
        	contentData = stitchUserCountContent(device_id);
        }else{
        	//无需拼接
        	contentData = "";
        }
		try {
			logObject.put("content", contentData);
			params.put("from", Constant.clientId);
			params.put("device_id", device_id);
			params.put("version", Constant.sdkVersion);
			params.put("mobile_num", "");
			params.put("imei", AppUtil.getIMEI(context));
			params.put("imsi", AppUtil.getIMSI(context));
			params.put("client_id", "4");
			params.put("type", "modian");
			params.put("fieldSeperatorChar", "|");
			params.put("signature", signature);
			params.put("log", logObject);
			jsonObject.put("id", id);
			jsonObject.put("jsonrpc", Constant.protocolVersion);
			jsonObject.put("params", params);
			jsonObject.put("method", CDataInterfaceUrl.logUrl);
			JSONObject object = null;//返回的数据
			if(CDataInterfaceUrl.IS_HTTPS){
				object = requestJsonString(NBSJSONObjectInstrumentation.toString(jsonObject));
			}else{
				object = postJsonObject(jsonObject);
			}
			if (object != null) {
				StrangeLog.log("上传日志，返回参数", NBSJSONObjectInstrumentation.toString(object));
				isSuccess = DataParser.logReport(object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e){
		}
		
		//上传失败时写入本地日志文件
		if(!isSuccess){
			// Also reached after either catch, so a build or network failure leaves isSuccess
			// false and the line is kept in the file under flag.
			FileLogUtils.writerLog(context, contentData, flag);
		}
		return isSuccess;
	}

	/**
	 * HTTP helper: posts the instrumented serialization to serverUrl and returns the parsed reply,
	 * or null after printing any exception.
	 */
	private JSONObject postJsonObject(JSONObject jsonObject) {
		JSONObject backJson = null;
		String strA = "";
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
	 * HTTPS helper: sends through HttpsProcess, parses the reply, logs the raw text once it has
	 * parsed, and returns null on any exception.
	 */
	private JSONObject requestJsonString(String jsonStr) {
		JSONObject b = null;
		// 返回参数
		String strA = null;
		try {
			HttpsProcess process = new HttpsProcess();
			strA = process.send(CDataInterfaceUrl.serverUrl, jsonStr, true);
			b = new JSONObject(strA);
			if(!TextUtils.isEmpty(strA)){
				StrangeLog.log("返回参数", strA);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}
}
