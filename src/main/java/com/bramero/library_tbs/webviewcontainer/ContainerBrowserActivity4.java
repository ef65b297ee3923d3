/*
 * Fourth container screen in the chain that ContainersBrowser.start walks: a new path launched
 * from ContainerBrowserActivity3 lands here, and one launched from here goes to
 * ContainerBrowserActivity5. A path already registered to this screen relaunches this class
 * instead. The activity registers under firstUrl's path when created and unregisters when
 * destroyed. On a reload intent it points the same web view at the intent's url.
 */
package com.bramero.library_tbs.webviewcontainer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.library_tbs.view.ServiceBrowserActivity;

@NBSInstrumented
public class ContainerBrowserActivity4 extends ServiceBrowserActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
    	NBSTraceEngine.startTracing("com.bramero.library_tbs.webviewcontainer.ContainerBrowserActivity4");
    	super.onCreate(savedInstanceState);
		// The key is firstUrl after super.onCreate, with the query stripped by ContainersBrowser;
		// a second screen on the same path would replace this one.
		ContainersBrowser.add(firstUrl, this);
		NBSAppInstrumentation.activityCreateEndIns();
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		ContainersBrowser.remove(firstUrl);
    }
    
    
    @Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The default of false leaves the current page when the extra is missing;
		// ContainersBrowser.start always sets it to true.
		boolean reload = intent.getBooleanExtra("reload", false);
		if (reload) {
			// Loads the new intent's url extra, as onCreate loads the first one.
			firstUrl = webListener.getAppInfoString(188, activity, intent.getStringExtra("url"));
			webView.loadUrl(firstUrl);
		}
    }

    
 	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

 public NBSTraceUnit _nbs_trace;
@Override
public void onRestart() {
	NBSAppInstrumentation.activityRestartBeginIns("com.bramero.library_tbs.webviewcontainer.ContainerBrowserActivity4");
	super.onRestart();
	NBSAppInstrumentation.activityRestartEndIns();
}

@Override
public void onResume() {
	NBSAppInstrumentation.activityResumeBeginIns("com.bramero.library_tbs.webviewcontainer.ContainerBrowserActivity4");
	super.onResume();
	NBSAppInstrumentation.activityResumeEndIns();
}

@Override
public void onStart(){
	// onStart reports to the state monitor before super and closes with an end mark; onStop
	// reports only before super.
	NBSApplicationStateMonitor.getInstance().activityStarted("com.bramero.library_tbs.webviewcontainer.ContainerBrowserActivity4");
	super.onStart();
	NBSAppInstrumentation.activityStartEndIns();
}

@Override
public void onStop() {
	NBSApplicationStateMonitor.getInstance().activityStopped("com.bramero.library_tbs.webviewcontainer.ContainerBrowserActivity4");
	super.onStop();
}

}
