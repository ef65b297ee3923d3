package com.bramero.vwechat.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

class HttpUtil$2 implements Callback
{
	final HttpUtil this$0;
	final Context context;
	final String fileName;
	final long startTime;

	HttpUtil$2(HttpUtil this$0, Context paramContext, String val$fileName, long val$startTime)
	{
		this.this$0 = this$0;
		this.context = paramContext;
		this.fileName = val$fileName;
		this.startTime = val$startTime;
	}

	@Override
	public void onFailure(Call call, IOException e)
	{
		e.printStackTrace();
		Log.i("DOWNLOAD", "download failed");

		((Activity)this.context).runOnUiThread(new HttpUtil$2$1(this));
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException 
	{
		BufferedSink sink = null;
		File file = null;
		try
		{
			String SDPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			file = new File(SDPath, this.fileName);
			// The resolved path must stay inside external storage; a name like "../x" resolves
			// outside it and is rejected.
			String basePath = new File(SDPath).getCanonicalPath();
			// The trailing separator stops a sibling directory such as "/sdcard2" from passing as
			// a prefix of "/sdcard".
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!file.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Invalid file name: " + this.fileName);
			}

			String filePath = file.getAbsolutePath();
			sink = Okio.buffer(Okio.sink(file));
			sink.writeAll(response.body().source());
			sink.close();
			((Activity)this.context).runOnUiThread(new HttpUtil$2$2(this, filePath));

			Log.i("DOWNLOAD", "download success");
			Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - this.startTime));
		}
		catch (Exception e)
		{
			// A failure here is logged, the partial file is removed and the user is notified.
			e.printStackTrace();
			Log.i("DOWNLOAD", "download failed");
			if (sink != null) {
				try {
					sink.close();
				} catch (IOException ignored) {
				}
				file.delete();
			}
			((Activity)this.context).runOnUiThread(new HttpUtil$2$1(this));
		} finally {
			response.body().close();
			if (sink != null)
				sink.close();
		}
	}
}
