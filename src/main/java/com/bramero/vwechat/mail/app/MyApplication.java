/*
 * Tracks, for the whole process, which message ids have a file download registered, plus a flag
 * that clear() sets and init() resets. Callers reach the single instance through getInstance(),
 * which builds it on first call; the set methods lock on that instance.
 */
package com.bramero.vwechat.mail.app;

import com.bramero.vwechat.NotProguard;

import java.util.HashSet;
import java.util.Set;

@NotProguard
public class MyApplication
{

    public static final String TEMP = ".tmp";
    private boolean isDestory;

    /**
     * Marks the instance destroyed and forgets every registered id; only init() clears the flag
     * again.
     */
    public synchronized void clear() {
        isDestory = true;
        downloadSet.clear();
    }

    /**
     * 成员文件下载列表
     * 整个应用共享
     */
	private Set<String> downloadSet = new HashSet<>();

	public synchronized void addFile(String messageId) {
		if(!downloadSet.contains(messageId)) {
			downloadSet.add(messageId);
		}
	}

	public synchronized boolean containsFile(String messageId) {
		return downloadSet.contains(messageId);
	}

	public synchronized void removeFile(String messageId) {
		downloadSet.remove(messageId);
	}
	

    private static MyApplication instance;

	public static MyApplication getInstance() {

		if (instance == null) {
			instance = new MyApplication();
		}

        return instance;

    }

    public void init() {
        isDestory = false;
    }

    public boolean isDestory() {
        return isDestory;
    }
}
