/*
 * Runs a blocking version check on an AsyncTask worker thread and reports the outcome on the main
 * thread through the listener given at construction.
 */
package com.bramero.vwechat.createcompany.model.impl;

import android.content.Context;
import android.os.AsyncTask;

import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.createcompany.model.ICheckVersionModel;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.util.newVersion.VersionCheck;

public class CheckVersionModel implements ICheckVersionModel{

    private VersionCheck versionCheck;
    private IRequestListener listener;
    public CheckVersionModel(Context context,IRequestListener listener){
        versionCheck = new VersionCheck(context);
        this.listener = listener;
    }


    @Override
    public void checkVersion(String url) {
        new AsyncTask<String, Integer, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                return versionCheck.checkVersionBlocking(params[0]);
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (listener == null) return;
                // A status of 0 counts as success with no payload. Any other status, say 3, goes
                // to onFailed as an HttpResponse whose response code is the string "3".
                if (result == 0){
                    listener.onSuccess(null);
                }else{
                    HttpResponse response = new HttpResponse();
                    response.setResponseCode(String.valueOf(result));
                    listener.onFailed(response);
                }
            }
        }.execute(url);
    }

    @Override
    public void setVersionOption(boolean isMust, String url) {
        // Unlike checkVersion, this call runs on the caller's thread and does not go through the
        // listener.
        versionCheck.checkVersionForTel(isMust, url);
    }
}
