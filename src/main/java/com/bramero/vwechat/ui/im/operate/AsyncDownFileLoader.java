/*
 * Downloads the file attached to a chat message into local storage and tracks the result in the
 * message's reserve1 field as "sending", "200" or "download fail". Each status change is written
 * through updateMessage and followed by handler message 0. The handler then broadcasts
 * DETAIL_REFRESH_BROADCAST with type 2 so listening screens refresh. Before the transfer starts,
 * audioInfo is set to where the file will be stored.
 */
package com.bramero.vwechat.ui.im.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.util.URLConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
@NBSInstrumented
public class AsyncDownFileLoader {
    private final String tag = "AsyncDownFileLoader";

    Context context;
    Object manager;

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the loader, and the broadcast goes out on that thread rather than the downloading
     * one.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Intent userup = new Intent("DETAIL_REFRESH_BROADCAST");
            userup.putExtra("type", 2);
            context.sendBroadcast(userup);
        }
    };

    public AsyncDownFileLoader(Context context) {
        this.context = context;
    }

    /**
     * Does network and file I/O on the calling thread, so it must not run on the Android main
     * thread; types 1 and 3 take their source from showImage and every other type from content.
     */
    void downloadFile(ChatEntity msg, int type) {
        msg.setReserve1("sending");
        updateMessage(msg);
        handler.sendEmptyMessage(0);
        String url = "";
        /* 根据不同的文件类型选择不同的地址 */
        if (type == 1 || type == 3) {
            // Only the part before the first '#' is used, so "a/pic.jpg#x" builds the URL from
            // "a/pic.jpg".
            url = URLConnect.createNewFileUrl(msg.getShowImage().split("#")[0]);
        } else {
            url = URLConnect.createNewFileUrl(msg.getContent());
        }
        String fileName = "";
        String path = "";
        if (url == null || url.length() == 0) {
        } else {
            // The file name is the last path segment, so ".../files/v12.amr" gives "v12.amr"; a
            // URL ending in "/" gives an empty name, and the method returns.
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        if ("".equals(fileName)) {
            return;
        }
        switch (type) {
            case 1:
                path = Constant.filePath() + ".Camera/temp/";
                msg.setAudioInfo(path + fileName);
                break;
            case 2:
                path = Constant.filePath() + ".voice/";
                // Voice entries store only the file name, while images and video store the full
                // local path.
                msg.setAudioInfo(fileName);
                break;
            case 3:
                path = Constant.filePath() + ".Video/temp/";
                msg.setAudioInfo(path + fileName);
                break;
            default:
                msg.setAudioInfo("");
        }
        File file = new File(path, fileName);
        File parentFile = new File(path);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // A file that already exists counts as downloaded and is marked "200" without a request.
        if (!file.exists() && !file.isDirectory()) {
            FileOutputStream fileOutputStream = null;
            InputStream inputStream = null;
            HttpURLConnection urlConn = null;
            try {
                fileOutputStream = new FileOutputStream(file);
                urlConn = (HttpURLConnection) NBSInstrumentation.openConnection(new URL(url).openConnection());
                urlConn.setConnectTimeout(60000);
                inputStream = urlConn.getInputStream();
                int filesize = urlConn.getContentLength();
                byte[] buffer = new byte[1024 * 1];
                int read = 0;
                while ((read = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, read);
                }
                // Success requires the bytes on disk to equal the reported Content-Length. Any
                // difference deletes the partial file, so a later call downloads again instead of
                // taking the already-exists branch.
                if (file.length() == filesize) {
                    msg.setReserve1("200");
                    updateMessage(msg);
                    handler.sendEmptyMessage(0);
                } else {
                    if (file.exists()) {
                        file.delete();
                    }
                    msg.setReserve1("download fail");
                    updateMessage(msg);
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(tag, e.toString() + "下载及保存时出现异常！");
                // Deleting here also keeps a half-written file from being treated as complete on
                // the next call.
                if (file.exists()) {
                    file.delete();
                }
                msg.setReserve1("download fail");
                updateMessage(msg);
                handler.sendEmptyMessage(0);
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (urlConn != null) {
                    urlConn.disconnect();
                }
            }
        } else {
            Log.e(tag, "文件已存在！");
            msg.setReserve1("200");
            updateMessage(msg);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Persists the message only when manager is a MessageManager; otherwise the status lives only
     * on the object.
     */
    void updateMessage(ChatEntity msg) {
        if (manager instanceof MessageManager) {
            ((MessageManager) manager).updateMsg(msg);
        }
    }
}
