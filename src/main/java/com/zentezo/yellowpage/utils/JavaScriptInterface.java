/*
 * Bridge called from web page JavaScript. It turns each call into a Message carrying what and obj
 * and sends it to the Handler given at construction.
 */
package com.zentezo.yellowpage.utils;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

/**
 * webview交互JS接口
 *
 */
public class JavaScriptInterface {
	private Handler handler;

	public JavaScriptInterface(Handler handler) {
		this.handler = handler;
	}

	/**
	 * This annotation is required for the method to be reachable from JavaScript on API 17 and
	 * later.
	 */
	@JavascriptInterface
	public String callContactInteractionInterface(int what, String obj) {
		if (handler != null) {
			Message message = new Message();
			message.what = what;
			message.obj = obj;
			handler.sendMessage(message);
			// "ok" only means the message was queued. The handler processes it later on its own
			// thread.
			return "ok";
		}
		return "fail";
	}

}
