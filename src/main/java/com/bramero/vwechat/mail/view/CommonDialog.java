/*
 * A Builder collects a title, a message and two optional buttons, and create() turns them into an
 * AlertDialog. Each create() makes a new dialog, so one builder can be reused.
 */
package com.bramero.vwechat.mail.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The mail screens' confirm dialog: a title, a message and up to two buttons.
 */
public class CommonDialog extends AlertDialog {

    /**
     * The constructor is protected, so outside this package and subclasses, dialogs come only from
     * Builder.
     */
    protected CommonDialog(Context context) {
        super(context);
    }

    /**
     * Each setter returns the builder so calls can be chained. Setting the same part again
     * replaces what was set before.
     */
    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * The int overloads take a string resource id, resolve it through the context's getText,
         * and pass the text on to the CharSequence setter.
         */
        public Builder setTitle(int title) {
            return setTitle(context.getText(title));
        }

        public Builder setMessage(int message) {
            return setMessage(context.getText(message));
        }

        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(text), listener);
        }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getText(text), listener);
        }

        /**
         * The title and message are set even when null. A button is added only if its text was
         * given, so a dialog with neither button shows none. A button's listener may be null.
         */
        public CommonDialog create() {
            CommonDialog dialog = new CommonDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, positiveListener);
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, negativeListener);
            }
            return dialog;
        }
    }
}
