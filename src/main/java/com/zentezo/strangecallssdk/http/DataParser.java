/*
 * Reads server replies. A reply with an error member or without a result object counts as failed,
 * and success also needs result.code to be 0. Submit, register and log replies only report that
 * success; a lookup reply becomes a MarkNumber.
 */
package com.zentezo.strangecallssdk.http;

import com.zentezo.strangecallssdk.bean.MarkNumber;

import org.json.JSONObject;

/**
 * 解析 JSON-RPC 2.0 应答：成功时有 result，失败时有 error.
 */
public class DataParser {

	private static JSONObject result(JSONObject reply) {
		if (reply == null || reply.has("error")) {
			return null;
		}
		return reply.optJSONObject("result");
	}

	/** result.code 为 0 表示成功 */
	private static boolean succeeded(JSONObject reply) {
		JSONObject result = result(reply);
		// A missing code defaults to -1, so it counts as failure.
		return result != null && result.optInt("code", -1) == 0;
	}

	public static boolean submitMark(JSONObject reply) {
		return succeeded(reply);
	}

	public static boolean register(JSONObject reply) {
		return succeeded(reply);
	}

	public static boolean logReport(JSONObject reply) {
		return succeeded(reply);
	}

	/**
	 * 查询结果：result.mark 非空时为标记号码，否则为品牌/黄页等其它信息；没有结果时返回 null.
	 */
	public static MarkNumber searchNumInfo(JSONObject reply) {
		JSONObject result = result(reply);
		if (result == null || result.optInt("code", -1) != 0) {
			return null;
		}
		MarkNumber markNumber = new MarkNumber();
		// A missing phone leaves phoneNumber null, while the other strings default to "".
		markNumber.phoneNumber = result.optString("phone", null);
		markNumber.mark = result.optString("mark", "");
		markNumber.markType = markNumber.mark;
		markNumber.brand = result.optString("brand", "");
		markNumber.poi = result.optString("source", "");
		markNumber.logo = result.optString("logo", "");
		markNumber.count = result.optInt("count", 0);
		// Example: mark "fraud" gives TYPE_MARKED; an empty or missing mark gives TYPE_OTHER.
		markNumber.type = markNumber.mark.length() > 0 ? MarkNumber.TYPE_MARKED : MarkNumber.TYPE_OTHER;
		return markNumber;
	}
}
