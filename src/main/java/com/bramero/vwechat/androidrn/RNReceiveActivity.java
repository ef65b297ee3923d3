/*
 * Hosts the React Native screen for the DvaStarter component and turns native picker results into
 * React Native arrays for RNCommonModel. onCreate picks a theme from the status bar height before
 * the React view is created. onActivityResult routes by request code: file-picker entries become
 * fileName, filePath and fileSize maps, album and camera results become picPath maps. Each branch
 * that completes puts one array into the static mQueue, where the waiting RNCommonModel thread
 * takes it. The lifecycle overrides wrap the superclass calls in tracing hooks.
 */
package com.bramero.vwechat.androidrn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.androidrn.preload.PreLoadReactActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.workplatform.util.DataTools;
import com.rennodor.component.album.Album;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import javax.annotation.Nullable;

@NBSInstrumented
public class RNReceiveActivity extends PreLoadReactActivity {

    /**
     * Capacity-1 handoff between onActivityResult (producer) and the waiting RNCommonModel call
     * (consumer). add() throws IllegalStateException if an entry is still waiting.
     */
    public static ArrayBlockingQueue<WritableNativeArray> mQueue = new ArrayBlockingQueue<WritableNativeArray>(1);

	/**
	 * Used both as the request code and as the expected result code for the file picker.
	 */
	public static final int REQ_CODE_CHOICE_FILE = 17433;

	public NBSTraceUnit _nbs_trace;

	private int getStatusBarHeight(Context context) {
		int result = 0;
		// Looks up the platform status_bar_height dimension by name; if the resource isn't found,
		// the height stays 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private void setStyle(int style) {
		// Indices 18 through 30 each map to their own theme; any other index falls back to
		// ThemeRN24.
		switch (style) {
			case 30:
				setTheme(R.style.ThemeRN30);
				break;
			case 29:
				setTheme(R.style.ThemeRN29);
				break;
			case 28:
				setTheme(R.style.ThemeRN28);
				break;
			case 27:
				setTheme(R.style.ThemeRN27);
				break;
			case 26:
				setTheme(R.style.ThemeRN26);
				break;
			case 25:
				setTheme(R.style.ThemeRN25);
				break;
			case 24:
				setTheme(R.style.ThemeRN24);
				break;
			case 23:
				setTheme(R.style.ThemeRN23);
				break;
			case 22:
				setTheme(R.style.ThemeRN22);
				break;
			case 21:
				setTheme(R.style.ThemeRN21);
				break;
			case 20:
				setTheme(R.style.ThemeRN20);
				break;
			case 19:
				setTheme(R.style.ThemeRN19);
				break;
			case 18:
				setTheme(R.style.ThemeRN18);
				break;
			default:
				setTheme(R.style.ThemeRN24);
				break;
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		WritableNativeArray array = new WritableNativeArray();
		// A cancelled or different result code from the file picker fails this test and falls
		// through to the final else, which still queues an empty array.
		if (resultCode == REQ_CODE_CHOICE_FILE && requestCode == REQ_CODE_CHOICE_FILE) {
			List<String> list = new ArrayList<String>();
			list.addAll(data.getStringArrayListExtra("CHOICE_LIST"));

			for(int i = 0;i < list.size();i++){
				// Each entry is path#size: for /data/a/b.pdf#2048, fullPath is /data/a/b.pdf,
				// fileName is b.pdf (the text after the last slash) and fileSize is 2048.
				String fullPath = list.get(i).split("#")[0];
				String fileName = fullPath.substring(fullPath.lastIndexOf("/")+1,fullPath.length());

				WritableNativeMap fileMap = new WritableNativeMap();
				fileMap.putString("fileName",fileName);// 用户选择的文件名
				fileMap.putString("filePath",fullPath);// 用户选择的文件路径
				fileMap.putString("fileSize",list.get(i).split("#")[1]);

				array.pushMap(fileMap);
			}
			mQueue.add(array);
		}else if(requestCode == 0){
			if(data != null){
				List<String> imageList = Album.parseResult(data);
				if (imageList.size() > 0) {
					for(int i = 0;i < imageList.size();i++){
						String temp = imageList.get(i);
						// Only paths that FileUtils.isImage accepts and that exist on disk are
						// reported; if none pass, an empty array is still queued.
						if(FileUtils.isImage(temp) ){
							File file = new File(temp);
							if(file.exists()){
								WritableNativeMap imageMap = new WritableNativeMap();
								imageMap.putString("picPath",temp);// 用户选择的图片路径
								array.pushMap(imageMap);
							}
						}
					}
					mQueue.add(array);
				}else {
					clearQueue();
				}

			}else {
				clearQueue();
			}

		}else if(requestCode == 1){
			// 拍照数据返回地址
			String theLargeThumb = ACache.get().getAsString(
					"theLargeThumb");
			// The path was cached under theLargeThumb by RNCommonModel.takeAPicture before the
			// camera started; the photo counts only if that file now exists.
			File file = new File(theLargeThumb);

			if(FileUtils.isImage(theLargeThumb) && file.exists()){
				WritableNativeMap imageMap = new WritableNativeMap();
				imageMap.putString("picPath",theLargeThumb);

				array.pushMap(imageMap);
				mQueue.add(array);
			}else {
				clearQueue();
			}

		}else {
			// Unknown request codes still queue an empty array, so a waiting caller is never left
			// waiting.
			clearQueue();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(RNReceiveActivity.class.getName());
		int curentStyle = DataTools.getStyleIndex(VWeChatApplication.getApplication(), getStatusBarHeight(RNReceiveActivity.this));
		// setTheme must run before super.onCreate creates the content view, or the chosen theme
		// would not take effect.
		setStyle(curentStyle);
		super.onCreate(savedInstanceState);
		new TitleBar().apply(this);
		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	/**
     * Returns the name of the main component registered from JavaScript.
     * This is used to schedule rendering of the component.
     */
    @Override
    protected @Nullable String getMainComponentName() {
        // Must equal the component name the JS bundle registers with AppRegistry.
        return "DvaStarter";
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode,event);
    	
    }
    
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode,event);
    }

	/**
	 * Clearing first makes room in the capacity-1 queue, so the add that follows cannot hit a full
	 * queue.
	 */
	private void clearQueue() {
		WritableNativeArray result = new WritableNativeArray();
		mQueue.clear();
		mQueue.add(result);
	}
	@Override
	public void onRestart() {
		// Tracing hooks bracket each superclass lifecycle call and do not change its behaviour.
		NBSAppInstrumentation.activityRestartBeginIns(RNReceiveActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(RNReceiveActivity.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(RNReceiveActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}
	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(RNReceiveActivity.class.getName());

		super.onStop();
	}
}
