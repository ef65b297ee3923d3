/*
 * Shows short messages in one reused custom toast through the enum constant BUILDER. Both
 * showToast overloads skip empty input and create the view on first use. Later calls only replace
 * the text, duration and position of that same toast.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;

public class ToastUtils {
	
	/**
	 * The single enum constant gives one shared toast view for all callers, built on the first
	 * message shown, with the application's context.
	 */
	public enum ToastMsg {
		BUILDER;
		
		private TextView textView;
		private View view;
		private android.widget.Toast toast;
		
		private void init(Context context) {
			view = LayoutInflater.from(context).inflate(R.layout.toast, null);
			textView = (TextView) view.findViewById(R.id.tv_toast);
			toast = new android.widget.Toast(context);
			toast.setView(view);
		}
		
		public void showToast(CharSequence toastMsg, int toastTime) {
			// toastMsg must not be null, since its length is read first; an empty message shows
			// nothing.
			if(toastMsg.length() == 0){
				return;
			}
			if (toast == null) {
				init(VWeChatApplication.getApplication());
			}
			textView.setText(toastMsg);
			toast.setDuration(toastTime);
			// Text messages sit at the centre, offset 40 pixels downward, while the resource-id
			// overload places its messages at the bottom.
			toast.setGravity(Gravity.CENTER, 0, 40);
			toast.show();
		}
		
		public void showToast(int resId, int toastTime) {
			// 0 is not a valid resource id, so it is treated as no message.
			if(resId == 0){
				return;
			}
			if (toast == null) {
				init(VWeChatApplication.getApplication());
			}
			textView.setText(resId);
			toast.setDuration(toastTime);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 40);
			toast.show();
		}
	}
}
