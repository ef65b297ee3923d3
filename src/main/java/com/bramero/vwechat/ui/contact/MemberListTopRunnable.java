/*
 * Scrolls the activity's member list back to its first item, doing nothing if it is null.
 */
package com.bramero.vwechat.ui.contact;

class MemberListTopRunnable implements Runnable {
    ContactsActivity activity;

    @Override
    public void run() {
        if (this.activity.memberList != null) {
            this.activity.memberList.scrollToPosition(0);
        }
    }
}
