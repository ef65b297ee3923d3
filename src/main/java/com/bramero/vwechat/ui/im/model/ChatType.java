package com.bramero.vwechat.ui.im.model;

/**
 * Kind of a chat message, stored as a string in the message's reserve3 column and sent as the
 * ImMessage type.
 */
public enum ChatType {
    OTHER("0"), TEXT("1"), IMAGE("2"), VOICE("3"), LOCATION("4"), VIDEO("5"), FILE("6"),
    CARD("7"), SHARE("8"), GRAPHIC("9");

    private final String value;

    ChatType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
