/*
 * Looks up and stores marks on phone numbers, and runs background jobs that set up the local
 * database, register, submit user-action logs and save GPS coordinates. lookupNumber asks
 * MarkNumberController for a result and returns it at once, then saves it on the shared static
 * executor. Results of type TYPE_MARKED go to MarkNumberDao only when no row exists for the
 * number, and every other result goes to CacheMarkNumberDao. The nested Runnable jobs each hold
 * the manager and use its application context, settings or region. SetupJob needs the database
 * copy to run before registration.
 */
package com.zentezo.strangecallssdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.bean.GpsData;
import com.zentezo.strangecallssdk.controller.MarkNumberController;
import com.zentezo.strangecallssdk.controller.RegisterController;
import com.zentezo.strangecallssdk.controller.UserActionController;
import com.zentezo.strangecallssdk.db.dao.CacheMarkNumberDao;
import com.zentezo.strangecallssdk.db.dao.MarkNumberDao;
import com.zentezo.strangecallssdk.gps.GpsTaskCallBack;
import com.zentezo.strangecallssdk.utils.CheckNetwork;
import com.zentezo.strangecallssdk.utils.FileLogUtils;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StrangeCallsManager {

	Context context;
	/**
	 * Passed by LookupJob as the lookupMethod argument of lookupNumber.
	 */
	String region;
	private StrangeCallsSdkSetting settings;

	/**
	 * One cached pool shared by every manager instance: it starts threads on demand and reuses
	 * idle ones, so queued jobs run concurrently with no fixed limit.
	 */
	public static ExecutorService executor = Executors
			.newCachedThreadPool();

	public StrangeCallsManager(Context context) {
		// Keeps the application context rather than the one passed in, since jobs queued on the
		// static executor may outlive the caller's own context.
		this.context = context.getApplicationContext();
		// Settings are built on the same application context and hold the one-time registration
		// flag.
		this.settings = new StrangeCallsSdkSetting(this.context);
	}

	// Copies the bundled database from the assets when it is missing or empty.
	void copyDatabaseFromAssets() {
		try {
			File DATABASE_FILE = new File(context.getFilesDir(), "StrangeCalls.db");
			// An existing file with any content is kept and never overwritten; only a missing file
			// or one of length 0 triggers a copy.
			if (!DATABASE_FILE.exists() || DATABASE_FILE.length() <= 0) {
				InputStream in = context.getAssets().open("StrangeCalls.db");
				FileOutputStream out = new FileOutputStream(DATABASE_FILE);
				// Copies in 1024-byte chunks, writing only the bytes each read returned, so a last
				// partial chunk adds no stray bytes.
				byte[] buffer = new byte[1024];
				int read;
				try {
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
					}
				} finally {
					// Both streams are closed even when a read or write fails; the IOException
					// then reaches the catch below.
					in.close();
					out.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Removes a partly written file, which would otherwise pass the non-empty check and
			// never be copied again.
			new File(context.getFilesDir(), "StrangeCalls.db").delete();
		}
	}

	void registerOnce() {
		// The flag is set only after register returns true, so a failed registration is tried
		// again on the next call.
		if (!settings.getBoolean("register_gen", false)) {
			RegisterController registerController = new RegisterController(context);
			boolean ret = registerController.register();
			if (ret) settings.putBoolean("register_gen", true);
		}
	}

	final MarkNumber lookupNumber(final String phoneNumber, int lookupType,
			String lookupMethod) {
		// Returns null for a null or empty number, or when no network is reported, without
		// querying anything.
		if (TextUtils.isEmpty(phoneNumber) || !CheckNetwork.isNetworkAvailable(context)) {
			return null;
		}
		MarkNumberController markNumberController = new MarkNumberController(
				context);
		final MarkNumber markNumber = markNumberController.queryMarkNumber(
				phoneNumber, lookupType, lookupMethod);
		// A null result is returned as is and nothing is saved.
		if (markNumber != null) {
			// Saving runs on the executor, so the caller may get the result before it is stored.
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// A marked number is inserted only if the DAO has no row for it yet, so an
					// existing local mark is never replaced by the network one.
					if (markNumber.type == MarkNumber.TYPE_MARKED) {
						MarkNumberDao dao = new MarkNumberDao(context);
						MarkNumber t = dao.queryMarkNumber(phoneNumber);
						if (t == null) {
							// Only the mark type is kept from the network result; time and source
							// are filled in by saveMarkNumber.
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
	final boolean saveMarkNumber(String phoneNumber, String markType, MarkNumberDao d, String source) {
		// A new formatter per call is used because SimpleDateFormat is not thread-safe and this
		// runs on executor threads; the pattern gives a 24-hour local time to the second.
		SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date =  dateFormater.format(new Date(System.currentTimeMillis()));
		MarkNumber t = new MarkNumber();
		t.phoneNumber = phoneNumber;
		t.markType = markType;
		t.markTime = date;
		t.source = source;
		// The result is whatever insertMarkNumber reports.
		return d.insertMarkNumber(t);
	}

	/**
	 * Runs the setup steps in sequence on one thread, so registration starts only after the copy
	 * attempt has finished, whether or not it succeeded.
	 */
	static class SetupJob implements Runnable {

	    StrangeCallsManager manager;

	    SetupJob(StrangeCallsManager manager)
	    {
	        this.manager = manager;
	    }

	    public void run()
	    {
	        manager.copyDatabaseFromAssets();
	        manager.registerOnce();
	    }
	}

	/**
	 * Applies the same save rule as lookupNumber to each element of a raw list.
	 */
	static class SaveMarkNumbersJob implements Runnable {

	    StrangeCallsManager manager;
	    private List numbers;

	    SaveMarkNumbersJob(StrangeCallsManager manager, List list)
	    {
	        this.manager = manager;
	        numbers = list;
	    }

	    public void run()
	    {
	        for(Iterator iterator = numbers.iterator(); iterator.hasNext();)
	        {
	            // Each element is cast to MarkNumber, so any other element type throws
	            // ClassCastException and the remaining elements are skipped.
	            MarkNumber markNumber = (MarkNumber)iterator.next();
	            if(markNumber.type == MarkNumber.TYPE_MARKED)
	            {
	                // A new DAO is created for each marked element.
	                MarkNumberDao dao = new MarkNumberDao(manager.context);
	                MarkNumber saved = dao.queryMarkNumber(markNumber.phoneNumber);
	                if(saved == null)
	                    manager.saveMarkNumber(markNumber.phoneNumber, markNumber.markType, dao, MarkNumber.SOURCE_NETWORK);
	            } else
	            {
	                (new CacheMarkNumberDao(manager.context)).saveMarkNumber(markNumber);
	            }
	        }

	    }
	}

	/**
	 * Saves a single result; the existence check and the insert use the separately passed
	 * phoneNumber, not markNumber.phoneNumber.
	 */
	static class SaveMarkNumberJob implements Runnable {

	    StrangeCallsManager manager;

	    private MarkNumber markNumber;
	    private String phoneNumber;

	    SaveMarkNumberJob(StrangeCallsManager manager, String s, MarkNumber mark)
	    {
	        this.manager = manager;
	        phoneNumber = s;
	        markNumber = mark;
	    }

	    public void run()
	    {
	        if(markNumber.type == MarkNumber.TYPE_MARKED)
	        {
	            MarkNumberDao dao = new MarkNumberDao(manager.context);
	            MarkNumber saved = dao.queryMarkNumber(phoneNumber);
	            if(saved == null)
	                manager.saveMarkNumber(phoneNumber, markNumber.markType, dao, MarkNumber.SOURCE_NETWORK);
	        } else
	        {
	            (new CacheMarkNumberDao(manager.context)).saveMarkNumber(markNumber);
	        }
	    }
	}

	/**
	 * Submits a user-action log for the number with the flag "0" off the calling thread.
	 * SubmitLogWith0CopyJob sends the same, and SubmitLogWith1Job and SubmitLogWith1CopyJob send "1".
	 */
	static class SubmitLogWith0Job implements Runnable {

	    StrangeCallsManager manager;

	    private MarkNumber markNumber;
	    private String phoneNumber;


	    SubmitLogWith0Job(StrangeCallsManager manager, MarkNumber mark, String s)
	    {
	        this.manager = manager;
	        markNumber = mark;
	        phoneNumber = s;
	    }

	    public void run()
	    {
	        UserActionController controller = new UserActionController(manager.context);
	        controller.submitLog(markNumber, FileLogUtils.logTag, "0", phoneNumber);
	    }
	}

	/**
	 * Submits a user-action log for the number with the flag "1" off the calling thread.
	 * SubmitLogWith1CopyJob sends the same, and SubmitLogWith0Job and SubmitLogWith0CopyJob send "0".
	 */
	static class SubmitLogWith1Job implements Runnable {

	    StrangeCallsManager manager;

	    private MarkNumber markNumber;
	    private String phoneNumber;


	    SubmitLogWith1Job(StrangeCallsManager manager, MarkNumber mark, String s)
	    {
	        this.manager = manager;
	        markNumber = mark;
	        phoneNumber = s;
	    }

	    public void run()
	    {
	        UserActionController controller = new UserActionController(manager.context);
	        controller.submitLog(markNumber, FileLogUtils.logTag, "1", phoneNumber);
	    }
	}

	/**
	 * Runs lookupNumber with lookup type 1 and the manager's region; the returned value is
	 * dropped, so the job matters only for the saving that lookupNumber queues.
	 */
	static class LookupJob implements Runnable {

	    StrangeCallsManager manager;
	    private String phoneNumber;


	    LookupJob(StrangeCallsManager manager, String s)
	    {
	        this.manager = manager;
	        phoneNumber = s;
	    }

	    public void run()
	    {
	        manager.lookupNumber(phoneNumber, 1, manager.region);
	    }
	}

	/**
	 * Submits a user-action log for the number with the flag "0" off the calling thread, the same as
	 * SubmitLogWith0Job.
	 */
	static class SubmitLogWith0CopyJob implements Runnable {

	    StrangeCallsManager manager;

	    private MarkNumber markNumber;
	    private String phoneNumber;


	    SubmitLogWith0CopyJob(StrangeCallsManager manager, MarkNumber mark, String s)
	    {
	        this.manager = manager;
	        markNumber = mark;
	        phoneNumber = s;
	    }

	    public void run()
	    {
	        UserActionController controller = new UserActionController(manager.context);
	        controller.submitLog(markNumber, FileLogUtils.logTag, "0", phoneNumber);
	    }
	}

	/**
	 * Submits a user-action log for the number with the flag "1" off the calling thread, the same as
	 * SubmitLogWith1Job.
	 */
	static class SubmitLogWith1CopyJob implements Runnable {

	    StrangeCallsManager manager;

	    private MarkNumber markNumber;
	    private String phoneNumber;


	    SubmitLogWith1CopyJob(StrangeCallsManager manager, MarkNumber mark, String s)
	    {
	        this.manager = manager;
	        markNumber = mark;
	        phoneNumber = s;
	    }

	    public void run()
	    {
	        UserActionController controller = new UserActionController(manager.context);
	        controller.submitLog(markNumber, FileLogUtils.logTag, "1", phoneNumber);
	    }
	}

	/**
	 * Stores the coordinates from a GPS task in the SDK settings.
	 */
	static class SaveGpsCallBack
	    implements GpsTaskCallBack
	{

	    StrangeCallsManager manager;

	    SaveGpsCallBack(StrangeCallsManager manager)
	    {
	        this.manager = manager;
	    }

	    @Override
	    public void onGpsFailed()
	    {
	    }

	    @Override
	    public void onGpsData(GpsData data)
	    {
	        // A null result is ignored like a failure.
	        if(data != null)
	        {
	            StrangeCallsSdkSetting setting = new StrangeCallsSdkSetting(manager.context);
	            // Coordinates are stored as their String.valueOf text under the keys "latitude"
	            // and "longitude", replacing earlier values.
	            setting.putString("latitude", String.valueOf(data.latitude));
	            setting.putString("longitude", String.valueOf(data.longitude));
	        }
	    }
	}
}
