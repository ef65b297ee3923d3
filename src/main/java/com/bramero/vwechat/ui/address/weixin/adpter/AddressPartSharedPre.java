package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Keeps every department's full path name ("A/B/C"), keyed by department id, in shared
 * preferences so list rows can show where a member sits without a database query.
 */
public class AddressPartSharedPre {

    private static final String NAME = "address_part_info";

    private SharedPreferences sharedPre;

    public AddressPartSharedPre(Context context) {
        sharedPre = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** Replaces all stored paths with the given ones. */
    public void saveAllPartInfo(Map<String, String> parts) {
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.clear();
        if (parts != null) {
            for (Map.Entry<String, String> entry : parts.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
        editor.commit();
    }

    /** The full path of the department, or "" when it is unknown. */
    public String getPartInfo(String partId) {
        if (partId == null) {
            return "";
        }
        return sharedPre.getString(partId, "");
    }
}
