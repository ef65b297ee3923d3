/*
 * Listener notified, with no arguments, when the member list changes.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view;

public interface IGeneralMemberChangeListener {
   void onMemberChanged();
}
