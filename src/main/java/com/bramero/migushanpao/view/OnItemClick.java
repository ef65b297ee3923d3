/*
 * Callback that gets a clicked item as a plain Object, so receivers must check its type.
 */
package com.bramero.migushanpao.view;

public interface OnItemClick  {
    public void onItemClick(Object object);
}
