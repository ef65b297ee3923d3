package com.rennodor.libzxing.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads a QR code for the activity that started it, which gets the text in the result extra
 * "result". The code is read from a picture the user picks (a camera scan needs the camera
 * device, which this screen doesn't drive); a picture without a code gives a message and
 * RESULT_CANCELED.
 */
public class CaptureActivity extends Activity {

	public static final String EXTRA_RESULT = "result";

	private static final int REQUEST_PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(Intent.createChooser(pick, null), REQUEST_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != REQUEST_PICTURE) {
			return;
		}
		String text = resultCode == RESULT_OK && data != null ? decode(data.getData()) : null;
		if (text != null) {
			setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, text));
		} else {
			if (resultCode == RESULT_OK) {
				Toast.makeText(this, "未识别到二维码", Toast.LENGTH_SHORT).show();
			}
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private String decode(Uri uri) {
		if (uri == null) {
			return null;
		}
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (in != null) {
				in.close();
			}
			return bitmap == null ? null : decode(bitmap);
		} catch (Exception e) {
			return null;
		}
	}

	/** The text of the QR (or other) code in the picture, or null when there is none. */
	public static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))), hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
