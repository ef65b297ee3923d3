/*
 * Single-method callback that receives an item's data as a plain Object.
 */
package com.bramero.vwechat.migushanpao.view;

public interface OnItemClick {

    public abstract void onItemClick(Object data);

}
