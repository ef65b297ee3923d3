package com.bramero.vwechat.ui.theother;

/**
 * Message reminder settings kept in the news_in_remind table: notification ringtone, do-not-disturb
 * mode and the sound, vibrate and notice switches.
 */
public class NewsInRemindBean {

    private String ring;
    private int noTrouble;
    private boolean sound;
    private boolean vibrate;
    private boolean newsNotice;

    public NewsInRemindBean(String ring, int noTrouble, boolean sound, boolean vibrate, boolean newsNotice) {
        this.ring = ring;
        this.noTrouble = noTrouble;
        this.sound = sound;
        this.vibrate = vibrate;
        this.newsNotice = newsNotice;
    }

    public String getRing() {
        return ring;
    }

    public void setRing(String ring) {
        this.ring = ring;
    }

    public int getNoTrouble() {
        return noTrouble;
    }

    public boolean isSound() {
        return sound;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public boolean isNewsNotice() {
        return newsNotice;
    }
}
