package com.bramero.vwechat.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Default heads for people without a photo: a round background whose colour follows a key (the
 * phone number or member id, so one person always gets the same colour), with the last two
 * characters of the name drawn on it.
 */
public class DefaultHeadUtil {

	/** Side of a generated head in pixels. */
	static final int SIZE = 120;

	/** Used for an empty key. */
	static final int NO_KEY_COLOR = 0xFF9E9E9E;

	static final int[] COLORS = {0xFF4A90E2, 0xFF50B86C, 0xFFF5A623, 0xFFE5625C, 0xFF9B6FD6, 0xFF26A69A};

	private static final DefaultHeadUtil instance = new DefaultHeadUtil();

	private DefaultHeadUtil() {
	}

	public static DefaultHeadUtil getInstance() {
		return instance;
	}

	public static DefaultHeadUtil get() {
		return instance;
	}

	/** The background colour a key gets. */
	static int colorFor(String key) {
		if (key == null || key.length() == 0) {
			return NO_KEY_COLOR;
		}
		return COLORS[(key.hashCode() & 0x7FFFFFFF) % COLORS.length];
	}

	/** The last two characters of a name, or the name itself when it is shorter. */
	static String shortName(String name) {
		if (name == null) {
			return "";
		}
		name = name.trim();
		return name.length() <= 2 ? name : name.substring(name.length() - 2);
	}

	/** A round head of the key's colour, with no text. */
	public Drawable getDefaultHead(String key) {
		Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(colorFor(key));
		new Canvas(bitmap).drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/** A copy of the background with the name's last two characters drawn in its centre. */
	public Bitmap createHead(String name, Bitmap background) {
		Bitmap head = background.copy(Bitmap.Config.ARGB_8888, true);
		String text = shortName(name);
		if (text.length() > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(head.getWidth() / 3f);
			Paint.FontMetrics metrics = paint.getFontMetrics();
			float baseline = head.getHeight() / 2f - (metrics.ascent + metrics.descent) / 2f;
			new Canvas(head).drawText(text, head.getWidth() / 2f, baseline, paint);
		}
		return head;
	}

	public Bitmap createHeadBitmap(String name, Bitmap background) {
		return createHead(name, background);
	}

	/** Shows the default head of a person: the key picks the colour, the name gives the text. */
	public void setDefaultHead(String key, String name, ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Bitmap background = ((BitmapDrawable) getDefaultHead(key)).getBitmap();
		imageView.setImageBitmap(createHead(name, background));
	}

	/** Shows the key's coloured head with no text. */
	public void setDefaultHead(String key, ImageView imageView) {
		if (imageView != null) {
			imageView.setImageDrawable(getDefaultHead(key));
		}
	}

	public void loadDefaultHead(String key, String name, ImageView imageView) {
		setDefaultHead(key, name, imageView);
	}

	public void showDefaultHead(String key, String name, ImageView imageView) {
		setDefaultHead(key, name, imageView);
	}

	public void showDefaultHead(String key, ImageView imageView) {
		setDefaultHead(key, imageView);
	}

	public void showHead(String key, String name, ImageView imageView) {
		setDefaultHead(key, name, imageView);
	}

	public void showHeadByPhone(String key, ImageView imageView) {
		setDefaultHead(key, imageView);
	}

	public void setHeadByName(String key, String name, ImageView imageView) {
		setDefaultHead(key, name, imageView);
	}

	public void setHeadByNumber(String key, ImageView imageView) {
		setDefaultHead(key, imageView);
	}

	public void showTextHead(String key, String name, ImageView imageView) {
		setDefaultHead(key, name, imageView);
	}

	public void showNamedDefaultHead(String key, String name, ImageView imageView) {
		setDefaultHead(key, name, imageView);
	}

	public void drawDefaultHead(String key, String name, ImageView imageView) {
		setDefaultHead(key, name, imageView);
	}
}
