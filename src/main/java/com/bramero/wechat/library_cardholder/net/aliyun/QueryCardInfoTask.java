/*
 * Sends the first string parameter, a base64-encoded image, to AliYunHttpTool.reqCardInfo off the
 * main thread, parses the reply with JsonParser.parseAliyunCardResult, and passes the resulting
 * AliYunCardResp to the registered LoadListener.
 */
package com.bramero.wechat.library_cardholder.net.aliyun;

import android.os.AsyncTask;

import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.AliYunCardResp;

public class QueryCardInfoTask extends AsyncTask<String, Integer, String> {
    private LoadListener loadListener;
    public QueryCardInfoTask() {
    }

    public void addLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... params) {
        String imageBase64Str = params[0];
        String resp = AliYunHttpTool.reqCardInfo(imageBase64Str);
        AliYunCardResp aliYunCardResp = JsonParser.parseAliyunCardResult(resp);
        // The listener is called inside doInBackground, so it runs on the worker thread and must
        // post any UI work to the main thread; with no listener set the parsed result is dropped,
        // and onPostExecute always receives null.
        if(loadListener!=null)
            loadListener.onCompleted(aliYunCardResp);
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(String result) {
    }

    @Override
    protected void onCancelled() {
    }

    public interface LoadListener{
        void onCompleted(AliYunCardResp aliYunCardResp);
    }
}
