/*
 * Keeps a static, insertion-ordered map from a url's path (the text before '?') to the container
 * screen showing it, and chooses which of the five ContainerBrowserActivity classes to launch for
 * a url. The activities add and remove themselves as they are created and destroyed. start reuses
 * the class already holding the path or steps one class past the caller, and closeAll finishes
 * every registered screen and empties the map.
 */
package com.bramero.library_tbs.webviewcontainer;

import android.app.Activity;
import android.content.Intent;

import com.bramero.library_tbs.webutil.WebStringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContainersBrowser {
	
	/**
	 * Null until the first add or start; every key is passed through strip first.
	 */
	private static LinkedHashMap<String, Activity> containers;
	
	/**
	 * Request code used when isShengWei(act) holds. closeAll with "com.rennodor.shengwei" sets the
	 * paired result code.
	 */
	private static int ACTIVITY_CLEAR = 121212;
	private static int ACTIVITY_CLEAR_RESULT_CODE = 131313;
	
	/**
	 * Used by the four-argument start when resultBack is true and by closeAll(url, true).
	 */
	public static final int REFRESH_REQUEST_CODE = 609;
	public static final int REFRESH_RESULT_CODE = 386;
	
	public static void add(String url,Activity act) {
		if(containers == null){
			containers = new LinkedHashMap<String, Activity>();
		}
		containers.put(strip(url), act);
	}
	public static void remove(String url) {
		if(containers != null){
			containers.remove(strip(url));
		}
	}
	
	/****
	 * 打开网页
	 */
	public static void start(Activity act , String url){
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url", url);
		intent.putExtra("reload", true);
		// With nothing registered, the chain restarts at ContainerBrowserActivity1 and the map
		// becomes a new empty one.
		if(containers==null||containers.size()==0){
			intent.setClass(act, ContainerBrowserActivity1.class);
			containers = new LinkedHashMap<>();
			containers.clear();
		}else{
			// For example, a caller of class ContainerBrowserActivity2 opening b.html?id=3 looks
			// up b.html; if no screen holds it, ContainerBrowserActivity3 is launched, and if one
			// does, that screen's class is relaunched with CLEAR_TOP.
			Activity activity = containers.get(strip(url));
			if(activity == null){
				if(act instanceof ContainerBrowserActivity1){
					intent.setClass(act, ContainerBrowserActivity2.class);
				}else if(act instanceof ContainerBrowserActivity2){
					intent.setClass(act, ContainerBrowserActivity3.class);
				}else if(act instanceof ContainerBrowserActivity3){
					intent.setClass(act, ContainerBrowserActivity4.class);
				}else if(act instanceof ContainerBrowserActivity4){
					intent.setClass(act, ContainerBrowserActivity5.class);
				}else{
					// A caller that is ContainerBrowserActivity5 or not a container has no next
					// class, so nothing launches.
					return;
				}
			}else{
				intent.setClass(act, activity.getClass());
			}
		}
		if(WebStringUtils.isShengWei(act)){
			act.startActivityForResult(intent,ACTIVITY_CLEAR);
		}else{
			act.startActivity(intent);
		}
	}
	
	private static String strip(String url){
		 // For example, a.html?x=1 gives a.html; a url without '?' is returned as is, and a null
		 // url throws NullPointerException.
		 int index = url.indexOf("?");
         if(index != -1){
        	 return url.substring(0,index);
         }
         return url;
	}

	public static void closeAll(String url) {
		if(containers != null){
			// finish only schedules destruction, so the screens' own remove calls come later and
			// do not alter the map during this loop.
			for(Map.Entry<String, Activity> entry : containers.entrySet()){
				if(entry.getValue() != null){
					// Any other url, or null, finishes the screen without setting a result.
					if(url != null && url.equals("com.rennodor.shengwei")){
						entry.getValue().setResult(ACTIVITY_CLEAR_RESULT_CODE);
					}
					entry.getValue().finish();
				}
			}
			containers.clear();
		}
	}
	
	/****
	 * 打开网页
	 */
	public static void start(Activity act , String url,boolean hideRight,boolean resultBack){
		
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("url", url);
		intent.putExtra("reload", true);
		//隐藏右上角
		intent.putExtra("hideRight", hideRight);
		if(containers==null||containers.size()==0){
			intent.setClass(act, ContainerBrowserActivity1.class);
			containers = new LinkedHashMap<>();
			containers.clear();
		}else{
			Activity activity = containers.get(strip(url));
			if(activity == null){
				if(act instanceof ContainerBrowserActivity1){
					intent.setClass(act, ContainerBrowserActivity2.class);
				}else if(act instanceof ContainerBrowserActivity2){
					intent.setClass(act, ContainerBrowserActivity3.class);
				}else if(act instanceof ContainerBrowserActivity3){
					intent.setClass(act, ContainerBrowserActivity4.class);
				}else if(act instanceof ContainerBrowserActivity4){
					intent.setClass(act, ContainerBrowserActivity5.class);
				}else{
					return;
				}
			}else{
				intent.setClass(act, activity.getClass());
			}
		}
		// Unlike the two-argument start, no isShengWei check is made here.
		if(resultBack){
			act.startActivityForResult(intent,REFRESH_REQUEST_CODE);
		}else{
			act.startActivity(intent);
		}
	}
	
	
	
	public static void closeAll(String url,boolean requuestCodeResult) {
		if(containers != null){
			for(Map.Entry<String, Activity> entry : containers.entrySet()){
				if(entry.getValue() != null){
					// The url argument is not read; only the flag decides the result code.
					if(requuestCodeResult){
						entry.getValue().setResult(REFRESH_RESULT_CODE);
					}
					entry.getValue().finish();
				}
			}
			containers.clear();
		}
	}
}
