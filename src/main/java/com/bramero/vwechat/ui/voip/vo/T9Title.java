/*
 * Header row that holds only its text; its kind comes from the base class setter.
 */
package com.bramero.vwechat.ui.voip.vo;

/**
 * T9搜索结果的分组标题。
 */
public class T9Title extends T9ResultItem {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
