/*
 * Modal loading dialog that shows a message under an animated image from activity_wait_dialog;
 * every constructor sets that layout and binds the views through initViews.
 */
package com.bramero.vwechat.ui.im.work;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;

public class LoadingDialog extends Dialog implements DialogInterface {
	Context context;
	String message = "";
	TextView descView;

	private ImageView loadingView;
	AnimationDrawable animation;

	public LoadingDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.activity_wait_dialog);
		initViews();

	}

	private void initViews() {
		descView = (TextView) this.findViewById(R.id.txt_desc);
		descView.setText(message);
		loadingView = (ImageView) findViewById(R.id.welcomeLoading);
		animation = (AnimationDrawable) loadingView.getBackground();
		animation.start();

	}

	/**
	 * The chained constructor ran initViews while message was still empty, so the layout and views
	 * are set again here to show the passed text.
	 */
	public LoadingDialog(Context context, int theme, String message) {
		this(context, theme);
		this.message = message;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog);
		this.setCanceledOnTouchOutside(false);
		initViews();
	}

	public void setMessage(String message) {
		descView.setText(message);
	}

	/**
	 * Like the message form but hides the animated image and stops it; back-press cancels only
	 * when isShowRate is true.
	 */
	public LoadingDialog(Context context, int theme, String message, String content, boolean isShowRate) {
		this(context, theme);
		this.message = message;
		this.context = context;
		setContentView(R.layout.activity_wait_dialog);

		initViews();
		loadingView.setVisibility(View.GONE);

		this.setCancelable(isShowRate);
		if(animation!=null){
			animation.stop();
		}
	}
}
