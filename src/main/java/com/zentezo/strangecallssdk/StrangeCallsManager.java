package com.zentezo.strangecallssdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.controller.MarkNumberController;
import com.zentezo.strangecallssdk.controller.RegisterController;
import com.zentezo.strangecallssdk.db.dao.CacheMarkNumberDao;
import com.zentezo.strangecallssdk.db.dao.MarkNumberDao;
import com.zentezo.strangecallssdk.utils.CheckNetwork;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StrangeCallsManager {

	Context context;
	String region;
	private StrangeCallsSdkSetting settings;

	/**
	 * Shared cached pool that creates threads on demand; the background saves from lookups run
	 * here.
	 */
	public static ExecutorService executor = Executors
			.newCachedThreadPool();

	public StrangeCallsManager(Context context) {
		this.context = context.getApplicationContext();
		this.settings = new StrangeCallsSdkSetting(this.context);
	}

	// Copies the bundled database from the assets when it is missing or empty.
	void copyDatabaseFromAssets() {
		try {
			File DATABASE_FILE = new File(context.getFilesDir(), "StrangeCalls.db");
			// A zero-length file counts as missing, so an empty copy is replaced from the assets
			// on the next call.
			if (!DATABASE_FILE.exists() || DATABASE_FILE.length() <= 0) {
				InputStream in = context.getAssets().open("StrangeCalls.db");
				FileOutputStream out = new FileOutputStream(DATABASE_FILE);
				// Copies in 1 KB chunks and writes only the bytes actually read from each chunk.
				byte[] buffer = new byte[1024];
				int read;
				try {
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			new File(context.getFilesDir(), "StrangeCalls.db").delete();
		}
	}

	void registerOnce() {
		// The flag is set only when register() returns true, so a failed registration is retried
		// on the next run.
		if (!settings.getBoolean("register_gen", false)) {
			RegisterController registerController = new RegisterController(context);
			boolean ret = registerController.register();
			if (ret) settings.putBoolean("register_gen", true);
		}
	}

	final MarkNumber lookupNumber(final String phoneNumber, int lookupType,
			String lookupMethod) {
		// Returns null without querying when the number is empty or no network is available.
		if (TextUtils.isEmpty(phoneNumber) || !CheckNetwork.isNetworkAvailable(context)) {
			return null;
		}
		MarkNumberController markNumberController = new MarkNumberController(
				context);
		final MarkNumber markNumber = markNumberController.queryMarkNumber(
				phoneNumber, lookupType, lookupMethod);
		if (markNumber != null) {
			// Saving runs on the shared pool, so the result is returned without waiting for the
			// write.
			executor.execute(new Runnable() {
				@Override
				public void run() {
					if (markNumber.type == MarkNumber.TYPE_MARKED) {
						MarkNumberDao dao = new MarkNumberDao(context);
						MarkNumber t = dao.queryMarkNumber(phoneNumber);
						// A mark already stored for this number is kept; a network result never
						// overwrites it.
						if (t == null) {
							saveMarkNumber(phoneNumber, markNumber.markType, dao, MarkNumber.SOURCE_NETWORK);
						}
					} else {
						new CacheMarkNumberDao(context).saveMarkNumber(markNumber);
					}
				}
			});
		}
		return markNumber;
	}

	@SuppressLint("SimpleDateFormat")
	final boolean saveMarkNumber(String phoneNumber, String number, MarkNumberDao d, String source) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe and
		// this runs on pool threads.
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date =  dateFormater.format(new Date(System.currentTimeMillis()));
		MarkNumber t = new MarkNumber();
		t.phoneNumber = phoneNumber;
		// The parameter named number carries the mark type.
		t.markType = number;
		t.markTime = date;
		t.source = source;
		return d.insertMarkNumber(t);
	}
}
