/*
 * Telephony helpers for reading the line number, checking connectivity and requesting the account
 * balance by SMS. queryBalance maps an operator code to a service number. For two of the three
 * operator groups it finds the phone number's province through Jni.findLoc, and the province picks
 * the SMS keyword. Every message goes out through sendSms.
 */
package com.zentezo.yellowpage.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.zentezo.yellowpage.jni.Jni;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.view.CenterToast;

public class TelephonyUtils {
	private Context context;
	/**
	 * The singleton keeps the context from the first getInstance call and ignores later ones.
	 * Creation is not synchronized.
	 */
	private static TelephonyUtils instance;

	private TelephonyUtils(Context context) {
		this.context = context;
	}

	public static TelephonyUtils getInstance(Context context) {
		if (instance == null) {
			instance = new TelephonyUtils(context);
		}
		return instance;
	}
	public static String getPhoneNumber() {
		String number = "";

		Context context = App.getContext();
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE); // 取出MSISDN
		// The value is returned as it is and may be null or empty.
		number = tm.getLine1Number();

		return number;
	}

	private String getProvince(String phoneNumber) {
		String province = "";
		String province_city = "";
		String loc;
		try {
			// If the native library is not loaded, UnsatisfiedLinkError leads to "", which
			// queryBalance treats as an unknown location.
			loc = Jni.findLoc(phoneNumber);
		} catch (UnsatisfiedLinkError e) {
			// Stand-in for libcmcc-rcs.so, which can't be had here: the home location is unknown,
			// so the caller's own "no location" path runs.
			return province;
		}
		// Keeps the text before the first '-': "X-Y" gives "X". A result with no '-' makes
		// substring throw StringIndexOutOfBoundsException.
		province_city = loc.substring(0, loc.indexOf("-"));
		province = province_city;
		return province;
	}

	public static boolean isNetworkAvailable() {

		Context context = App.getContext();
		ConnectivityManager connectivityManager=(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo=connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active.
		return activeNetInfo!=null && activeNetInfo.isAvailable();
	}

	private void sendBalanceQueryByProvince(String province) {
		String sandNum = "10086";
		String msg = "YE";

		// Provinces not listed fall through to "CXYE". The "YE" branch below only repeats the
		// initial value.
		if ("湖南".equals(province)) {
			msg = "106";
		} else if("黑龙江".equals(province)|| "广东".equals(province)) {
			msg="YE";
		} else if ("广西".equals(province)) {
			msg = "111";
		}else if ("河南".equals(province)) {
			msg = "cxhf";
		} else if ("浙江".equals(province)) {
			msg = "11";
		} else if ("云南".equals(province)) {
			msg = "ye";
		} else if ("甘肃".equals(province)||"青海".equals(province)) {
			msg = "102";
		}else if ("山东".equals(province)||"山西".equals(province)) {
			msg = "1";
		}else if ("江西".equals(province) || "贵州".equals(province) || "吉林".equals(province)) {
			msg = "101";
		} else {
			msg = "CXYE";
		}
		sendSms(sandNum, msg);

	}

	private void sendUnicomBalanceQuery(String province) {
		String sandNum = "10010";
		// Provinces not listed keep "102". One listed province returns without sending anything.
		String msg = "102";
		if ("北京".equals(province)) {
			msg = "2";
		}else if ("内蒙古".equals(province)) {
			msg = "HFCX";
		} else if ("广东".equals(province)) {
			msg = "CXYE";
		} else if ("吉林".equals(province)) {
			msg = "yecx";
		} else if ("宁夏".equals(province)) {
			return;
		} else if ("山西".equals(province) || "山东".equals(province) || "河南".equals(province)) {
			msg = "CXZHXX";
		} else if ("辽宁".equals(province) || "江西".equals(province) || "广西".equals(province)
				|| "陕西".equals(province) || "新疆".equals(province)) {
			msg = "KYYE";
		} 
		sendSms(sandNum, msg);
	}

	public void queryBalance(String phoneNumber, String imsi) {
		// Compared against five-digit operator codes, so the caller must pass exactly those
		// digits. Any other value sends nothing.
		if ("46003".equals(imsi) || "46005".equals(imsi)) {
			//中国电信
			String sandNum = "10001";
			String msg = "102";

			sendSms(sandNum, msg);

		} else if ("46001".equals(imsi) || "46006".equals(imsi)) {
			//中国联通
			String province = getProvince(phoneNumber);
			if (province == null || "".equals(province)) {
				CenterToast.getInstance(context).showToast("当前手机号码归属地无法获取，请致电运营商查询！！");
				return;
			}else{
				sendUnicomBalanceQuery(province);
			}

		} else if ("46000".equals(imsi) || "46002".equals(imsi)||"46007".equals(imsi)) {
			//中国移动
			String province = getProvince(phoneNumber);
			if (province == null || "".equals(province)) {
				CenterToast.getInstance(context).showToast("当前手机号码归属地无法获取，请致电运营商查询！！");
				return;
			}else{
				sendBalanceQueryByProvince(province);
			}

		}
	

	}

	public void sendMessage(String sandNum,String msg){
		sendSms(sandNum, msg);
	}

	private void sendSms(String sandNum, String msg) {
		SmsManager smsManager = SmsManager.getDefault();
		// With null sent and delivery intents, no send or delivery result is reported. Sending
		// needs the SEND_SMS permission.
		smsManager.sendTextMessage(sandNum, null, msg, null, null);
	}
}
