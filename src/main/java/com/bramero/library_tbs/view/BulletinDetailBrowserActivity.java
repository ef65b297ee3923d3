/*
 * Shows one bulletin's detail page in an X5 WebView and exposes a read-count string to the page's
 * JavaScript. onStartedMethod reads the bulletin id and names from the launching Intent, registers
 * the "recordlistener" bridge and loads the URL that webListener builds for request 50. Once the
 * page loads, webViewLoaded calls setLastReadNum, which fetches request 52 into countInfo and then
 * injects countload.js. reTry instead asks for request 53, whose flagged results are handed to
 * mHandler to load either a URL or raw HTML.
 */
package com.bramero.library_tbs.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebViewClientX5;
import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.WebFlagCallback;
import com.bramero.library_tbs.webutil.WebStringUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

@NBSInstrumented
@SuppressWarnings("deprecation")
public class BulletinDetailBrowserActivity extends BaseBrowserActivity {

	public NBSTraceUnit _nbs_trace;

	String ggID = "";
	/**
	 * Set from the Intent in onStartedMethod but not read anywhere else in this class.
	 */
	String fileName = ""; // 公告的标题

	/**
	 * Filled by the request 52 callback and returned to page scripts by JSGetRecord.getRecord;
	 * stays "" until that callback runs.
	 */
	String countInfo = "";
	Context ctx = BulletinDetailBrowserActivity.this;

	@Override
	protected void onPageFinishMethed() {
		super.onPageFinishMethed();
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@Override
	protected void onStartedMethod() {
		detail_title.setText("公告详情");
		ggID = getIntent().getStringExtra("id");
		app_name = getIntent().getStringExtra("app_name");

		fileName = getIntent().getStringExtra("fileName");

		// Registered before loadUrl so the bridge already exists when the first page's scripts
		// run.
		webView.addJavascriptInterface(new JSGetRecord(), "recordlistener");

		String url = webListener.getAppInfoString(50, activity, ggID);
		webView.loadUrl(url);

		// 山东 把标题替换
		if (WebStringUtils.isShandong(this)) {
			// Both clients overwrite the title with the fixed text after each page title or page
			// finish, so the page's own title never shows.
			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onReceivedTitle(WebView view, String title) {
					super.onReceivedTitle(view, title);
					detail_title.setText("公告详情");
				}

			});
			webView.setWebViewClient(new NBSWebViewClientX5() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					detail_title.setText("公告详情");
				}

			});
		}

	}

	@Override
	protected void reTry() {
		getInterfaceInfo();
	}

	private void getInterfaceInfo() {

		full_ll.setVisibility(View.VISIBLE);
		retry_btn.setVisibility(View.GONE);

		webListener.getAppInfoNeedFlagCallBack(53, activity,
				new WebFlagCallback() {

					@Override
					public void willWork(int wholeflag, Object result) {

						// Flags 1 and 4 leave the retry button visible, 4 also toasting the
						// result; 2 and 3 pass the result string to mHandler as message 0 (a URL)
						// or 1 (HTML markup).
						if (wholeflag == 1) {
							full_ll.setVisibility(View.VISIBLE);
							retry_btn.setVisibility(View.VISIBLE);
						} else if (wholeflag == 2) {
							Message msg = new Message();
							msg.what = 0;
							msg.obj = (String) result;
							mHandler.sendMessage(msg);
						} else if (wholeflag == 3) {
							Message msg = new Message();
							msg.what = 1;
							msg.obj = (String) result;
							mHandler.sendMessage(msg);
						} else if (wholeflag == 4) {
							showToast((String) result);
							full_ll.setVisibility(View.VISIBLE);
							retry_btn.setVisibility(View.VISIBLE);
						}

					}
				}, ggID);

	}

	@Override
	protected void setLastReadNum() {
		super.setLastReadNum();

		webListener.getAppInfoNeedCallBack(52, activity, new WebCallback() {

			@Override
			public void willWork(Object result) {

				// Stored before the script is injected, so getRecord can already return this value
				// when countload.js runs.
				countInfo = (String) result;

				addCountClickListener();

			}
		}, ggID);

	}

	/**
	 * Its only method is public and annotated, which Android requires before page JavaScript may
	 * call it through the bridge.
	 */
	class JSGetRecord {

		@JavascriptInterface
		public String getRecord() {
			return countInfo;
		}

	}

	@Override
	public void webViewLoaded() {
		super.webViewLoaded();

		setLastReadNum();

		full_ll.setVisibility(View.GONE);
	}

	/**
	 * Created on the main thread while the activity is built, so its messages reach the WebView on
	 * that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// Concatenating with "" turns obj into a String; a null obj becomes the text
				// "null".
				webView.loadUrl("" + msg.obj);
				break;

			case 1:
				webView.loadData("" + msg.obj, "text/html; charset=UTF-8", null);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 加载统计file
	private void addCountClickListener() {
		try {

			// The asset's text is passed straight to loadUrl, and an empty or missing result skips
			// loading; any exception is only printed.
			String result = getFromAssets("countload.js");// 读取本地js代码
			if (!TextUtils.isEmpty(result))
				if (null != webView)
					webView.loadUrl(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Tracing starts before super.onCreate so the measured span covers the whole base
		// creation.
		NBSTraceEngine.startTracing(BulletinDetailBrowserActivity.class.getName());
		super.onCreate(bundle);
		NBSAppInstrumentation.activityCreateEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(BulletinDetailBrowserActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(BulletinDetailBrowserActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(BulletinDetailBrowserActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(BulletinDetailBrowserActivity.class.getName());
		super.onStop();
	}

}
