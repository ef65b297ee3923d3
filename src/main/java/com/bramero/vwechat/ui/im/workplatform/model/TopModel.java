package com.bramero.vwechat.ui.im.workplatform.model;

import com.bramero.vwechat.NotProguard;

/**
 * A service number's pin setting in the chat list (ACache "TOPLIST"): isTop 1 pins it; pinned
 * chats are ordered by sort, lowest first.
 */
@NotProguard
public class TopModel implements Comparable<TopModel> {
    private String serviceNo;
    private int isTop;
    private int sort;

    public String getServiceNo() {
        return serviceNo;
    }

    public void setServiceNo(String serviceNo) {
        this.serviceNo = serviceNo;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    @Override
    public int compareTo(TopModel another) {
        return sort < another.sort ? -1 : (sort == another.sort ? 0 : 1);
    }
}
