package com.bramero.vwechat.adapter.bean;

/**
 * A file attached to a work-circle post: name, path, size in bytes (as text) and its type icon.
 */
public class FileBean {
    private String fileName;
    private String filePath;
    private String fileSize;
    private int imgId;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public int getImgId() {
        return imgId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }
}
