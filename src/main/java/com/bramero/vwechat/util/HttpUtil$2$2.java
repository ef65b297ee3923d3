package com.bramero.vwechat.util;

import android.widget.Toast;

import java.io.File;

class HttpUtil$2$2 implements Runnable
{
	final HttpUtil$2 this$1;
	final String val$filePath;
	
	HttpUtil$2$2(HttpUtil$2 this$1, String val$filePath){
		this.this$1 = this$1;
		this.val$filePath = val$filePath;
	}
	
	@Override
	public void run(){
		Toast.makeText(this.this$1.context, "文件下载成功", 0).show();
		// Runs only after the sink is closed, so the file is complete before it is opened.
		this.this$1.this$0.mailOpenFile(this.this$1.context, new File(this.val$filePath));
	}
}
