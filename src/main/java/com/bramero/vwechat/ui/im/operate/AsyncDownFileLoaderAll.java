/*
 * Downloads chat message attachments like AsyncDownFileLoader, but the target folders and the
 * completion handler come from the caller through fields. The result is stored in reserve1 as
 * "200" or "download fail" and written through updateMessage, then handler receives message 0. No
 * "sending" status is recorded before the transfer. Failures are also written to the user log file
 * together with the URL.
 */
package com.bramero.vwechat.ui.im.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.netty.util.LogFileUtil;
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
public class AsyncDownFileLoaderAll {

    Context context;

    Object manager;
    /**
     * Each prefix is joined directly with the file name in audioInfo, so it needs a trailing
     * separator for that stored path to be valid; it must be set before downloadFile runs for the
     * type that uses it.
     */
    public String voicePath, videoPath, cameraPath;

    /**
     * Not created here; it must be assigned before downloadFile, which sends it message 0 on every
     * path past the empty-name check.
     */
    Handler handler;

    /**
     * Blocking network and file I/O on the calling thread, so call it off the Android main thread.
     */
    void downloadFile(ChatEntity msg, int type) {
        String url = "";
        /* 根据不同的文件类型选择不同的地址 */
        if (type == 1 || type == 3) {
            url = URLConnect.createNewFileUrl(msg.getShowImage().split("#")[0]);
        } else if (type == 8) {
            // Type 8 reads its remote address from audioInfo, which is then overwritten with the
            // local path, so an audioInfo ending in "/img/p.jpg" becomes cameraPath + "p.jpg".
            url = URLConnect.createNewFileUrl(msg.getAudioInfo());
        } else {
            url = URLConnect.createNewFileUrl(msg.getContent());
        }
        String fileName = "";
        if (url == null || url.length() == 0) {//说明文件地址不存在
        } else {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        if ("".equals(fileName)) {
            return;
        }
        String path = "";
        // Type 8 shares the camera folder with type 1, type 2 stores only the file name, and any
        // other type clears audioInfo.
        if (type == 1 || type == 8) {
            path = cameraPath;
            msg.setAudioInfo(path + fileName);
        } else if (type == 2) {
            path = voicePath;
            msg.setAudioInfo(fileName);
        } else if (type == 3) {
            path = videoPath;
            msg.setAudioInfo(path + fileName);
        } else {
            msg.setAudioInfo("");
        }
        File file = new File(path, fileName);
        File parentFile = new File(path);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // A file that is already present is reported as "200" without downloading.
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
                // The written byte count must equal Content-Length; otherwise the partial file is
                // removed so the exists check does not accept it later.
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
                // The URL is logged so a failing address can be found in the user log.
                LogFileUtil.getInstance().writeUserLog("AsyncDownFileLoaderAll :" + e.toString() + "...当前下载地址:" + url);
                Log.e("AsyncDownFileLoaderAll", e.toString() + "下载及保存时出现异常！");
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
            Log.e("AsyncDownFileLoaderAll", "文件已存在！");
            msg.setReserve1("200");
            updateMessage(msg);
            handler.sendEmptyMessage(0);
        }
    }

    void updateMessage(ChatEntity msg) {
        if (manager instanceof MessageManager) {
            ((MessageManager) manager).updateMsg(msg);
        }
    }
}
