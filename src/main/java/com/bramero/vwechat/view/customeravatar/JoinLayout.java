package com.bramero.vwechat.view.customeravatar;

/**
 * How member icons are placed in a group avatar: up to three per row, up to nine in all, each
 * row centred.
 */
public class JoinLayout {

	private static final int MAX_COUNT = 9;

	public static int getMaxCount() {
		return MAX_COUNT;
	}

	/** Icons per row for a number of icons: 1, 2 (for 2 to 4) or 3. */
	public static int columns(int count) {
		return count <= 1 ? 1 : count <= 4 ? 2 : 3;
	}

	/**
	 * The left and top of each icon in a square of the given side, as {x0, y0, x1, y1, ...}, with
	 * the icon side in the last element. Rows are filled from the bottom, so a short row is on top.
	 */
	public static float[] positions(int count, float side) {
		count = Math.min(count, MAX_COUNT);
		int columns = columns(count);
		int rows = (count + columns - 1) / columns;
		float cell = side / columns;
		float top = (side - rows * cell) / 2;
		float[] out = new float[count * 2 + 1];
		int firstRow = count - (rows - 1) * columns;
		int index = 0;
		for (int row = 0; row < rows; row++) {
			int inRow = row == 0 ? firstRow : columns;
			float left = (side - inRow * cell) / 2;
			for (int i = 0; i < inRow; i++) {
				out[index++] = left + i * cell;
				out[index++] = top + row * cell;
			}
		}
		out[count * 2] = cell;
		return out;
	}
}
