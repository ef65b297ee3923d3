package com.bramero.vwechat.ui.setting.subscribe.util;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the application-wide list of subscribed system accounts (VWeChatApplication.byItemList)
 * that the subscription list shows, and the member's cached system app list it is rebuilt from.
 */
public class SubscribeUtil {

    private static List<Item> items() {
        return VWeChatApplication.getInstance().byItemList;
    }

    /** Adds an account unless one with the same id is already listed. */
    public static void addItem(Item item) {
        List<Item> items = items();
        for (Item listed : items) {
            if (listed.appId != null && listed.appId.equals(item.appId)) {
                return;
            }
        }
        items.add(item);
    }

    /**
     * Orders the list by the names' first letters ("#" last), with the customer manager's account
     * (id customerId) first.
     */
    public static void sortCustomerManagerFirst(final String customerId) {
        Collections.sort(items(), new Comparator<Item>() {
            @Override
            public int compare(Item l, Item r) {
                boolean lc = customerId.equals(l.appId);
                boolean rc = customerId.equals(r.appId);
                if (lc != rc) {
                    return lc ? -1 : 1;
                }
                String ls = l.getSortLetter();
                String rs = r.getSortLetter();
                if (ls.equals(rs)) {
                    return 0;
                }
                if ("#".equals(ls)) {
                    return 1;
                }
                if ("#".equals(rs)) {
                    return -1;
                }
                return ls.compareTo(rs);
            }
        });
    }

    public static void addSubscribe(EnterpriseApp app) {
        addItem(new Item(app.getName(), app.getId(), app.getType(), app.getLogo(), null));
    }

    public static void saveSubscribe(EnterpriseApp app) {
        addSubscribe(app);
    }

    /** Drops the account from the list and from the followed ("personal") apps of the cached <member>_SYSAPPLIST. */
    public static void removeSubscribe(String appId) {
        Iterator<Item> it = items().iterator();
        while (it.hasNext()) {
            if (it.next().appId.equals(appId)) {
                it.remove();
            }
        }
        ACache cache = ACache.get();
        String key = LoginUtil.getMemberID() + "_SYSAPPLIST";
        if (cache.getAsString(key) == null) {
            return;
        }
        try {
            JSONObject kinds = new JSONObject(cache.getAsString(key));
            for (Iterator<String> names = kinds.keys(); names.hasNext(); ) {
                JSONArray personal = kinds.getJSONObject(names.next()).getJSONArray("personal");
                for (int i = personal.length() - 1; i >= 0; i--) {
                    if (appId.equals(personal.getJSONObject(i).optString("appId"))) {
                        personal.remove(i);
                    }
                }
            }
            cache.put(key, kinds.toString());
        } catch (JSONException e) {
            // not in the list's shape: left as it is
        }
    }

    public static void deleteSubscribe(String appId) {
        removeSubscribe(appId);
    }
}
