package com.bramero.vwechat.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.rennodor.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The client of the VoIP server: account login and registration, the remaining call time, and
 * starting calls and conference calls. The account is the user's number with the account suffix.
 * <p>
 * Requests are plain HTTP to the server address: {@code GET <server>/login?account=},
 * {@code GET <server>/register?account=}, {@code GET <server>/duration?account=} (the reply body is
 * the remaining time), {@code POST <server>/call?account=&to=&name=&dept=&shortDept=} and
 * {@code POST <server>/meeting?account=&members=}; any 2xx status is success. They run on their own
 * threads; callers poll {@link #isLoggedIn()} and {@link #isRegistered()}.
 * <p>
 * The address the code sets with {@link #setServerUrl} is a fixed one; requests go to the ACache value
 * {@code voipServerUrl} instead, so a run points the client at its own server. Without that setting
 * no request leaves the app.
 */
public class VoipUseUtil {

	private static final String TAG = "VoipUseUtil";

	/** The ACache key whose value, when set, is used as the server address. */
	public static final String SERVER_URL_KEY = "voipServerUrl";

	/** Broadcast with the remaining call time in the extra "rest". */
	public static final String ACTION_DURATION = "com.bramero.voipappDurationUp";

	public static final int REQUEST_SELECT = 0x5601;

	private static String serverUrl;
	private static int port;
	private static int timeout = 6000;
	private static int imsDuration = 6000;
	private static String suffix = "";
	private static String account;
	private static volatile boolean loggedIn;
	private static volatile boolean registered;

	private static String callName;
	private static String callDeptPath;
	private static String callShortDeptPath;
	private static Bitmap callHeadImage;
	private static final Map<String, Bitmap[]> headImages = new HashMap<String, Bitmap[]>();

	// ---- settings ----

	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	/** The address requests go to: the ACache value voipServerUrl (null when it isn't set). */
	public static String getServerUrl() {
		String configured = ACache.create().getAsString(SERVER_URL_KEY);
		return StringUtils.isNotEmpty(configured) ? configured : null;
	}

	public static void setPort(int value) {
		port = value;
	}

	public static void setTimeout(int millis) {
		timeout = millis;
	}

	public static void setImsDuration(int millis) {
		imsDuration = millis;
	}

	public static void setSuffix(String value) {
		suffix = value == null ? "" : value;
	}

	public static void setAccountSuffix(String value) {
		setSuffix(value);
	}

	// ---- account ----

	/** Starts a new session for the number: the account is set and the login state cleared. */
	public static void init(Context context, String number) {
		account = number + suffix;
		loggedIn = false;
		registered = false;
	}

	public static void initAccount(Context context, String number) {
		init(context, number);
	}

	public static void login(Context context, final String number) {
		if (account == null || !account.equals(number + suffix)) {
			init(context, number);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				loggedIn = request("GET", "/login", "account=" + encode(account)) != null;
			}
		}, "voip-login").start();
	}

	public static void register(Context context, final String number) {
		if (account == null || !account.equals(number + suffix)) {
			init(context, number);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				registered = request("GET", "/register", "account=" + encode(account)) != null;
			}
		}, "voip-register").start();
	}

	public static boolean isLoggedIn() {
		return loggedIn;
	}

	public static boolean isLogin() {
		return loggedIn;
	}

	public static boolean isReady() {
		return loggedIn;
	}

	public static boolean isRegistered() {
		return registered;
	}

	/** Fetches the remaining call time and broadcasts it with {@link #ACTION_DURATION}. */
	public static void queryLeftDuration(final Context context, final String number) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String rest = request("GET", "/duration", "account=" + encode(number + suffix));
				if (rest != null) {
					app.sendBroadcast(new Intent(ACTION_DURATION).putExtra("rest", rest.trim()));
				}
			}
		}, "voip-duration").start();
	}

	/** The VoIP screen, asked for by a web page. */
	public static void openVoip() {
		Context app = VWeChatApplication.getApplication();
		app.startActivity(new Intent().setClassName(app, "com.bramero.vwechat.ui.voip.VoipMainActivity")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	// ---- calls ----

	/** The name and department shown to the callee of the next call. */
	public static void setCallInfo(String name, String deptPath, String shortDeptPath) {
		callName = name;
		callDeptPath = deptPath;
		callShortDeptPath = shortDeptPath;
	}

	public static void setCallHeadImage(Bitmap bitmap) {
		callHeadImage = bitmap;
	}

	/** Keeps a member's head for the conference screen, with the copy shown while not joined. */
	public static void cacheHeadImage(String phone, Bitmap head, Bitmap offlineHead) {
		synchronized (headImages) {
			headImages.put(phone, new Bitmap[]{head, offlineHead});
		}
	}

	static Bitmap[] getHeadImages(String phone) {
		synchronized (headImages) {
			return headImages.get(phone);
		}
	}

	public static void call(Activity activity, String phone) {
		String query = "account=" + encode(account) + "&to=" + encode(phone) + "&name=" + encode(callName)
				+ "&dept=" + encode(callDeptPath) + "&shortDept=" + encode(callShortDeptPath);
		send(activity, "/call", query, "呼叫失败，请稍后重试");
	}

	/**
	 * Starts a conference call with members given as "name#tel," pairs. The picker class is the
	 * screen that adds people to it later (see {@link #startSelector}).
	 */
	public static void startMeeting(Context context, Class<?> picker, String number, String members,
									List<String> avatars) {
		String query = "account=" + encode(number + suffix) + "&members=" + encode(members);
		send(context, "/meeting", query, "电话会议发起失败");
	}

	public static void startVoip(Context context, Class<?> picker, String number, String member,
								 List<String> numbers) {
		startMeeting(context, picker, number, member, numbers);
	}

	/** Opens the member picker; it answers with {@link #createResultIntent}. */
	public static void startSelector(Activity activity, Class<?> picker, String number) {
		activity.startActivityForResult(new Intent(activity, picker).putExtra("account", number + suffix),
				REQUEST_SELECT);
	}

	/** The result intent a member picker returns its "sendNames" in. */
	public static Intent createIntent(Context context) {
		return new Intent();
	}

	public static Intent createResultIntent(Context context) {
		return createIntent(context);
	}

	// ---- transport ----

	private static void send(Context context, final String path, final String query, final String failure) {
		final Context app = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (request("POST", path, query) == null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(app, failure, Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}, "voip" + path).start();
	}

	/** The reply body on a 2xx status, else null. */
	static String request(String method, String path, String query) {
		String base = getServerUrl();
		if (StringUtils.isEmpty(base)) {
			Log.w(TAG, "no VoIP server address");
			return null;
		}
		HttpURLConnection connection = null;
		try {
			if (base.endsWith("/")) {
				base = base.substring(0, base.length() - 1);
			}
			connection = (HttpURLConnection) new URL(base + path + "?" + query).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(Math.max(timeout, imsDuration));
			if ("POST".equals(method)) {
				connection.setDoOutput(true);
				connection.getOutputStream().close();
			}
			int status = connection.getResponseCode();
			if (status / 100 != 2) {
				Log.w(TAG, path + ": HTTP " + status);
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			Log.w(TAG, path + ": " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (IOException e) {
			return "";
		}
	}
}
