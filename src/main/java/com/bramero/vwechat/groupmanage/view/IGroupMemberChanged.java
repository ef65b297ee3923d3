/*
 * Callback the select adapter fires after each selection change.
 */
package com.bramero.vwechat.groupmanage.view;

public interface IGroupMemberChanged
{
    public void onMemberChanged();
}
