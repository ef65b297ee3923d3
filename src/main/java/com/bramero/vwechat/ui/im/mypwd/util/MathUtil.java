/*
 * Plane geometry helpers: the Euclidean distance between two points, and the direction angle in
 * degrees computed with atan2.
 */
package com.bramero.vwechat.ui.im.mypwd.util;

public class MathUtil {

	/**
	 * 勾股定理求间距
	 * 
	 */
	public static double distance(double x1, double y1, double x2, double y2) {
		return Math.sqrt(Math.abs(x1 - x2) * Math.abs(x1 - x2)
				+ Math.abs(y1 - y2) * Math.abs(y1 - y2));
	}

	/**
	 * 根据y、x计算x、y直线与坐标轴的夹角值
	 * 
	 */
	public static double angle(double y, double x) {
		return Math.toDegrees(Math.atan2(y, x));
	}
}
