/*
 * Builds a full-screen popup that shows a reference image and lets the user take a photo with the
 * camera. initFlagImageWindow stores the activity, image source and output path, configures the
 * popup and then calls initView to wire it up; the caller must show the returned window itself.
 * The photo button closes the popup and starts the camera with request code 10005, so the result
 * arrives in the host activity's onActivityResult. Tapping the image container simply dismisses
 * the popup.
 */
package com.bramero.library_tbs.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.bramero.library_tbs.R;
import com.bramero.library_tbs.webutil.WebStringUtils;

import java.io.File;

/**
 * 标识提示窗口
 */
@NBSInstrumented
public class FlagImageWindow {

	private Activity activity;
	private PopupWindow popupWindow;
	// 原图
	private ImageView photo_source;

	// 请求码
	/** 拍照 **/
	private final int CHOOSE_IMAGE_WITH_FLAG = 10005;
	/**
	 * Either a URL, recognised by containing "http" anywhere, or Base64-encoded image bytes.
	 */
	private String IMAGE_SOURCE; // 标识图片
	/**
	 * File path that the camera app is asked to write the full-size photo to.
	 */
	private String IMAGE_PATH; // 路径




	@SuppressLint("InflateParams")
	public PopupWindow initFlagImageWindow(Activity activity,
			String IMAGE_SOURCEPar, String IMAGE_PATHPar) {
		this.activity = activity;
		this.IMAGE_SOURCE = IMAGE_SOURCEPar;
		this.IMAGE_PATH = IMAGE_PATHPar;

		LayoutInflater inflater = LayoutInflater.from(activity);
		LinearLayout mircle = (LinearLayout) inflater.inflate(
				R.layout.flag_image_window, null);
		popupWindow = new PopupWindow(mircle, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// Focusable plus outside touch lets a tap outside, or the back key, close the window; the
		// white background fills the whole MATCH_PARENT area.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		popupWindow.setOutsideTouchable(true);		
		popupWindow.setAnimationStyle(R.style.AnimationPreview_fade);

		popupWindow.update();

		initView(mircle);
		return popupWindow;
	}

	
	/**
	 * Must run after the fields are set, because the click handler reads IMAGE_PATH and the image
	 * branch reads IMAGE_SOURCE.
	 */
	private void initView(LinearLayout mircle) {
		// 拍照
		mircle.findViewById(R.id.take_photo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						// Closing first keeps the popup from staying above the activity when the
						// camera returns.
						if (popupWindow != null && popupWindow.isShowing())
							popupWindow.dismiss();
						// 直接使用拍照，不需要裁剪，INTENT = MediaStore.ACTION_IMAGE_CAPTURE
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra("orientation", 0);// 照片方向
						// With EXTRA_OUTPUT set, the photo goes to this file rather than a
						// thumbnail in the result Intent.
						intent.putExtra(MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(IMAGE_PATH)));
						activity.startActivityForResult(intent,
								CHOOSE_IMAGE_WITH_FLAG);
						NBSActionInstrumentation.onClickEventExit();
					}
				});

		photo_source = (ImageView) mircle.findViewById(R.id.photo_source);

		
		// 标识图片
		if (WebStringUtils.isNotEmpty(IMAGE_SOURCE))
			if (IMAGE_SOURCE.startsWith("http")
					|| IMAGE_SOURCE.contains("http")) {
				Glide.with(activity).load(IMAGE_SOURCE).into(photo_source);
			} else {
				// Strings without "http" are treated as Base64; a decode yielding no bytes leaves
				// the view empty.
				byte[] imageByteScr = Base64.decode(IMAGE_SOURCE,
						Base64.DEFAULT);
				if (null != imageByteScr && 0 != imageByteScr.length) {
					Bitmap bitmapScr = NBSBitmapFactoryInstrumentation.decodeByteArray(
							imageByteScr, 0, imageByteScr.length);
					photo_source.setImageBitmap(bitmapScr);
				}
			}

		mircle.findViewById(R.id.flag_image_container).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v, this);
						if (popupWindow != null && popupWindow.isShowing())
							popupWindow.dismiss();
						NBSActionInstrumentation.onClickEventExit();
					}
				});

	}


}
