/*
 * Keeps the device's phone contacts in a memory cache keyed by LoginUtil.getLN() and searches them
 * by number prefix or T9 spelling. initLocalContacts reads the contacts provider on a single
 * background thread and replaces the cached list. putLocalContact adds to or replaces that list.
 * getLocalContactsBySearch reads the list for the current key and returns the matches, writing the
 * matched positions into each hit's resultIndex. A search made before the first load completes
 * sees an empty list.
 */
package com.bramero.vwechat.addressbook.bean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.util.LruCache;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.ToPinYin;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@NotProguard
public class LocalContactOp {

	/**
	 * Maps the login key to that user's contact list. Entries are evicted least-recently-used
	 * first once the summed sizeOf values pass the budget.
	 */
	private LruCache<String, ArrayList<ContactBeanTemp>> mMemoryCache;
	private Context ctx;
	/**
	 * With a single thread, loads run one after another in submission order.
	 */
	ExecutorService transThread = Executors.newSingleThreadExecutor();

	private LocalContactOp(Context c) {
		if (c == null)
			c = VWeChatApplication.getApplication();
		// Only the application context is kept, so this process-wide instance holds no activity.
		ctx = c.getApplicationContext();
		// Capacity is an eighth of the heap limit, counted in the units sizeOf returns. For
		// example, a 256 MB limit gives a budget of 33554432. A limit past an int (a host's heap
		// of 2 GB or more) counts as Integer.MAX_VALUE rather than wrapping to a negative size.
		int memoryTotal = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
		int maxMemory = memoryTotal / 8;
		mMemoryCache = new LruCache<String, ArrayList<ContactBeanTemp>>(maxMemory) {
			// A list's size is the byte length, in the default charset, of all its contacts'
			// toString output joined together. An empty list counts as zero.
			protected int sizeOf(String key, ArrayList<ContactBeanTemp> value) {
				String total = "";
				for(int i=0 ; i<value.size(); i++){
					total += value.get(i).toString();
				}
				return total.getBytes().length;
			}
		};
	}

	private static volatile LocalContactOp instance;

	/**
	 * Double-checked locking on a volatile field creates one instance. Only the first call's
	 * context is used; later arguments are ignored.
	 */
	public static LocalContactOp getInstance(Context c) {
		if (instance == null) {
			synchronized (LocalContactOp.class) {
				if (instance == null) {
					instance = new LocalContactOp(c);
				}
			}
		}
		return instance;
	}

	/**
	 * Returns an empty list for a null input, for inputs shorter than two characters, and when
	 * nothing is cached for the current key.
	 */
	public ArrayList<ContactBeanTemp> getLocalContactsBySearch(String searchString) {
		ArrayList<ContactBeanTemp> list = mMemoryCache.get(LoginUtil.getLN());
		if (list == null) {
			list = new ArrayList<ContactBeanTemp>();
		}
		ArrayList<ContactBeanTemp> res = new ArrayList<ContactBeanTemp>();
		if (searchString != null) {
			if (searchString.length() >= 2) {
				//Search phone
				if (searchString.startsWith("1")) {
                    for (ContactBeanTemp contact : list) {
                        try {
                            if (contact.getNumber().startsWith(searchString)) {
                                res.add(contact);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
				} else {
                    int indexFirst, indexFull;//search T9 field resultIndex
					for (ContactBeanTemp contact : list) {
                        try {
                            // A contact matches when the input's first character occurs in the T9
                            // initials and the whole input occurs in the full T9 spelling, or when
                            // the whole input occurs in the T9 initials.
                            if (((contact.getSpellT9First().contains(searchString.substring(0, 1))) && contact.getSpellT9().contains(searchString))
                                    || contact.getSpellT9First().contains(searchString)) {
                                // An initials-only match is mapped back to positions in the full
                                // spelling. resultIndex lists where each matched character's
                                // pinyin starts. For example, if the match begins at character 0
                                // and the three characters' pinyin have lengths 5, 3 and 4, the
                                // result is "0-5-8".
                                if (contact.getSpellT9First().contains(searchString) && !contact.getSpellT9().contains(searchString)) {
                                    //search firstspell
                                    indexFirst = contact.getSpellT9First().indexOf(searchString);
                                    String tempResultIndex = "";
                                    String chFirst = "";
                                    String ch;
                                    int index = 0;
                                    for (int i = indexFirst; i < searchString.toCharArray().length + indexFirst; i++) {
                                        //get one char of name from index i
                                        ch = String.valueOf(contact.getName().replace(" ", "").toCharArray()[i]);
                                        //then get pinyin index of the specify char
                                        String firstSpell;
                                        if (i == indexFirst) {
                                            // indexOf returns the first occurrence, so a syllable
                                            // that also appears earlier in the spelling gives that
                                            // earlier position. Each later position adds the
                                            // previous character's pinyin length to it.
                                            index = contact.getSpell().indexOf(firstSpell = ToPinYin.toPinyin(ch));
                                        } else {
                                            index = index + chFirst.length();
                                            firstSpell = ToPinYin.toPinyin(ch);
                                        }
                                        tempResultIndex += index + "-";
                                        chFirst = firstSpell;
                                    }
                                    // Drops the trailing dash, so "0-5-8-" becomes "0-5-8".
                                    if (tempResultIndex.endsWith("-")) {
                                        tempResultIndex = tempResultIndex.substring(0, tempResultIndex.lastIndexOf('-'));
                                    }
                                    contact.setResultIndex(tempResultIndex);
                                    res.add(contact);
                                } else if (contact.getSpellT9().contains(searchString)) {
                                    indexFull = contact.getSpellT9().indexOf(searchString);
                                    String tempResultIndex = "";
                                    for (int i = indexFull; i < searchString.toCharArray().length + indexFull; i++) {
                                        tempResultIndex += i + "-";
                                    }
                                    if (tempResultIndex.endsWith("-")) {
                                        tempResultIndex = tempResultIndex.substring(0, tempResultIndex.lastIndexOf('-'));
                                    }
                                    contact.setResultIndex(tempResultIndex);
                                    res.add(contact);
                                }

                                // The T9 search stops at 100 results. The phone-number branch has
                                // no such limit.
                                if(res.size() == 100){//有100条, 不再继续查询
                                    return res;
                                }
                            }
                            continue;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
				}
			}
		}
		return res;
	}

	private boolean isDoingSearch = false;

	/**
	 * isDoingSearch is set only once the task starts running. It turns away calls made while a
	 * load is running, but not calls made before the queued task begins.
	 */
	public void initLocalContacts() {
		if (isDoingSearch) {
			return;
		}
		transThread.submit(new Runnable() {
			@Override
			public void run() {
				isDoingSearch = true;
				try {
					ArrayList<ContactBeanTemp> list = new ArrayList<ContactBeanTemp>();
					ContentResolver cr;
					String[] phoneProjection;
					cr = VWeChatApplication.getApplication().getContentResolver();
					// The rows come from the phone data table, so a contact with several numbers
					// yields one entry per number. Rows are ordered by the primary sort key with
					// localized collation.
					phoneProjection = new String[] { ContactsContract.CommonDataKinds.Phone._ID,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,  ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.PHOTO_URI  };
					Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection,
							null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY
									+ " COLLATE LOCALIZED asc");
					try {
					while (cursor.moveToNext()) {
						ContactBeanTemp c = new ContactBeanTemp();
						c.setId(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID)));
						c.setName(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
						// Spaces are removed from the number so that prefix search matches typed
						// digits. An exception on any row ends the load, and the outer catch
						// leaves the cache unchanged.
						c.setNumber(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ", ""));
						c.setIcon(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI)));
						list.add(c);
					}
					} finally {
					// The cursor is closed even when reading a row throws.
					cursor.close();
					}
					// Replaces the whole list for the current login key.
					LocalContactOp.this.putLocalContact(list);
				} catch (Exception e) {

				} finally {
					// Cleared on every outcome so that a later initLocalContacts call can run.
					isDoingSearch = false;
				}
			}
		});
	}

	/**
	 * Appends to a copy of the cached list and puts it in its place so its size is recounted.
	 */
	public void putLocalContact(ContactBeanTemp value) {
		ArrayList<ContactBeanTemp> list = mMemoryCache.get(LoginUtil.getLN());
		if (list == null) {
			list = new ArrayList<ContactBeanTemp>();
		} else {
			list = new ArrayList<ContactBeanTemp>(list);
		}
		list.add(value);
		mMemoryCache.put(LoginUtil.getLN(), list);
	}

	/**
	 * Stores the caller's list under the current key, replacing any earlier list.
	 */
	public void putLocalContact(ArrayList<ContactBeanTemp> value) {
		mMemoryCache.put(LoginUtil.getLN(), value);
	}
}
