/*
 * Describes a contact confirm button by style, background and label. The default implementation
 * returns 0 for both resources and an empty label.
 */
package com.bramero.vwechat.ui.contact;

import android.support.annotation.DrawableRes;
import android.support.annotation.StyleRes;

public interface ContactConfirmButtonStyle {
    @StyleRes
    int getStyleRes();

    @DrawableRes
    int getBackgroundRes();

    String getText();

    class ContactConfirmButtonStyleImpl implements ContactConfirmButtonStyle {

        @Override
        public int getStyleRes() {
            // Android treats 0 as no resource.
            return 0;
        }

        @Override
        public int getBackgroundRes() {
            return 0;
        }

        @Override
        public String getText() {
            return "";
        }
    }
}
