/*
 * Carries two access flags, and each reads false until it is set.
 */
package com.chinamobile.ysx.auther.bean;

public class Authorities {
    private boolean canAccessKnowLedge;

    private boolean canAccessPortal;

    /**
     * Uses a get prefix instead of is for a boolean; bean introspection still treats it as the
     * read method of canAccessKnowLedge.
     */
    public boolean getCanAccessKnowLedge() {
        return this.canAccessKnowLedge;
    }

    public boolean getCanAccessPortal() {
        return this.canAccessPortal;
    }

    public void setCanAccessKnowLedge(boolean canAccessKnowLedge) {
        this.canAccessKnowLedge = canAccessKnowLedge;
    }

    public void setCanAccessPortal(boolean canAccessPortal) {
        this.canAccessPortal = canAccessPortal;
    }
}
