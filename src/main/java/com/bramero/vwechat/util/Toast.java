/*
 * Shows a message in the custom layout toast_xml through one shared instance. makeText stores the
 * text and duration, cancels any toast still showing and builds a new platform toast. show then
 * fills the layout's text view and displays it.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bramero.vwechat.R;

public class Toast {
	
	/**
	 * Copies of the platform duration constants, passed to setDuration unchanged.
	 */
	public static int LENGTH_SHORT = android.widget.Toast.LENGTH_SHORT;
	public static int LENGTH_LONG = android.widget.Toast.LENGTH_LONG;
	
	private android.widget.Toast toast = null;
	private String message = null;
	private int duration = LENGTH_SHORT;
	/**
	 * Shared by all makeText calls, so each call overwrites the previous message and duration.
	 */
	private static Toast instance = null;
	
	public Toast() {
		
	}

	public static Toast makeText(Context context, String message, int duration) {
		if (instance == null) {
			instance = new Toast();
		}
		instance.message = message;
		instance.duration = duration;
		if (instance.toast != null) {
			instance.toast.cancel();
		}
		instance.toast = new android.widget.Toast(context);
		instance.init(context);
		return instance;
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.toast_xml, null);
		toast = new android.widget.Toast(context);
		toast.setView(view);
	}

	/**
	 * Needs a prior makeText, because an instance from the public constructor still has toast set
	 * to null.
	 */
	public void show() {
		display(message, duration);
	}

	private void display(String message, int duration) {
		toast.setDuration(duration);
		TextView tv = (TextView) toast.getView().findViewById(
				R.id.toastContentTextView);
		tv.setText(message);
		toast.show();
	}
}
