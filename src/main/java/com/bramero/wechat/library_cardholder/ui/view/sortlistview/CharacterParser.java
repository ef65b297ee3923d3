package com.bramero.wechat.library_cardholder.ui.view.sortlistview;

/**
 * Shared converter of names to their spelling for the card list's index.
 */
public class CharacterParser {

    private static final CharacterParser INSTANCE = new CharacterParser();

    public static CharacterParser getInstance() {
        return INSTANCE;
    }
}
