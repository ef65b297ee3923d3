/*
 * Static helpers that start and stop the background connection machinery. startConnect first makes
 * the stored login flag match the current login state and stops when no member is logged in.
 * Otherwise it makes sure the reconnect alarm is scheduled and, if the network is up but the chat
 * connection is not, starts the connection-building service. stopReConnect stops the reconnect
 * service and cancels its alarm. It also checks whether a service is running and writes tagged
 * debug logs.
 */
package com.bramero.vwechat.netty.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import android.os.Build;
import android.util.Log;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.service.BuildConnectionService;
import com.bramero.vwechat.netty.service.ReConnectService;
import com.rennodor.utils.NetworkUtils;

public class ConnUtil {

    /**
     * Synchronized on the class, so two concurrent callers run the login check and service starts
     * one after the other.
     */
    public static synchronized void startConnect(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // The connection services reconnect only while the stored login state holds; it follows
        // whether a member is logged in to the app.
        if (LoginUtil.isWorkedUser(appContext)) {
            new LoginSharedPre(appContext).saveLogin();
        } else {
            new LoginSharedPre(appContext).removeLogin();
            return;
        }
        // The check looks for the reconnect service, but the response is to schedule the reconnect
        // alarm through ReConnUtil.
        if (!isServiceRunning(ReConnectService.class.getName())) {
            startReConnect(appContext);
        }

        if (NetworkUtils.isConnected(appContext) && !ChatConnection.getInstance().isConnected()) {
            Intent service = new Intent(appContext, BuildConnectionService.class);
            try {
                // From API 26, starting a service from the background needs
                // startForegroundService, and that service must then call startForeground.
                if (Build.VERSION.SDK_INT >= 26) {
                    context.startForegroundService(service);
                } else {
                    context.startService(service);
                }
            } catch (Exception e) {
                // Start failures are logged and not passed on to the caller.
                LogFileUtil.getInstance().onException(e);
            }
        }
    }

    public static void startReConnect(Context context) {
        context = context.getApplicationContext();
        ReConnUtil.startReconnectAlarm(context);
    }

    public static void stopReConnect(Context context) {

        context = context.getApplicationContext();
        context.stopService(new Intent(context, ReConnectService.class));
        ReConnUtil.cancelReconnectAlarm(context);
    }

    /**
     * Compares full class names; a SecurityException is printed and treated as not running. On
     * newer Android versions the list covers only this app's own services.
     */
    public static boolean isServiceRunning(String className) {
        try {
            ActivityManager manager = (ActivityManager) VWeChatApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.getClassName().equals(className)) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * All messages share one tag and prefix so they can be filtered together.
     */
    public static void logDebug(String str) {
        Log.d("BaseConnectService", "BaseConnectService " + str);
    }

    public static void logError(String str, Throwable throwable) {
        Log.e("BaseConnectService", "BaseConnectService " + str, throwable);
    }
}
