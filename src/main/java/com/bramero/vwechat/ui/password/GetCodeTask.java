/*
 * Runs a verification-code request off the main thread and reports the outcome to the caller's
 * Handler. doInBackground sends the phone number under a request code chosen by type.
 * onPostExecute parses the JSON reply and posts one of three messages: what=1 with type when
 * response_code is exactly "0000", what=2 with response_desc for any other code, or what=3 with
 * type for an empty reply or any exception.
 */
package com.bramero.vwechat.ui.password;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetCodeTask extends AsyncTask<String, Integer, String> {
	 String telNum ;
	 Context context;
	 private Handler handler;
	 private String type;
	public GetCodeTask(Context context,String telNum,Handler handler,String type) {
		this.telNum = telNum;
		this.context = context;
		this.handler = handler;
		this.type = type;
	}

	@Override
	protected String doInBackground(String... params) {
		String jsonStr ="";
		Map<String,String> paramsMap = new HashMap<String, String>();
		paramsMap.put("telNum", telNum);

		//调用http通信方式获取结果
		if("0".equals(type)){
			jsonStr = HttpUtil.getInstance().requestRSA(paramsMap,
					"6030");
		}else if("1".equals(type)){
			jsonStr = HttpUtil.getInstance().requestRSA(paramsMap,
					"6031");
		}else {
			jsonStr = HttpUtil.getInstance().requestRSA(paramsMap,
					"6035");
		}
		return jsonStr;
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			// A null result fails the first test and is caught by the second. Either way a network
			// toast is shown before what=3 is posted.
			if("".equals(result) ||  result == null){
				UIHelper.showMessage(context, "连接异常，请检查网络！");
				Message msg = new Message();
				msg.what = 3;
				msg.obj = type;
				handler.sendMessage(msg);
				return;
			}
			JSONObject json = new JSONObject(result);
			String responseCode=json.getString("response_code");
			if (responseCode.equals("0000")) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = type;
				handler.sendMessage(msg);
				
			}else{
				String response_desc=json.getString("response_desc");
				Message msg = new Message();
				msg.what = 2;
				msg.obj = response_desc;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 3;
			msg.obj = type;
			handler.sendMessage(msg);
		}
		
	}

}
