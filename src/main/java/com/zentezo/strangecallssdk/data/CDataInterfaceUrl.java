/*
 * Holds mutable static settings read elsewhere: relative service paths, an HTTPS-or-HTTP switch
 * and the JSON-RPC server address. None of them is final, so any code may reassign them at run
 * time.
 */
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

	public static String logUrl = "log/sendbilog";

	public static String registerDeviceUrl = "device/general/reg";

	/** 是否走HTTPS通道（HttpsProcess），否则走HttpProcess */
	public static boolean IS_HTTPS = true;

	/** JSON-RPC服务地址，测试时可改为本机地址 */
	public static String serverUrl = "https://jsonrpc.service.example/pim/jsonrpc_api.php";

}
