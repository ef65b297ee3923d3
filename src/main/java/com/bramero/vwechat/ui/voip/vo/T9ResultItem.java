/*
 * Base of every T9 result row. Its one itemType says which enum kind the row is, and it stays null
 * until setItemType is called.
 */
package com.bramero.vwechat.ui.voip.vo;

/**
 * T9拨号搜索的一行结果：标题、通话记录、本地联系人或单位联系人。
 */
public class T9ResultItem {
    public enum ItemType {
        TITLE, CALLLOG, LOCAL, VWT
    }

    private ItemType itemType;

    public ItemType getItemType() {
        return itemType;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }
}
