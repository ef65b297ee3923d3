package com.bramero.vwechat.ui.im;

import com.rennodor.android.updownload.Upload;

class BaseIMActivity$27$1 implements Upload.UploadCallback {
    final BaseIMActivity$27 outer;

    BaseIMActivity$27$1(BaseIMActivity$27 outer) {
	this.outer = outer;
    }

    @Override
    public void onProgress(long current, long count) {
	// A count of 0 is skipped to avoid dividing by zero. Progress is a whole percent, for example
	// 512 of 2048 gives "25". The code passed is 3 for progress, 1 for completion and 2 for error.
	if (count != 0)
	    BaseIMActivity.access$14200(outer.this$0, 3, outer.val$b,
		    String.valueOf(current * 100 / count));
    }

    @Override
    public void onComplete(String result) {
	outer.val$b.setShowImage(String.valueOf(outer.val$a.length()));
	BaseIMActivity.access$14200(outer.this$0, 1, outer.val$b, result);
    }

    @Override
    public void onError(int code, String massage) {
	outer.val$b.setShowImage(String.valueOf(outer.val$a.length()));
	BaseIMActivity.access$14200(outer.this$0, 2, outer.val$b, massage);
    }
}
