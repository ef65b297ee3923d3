/*
 * A builder that stores each setting in its own fields and applies them all in create to a new
 * MyAlertDialog. Buttons sit in three slots (positive, negative, neutral). A list set through
 * setItems or setSingleChoiceItems is put into a ListView that becomes the dialog's view and takes
 * precedence over any custom view. Setters may be called in any order, the last call for each
 * setting wins, and show only creates the dialog and then shows it.
 */
package com.bramero.vwechat.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The app's alert dialog. Its Builder takes the usual AlertDialog.Builder calls (each returns this
 * Builder) and builds a MyAlertDialog; a list of items is shown in a ListView inside the dialog.
 */
public class MyAlertDialog extends AlertDialog {

    protected MyAlertDialog(Context context) {
        super(context);
    }

    /**
     * Only the setters overridden here reach the dialog, because create builds it from this
     * class's fields and never from the parent builder.
     */
    public static class Builder extends AlertDialog.Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        /**
         * Both default to true. Cancelling on a touch outside takes effect only while cancelable
         * is also true.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private boolean listMode;
        /**
         * Slot 0 is positive, 1 is negative and 2 is neutral, which matches the which array in
         * create. A null text means that button is not added.
         */
        private final CharSequence[] buttonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] buttonListeners = new DialogInterface.OnClickListener[3];
        private ListAdapter items;
        /**
         * -1 means no row starts checked. The value is used only for single-choice lists.
         */
        private int checkedItem = -1;
        private boolean singleChoice;
        private DialogInterface.OnClickListener itemListener;
        private DialogInterface.OnCancelListener onCancelListener;
        private DialogInterface.OnDismissListener onDismissListener;
        private DialogInterface.OnKeyListener onKeyListener;

        public Builder(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        @Override
        public Builder setTitle(int titleId) {
            // Resource ids are turned into text at once through the context and then stored the
            // same way as the text form.
            return setTitle(context.getText(titleId));
        }

        @Override
        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        @Override
        public Builder setMessage(int messageId) {
            return setMessage(context.getText(messageId));
        }

        @Override
        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        @Override
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /**
         * An alias that writes the same field, so whichever of the two is called last wins.
         */
        public Builder setOutsideCancelable(boolean cancel) {
            return setCanceledOnTouchOutside(cancel);
        }

        /** A list dialog: the items fill the dialog and no title is shown. */
        public Builder setListMode(boolean listMode) {
            this.listMode = listMode;
            return this;
        }

        public Builder setListStyle(boolean listStyle) {
            return setListMode(listStyle);
        }

        /**
         * Shared by all button setters. Setting the same slot again replaces both its text and its
         * listener.
         */
        private Builder button(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            buttonTexts[index] = text;
            buttonListeners[index] = listener;
            return this;
        }

        @Override
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(0, text, listener);
        }

        @Override
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return button(0, context.getText(textId), listener);
        }

        @Override
        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(1, text, listener);
        }

        @Override
        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return button(1, context.getText(textId), listener);
        }

        @Override
        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return button(2, text, listener);
        }

        @Override
        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return button(2, context.getText(textId), listener);
        }

        @Override
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            // Plain items use the platform one-line row and clear singleChoice, so tapping a row
            // closes the dialog. A later setSingleChoiceItems call replaces these items.
            this.items = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_1, items);
            this.itemListener = listener;
            this.singleChoice = false;
            return this;
        }

        @Override
        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(context.getResources().getTextArray(itemsId), listener);
        }

        @Override
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, DialogInterface.OnClickListener listener) {
            this.items = adapter;
            this.checkedItem = checkedItem;
            this.itemListener = listener;
            this.singleChoice = true;
            return this;
        }

        @Override
        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(new ArrayAdapter<CharSequence>(context,
                    android.R.layout.simple_list_item_single_choice, items), checkedItem, listener);
        }

        @Override
        public Builder setSingleChoiceItems(int itemsId, int checkedItem, DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(context.getResources().getTextArray(itemsId), checkedItem, listener);
        }

        @Override
        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        @Override
        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.onDismissListener = listener;
            return this;
        }

        @Override
        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            this.onKeyListener = listener;
            return this;
        }

        @Override
        public MyAlertDialog create() {
            final MyAlertDialog dialog = new MyAlertDialog(context);
            // In list mode the title is dropped even when one was set.
            if (title != null && !listMode) {
                dialog.setTitle(title);
            }
            if (message != null) {
                dialog.setMessage(message);
            }
            // This order must match the slot indexes the button setters use.
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            for (int i = 0; i < 3; i++) {
                if (buttonTexts[i] != null) {
                    dialog.setButton(which[i], buttonTexts[i], buttonListeners[i]);
                }
            }
            // A list takes precedence over setView: when items are set, the custom view is never
            // attached.
            if (items != null) {
                final ListView list = new ListView(context);
                list.setAdapter(items);
                if (singleChoice) {
                    // Single choice mode lets the ListView keep the checked row. For example,
                    // checkedItem 2 checks the third row.
                    list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                    if (checkedItem >= 0) {
                        list.setItemChecked(checkedItem, true);
                    }
                }
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                        if (itemListener != null) {
                            // The listener gets the dialog and the tapped row's position, as
                            // DialogInterface.OnClickListener expects.
                            itemListener.onClick(dialog, position);
                        }
                        // A plain list closes on a choice; a single-choice list stays open.
                        if (!singleChoice) {
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setView(list);
            } else if (view != null) {
                dialog.setView(view);
            }
            dialog.setCancelable(cancelable);
            // Touching outside cancels only a cancelable dialog: setCancelable(false) together
            // with setCanceledOnTouchOutside(true) gives false here.
            dialog.setCanceledOnTouchOutside(cancelable && canceledOnTouchOutside);
            dialog.setOnCancelListener(onCancelListener);
            dialog.setOnDismissListener(onDismissListener);
            dialog.setOnKeyListener(onKeyListener);
            return dialog;
        }

        @Override
        public MyAlertDialog show() {
            // Returns the dialog that is now showing so the caller can dismiss it later.
            MyAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
