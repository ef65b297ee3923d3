/*
 * Appends diagnostic text lines to dated log files on external storage, in a subfolder named after
 * the app package, and removes old ones. Most write methods open a FileWriter in append mode,
 * write one line and close it. They pick the file name from today's date plus a fixed or given
 * suffix, so each day starts a new file. The mail log and the thread log instead keep their
 * writers open in fields across calls and flush after each line; each writer is opened on first
 * use and closed and set to null on any error, so the next call reopens it. Errors are caught and
 * dropped, so a failed write loses its line without telling the caller. cleanOldLogs clears files
 * in the parent log folder, then starts a background thread that removes old files in the package
 * folder.
 */
package com.bramero.vwechat.netty.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.IPAddressUtils;
import com.rennodor.utils.NetworkUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 记录特殊log 便于查找分析
 * 
 */
public class LogFileUtil {
	/**
	 * Kept-open writer used by writeThreadLog; null means not open, and closeLogWriter always puts
	 * it back to null.
	 */
	private FileWriter logWriter;
	/**
	 * Kept-open writer used by writeMailLog, with the same rule that null means closed.
	 */
	private FileWriter mailWriter;
	/**
	 * Root of all log folders; cleanOldLogs scans this level, while the write methods use the
	 * package subfolder from getLogDir.
	 */
	final String logPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + Constant.LOG_PATH;
	/**
	 * volatile so the double-checked locking in getInstance never gives another thread a partly
	 * built instance.
	 */
	private static volatile LogFileUtil instance = null;

	private LogFileUtil() {

	}

	/**
	 * Creates the single instance on the first call; the second null check inside the lock stops
	 * two racing threads from each creating one.
	 */
	public static LogFileUtil getInstance() {
		if (instance == null) {
			synchronized (LogFileUtil.class) {
				if (instance == null) {
					instance = new LogFileUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Names today's thread log as yyyy-MM-dd_email_log.txt; writeThreadLog checks canWrite on this
	 * file to notice that the date has changed.
	 */
	private File getEmailLogFile() {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		return new File(getLogDir() + dfe.format(new Date()) + "_email_log.txt");
	}

	/**
	 * Names today's mail log; the date is fixed when openMailLogWriter runs, not for each line.
	 */
	private File getMailLogFile() {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		return new File(getLogDir() + dfe.format(new Date()) + "_MAIL.txt");
	}

	/**
	 * Creates the package log folder if needed and opens today's thread log for appending; if
	 * opening fails, logWriter ends up null.
	 */
	private void openEmailLogWriter() {
		try {
			File dir = new File(getLogDir());
			if (!dir.exists()) {
				dir.mkdirs();
			}

			logWriter = new FileWriter(getEmailLogFile(), true);
		} catch (Exception e) {
			closeLogWriter();
		}
	}

	/**
	 * Works like openEmailLogWriter for the mail log, but creates the folder from the file's
	 * parent.
	 */
	private void openMailLogWriter() {
		try {
			File localFile = getMailLogFile();
			if (!localFile.getParentFile().exists()) {
				localFile.getParentFile().mkdirs();
			}
			mailWriter = new FileWriter(localFile, true);
		} catch (Exception e) {
			closeMailLogWriter();
		}
	}

	/**
	 * Closes the mail writer and ignores close errors; the field is always set to null so that
	 * writeMailLog reopens it on its next call.
	 */
	public void closeMailLogWriter() {
		if (mailWriter != null) {
			try {
				mailWriter.close();
			} catch (IOException e) {
			} finally {
				mailWriter = null;
			}
		}
	}

	/**
	 * Appends one line to yyyy-MM-dd_HTML.txt: a timestamp, the USERID label and the content,
	 * ending in CRLF. One Date value both names the file and stamps the line, so a line written at
	 * midnight goes to the file for the date it shows.
	 */
	public void writeHtmlLog(String content) {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		// Four S letters pad the millisecond count to four digits, so 45 ms prints as 0045.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS ");
		File dir = new File(getLogDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileWriter logWriter;
			String userId = "USERID:" + LoginUtil.getMemberID();
			content = userId + " " + content;
			Date cur = new Date();
			logWriter = new FileWriter(getLogDir() + dfe.format(cur)
					+ "_HTML.txt", true);
			logWriter.write(df.format(cur) + content + "\r\n");
			logWriter.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Like writeHtmlLog but writes to _HTTP.txt with second precision; after tabs, each line also
	 * carries the network type and the value from LoginUtil.getLN().
	 */
	public void writeHttpLog(String content) {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		File dir = new File(getLogDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileWriter logWriter;
			String userId = "USERID:" + LoginUtil.getMemberID();
			content = userId + " " + content;
			Date cur = new Date();
			logWriter = new FileWriter(getLogDir() + dfe.format(cur)
					+ "_HTTP.txt", true);
			logWriter.write(df.format(cur) + content + "\t当前网络："
					+ LoginUtil.GetNetworkType() + "\t当前用户："
					+ LoginUtil.getLN() + "\r\n");
			logWriter.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Same line format as writeHtmlLog, written to _ADDRESS.txt.
	 */
	public void writeAddressLog(String content) {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS ");
		File dir = new File(getLogDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileWriter logWriter;
			String userId = "USERID:" + LoginUtil.getMemberID();
			content = userId + " " + content;
			Date cur = new Date();
			logWriter = new FileWriter(getLogDir() + dfe.format(cur)
					+ "_ADDRESS.txt", true);
			logWriter.write(df.format(cur) + content + "\r\n");
			logWriter.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Same format, written to _RedPoint.txt; here the USERID label uses a full-width colon instead
	 * of the ASCII one, which matters to anything that searches the logs for that label.
	 */
	public void writeRedPointLog(String content) {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS ");
		File dir = new File(getLogDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileWriter logWriter;
			String userId = "USERID：" + LoginUtil.getMemberID();
			content = userId + " " + content;
			Date cur = new Date();
			logWriter = new FileWriter(getLogDir() + dfe.format(cur)
					+ "_RedPoint.txt", true);
			logWriter.write(df.format(cur) + content + "\r\n");
			logWriter.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * General form of the per-call writers: the file is yyyy-MM-dd_<name>.txt in the package
	 * folder, so the caller chooses the suffix.
	 */
	public void writeLog(String content,String name) {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS ");
		File dir = new File(getLogDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileWriter logWriter;
			String userId = "USERID:" + LoginUtil.getMemberID();
			content = userId + " " + content;
			Date cur = new Date();
			logWriter = new FileWriter(getLogDir() + dfe.format(cur)
					+ "_"+name+".txt", true);
			logWriter.write(df.format(cur) + content + "\r\n");
			logWriter.close();
		} catch (Exception e) {
		}
	}

	
	/**
	 * Second-precision line to _MSG.txt, with the full-width colon in the USERID label.
	 */
	public void writeMsgLog(String content) {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		File dir = new File(getLogDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileWriter logWriter;
			String userId = "USERID：" + LoginUtil.getMemberID();
			content = userId + " " + content;
			Date cur = new Date();
			logWriter = new FileWriter(getLogDir() + dfe.format(cur)
					+ "_MSG.txt", true);
			logWriter.write(df.format(cur) + content + "\r\n");
			logWriter.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Second-precision line to _PHONE.txt.
	 */
	public void writePhoneLog(String content) {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		File dir = new File(getLogDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileWriter logWriter;
			String userId = "USERID:" + LoginUtil.getMemberID();
			content = userId + " " + content;
			Date cur = new Date();
			logWriter = new FileWriter(getLogDir() + dfe.format(cur)
					+ "_PHONE.txt", true);
			logWriter.write(df.format(cur) + content + "\r\n");
			logWriter.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes a timestamped line ending in LF rather than CRLF through the kept-open mail writer,
	 * then flushes it so the line reaches the file at once. The writer reopens only when it is
	 * null, so after midnight lines keep going to the earlier file until an error or
	 * closeMailLogWriter clears the writer. If opening fails, the write throws on the null writer,
	 * the catch closes it and that line is lost.
	 */
	public void writeMailLog(String message) {
		try {
			if (mailWriter == null) {
				synchronized (LogFileUtil.class) {
					closeMailLogWriter();
					openMailLogWriter();
				}
			}
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS ");
			mailWriter.write(String.format("%s:%s\n", df.format(new Date()),
					message));
			mailWriter.flush();
		} catch (Exception e) {
			closeMailLogWriter();
		}
	}

	/**
	 * Second-precision line to _SN.txt, with the full-width colon in the label.
	 */
	public void writeSnLog(String content) {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		File dir = new File(getLogDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileWriter logWriter;
			String userId = "USERID：" + LoginUtil.getMemberID();
			content = userId + " " + content;
			Date cur = new Date();
			logWriter = new FileWriter(getLogDir() + dfe.format(cur)
					+ "_SN.txt", true);
			logWriter.write(df.format(cur) + content + "\r\n");
			logWriter.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Millisecond-precision line to _OnCreateMessage.txt.
	 */
	public void writeOnCreateMessageLog(String content) {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSS ");
		File dir = new File(getLogDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileWriter logWriter;
			String userId = "USERID:" + LoginUtil.getMemberID();
			content = userId + " " + content;
			Date cur = new Date();
			logWriter = new FileWriter(getLogDir() + dfe.format(cur)
					+ "_OnCreateMessage.txt", true);
			logWriter.write(df.format(cur) + content + "\r\n");
			logWriter.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the value of LoginUtil.getLN() as the file suffix, which gives one file per such value
	 * per day.
	 */
	public void writeUserLog(String content) {
		writeLog(content,LoginUtil.getLN());
	}

	/**
	 * Package subfolder under logPath; it ends in a slash so callers can append a file name
	 * directly.
	 */
	private String getLogDir() {
		return logPath + VWeChatApplication.getApplication().getPackageName()
				+ "/";
	}

	public void onException(Exception e) {

	}

	/**
	 * In the top log folder only, deletes every file whose name starts with crash or contains an
	 * underscore, which covers any dated log kept there. It then passes the package folder to
	 * deleteExpiredLogs with the current time.
	 */
	public void cleanOldLogs() {
		File logDir = new File(logPath);
		if (logDir.isDirectory()) {
			File[] files = logDir.listFiles();
			for (int j = 0; j < files.length; j++) {
				if (files[j].getName().startsWith("crash")
						|| files[j].getName().contains("_")) {
					files[j].delete();
				}
			}
		}
		deleteExpiredLogs(System.currentTimeMillis());
	}

	/**
	 * Hour of the day, from 0 to 23, in the device's default time zone.
	 */
	public int getCurrentHour() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		return cal.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Appends a device snapshot to _ERROR.txt: device, CPU and memory text from InfoManager, the
	 * network name, the getLN value and the app version, each line stamped with the same
	 * second-precision time. If an exception occurs part way, the earlier lines stay and the rest
	 * are skipped; the finally block still closes the writer, which flushes what was written.
	 */
	public void writeErrorLog() {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		FileWriter logWriter = null;
		try {
			Date cur = new Date();
			File dir = new File(getLogDir());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			logWriter = new FileWriter(getLogDir() + dfe.format(cur)
					+ "_ERROR.txt", true);
			logWriter.write(df.format(cur) + InfoManager.getDeviceInfo() + "\r\n");
			logWriter.write(df.format(cur) + InfoManager.getCpuInfo() + "\r\n");
			logWriter.write(df.format(cur) + InfoManager.getMemoryInfo() + "\r\n");
			logWriter.write(df.format(cur) + "当前网络："
					+ NetworkUtils.getNetworkName(VWeChatApplication
							.getApplication()) + "\r\n");
			logWriter.write(df.format(cur) + "当前用户：" + LoginUtil.getLN()
					+ "\r\n");
			// Only versionName and versionCode are read.
			PackageInfo pinfo = VWeChatApplication
					.getApplication()
					.getPackageManager()
					.getPackageInfo(
							VWeChatApplication.getApplication()
									.getPackageName(), PackageManager.GET_ACTIVITIES);
			logWriter.write(df.format(cur) + "version：" + pinfo.versionName
					+ " code:" + pinfo.versionCode + "\r\n");
			logWriter.close();
		} catch (Exception e) {

		} finally {
			if (logWriter != null) {
				try {
					logWriter.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Closes the thread-log writer under the same rule as closeMailLogWriter: close errors are
	 * ignored and the field is always set to null.
	 */
	public void closeLogWriter() {
		if (logWriter != null) {
			try {
				logWriter.close();
			} catch (IOException e) {
			} finally {
				logWriter = null;
			}
		}
	}

	/**
	 * Second-precision line to _other.txt, with the module name added after the content.
	 */
	public void writeOtherLog(String module, String content) {
		SimpleDateFormat dfe = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		File dir = new File(getLogDir());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		try {
			FileWriter logWriter;
			String userId = "USERID:" + LoginUtil.getMemberID();
			content = userId + " " + content + " module:" + module;
			Date cur = new Date();
			logWriter = new FileWriter(getLogDir() + dfe.format(cur)
					+ "_other.txt", true);
			logWriter.write(df.format(cur) + content + "\r\n");
			logWriter.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Writes a line with the timestamp, the local IPv4 address in brackets, the thread name and
	 * the message, flushing each time. canWrite returns false for a file that does not exist yet,
	 * so on the first call after the date changes the writer is reopened and lines move to the new
	 * day's file.
	 */
	public void writeThreadLog(String message) {
		try {
			if (logWriter == null || !getEmailLogFile().canWrite()) {
				synchronized (LogFileUtil.class) {
					closeLogWriter();
					openEmailLogWriter();
				}
			}
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSSS ");
			logWriter.write(String.format("%s[%s]:%s %s\n",
					df.format(new Date()),
					IPAddressUtils.getLocalIpv4(VWeChatApplication.getApplication()),
					Thread.currentThread().getName(), message));
			logWriter.flush();
		} catch (Exception e) {
			closeLogWriter();
		}
	}

	/**
	 * Runs on a new thread so the caller does not wait for the file scan. time is the reference
	 * moment ages are measured from, and each file's age comes from its last-modified time, not
	 * from its name.
	 */
	public void deleteExpiredLogs(final long time) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Calendar sysDateCal = Calendar.getInstance();
				Calendar fileDateCal = Calendar.getInstance();
				sysDateCal.setTimeInMillis(time);
				int sysDateInYear = sysDateCal.get(Calendar.DAY_OF_YEAR);
				int fileDateInYear;
				int durationInDays;
				File logDir = new File(getLogDir());
				File[] logFiles = logDir.listFiles();
				if (logFiles == null) {
					return;
				}
				for (int idx = 0, len = logFiles.length; idx < len; ++idx) {
					String name = logFiles[idx].getName();
					fileDateCal.setTimeInMillis(logFiles[idx].lastModified());
					fileDateInYear = fileDateCal.get(Calendar.DAY_OF_YEAR);
					// Files with these characters in the name, or starting with email_log, are
					// deleted whatever their age.
					if (name.contains("年") || name.contains("月")
							|| name.contains("日") || name.startsWith("email_log")) {
						logFiles[idx].delete();
					}
					// crash files skip the age check, so only the name rule above can delete them
					// here.
					if (name.startsWith("crash")) {
						continue;
					}
					// Compares day-of-year values, counting across year ends. With a reference day of
					// 100, a file from day 97 gives 3 and is deleted, while a file from day 98 gives 2
					// and is kept.
					durationInDays = sysDateInYear - fileDateInYear;
					// Across a year end: a file from day 364 of a 365-day year, checked on day 2
					// of the next year, gives 2 - 364 + 365 = 3 and is deleted; each further whole
					// year adds 365.
					if (sysDateCal.get(Calendar.YEAR) != fileDateCal.get(Calendar.YEAR)) {
						durationInDays += fileDateCal.getActualMaximum(Calendar.DAY_OF_YEAR)
								+ 365 * (sysDateCal.get(Calendar.YEAR) - fileDateCal.get(Calendar.YEAR) - 1);
					}
					// Files from the reference day and the two days before it survive.
					if (durationInDays > 2) {
						logFiles[idx].delete();
					}
				}
			}
		}).start();
	}
}
