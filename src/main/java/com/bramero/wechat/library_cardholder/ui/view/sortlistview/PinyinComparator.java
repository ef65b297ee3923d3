/*
 * Orders CardModels by sort letter, with "#" after every other letter. Both letters must be
 * non-null, because equals is called on the first one.
 */
package com.bramero.wechat.library_cardholder.ui.view.sortlistview;

import java.util.Comparator;

/**
 * Orders cards by index letter, with "#" after Z.
 */
public class PinyinComparator implements Comparator<CardModel> {

    @Override
    public int compare(CardModel o1, CardModel o2) {
        String l = o1.getSortLetter();
        String r = o2.getSortLetter();
        // Checked first, so two "#" cards compare as equal instead of each claiming to come after
        // the other.
        if (l.equals(r)) {
            return 0;
        }
        if ("#".equals(l)) {
            return 1;
        }
        if ("#".equals(r)) {
            return -1;
        }
        return l.compareTo(r);
    }
}
