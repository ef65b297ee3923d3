package com.bramero.vwechat.ui.im.workplatform.model;

/**
 * A tab of the app store: its id (1 personal, 2 enterprise, 3 ordered), its tab text and a
 * description.
 */
public class LabelInfoDTO {
    private int labelId;
    private String labelIdName;
    private String description;

    public LabelInfoDTO(int labelId, String labelIdName, String description) {
        this.labelId = labelId;
        this.labelIdName = labelIdName;
        this.description = description;
    }

    public int getLabelId() {
        return labelId;
    }

    public String getLabelIdName() {
        return labelIdName;
    }

    public String getDescription() {
        return description;
    }
}
