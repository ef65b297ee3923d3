/*
 * Shows a download progress dialog that fetches a file over HTTP on an AsyncTask and writes it
 * under savePath, named after the URL's last path segment. The worker thread reports through
 * ProgressHandler using message codes: 1 carries the running byte count, 2 marks end of stream,
 * and 3, 4 and 5 report failures. The handler updates the progress bar and two text views and
 * calls PriorityListener.onComplete on success. Failures and the cancel button go through the
 * task's onCancelled, which closes the dialog, notifies the listener and stops the copy loop. The
 * constructor leaves statusText, percentText, progressBar and downloadTask null, so they must be
 * assigned before the task runs.
 */
package com.bramero.vwechat.ui.address.adpater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdressDownloadDialog extends Dialog implements DialogInterface {

    String downloadUrl;
    Context context;
    TextView statusText, percentText;
    ProgressBar progressBar;
    /**
     * Set by the task's onCancelled and read by the copy loop after each chunk is written, so a
     * cancel stops the copy at the next chunk boundary.
     */
    private boolean cancelled;
    private String savePath;
    PriorityListener listener;
    DownLoadTask downloadTask;
    private Handler handler;

    protected AdressDownloadDialog(Context context, String downloadUrl, String savePath, PriorityListener listener) {
        super(context);
        this.context = context;
        this.downloadUrl = downloadUrl;
        this.savePath = savePath;
        this.listener = listener;
        // A Handler built with no arguments binds to the constructing thread's Looper.
        // handleMessage therefore runs on that thread, and the dialog must be created on a thread
        // that has a Looper.
        ProgressHandler progressHandler = new ProgressHandler();
        progressHandler.dialog = this;
        handler = progressHandler;
    }

    @NBSInstrumented
    class DownLoadTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            InputStream is = null;
            HttpURLConnection conn = null;
            RandomAccessFile saveFile = null;
            try {
                URL url = new URL(downloadUrl.split("@@")[0]);
                conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
                conn.connect();
                // getContentLength returns -1 when the server sends no length. That value still
                // becomes the bar's maximum, which the percentage is computed against.
                int length = conn.getContentLength();
                progressBar.setMax(length);
                is = conn.getInputStream();
                //保存的位置
                File file = new File(savePath);
                // mkdir creates only the last directory level, and its result is ignored.
                if (!file.exists()) {
                    file.mkdir();
                }
                //文件名称
                String fileName = downloadUrl.split("@@")[0].substring(downloadUrl.split("@@")[0].lastIndexOf("/") + 1);
                File file1 = new File(savePath, fileName);
                saveFile = new RandomAccessFile(file1, "rw");
                // Truncating an existing file keeps a shorter download from leaving old trailing
                // bytes.
                saveFile.setLength(0);
                byte[] byt = new byte[1024];
                int len = 0, sum = 0;
                // Every read posts the cumulative total before the end check. With full 1024-byte
                // reads, 2500 bytes give totals of 1024, 2048 and 2500, then read returns -1,
                // which repeats 2500 and sends code 2.
                while (true) {
                    len = is.read(byt);
                    if (len > 0)
                        sum += len;
                    Thread.sleep(1);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.getData().putInt("size", sum);
                    handler.sendMessage(msg);
                    if (len <= 0) {
                        handler.sendEmptyMessage(2);
                        break;
                    }
                    saveFile.write(byt, 0, len);
                    // Leaving the loop here skips code 2, so onComplete is not called for a
                    // cancelled download.
                    if (cancelled) {
                        break;
                    }
                }
                is.close();
                saveFile.close();
                conn.disconnect();
                return null;
            } catch (FileNotFoundException fe) {
                fe.printStackTrace();
                handler.sendEmptyMessage(5);
            } catch (ConnectException ce) {
                handler.sendEmptyMessage(4);
            } catch (MalformedURLException ml) {
                handler.sendEmptyMessage(3);
            } catch (IOException ie) {
                handler.sendEmptyMessage(3);
            } catch (InterruptedException e) {
                handler.sendEmptyMessage(3);
            } catch (Exception e) {
                handler.sendEmptyMessage(3);
            } finally {
                try {
                    if (is != null)
                        is.close();
                    if (saveFile != null)
                        saveFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled() {
            // Called directly from the click listener and the handler, not through
            // AsyncTask.cancel. It cancels and dismisses the dialog, notifies the listener, and
            // only then sets the flag the loop polls.
            AdressDownloadDialog.this.cancel();
            dismiss();
            listener.onCancel();
            cancelled = true;
            super.onCancelled();
        }
    }

    /**
     * onComplete is called by the handler at the end of the stream. onCancel is called from
     * onCancelled.
     */
    public interface PriorityListener {
        /**
         * 下载完成
         */
        public void onComplete();

        /**
         * Reached through the task's onCancelled, both for the cancel button and for each failure
         * code.
         */
        public void onCancel();


    }

    @NBSInstrumented
    static class CancelClickListener implements View.OnClickListener {
        AdressDownloadDialog dialog;

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // The dialog field must be set first. The click goes through the task's onCancelled,
            // which closes the dialog itself.
            dialog.downloadTask.onCancelled();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    static class ProgressHandler extends Handler {
        AdressDownloadDialog dialog;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // With progress 2500 and max 10240, this shows "2k/10k" and
                    // (int)(2500/10240*100) = 24%.
                    int size = msg.getData().getInt("size");
                    dialog.progressBar.setProgress(size);
                    dialog.statusText.setText((new StringBuilder("下载中...")).append(dialog.progressBar.getProgress() / 1024).append("k/").append(dialog.progressBar.getMax() / 1024).append("k").toString());
                    dialog.percentText.setText((new StringBuilder(String.valueOf((int) ((float) dialog.progressBar.getProgress() / (float) dialog.progressBar.getMax() * 100F)))).append("%").toString());
                    break;

                case 2:
                    Toast.makeText(dialog.context, "下载完成", Toast.LENGTH_SHORT).show();
                    // The listener runs before dismiss, while the dialog is still showing.
                    dialog.listener.onComplete();
                    dialog.dismiss();
                    break;

                case 3:
                    Toast.makeText(dialog.context, "下载失败", Toast.LENGTH_SHORT).show();
                    // Codes 3, 4 and 5 differ only in their toast, and each ends in the same
                    // cancel path.
                    dialog.downloadTask.onCancelled();
                    break;

                case 4:
                    Toast.makeText(dialog.context, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
                    dialog.downloadTask.onCancelled();
                    break;

                case 5:
                    Toast.makeText(dialog.context, "附件不存在", Toast.LENGTH_SHORT).show();
                    dialog.downloadTask.onCancelled();
                    break;
            }
        }
    }
}
