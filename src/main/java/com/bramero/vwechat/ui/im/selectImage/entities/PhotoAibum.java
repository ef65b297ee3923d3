/*
 * Holds a gallery folder's name, cover path, cover media id, count text and pictures. bitList is
 * created once and returned as itself, so callers add pictures through getBitList(). count is
 * stored separately and never derived from the list size.
 */
package com.bramero.vwechat.ui.im.selectImage.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A gallery folder: its name, cover picture (path and media id), picture count (kept as text) and
 * pictures.
 */
public class PhotoAibum implements Serializable {
    private String name;
    private String path;
    private int bitmap;
    private String count;
    private final List<PhotoItem> bitList = new ArrayList<PhotoItem>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getBitmap() {
        return bitmap;
    }

    public void setBitmap(int bitmap) {
        this.bitmap = bitmap;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public List<PhotoItem> getBitList() {
        return bitList;
    }
}
