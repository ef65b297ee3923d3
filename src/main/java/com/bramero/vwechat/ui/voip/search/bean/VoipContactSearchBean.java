/*
 * Extends the call-record bean with a result row type and an icon, so that headers and matches
 * from every source fit into one search list.
 */
package com.bramero.vwechat.ui.voip.search.bean;

import com.bramero.vwechat.model.bean.VoipContactBean;

/**
 * 拨号搜索的一行。type 0 分组标题（名称即标题），1 最近通话，2 本地联系人，3 单位联系人；
 * 其余字段与通话记录相同，同一号码的两行相等。
 */
public class VoipContactSearchBean extends VoipContactBean {
    private int type;
    private String icon;

    public VoipContactSearchBean() {
    }

    /** 分组标题行 */
    public VoipContactSearchBean(String title, int type) {
        setName(title);
        this.type = type;
    }

    /** 由一条通话记录生成 */
    public VoipContactSearchBean(VoipContactBean record) {
        // Copies the record's fields, call time and highlight positions. type stays 0, which the
        // class comment reads as a title row, until setType is called.
        super(record.getMemberId(), record.getDept(), record.getPhoneNum(), record.getName(), record.getSrcType());
        setCallTime(record.getCallTime());
        setHighPositions(record.getHighPositions());
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
