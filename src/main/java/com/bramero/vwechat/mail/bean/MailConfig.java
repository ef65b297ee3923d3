/*
 * Holds one mail server configuration as plain fields with getters and setters: the outgoing
 * address, port and SSL setting, the receiving protocol, address, port and SSL setting, plus
 * identifying and bookkeeping strings. No method validates or converts a value, so each setter
 * stores exactly what it is given and each getter returns it unchanged.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class MailConfig {

    private String corpid;
    private String mailname;
    private String mailimg;
    private String remark;
    private String maildomain;
    /**
     * The type and both SSL settings are ints, while both ports are kept as strings, so a caller
     * must parse a port before using it as a number.
     */
    private int mailtype;
    private String smtpaddress;
    private String smtpport;
    private int smtpssl;
    private String receiveprotocol;
    private String receiveadderss;
    private String receiveport;
    private int receivessl;
    /**
     * Creator and updater ids and times are plain strings; nothing here parses, compares or orders
     * them.
     */
    private String createid;
    private String createtime;
    private String updateid;
    private String updatetime;
    /**
     * delflag is stored as a string and is not interpreted anywhere in this class.
     */
    private String delflag;
    private String mailid;


    public String getCorpid() {
        return corpid;
    }

    public String getCreateid() {
        return createid;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDelflag() {
        return delflag;
    }

    public String getMaildomain() {
        return maildomain;
    }

    public String getMailid() {
        return mailid;
    }

    public String getMailimg() {
        return mailimg;
    }

    public String getMailname() {
        return mailname;
    }

    public int getMailtype() {
        return mailtype;
    }

    public String getReceiveadderss() {
        return receiveadderss;
    }

    public String getReceiveport() {
        return receiveport;
    }

    public String getReceiveprotocol() {
        return receiveprotocol;
    }

    public int getReceivessl() {
        return receivessl;
    }

    public String getRemark() {
        return remark;
    }

    public String getSmtpaddress() {
        return smtpaddress;
    }

    public String getSmtpport() {
        return smtpport;
    }

    public int getSmtpssl() {
        return smtpssl;
    }

    public String getUpdateid() {
        return updateid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setCorpid(String corpid) {
        this.corpid = corpid;
    }

    public void setCreateid(String createid) {
        this.createid = createid;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setDelflag(String delflag) {
        this.delflag = delflag;
    }

    public void setMaildomain(String maildomain) {
        this.maildomain = maildomain;
    }

    public void setMailid(String mailid) {
        this.mailid = mailid;
    }

    public void setMailimg(String mailimg) {
        this.mailimg = mailimg;
    }

    public void setMailname(String mailname) {
        this.mailname = mailname;
    }

    public void setMailtype(int mailtype) {
        this.mailtype = mailtype;
    }

    public void setReceiveadderss(String receiveadderss) {
        this.receiveadderss = receiveadderss;
    }

    public void setReceiveport(String receiveport) {
        this.receiveport = receiveport;
    }

    public void setReceiveprotocol(String receiveprotocol) {
        this.receiveprotocol = receiveprotocol;
    }

    public void setReceivessl(int receivessl) {
        this.receivessl = receivessl;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setSmtpaddress(String smtpaddress) {
        this.smtpaddress = smtpaddress;
    }

    public void setSmtpport(String smtpport) {
        this.smtpport = smtpport;
    }

    public void setSmtpssl(int smtpssl) {
        this.smtpssl = smtpssl;
    }

    public void setUpdateid(String updateid) {
        this.updateid = updateid;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    @Override
    public String toString() {
        // Prints only the six connection fields, receive settings first and then SMTP, leaving out
        // ids, names, times and remark; string fields are quoted and ints are not, so receiveport
        // "993" with receivessl 1 prints as receiveport='993', receivessl=1.
        return "MailConfig{" +
                "receiveadderss='" + receiveadderss + '\'' +
                ", receiveport='" + receiveport + '\'' +
                ", receivessl=" + receivessl +
                ", smtpaddress='" + smtpaddress + '\'' +
                ", smtpport='" + smtpport + '\'' +
                ", smtpssl=" + smtpssl +
                '}';
    }
}
