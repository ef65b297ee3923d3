/*
 * Reads and writes small text files in the app's private files directory through one shared
 * instance that keeps the Context from its first getInstance call. readFile returns the whole file
 * as a string, or an empty string if the file is absent, and writeFile overwrites a file with the
 * given content.
 */
package com.zentezo.yellowpage.database;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * 缓存文件存取处理
 */
public final class FileStorage {

	// 使用的是sdcard中的data路径
	public static final String DATA_DIR = Environment
			.getExternalStorageDirectory().toString() + "/data/";

	private static FileStorage instance = null;

	private FileStorage(Context context) {
		this.context = context;
	}

	public static FileStorage getInstance(Context context) {
		if(null == instance) {
			instance = new FileStorage(context);
		}
		return instance;
	}
	
	/**
	 * 读取保存在应用files目录下的文件内容，文件不存在时返回空串
	 */
	public final String readFile(String fileName) {
		// Stays "" when the file is missing or an IOException is thrown before the content is
		// assigned.
		String tag = "";
		try {
			File file = new File(context.getFilesDir()+"/"+fileName);
			if (file.exists()) {
				FileInputStream inputStream = context.openFileInput(fileName);
				try {
					// The bytes are gathered in 1024-byte chunks and decoded only once at the end
					// with the platform default charset, so a multi-byte character split across
					// two chunks still decodes whole.
					byte[] bytes = new byte[1024];
					ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
					StringBuilder strBuilder = new StringBuilder(tag);
					int count = 0;
					while ((count = inputStream.read(bytes)) > 0) {
						byteStream.write(bytes, 0, count);
					}
					strBuilder.append(byteStream.toString());
					tag = strBuilder.toString();
				} finally {
					inputStream.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return tag;
	}

	private Context context;

	/**
	 * 将指定内容写入本地文件
	 * 
	 * @param fileName
	 * @param content
	 */
	public final void writeFile(String fileName, String content) {
		try {
			// MODE_PRIVATE replaces any existing file instead of appending to it.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			PrintStream print = new PrintStream(fos);
			// city.txt 之外的文件先写入一个空行
			if (!fileName.equals("city.txt")) {
				// Because println adds a line separator, writing "x" to a.txt stores "\nx\n" on
				// Android, and readFile then returns exactly that; city.txt gets only "x\n".
				print.println("");
			}
			print.println(content);
			// Closing flushes the PrintStream and closes fos; PrintStream does not throw
			// IOException on write errors, so those do not reach the catch block.
			print.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
