/*
 * A thread that fetches the company's position entries with a blocking request for the current
 * company ID and puts each one into the application-wide corpMap under its key. Before the
 * request, it broadcasts a request for the company app list.
 */
package com.bramero.vwechat.ui.main;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.model.CorpModel;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

public class CorpSystemPermisonTask extends Thread {

	@Override
	public void run() {
		VWeChatApplication.getApplication().sendBroadcast(new Intent("com.bramero.vwechat.getCorpAppList"));
		HashMap<String, String> param = new HashMap();
		param.put("corpId", LoginUtil.getCorpID());
		String json = HttpUtil.getInstance().requestNormal(param, "6011");
		if (StringUtils.isNotEmpty(json)) {
			try {
				JSONObject jsonObject = JSON.parseObject(json);
				// Only a response_code of 0 adds entries. Keys already present are overwritten,
				// and keys missing from the reply stay.
				if(jsonObject.getIntValue("response_code") == 0){
					JSONArray jsonArray = jsonObject.getJSONArray("resultPosition");
					for (int i = 0; i < jsonArray.size(); i++) {
						CorpModel corpModel = jsonArray.getObject(i, CorpModel.class);
						VWeChatApplication.getInstance().corpMap.put(corpModel.getKey(), corpModel);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Only an empty reply clears the map. A parse error or a non-zero code leaves it
			// unchanged.
			VWeChatApplication.getInstance().corpMap.clear();
		}
	}
}
