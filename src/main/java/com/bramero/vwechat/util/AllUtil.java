package com.bramero.vwechat.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.ui.address.db.AddressBookEntry;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Reading the address-book check reply, and the time text of chat rows.
 */
public class AllUtil {

	/**
	 * The address-book check reply body as an AddressBookEntry. features holds fastjson parser
	 * feature bits; a negative value uses fastjson's defaults.
	 */
	public static AddressBookEntry getJson(Context context, String json, int features) {
		return JSON.parseObject(json, AddressBookEntry.class, features < 0 ? JSON.DEFAULT_PARSER_FEATURE : features);
	}

	/**
	 * A time in milliseconds (as text) for a chat row: "HH:mm" today, "昨天" yesterday, "MM-dd"
	 * earlier this year and "yyyy-MM-dd" before that. Text that isn't a number comes back as it is.
	 */
	public static String showTimeStr(String millis) {
		long time;
		try {
			time = Long.parseLong(millis.trim());
		} catch (RuntimeException e) {
			return millis == null ? "" : millis;
		}
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		Date date = then.getTime();
		if (sameDay(then, now)) {
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		} else if (sameDay(then, yesterday)) {
			return "昨天";
		} else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
			return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
