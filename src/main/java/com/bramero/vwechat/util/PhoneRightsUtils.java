/*
 * Ties each feature to a group of Android permission names and a request code, and each public
 * method picks one group and calls has, ensure or state. has passes only when every name in the
 * group is granted, and fails on a null context. ensure also raises a system request when given an
 * Activity. The user's answer then arrives later in that Activity's onRequestPermissionsResult
 * under the same code.
 */
package com.bramero.vwechat.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks. The has* methods only check; the check*, ensure* and request* methods
 * return true when every permission of the group is granted, and otherwise ask the user for the
 * missing ones (when given an Activity) and return false.
 */
public class PhoneRightsUtils {

	/**
	 * The code comes back with the user's answer, so the caller can tell which group was asked
	 * for. READ_SMS and SEND_SMS both use REQUEST_SMS.
	 */
	public static final int REQUEST_STORAGE = 1001;
	public static final int REQUEST_CAMERA = 1002;
	public static final int REQUEST_AUDIO = 1003;
	public static final int REQUEST_LOCATION = 1004;
	public static final int REQUEST_CALL = 1005;
	public static final int REQUEST_PHONE = 1006;
	public static final int REQUEST_SMS = 1007;
	public static final int REQUEST_CONTACTS = 1008;

	/**
	 * With only read granted, has returns false, and ensure asks for both names again, because it
	 * always passes the whole group.
	 */
	static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	static final String[] CAMERA = {Manifest.permission.CAMERA};
	static final String[] AUDIO = {Manifest.permission.RECORD_AUDIO};
	/**
	 * Both fine and coarse must be granted, so having coarse alone still reads as denied.
	 */
	static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	static final String[] CALL = {Manifest.permission.CALL_PHONE};
	static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};
	static final String[] READ_SMS = {Manifest.permission.READ_SMS};
	static final String[] SEND_SMS = {Manifest.permission.SEND_SMS};
	static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS};

	/**
	 * Returns at the first name that is not granted, so an empty permissions list gives true.
	 */
	static boolean has(Context context, String... permissions) {
		if (context == null) {
			return false;
		}
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	static boolean ensure(Context context, int requestCode, String... permissions) {
		if (has(context, permissions)) {
			return true;
		}
		// Any other context, such as a Service, makes no request; the call only returns false.
		if (context instanceof Activity) {
			ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
		}
		// Also false right after a request is raised, since the grant arrives later, so callers
		// act again once the answer comes back.
		return false;
	}

	/** PackageManager.PERMISSION_GRANTED (0) when all are granted, else PERMISSION_DENIED. */
	static int state(Context context, String... permissions) {
		// Example: with the camera granted, getCameraPermissionState gives 0; with a null context
		// has fails, so the result is PERMISSION_DENIED (-1).
		return has(context, permissions) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
	}

	public static int getStoragePermissionState(Context context) {
		return state(context, STORAGE);
	}

	public static int getCameraPermissionState(Context context) {
		return state(context, CAMERA);
	}

	public static boolean checkStoragePermission(Context context) {
		return ensure(context, REQUEST_STORAGE, STORAGE);
	}

	/**
	 * Asks only for the storage group, exactly as checkStoragePermission does.
	 */
	public static boolean requestStoragePhonePermissions(Context context) {
		return ensure(context, REQUEST_STORAGE, STORAGE);
	}

	public static boolean checkCameraPermission(Context context) {
		return ensure(context, REQUEST_CAMERA, CAMERA);
	}

	public static boolean ensureCameraPermission(Context context) {
		return ensure(context, REQUEST_CAMERA, CAMERA);
	}

	public static boolean ensureCameraAccess(Context context) {
		return ensure(context, REQUEST_CAMERA, CAMERA);
	}

	public static boolean checkAudioPermission(Context context) {
		return ensure(context, REQUEST_AUDIO, AUDIO);
	}

	public static boolean checkLocationPermission(Context context) {
		return ensure(context, REQUEST_LOCATION, LOCATION);
	}

	public static boolean requestLocationPermissions(Context context) {
		return ensure(context, REQUEST_LOCATION, LOCATION);
	}

	/**
	 * Only checks, and never asks, even when given an Activity.
	 */
	public static boolean hasLocationRights(Context context) {
		return has(context, LOCATION);
	}

	public static boolean hasCallPermission(Context context) {
		return has(context, CALL);
	}

	public static boolean requestCallPermission(Context context) {
		return ensure(context, REQUEST_CALL, CALL);
	}

	public static boolean requestCallPhonePermission(Context context) {
		return ensure(context, REQUEST_CALL, CALL);
	}

	public static boolean hasPhonePermissions(Context context) {
		return has(context, PHONE);
	}

	public static boolean requestPhonePermissions(Context context) {
		return ensure(context, REQUEST_PHONE, PHONE);
	}

	public static boolean hasReadSmsPermission(Context context) {
		return has(context, READ_SMS);
	}

	public static boolean canReadSms(Context context) {
		return has(context, READ_SMS);
	}

	public static boolean requestSmsReadPermissions(Context context) {
		return ensure(context, REQUEST_SMS, READ_SMS);
	}

	public static boolean requestSendSmsPermission(Context context) {
		return ensure(context, REQUEST_SMS, SEND_SMS);
	}

	public static boolean ensureReadContactsPermission(Context context) {
		return ensure(context, REQUEST_CONTACTS, CONTACTS);
	}
}
