package com.zentezo.strangecallssdk.data;

/**
 * 获取数据接口的类.
 *
 */
public class CDataInterfaceUrl {

	/** 可用 */
	public static boolean enabled = true;

	/** 上传号码标记的服务 */
	public static String updateNumberMarkUrl = "phonemark/sdk/updateNumberMark";

	/** 获取号码标记的服务 */
	public static String getNumberMarkUrl = "phonemark/sdk/getNumberMark";

	/**
	 * These paths are public, static and non-final, so any code can change them at runtime.
	 */
	public static String logUrl = "log/sendbilog";

	public static String registerDeviceUrl = "device/general/reg";

}
