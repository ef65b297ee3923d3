package com.bramero.vwechat;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide constants: storage folders, cache keys, broadcast actions and image sizes.
 */
public class Constant {

    /** The app's folder on external storage, with a trailing separator. */
    private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "VWeChat" + File.separator;

    public static String filePath() {
        return ROOT;
    }

    /** Downloaded company apps (APKs and their icons). */
    public static final String myApplicationPath = ROOT + "Application" + File.separator;

    /** Pictures saved from chats. */
    public static final String picSavePath1 = ROOT + "Picture" + File.separator;

    /** Files saved from web pages. */
    public static final String webViewFileSavePath = ROOT + "WebFile" + File.separator;

    /** The crash and user log folder under external storage. */
    public static final String LOG_PATH = File.separator + "VWeChat" + File.separator + "log" + File.separator;

    /** ACache key of the app lists. */
    public static final String APPLICATION = "APPLICATION";

    /** ACache key prefix of a chat's sound flag, followed by the chat id. */
    public static final String TASK_IS_SOUND = "TASK_IS_SOUND_";

    /** ACache key prefix of a meeting's unread text, followed by the user id. */
    public static final String MEETING_COUNT = "MEETING_COUNT_";

    /** The ring value that means the system's default notification sound. */
    public static final String SOUND_DEFAULT = "default";

    /** Ring names shown in the sound chooser. */
    public static final List<String> soundList = new ArrayList<String>(Arrays.asList("默认", "静音提示"));

    /** Ring name to ring value (SOUND_DEFAULT or a sound Uri). */
    public static final Map<String, String> ringMap = new LinkedHashMap<String, String>();

    static {
        ringMap.put("默认", SOUND_DEFAULT);
        // The silent choice plays the app's own short silence, not the system notification sound.
        ringMap.put("静音提示", "android.resource://com.bramero.ochat/" + R.raw.silence);
    }

    /** Broadcast that stops the login screen's loading state; with IS_CLOSE it closes it. */
    public static final String LOGIN_BROAD = "com.bramero.vwechat.LOGIN_BROAD";

    /** Extras of a screen opened from a notification. */
    public static final String COMING_WITH_NOTIFICATION = "COMING_WITH_NOTIFICATION";
    public static final String COMING_WITH_NOTIFICATION_TYPE = "COMING_WITH_NOTIFICATION_TYPE";
    public static final int COMING_WITH_NOTIFICATION_TYPE_MSG = 1;

    /** How many people the address-book picker takes when the caller names no limit. */
    public static final int personCount = 200;

    /** Paths under the sysUrl server. */
    public static final String REQUESTION_LIST_URL = "requestion.do?act=list";
    public static final String REQUESTION_SEND_URL = "requestion.do?act=send";
    public static final String BUSINESSLIST_URL = "business.do?act=list";

    /** Image folders and the pixel sizes pictures are scaled to. */
    public static class ImageValue {

        public static final String IMAGE_DIR = ROOT + "Image" + File.separator;

        /** Longest side of a chat picture. */
        public static int getMaxSize() {
            return 1280;
        }

        public static int getMaxSide() {
            return getMaxSize();
        }

        public static int defaultValue() {
            return getMaxSize();
        }

        public static int getValue() {
            return getMaxSize();
        }

        public static int getWorkImageSize() {
            return getMaxSize();
        }

        /** Longest side of a picture shown full screen. */
        public static int getFullSize() {
            return 1920;
        }

        /** Longest side of a preview. */
        public static int getPreviewSize() {
            return 480;
        }
    }
}
