/*
 * Downloads a single file over HTTP on an AsyncTask into downloadDir. It reports back through a
 * DownloadHandler using message codes: 1 for progress, 2 when the transfer is done, 3 on failure.
 * On code 2 the handler calls unzipWithRetry. That method extracts the file from the app's
 * databases folder and then tells the PriorityListener whether it succeeded or failed.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.vwechat.ui.im.util.ZipUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdressDownLoad{
	private Handler handler;
	private String fileUrl,downloadDir;
	/**
	 * Taken from getContentLength, which is -1 when the server sends no length.
	 */
	private int fileSize;
	/**
	 * Set by doInBackground; unzipWithRetry reads it, so it works only after a download has begun.
	 */
	private String fileName;
	PriorityListener listener;
	DownLoadTask downLoadTask;
	Context context;

	public AdressDownLoad(Context context, String fileUrl, String downloadDir, PriorityListener listener) {
		this.context = context;
		this.fileUrl = fileUrl;
		this.downloadDir = downloadDir;
		this.listener = listener;
		// Handler's no-argument constructor binds to the current thread's looper, so this object
		// must be built on a thread that has one, such as the main thread.
		DownloadHandler downloadHandler = new DownloadHandler();
		downloadHandler.owner = this;
		handler = downloadHandler;
	}
	
	public interface PriorityListener { 
		 void onSuccess();
		 void onFailure();
	} 

	@NBSInstrumented
	class DownLoadTask extends AsyncTask<String, Integer, String> {

		// 开始线程下载
		@Override
		protected String doInBackground(String... params) {
		
			InputStream is = null;
			HttpURLConnection conn = null;
			RandomAccessFile ras = null;

			try {
				URL url = new URL(fileUrl.split("@@")[0]);
				File fileDir = new File(downloadDir);
				if (!fileDir.exists()) {
					fileDir.mkdir();
				}
				
				long start_time = System.currentTimeMillis();
				String saveName = fileUrl.split("@@")[0].substring(fileUrl.split("@@")[0].lastIndexOf("/")+1);
				fileName = saveName;
				File fileName_save = new File(downloadDir, saveName);
				if (fileName_save.exists()) {
					fileName_save.delete();
				}

				conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
				conn.setConnectTimeout(5 * 1000);
				conn.setReadTimeout(5 * 1000);
				conn.connect();
				fileSize = conn.getContentLength();

				is = conn.getInputStream();
				
				if (fileName_save.exists()) {
					fileName_save.delete();
				}
				// 存入到文件中的流
				ras = new RandomAccessFile(fileName_save, "rw");
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buf = new byte[1024];
				int fileOffset = 0;
				int readl = 0;
				// 写入本地文件并发送下载进度，读到末尾时也会发送一次进度
				while (true) {
					// read returns -1 at end of stream, so the last progress message reports an
					// offset one less than the bytes written.
					readl = is.read(buf);
					fileOffset += readl;
					Thread.sleep(1);

					Message message = new Message();
					message.what = 1;
					message.arg1 = fileOffset;
					handler.sendMessage(message);
					if (readl <= 0) {
						break;
					}
					ras.write(buf, 0, readl);
				}
				// Sent only when the loop finishes without an exception; any exception sends code
				// 3 instead.
				handler.sendEmptyMessage(2);
				ras.close();
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(3);
			} finally {
				// Cleanup happens only if the input stream was opened; closing the file a second
				// time has no effect.
				if (is != null) {
					try {
						if (ras != null) {
							ras.close();
						}
						is.close();
						if (conn != null) {
							conn.disconnect();
						}
					} catch (IOException ie) {
						ie.printStackTrace();
					}
				}
			}
			return null;
		}
		@Override
		protected void onCancelled() {
			
			listener.onFailure();
			super.onCancelled();
		}

	}

	/**
	 * times counts attempts from 0, so it recurses until times reaches 4, making up to five
	 * attempts before sending code 3. It reads downloadDir/dataBaseName/fileName.
	 */
	final void unzipWithRetry(String downloadDir,String dataBaseName,String unZipDir,int times) {
		try {
			ZipUtils.unzip(new File(downloadDir+"/"+dataBaseName+"/"+fileName), unZipDir);
			// Reached only after extraction succeeds, so onSuccess is called at most once per call
			// chain.
			listener.onSuccess();
		} catch (Exception e) {
			if (times < 4) {
				unzipWithRetry(downloadDir,dataBaseName,unZipDir,times + 1);
			} else{
				handler.sendEmptyMessage(3);
			}
			e.printStackTrace();
		}
	}
	
}
