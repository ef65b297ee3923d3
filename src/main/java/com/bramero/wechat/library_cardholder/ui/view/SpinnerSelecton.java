package com.bramero.wechat.library_cardholder.ui.view;

/**
 * Selection of a drop-down such as SpinnerView.
 */
public interface SpinnerSelecton {

    int getSelectedItemPosition();

    void setSelectedItemPosition(int index);

    void setSelection(int position);
}
