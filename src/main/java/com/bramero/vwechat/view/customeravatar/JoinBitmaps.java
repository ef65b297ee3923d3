/*
 * Fills the bitmap with grey and takes the positions from JoinLayout for the largest square that
 * fits. It scales each of up to nine icons into its cell, inset by a gap of a fortieth of the
 * side, and a null entry leaves its cell empty.
 */
package com.bramero.vwechat.view.customeravatar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * Draws member icons into one group avatar, placed as {@link JoinLayout} says, on a light grey
 * square.
 */
public class JoinBitmaps {

	public static Bitmap createBitmap(int width, int height, List<Bitmap> bitmaps) {
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawColor(Color.rgb(0xDD, 0xDE, 0xE0));
		int count = Math.min(bitmaps.size(), JoinLayout.getMaxCount());
		float side = Math.min(width, height);
		float[] positions = JoinLayout.positions(count, side);
		float cell = positions[count * 2];
		float gap = side / 40;
		for (int i = 0; i < count; i++) {
			Bitmap bitmap = bitmaps.get(i);
			if (bitmap == null) {
				continue;
			}
			// The offsets centre the square in a bitmap that isn't square. At 100x100 there is no
			// offset, and with three icons the cell is 50 and the gap 2.5, so each icon is drawn
			// 45 px wide.
			float left = positions[i * 2] + (width - side) / 2;
			float top = positions[i * 2 + 1] + (height - side) / 2;
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
					new RectF(left + gap, top + gap, left + cell - gap, top + cell - gap), null);
		}
		return result;
	}
}
