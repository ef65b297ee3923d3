package com.bramero.vwechat.ui.main;

/**
 * selectedTabIndex is a mutable static shared across the process and starts at -1.
 */
public class Common {

	/**默认索引位置*/
	public static int selectedTabIndex = -1;

	/** 1 when the user's VoIP package is open; the chat panel's call items check it. */
	public static int voipPackageStatus;
}
