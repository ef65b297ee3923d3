package com.bramero.vwechat.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The kind of media a file suffix (without the dot) stands for.
 */
public class MediaUtils {

	private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv", "rmvb");
	private static final List<String> AUDIO = Arrays.asList("mp3", "amr", "wav", "aac", "m4a", "ogg");

	/** "photo", "video", "audio", or "" for any other suffix. */
	public static String getMediaType(String suffix) {
		String s = suffix == null ? "" : suffix.toLowerCase(Locale.US);
		if (PHOTO.contains(s)) {
			return "photo";
		} else if (VIDEO.contains(s)) {
			return "video";
		} else if (AUDIO.contains(s)) {
			return "audio";
		}
		return "";
	}
}
