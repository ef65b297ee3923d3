/*
 * Holds the SDK name and the server endpoint URLs. Each URL picks the test or production host
 * according to useTestServer.
 */
package com.zentezo.yellowpage.utils;

public class CommonConstants {

	public static boolean useTestServer = false;

	public static String sdkName = "mcontact_hy_htxl_sdk_android";

	/**
	 * The ternaries read useTestServer during static initialization, so changing the flag later
	 * does not change these URLs.
	 */
	public static String jsonRpcUrl = useTestServer ? "https://api-test.contacts.example/pim/jsonrpc_api.php"
			: "https://api.contacts.example/pim/jsonrpc_api.php";

	public static String yellowPageUrl = useTestServer ? "http://wap-test.contacts.example/wap/plugs/yellow.php?type=changyong&pageId="
			: "http://wap.contacts.example/wap/plugs/yellow.php?type=changyong&pageId=";

	public static String activityUrl = useTestServer ? "http://wap-test.contacts.example/wap/activity.php?"
			: "http://wap.contacts.example/wap/activity.php?";

}
