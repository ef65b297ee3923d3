package com.bramero.vwechat.ui.im.selectImage.entities;

import java.io.Serializable;

/**
 * One picture of the phone's gallery: its media id, file path, position in the gallery query and
 * whether the user picked it.
 */
public class PhotoItem implements Serializable {
    private final int photoID;
    private final String path;
    private final int index;
    private boolean select;

    public PhotoItem(int photoID, String path, int index) {
        this.photoID = photoID;
        this.path = path;
        this.index = index;
    }

    public int getPhotoID() {
        return photoID;
    }

    public String getPath() {
        return path;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
