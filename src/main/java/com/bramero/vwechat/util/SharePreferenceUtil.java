/*
 * Keeps each list setting as one comma-joined string and rebuilds it on every call. Contact
 * methods parse that string into an insertion-ordered set, change the set and write the whole
 * string back. VoIP-number methods use a list and check for duplicates themselves. Many public
 * methods only forward to one implementation, so changing that method changes all of its aliases.
 * No value is held between calls except the SharedPreferences handle, so every read goes back to
 * the preferences.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The app's small settings in one SharedPreferences file: the common (frequent) contacts as a
 * comma-separated list of member ids, the numbers saved for VoIP calls, the face-panel paging
 * effect, the floating-window switch and the last sync timestamp.
 */
public class SharePreferenceUtil {

	/**
	 * These are the names the values are stored under; renaming one leaves the value already saved
	 * under the old name unreachable.
	 */
	private static final String KEY_GENERAL_CONTACTS = "general_contacts";
	private static final String KEY_VOIP_NUMBERS = "voip_numbers";
	private static final String KEY_FACE_EFFECTS = "face_effects";
	private static final String KEY_FLOAT_WINDOW = "float_window";
	private static final String KEY_TIMESTAMP = "timestamp";

	private final SharedPreferences sp;

	public SharePreferenceUtil(Context context, String name) {
		// MODE_PRIVATE keeps the file to this app, and instances opened with the same name share
		// the same preferences.
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	// ---- common contacts ----

	/** The common contacts' member ids, comma-separated; "" when there are none. */
	public String getGeneralContacts() {
		return sp.getString(KEY_GENERAL_CONTACTS, "");
	}

	public String getContactIds() {
		return getGeneralContacts();
	}

	public String getCommonContactIds() {
		return getGeneralContacts();
	}

	/** The member ids offered first when picking people for a VoIP call: the common contacts. */
	public String getVoipMemberIds() {
		return getGeneralContacts();
	}

	/**
	 * Empty pieces are dropped, so the default "" (which splits to one empty string) gives an
	 * empty set, and "a,,b" gives {a, b}. Repeated ids collapse to one, and LinkedHashSet keeps
	 * first-seen order, so the saved string keeps its order.
	 */
	private Set<String> generalContactSet() {
		Set<String> ids = new LinkedHashSet<String>();
		for (String id : getGeneralContacts().split(",")) {
			if (id.length() > 0) {
				ids.add(id);
			}
		}
		return ids;
	}

	private void saveGeneralContacts(Set<String> ids) {
		// apply() writes to disk in the background, but a following read through the same
		// preferences already sees the new string.
		sp.edit().putString(KEY_GENERAL_CONTACTS, TextUtils.join(",", ids)).apply();
	}

	public boolean isGeneralContact(String memberId) {
		// Each check parses the whole stored list, so its cost grows with the number of contacts.
		return memberId != null && generalContactSet().contains(memberId);
	}

	public boolean isSavedToCommon(String memberId) {
		return isGeneralContact(memberId);
	}

	public boolean isCommonContact(String memberId) {
		return isGeneralContact(memberId);
	}

	public void addGeneralContact(String memberId) {
		// A null or empty id is ignored, so the stored list never gains an empty entry.
		if (TextUtils.isEmpty(memberId)) {
			return;
		}
		Set<String> ids = generalContactSet();
		// An id that is already present leaves the set and its order unchanged, but the string is
		// still written back.
		ids.add(memberId);
		saveGeneralContacts(ids);
	}

	public void addContactId(String memberId) {
		addGeneralContact(memberId);
	}

	public void addFriendId(String memberId) {
		addGeneralContact(memberId);
	}

	public void saveToCommon(String memberId) {
		addGeneralContact(memberId);
	}

	/** Adds every id of a comma-separated list. */
	public void addGeneralContacts(String memberIds) {
		if (TextUtils.isEmpty(memberIds)) {
			return;
		}
		Set<String> ids = generalContactSet();
		// Example: with "a,b" stored, the input "b,,c" skips the empty piece and the existing b,
		// and saves "a,b,c".
		for (String id : memberIds.split(",")) {
			if (id.length() > 0) {
				ids.add(id);
			}
		}
		saveGeneralContacts(ids);
	}

	public void removeGeneralContactIfExists(String memberId) {
		Set<String> ids = generalContactSet();
		// The string is written only when the id was present; a null or unknown id leaves the
		// preferences untouched.
		if (ids.remove(memberId)) {
			saveGeneralContacts(ids);
		}
	}

	public void removeContactId(String memberId) {
		removeGeneralContactIfExists(memberId);
	}

	public void clearGeneralContacts() {
		// Once the key is removed, getGeneralContacts falls back to "".
		sp.edit().remove(KEY_GENERAL_CONTACTS).apply();
	}

	public void clearContactIds() {
		clearGeneralContacts();
	}

	// ---- numbers saved for VoIP ----

	public List<String> getVoipNumbers() {
		String numbers = sp.getString(KEY_VOIP_NUMBERS, "");
		List<String> list = new ArrayList<String>();
		if (numbers.length() > 0) {
			// Unlike the contact list, empty pieces are kept here: "a,,b" gives [a, "", b], while
			// String.split drops trailing empty pieces.
			list.addAll(Arrays.asList(numbers.split(",")));
		}
		return list;
	}

	public boolean containsVoipNumber(String number) {
		return getVoipNumbers().contains(number);
	}

	public void saveVoipNumber(String number) {
		if (TextUtils.isEmpty(number) || containsVoipNumber(number)) {
			return;
		}
		List<String> numbers = getVoipNumbers();
		numbers.add(number);
		sp.edit().putString(KEY_VOIP_NUMBERS, TextUtils.join(",", numbers)).apply();
	}

	public void removeVoipNumber(String number) {
		List<String> numbers = getVoipNumbers();
		// List.remove(Object) drops only the first equal entry, and the list is saved only when
		// something was removed.
		if (numbers.remove(number)) {
			sp.edit().putString(KEY_VOIP_NUMBERS, TextUtils.join(",", numbers)).apply();
		}
	}

	// ---- other settings ----

	/** The index of the face panel's paging effect; 0 by default. */
	public int getFaceEffects() {
		return sp.getInt(KEY_FACE_EFFECTS, 0);
	}

	public boolean isFloatWindowEnabled() {
		return sp.getBoolean(KEY_FLOAT_WINDOW, false);
	}

	public boolean isFloatViewEnabled() {
		return isFloatWindowEnabled();
	}

	public void setFloatWindowEnabled(boolean enabled) {
		sp.edit().putBoolean(KEY_FLOAT_WINDOW, enabled).apply();
	}

	public void saveTimestamp(long timestamp) {
		sp.edit().putLong(KEY_TIMESTAMP, timestamp).apply();
	}
}
