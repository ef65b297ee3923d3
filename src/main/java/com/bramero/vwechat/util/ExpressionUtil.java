package com.bramero.vwechat.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.bramero.vwechat.VWeChatApplication;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows face names in text, such as "[微笑]", as their pictures (the app's face map gives each
 * name's drawable). Names not in the map stay text.
 */
public class ExpressionUtil {

	private static final Pattern FACE = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");

	/** Replaces the faces in the text in place, and keeps the result in the cache under its text. */
	public static void parseExpression(SpannableStringBuilder text, Map<String, SpannableStringBuilder> cache) {
		String plain = text.toString();
		addFaces(text);
		if (cache != null) {
			cache.put(plain, text);
		}
	}

	public static SpannableString getExpressionString(String text) {
		SpannableString spannable = new SpannableString(text == null ? "" : text);
		addFaces(spannable);
		return spannable;
	}

	private static void addFaces(Spannable text) {
		Context context = VWeChatApplication.getApplication();
		Map<String, Integer> faces = VWeChatApplication.getInstance().getmFaceMap();
		if (faces == null || faces.isEmpty()) {
			return;
		}
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		Matcher matcher = FACE.matcher(text);
		while (matcher.find()) {
			Integer resId = faces.get(matcher.group());
			if (resId == null) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			text.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
