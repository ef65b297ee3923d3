/*
 * A dialog that downloads one file from url into savePath and reports progress through a Handler.
 * DownLoadTask streams the response to a file in 1 KB chunks and posts numeric messages;
 * ProgressHandler, created in the constructor and pointed back at the dialog, turns them into
 * progress text, toasts and dismissal. Cancellation is cooperative: the cancel listener and the
 * error cases set the dialog's cancelled flag, which the copy loop checks after each write.
 * progressBar, sizeText, percentText and downloadTask are read through the dialog and must be
 * assigned before messages arrive.
 */
package com.bramero.vwechat.util;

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
import java.net.URLEncoder;

public class DownloadDialog extends Dialog implements DialogInterface{
    String url;
    DownLoadTask downloadTask;
    ProgressBar progressBar;
    TextView sizeText, percentText;
    Context context;

    private Handler handler;
    private String savePath;
    /**
     * Set by DownLoadTask.onCancelled and polled by the copy loop; nothing here resets it.
     */
    private boolean cancelled;

    protected DownloadDialog(Context context, String url, String savePath) {
        super(context);
        this.context = context;
        this.url = url;
        this.savePath = savePath;
        // Handler's no-argument constructor binds to the looper of the constructing thread, so
        // messages posted by the background task are handled there.
        ProgressHandler progressHandler = new ProgressHandler();
        progressHandler.dialog = this;
        handler = progressHandler;
    }

    @NBSInstrumented
    class DownLoadTask extends AsyncTask<String, Integer, String>{
        DownloadDialog dialog;
        @Override
        protected String doInBackground(String... params) {
            InputStream is = null;
            HttpURLConnection huc = null;
            RandomAccessFile raf = null;
            try {
                String url = dialog.url;
                // Only the last path segment is URL-encoded, e.g. ".../files/my doc.pdf" is
                // requested as ".../files/my+doc.pdf", since URLEncoder turns a space into a plus;
                // the host and earlier segments stay as given.
                String picUrl = url.substring(0, url.lastIndexOf("/"));
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                fileName = URLEncoder.encode(fileName, "UTF-8");
                picUrl = picUrl + "/" +fileName;

                URL url1 = new URL(picUrl);
                huc = (HttpURLConnection) NBSInstrumentation.openConnection(url1.openConnection());
                huc.connect();
                int length = huc.getContentLength();
                // The bar's maximum is the server-reported length, which HttpURLConnection gives
                // as -1 when no length is sent.
                dialog.progressBar.setMax(length);
                is = huc.getInputStream();

                File file = new File(dialog.savePath);
                if(!file.exists()){
                    // mkdir creates only the last directory level of savePath.
                    file.mkdir();
                }

                // The local file keeps the unencoded name taken from the original url.
                fileName = dialog.url.substring(dialog.url.lastIndexOf("/") + 1);
                File file2 = new File(dialog.savePath, fileName);
                raf = new RandomAccessFile(file2, "rw");

                byte[] buffer = new byte[1024];
                int total = 0;
                while(true){
                    // read returns -1 at end of stream.
                    int size = is.read(buffer);
                    if(size > 0){
                        total += size;
                    }
                    Thread.sleep(1);
                    // A progress message (what 1) with the running total is posted on every pass,
                    // including the final empty read, so the bar ends at the full byte count.
                    Message message = new Message();
                    message.what = 1;
                    message.getData().putInt("size",total);
                    dialog.handler.sendMessage(message);
                    // End of stream posts what 2 (finished) and leaves the loop before any write.
                    if(size<=0){
        	        	dialog.handler.sendEmptyMessage(2);
        	        	break;
                    }
                    raf.write(buffer, 0, size);
                    // Checked after the write, so a cancel still stores the chunk already read;
                    // the finally block then closes everything.
                    if(dialog.cancelled){
                        break;
                    }
                }
                is.close();
                raf.close();
                huc.disconnect();
            } catch (FileNotFoundException e) {
                // Catch order matters: FileNotFoundException and ConnectException are
                // IOExceptions, so they must come before the IOException clause to get their own
                // codes 5 and 4; every other failure maps to 3.
                dialog.handler.sendEmptyMessage(5);
            } catch (ConnectException e) {
            	dialog.handler.sendEmptyMessage(4);
            } catch (MalformedURLException e) {
            	dialog.handler.sendEmptyMessage(3);
            } catch (IOException e) {
            	dialog.handler.sendEmptyMessage(3);
            } catch (InterruptedException e) {
            	dialog.handler.sendEmptyMessage(3);
            } catch (Exception e) {
                dialog.handler.sendEmptyMessage(3);
	        }finally{
        	// The normal path has usually closed these already; this covers the exception paths
        	// and the cancel break.
        	try {
				if(is != null){
					is.close();
				}
				if(raf != null){
					raf.close();
				}
	        	if(huc != null){
	        		huc.disconnect();
	        	}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
        }
            return null;
        }
        
        @Override
        protected void onCancelled() {
            // Only raises the flag; CancelClickListener and ProgressHandler call this method
            // directly rather than AsyncTask.cancel.
            dialog.cancelled = true;
            super.onCancelled();
        }
    }

    public interface PriorityListener{

    }

    @NBSInstrumented
    static class CancelClickListener implements View.OnClickListener
    {
        DownloadDialog dialog;
	
        @Override
        public void onClick(View v){
            NBSActionInstrumentation.onClickEventEnter(v, this);
            // Raises the cancelled flag before cancel and dismiss, so the copy loop stops after
            // its current chunk.
            this.dialog.downloadTask.onCancelled();
            this.dialog.cancel();
            this.dialog.dismiss();
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    static class ProgressHandler extends Handler
    {
        DownloadDialog dialog;
	
        @Override
        public void handleMessage(Message msg){
            // Codes: 1 progress, 2 finished, 3 general failure, 4 connection failure, 5 file not
            // found.
            switch (msg.what) {
            case 1:
                int size = msg.getData().getInt("size");
                this.dialog.progressBar.setProgress(size);
                // Both figures use integer division by 1024: progress 51200 of max 204800 shows
                // "50k/200k" and 25%.
                this.dialog.sizeText.setText("下载中..." + this.dialog.progressBar.getProgress() / 1024 + "k/" + this.dialog.progressBar.getMax() / 1024 + "k");
                this.dialog.percentText.setText((int)((float) this.dialog.progressBar.getProgress() / this.dialog.progressBar.getMax() * 100.0F) + "%");
                break;
            case 2:
                Toast.makeText(this.dialog.context, "下载完成", Toast.LENGTH_SHORT).show();
                // Only successful completion dismisses here; failure cases show a toast and stop
                // the loop but leave the dialog open.
                this.dialog.dismiss();
                break;
            case 3:
                Toast.makeText(this.dialog.context, "下载失败", Toast.LENGTH_SHORT).show();
                this.dialog.downloadTask.onCancelled();
                break;
            case 4:
                Toast.makeText(this.dialog.context, "下载失败,请检查网络", Toast.LENGTH_SHORT).show();
                this.dialog.downloadTask.onCancelled();
                break;
            case 5:
                Toast.makeText(this.dialog.context, "附件不存在,请更新文件夹", Toast.LENGTH_SHORT).show();
                this.dialog.downloadTask.onCancelled();
                break;
            }
        }
    }
}
