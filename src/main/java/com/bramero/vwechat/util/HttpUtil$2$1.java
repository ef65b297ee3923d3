package com.bramero.vwechat.util;

import android.widget.Toast;

class HttpUtil$2$1 implements Runnable
{
	final HttpUtil$2 this$1;
	
	HttpUtil$2$1(HttpUtil$2 this$1){
		this.this$1 = this$1;
	}
	
	@Override
	public void run(){
		// Posted to the UI thread because OkHttp callbacks run elsewhere.
		Toast.makeText(this.this$1.context, "文件下载失败", 0).show();
	}
}
