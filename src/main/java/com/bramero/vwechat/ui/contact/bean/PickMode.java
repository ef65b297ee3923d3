package com.bramero.vwechat.ui.contact.bean;


import java.io.Serializable;

/**
 * How a contact row takes part in a pick: whether the screen picks at all, single or multi pick,
 * and whether this row starts picked and may not be unpicked.
 */
public class PickMode implements Serializable {

    public boolean isPickMode;

    public boolean isSingleSelect;

    public boolean isMultiPickMode;

    public boolean isPickedDisabled;

    public boolean isPicked;

    /** For reading a cached contact tree back (fastjson). */
    public PickMode() {}

    public PickMode(boolean isPickMode, boolean isSingleSelect, boolean isMultiPickMode,
                    boolean isPickedDisabled, boolean isPicked) {
        this.isPickMode = isPickMode;
        this.isSingleSelect = isSingleSelect;
        this.isMultiPickMode = isMultiPickMode;
        this.isPickedDisabled = isPickedDisabled;
        this.isPicked = isPicked;
    }
}
