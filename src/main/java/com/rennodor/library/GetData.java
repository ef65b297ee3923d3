package com.rennodor.library;

import android.content.Context;

import com.rennodor.library.listener.Result;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Copies the user's chat database for upload as a diagnostic log. The copy is the file as it is
 * stored (still encrypted with its key) and goes to a temporary folder that
 * {@link #deleteTempDBFile()} empties once the upload is over.
 */
public class GetData {

	private static File tempDir;

	/**
	 * Copies database {@code dbName} into the temporary folder as {@code <ln>_<time>.db} and hands
	 * the copy's path to the result; a database that isn't there, or a failed copy, gives "".
	 */
	public static void getData(Context context, String dbName, String key, String ln, Result result) {
		File db = context.getDatabasePath(dbName);
		String path = "";
		if (db.isFile()) {
			tempDir = new File(context.getCacheDir(), "temp_db");
			File copy = new File(tempDir, ln + "_" + System.currentTimeMillis() + ".db");
			try {
				FileUtils.copyFile(db, copy);
				path = copy.getAbsolutePath();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		result.doLoad(path);
	}

	public static void deleteTempDBFile() {
		if (tempDir != null) {
			FileUtils.deleteQuietly(tempDir);
		}
	}
}
