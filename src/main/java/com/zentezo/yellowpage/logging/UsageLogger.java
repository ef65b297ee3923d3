/*
 * Records usage events as pipe-separated lines, each ending in a timestamp, appended to a log file
 * in the app's files directory, and uploads them. The static log methods build a line and hand it
 * to appendLine. uploadLogs reads the whole file and sends it as one string with a SHA-1 token. On
 * a "1" result it cuts away only the bytes it read, so lines appended during the request survive.
 * appendLine, the read and the trim all lock UsageLogger.class.
 */
package com.zentezo.yellowpage.logging;

import android.content.Context;
import android.text.TextUtils;

import com.zentezo.yellowpage.network.YellowPageApi;
import com.zentezo.yellowpage.config.YellowPageSharePreferences;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.TelephonyUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * library for recording history use.
 */
public final class UsageLogger {
	/**
	 * Appended last to the string hashed into the upload token.
	 */
	private String secretKey = "<BI_LOG_SIGN_SECRET>";

	private Context context;
	private YellowPageApi uploader;
	private String response;
	/**
	 * Reopened for every appended line and closed after it.
	 */
	public static FileOutputStream outputStream;
	private YellowPageSharePreferences preferences;

	public static String logFileName = "using_logs.log";

	/**
	 * Single instance; the context from the first getInstance call is kept for all uploads.
	 */
	private static UsageLogger instance;

	private UsageLogger(Context context) {
		this.context = context;
		preferences = YellowPageSharePreferences
				.getInstance(App.getContext());
	}

	public static UsageLogger getInstance(Context context) {
		if (instance == null) {
			instance = new UsageLogger(context);
		}

		return instance;
	}

	/**
	 * Being static synchronized, this locks UsageLogger.class, the same lock uploadLogs takes. An
	 * append therefore cannot interleave with reading or trimming the file.
	 */
	private static synchronized void appendLine(String line) {
		File logFile = new File(App.getContext().getFilesDir() + "/"
				+ logFileName);
		// the stream is only reopened when the log file exists or could be created
		boolean fileReady = true;
		if (!logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				fileReady = false;
			}
		}

		if (fileReady) {
			try {
				// Opened in append mode, so earlier lines are kept.
				outputStream = new FileOutputStream(logFile, true);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		try {
			outputStream.write(line.getBytes());
			outputStream.write(("\n").getBytes());
			outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * log and append a event.
	 * @param pageId
	 * @param what
	 * @param value
	 */
	public static void logEvent(String pageId, String what, String value) {
		StringBuilder buf = new StringBuilder();
		// Produces pageId|what|value|timestamp, for example "p1|click|call|" followed by the
		// yyyy-MM-dd HH:mm:ss time.
		buf.append(pageId).append("|").append(what).append("|").append(value)
				.append("|").append(timestamp());
		appendLine(buf.toString());
	}

	/**
	 * parse reading file into single string.
	 * @param fileName
	 * @return the content of the reading file
	 */
	private String readLogFile(String fileName) {
		// Each line is followed by "^|&", and the last separator is then removed, so lines "a" and
		// "b" become "a^|&b". Returns null when the file does not exist.
		StringBuilder buf = new StringBuilder();
		File logFile = new File(context.getFilesDir() + "/" + fileName);
		if (!logFile.exists()) {
			return null;
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(logFile));
			String line = null;
			while ((line = reader.readLine()) != null) {
				buf.append(line);
				buf.append("^|&");
			}

			buf.delete(buf.length() - "^|&".length(), buf.length());
			reader.close();
			reader = null;

			return buf.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * logging search event, that will record the word and timestamp.
	 * @param pageId
	 * @param word
	 */
	public static void logSearch(String pageId, String word) {
		StringBuilder buf = new StringBuilder();
		// Produces pageId|search||word|timestamp, with an empty field before the word.
		buf.append(pageId).append("|").append("search").append("||")
				.append(word).append("|").append(timestamp());
		appendLine(buf.toString());
	}

	/**
	 * logging city switching.
	 * @param pageId
	 * @param from the original city.
	 * @param to the target city.
	 */
	public static void logCitySwitch(String pageId, String from, String to) {
		StringBuilder buf = new StringBuilder();
		// Produces pageId|city_switch||from|to|timestamp.
		buf.append(pageId).append("|").append("city_switch").append("||")
				.append(from).append("|").append(to).append("|")
				.append(timestamp());
		appendLine(buf.toString());
	}
	
	/**
	 * Builds page|loaded|group|item|, where an empty group or item leaves an empty field.
	 * Page-specific fields follow, each ending in "|", then the timestamp. For example
	 * ("searchpage", null, null, "taxi") gives "searchpage|loaded|||taxi|" plus the timestamp.
	 */
	public static void logPageLoad(String page, String group, String item, String keyword) {
		StringBuilder buf = new StringBuilder();
		buf.append(page);
		
		buf.append("|");
		buf.append("loaded");
		
		buf.append("|");
		if(!TextUtils.isEmpty(group)) {
			buf.append(group);
		}
		
		buf.append("|");
		if(!TextUtils.isEmpty(item)) {
			buf.append(item);
		}

		buf.append("|");
		if("firstpage".equals(page)) {
			// The first page logs the saved province and city, while the service page below logs
			// the located ones and a literal "baidu".
			buf.append(YellowPageSharePreferences.getInstance(App.getContext()).getProvince()).append("|");
			buf.append(YellowPageSharePreferences.getInstance(App.getContext()).getCity()).append("|");
			buf.append(YellowPageSharePreferences.getInstance(App.getContext()).getLongitude()).append("|");
			buf.append(YellowPageSharePreferences.getInstance(App.getContext()).getLatitude()).append("|");
		}
		
		if("searchpage".equals(page)) {
			buf.append(keyword).append("|");
		}
		
		if("servicepage".equals(page)) {
			buf.append(YellowPageSharePreferences.getInstance(App.getContext()).getLocProvince()).append("|");
			buf.append(YellowPageSharePreferences.getInstance(App.getContext()).getLocCity()).append("|");
			buf.append(YellowPageSharePreferences.getInstance(App.getContext()).getLongitude()).append("|");
			buf.append(YellowPageSharePreferences.getInstance(App.getContext()).getLatitude()).append("|");
			buf.append("baidu").append("|");
		}
		
		buf.append(timestamp());
		
		// Only these two pages get a trailing "|android" after the timestamp.
		if("firstpage".equals(page) || "servicepage".equals(page)) {
			buf.append("|android");
		}
		
		appendLine(buf.toString());
	}

	/**
	 * upload the logs and remove the uploaded logs from the log file once the server accepts them.
	 */
	public final void uploadLogs() {
		String xmlString;
		long uploadedLength;
		// Measuring the length under the same lock as the read makes uploadedLength exactly the
		// bytes sent. Anything appended later lies beyond it.
		synchronized (UsageLogger.class) {
			uploadedLength = new File(context.getFilesDir() + "/" + logFileName).length();
			xmlString = readLogFile(logFileName);
		}
		// A missing or empty log sends nothing.
		if(TextUtils.isEmpty(xmlString)) {
			return;
		}	
		String imei = ApplicationUtils.getDeviceUuid(context);
		Random rand = new Random();
		// A random id goes into both the request and the signed string.
		String id = "" + rand.nextInt();
		String tocken = "";
		try {
			// The pieces are concatenated with no separators. If SHA-1 is unavailable, the token
			// stays "" and the upload still goes ahead.
			String signedString = "device_id=" + imei + "id=" + id + "type=yellowpage" + secretKey;
			tocken = ApplicationUtils.sha1(signedString);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		String mask = TelephonyUtils.getPhoneNumber();
		uploader = new YellowPageApi();
		response = uploader.sendBiLog(xmlString, tocken, imei, id, mask);
		if( response == null || "".equals(response)){	//系统异常
			return;
		}else{
			
			String statusCode = null;
			try {
				JSONObject result = new JSONObject(response);
				statusCode = result.isNull("result")?null:result.getString("result");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// The uploaded logs are removed only when "result" is the string "1"; any other, missing or
			// unparsable reply keeps the logs for the next upload.
			if ("1".equals(statusCode )) {
				synchronized (UsageLogger.class) {
					File logFile = new File(context.getFilesDir() + "/" + logFileName);
					if (logFile.exists()) {
						removeUploaded(logFile, uploadedLength);
					}
				}
			}
		}
		
	}

	/**
	 * Shifts the bytes written after uploadedLength to the start and truncates. For a 120-byte
	 * file with 100 bytes uploaded, 20 bytes move to offset 0 and the length becomes 20. If
	 * nothing newer exists, the file is deleted.
	 */
	private static void removeUploaded(File logFile, long uploadedLength) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(logFile, "rw");
			long restLength = raf.length() - uploadedLength;
			if (restLength <= 0) {
				raf.close();
				raf = null;
				logFile.delete();
				return;
			}
			byte[] rest = new byte[(int) restLength];
			raf.seek(uploadedLength);
			raf.readFully(rest);
			raf.seek(0);
			raf.write(rest);
			raf.setLength(restLength);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private static String timestamp() {
		// A new formatter is made on every call, so no SimpleDateFormat instance is shared between
		// threads. It uses the default time zone and a 24-hour clock.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d = new Date(System.currentTimeMillis());
		return df.format(d);
	}

}
