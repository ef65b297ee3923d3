/*
 * Thread that writes a string to a file, first creating missing parent directories and the file
 * itself. AOEHelperUtils.persistDeviceId starts it to store the device ID.
 */
package com.zentezo.yellowpage.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class DeviceFileWriter extends Thread {
	final File file;

	final String content;

	DeviceFileWriter(File file, String content) {
		this.file = file;
		this.content = content;
	}

	@Override
	public final void run() {
		FileOutputStream fos = null;
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// FileOutputStream truncates existing content, so the file ends up holding exactly
			// this string.
			fos = new FileOutputStream(file);
			// Encodes with the default charset. Failures are only printed and never reported to
			// the thread's starter.
			fos.write(content.getBytes());
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(null != fos) {
				try {
					fos.close();
					fos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
