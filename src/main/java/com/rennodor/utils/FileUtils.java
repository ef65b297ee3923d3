package com.rennodor.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * File helpers: sizes for display, name suffixes, whole-file reads and writes, copies and deletes.
 */
public class FileUtils {

	private static final List<String> IMAGE_SUFFIXES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> VIDEO_SUFFIXES = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv", "rmvb", "m4v");

	/** Gives sizes as "512 B", "1.5 KB", "2.0 MB" or "1.2 GB". */
	public static String byteCountToDisplaySize(long size) {
		if (size < 1024) {
			return size + " B";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = size;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}

	/** The text after the last dot of a name, without the dot; "" when there is none. */
	public static String getSuffix(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf('.');
		int slash = fileName.lastIndexOf('/');
		if (dot < 0 || dot < slash) {
			return "";
		}
		return fileName.substring(dot + 1);
	}

	/** The suffix of a path with its dot, such as ".jpg"; "" when there is none. */
	public static String getFileFormat(String path) {
		String suffix = getSuffix(path);
		return suffix.length() == 0 ? "" : "." + suffix;
	}

	/** The name without its suffix and dot. */
	public static String getFileNosSuffix(String fileName) {
		if (fileName == null) {
			return "";
		}
		String suffix = getSuffix(fileName);
		return suffix.length() == 0 ? fileName : fileName.substring(0, fileName.length() - suffix.length() - 1);
	}

	public static boolean isImage(String fileName) {
		return IMAGE_SUFFIXES.contains(getSuffix(fileName).toLowerCase(Locale.US));
	}

	public static boolean isVideo(String fileName) {
		return VIDEO_SUFFIXES.contains(getSuffix(fileName).toLowerCase(Locale.US));
	}

	/** The whole file, or null when it can't be read. */
	public static byte[] readFileToBytes(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			return read == data.length ? data : Arrays.copyOf(data, read);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	public static void writeByteArrayToFile(File file, byte[] data) throws IOException {
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("Cannot create " + parent);
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static void copyFile(File src, File dest) throws IOException {
		InputStream in = new FileInputStream(src);
		try {
			File parent = dest.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			OutputStream out = new FileOutputStream(dest);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** Deletes a directory with all it holds; a directory that isn't there is no error. */
	public static void deleteDirectory(File dir) throws IOException {
		if (!dir.exists()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteDirectory(child);
				} else if (!child.delete()) {
					throw new IOException("Cannot delete " + child);
				}
			}
		}
		if (!dir.delete()) {
			throw new IOException("Cannot delete " + dir);
		}
	}

	/** Deletes a file or directory, ignoring every failure; true when it is gone. */
	public static boolean deleteQuietly(File file) {
		if (file == null) {
			return false;
		}
		try {
			if (file.isDirectory()) {
				deleteDirectory(file);
				return true;
			}
			return file.delete();
		} catch (Exception e) {
			return false;
		}
	}

	/** The MD5 digest of a file's content as 32 lower-case hex digits. */
	public static String encodeFileMD5(String path) throws IOException {
		java.security.MessageDigest md5;
		try {
			md5 = java.security.MessageDigest.getInstance("MD5");
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				md5.update(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : md5.digest()) {
			hex.append(String.format("%02x", b & 0xFF));
		}
		return hex.toString();
	}

	/** Opens the file in an app that views its type. */
	public static void openFile(Context context, File file) {
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getSuffix(file.getName()).toLowerCase(Locale.US));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileProvider.getUriForFile(context, "com.bramero.ochat.fileProvider", file), type == null ? "*/*" : type);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			android.widget.Toast.makeText(context, "没有可以打开此文件的应用", android.widget.Toast.LENGTH_SHORT).show();
		}
	}

	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException ignored) {
			}
		}
	}
}
