package com.bramero.vwechat.ui.setting.subscribe.util;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the application-wide list of subscribed system accounts (VWeChatApplication.byItemList)
 * that the subscription list shows.
 */
public class SubscribeUtil {

    private static List<Item> items() {
        return VWeChatApplication.getInstance().byItemList;
    }

    /** Adds an account unless one with the same id is already listed. */
    public static void a(Item item) {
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
    public static void a(final String customerId) {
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
        a(new Item(app.getName(), app.getId(), app.getType(), app.getLogo(), null));
    }

    public static void saveSubscribe(EnterpriseApp app) {
        addSubscribe(app);
    }

    public static void removeSubscribe(String appId) {
        Iterator<Item> it = items().iterator();
        while (it.hasNext()) {
            if (it.next().appId.equals(appId)) {
                it.remove();
            }
        }
    }

    public static void deleteSubscribe(String appId) {
        removeSubscribe(appId);
    }
}
