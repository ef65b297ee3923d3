/*
 * Describes one mail attachment: a path, a display name, a size, a forward flag and download state
 * and progress. A bean comes either from a local file (GetFileInfo) or from an encoded string
 * (creatByPath). That string is either the tag-prefixed text made by toLocalAttachment or a
 * forwarded attachment name. convertStorage formats byte counts for display.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;

import java.io.File;
import java.io.Serializable;

@NotProguard
public class AttachmentBean implements Serializable {
	private static final String LOCAL_PATH_TAG = "local_path_tag";

	private static final long serialVersionUID = 1L;

	private String attDoc;
	private String attDocName;
	private String attDocType;
	private long fileSize;
	private boolean isForward;
	private int state;
	private int progress;


	public AttachmentBean() {

	}

	public AttachmentBean(String filePath, String fileName, long fileSize) {
		this.attDoc = filePath;
		this.attDocName = fileName;
		this.fileSize = fileSize;
	}

	public static AttachmentBean GetFileInfo(String file_path)
	{
		File file = new File(file_path);
		if(!file.exists())
		{
			return null;
		}
		AttachmentBean fileObj = new AttachmentBean();
		fileObj.attDocName = AttachmentBean.getNameFromFilepath(file_path);
		fileObj.attDoc = file_path;
		fileObj.fileSize = file.length();
		return fileObj;
	}

	/**
	 * Strings starting with the tag are local files: the tag is stripped and the file is read, so
	 * null comes back if it does not exist. Other strings are forwarded attachments. The digits of
	 * forwardIndex plus one more character are cut off to form the name, so index 3 and "3_a.pdf"
	 * give "a.pdf". The full string stays as the path.
	 */
	public static AttachmentBean creatByPath(String str, int forwardIndex) {
		if (str == null) {
			return null;
		}

		AttachmentBean albFile;
		if (str.startsWith(LOCAL_PATH_TAG)) {
			str = str.substring(LOCAL_PATH_TAG.length());
			albFile = AttachmentBean.GetFileInfo(str);
		} else {
			albFile = new AttachmentBean();
			// substring throws when the string is shorter than the part being cut; the whole
			// string then becomes the name.
			try {
				albFile.setFileName(str.substring(String.valueOf(forwardIndex).length() + 1));
			} catch (Exception e) {
				albFile.setFileName(str);
			}
			albFile.setFilePath(str);
			albFile.setForward(true);
		}
		return albFile;
	}


	public String getAttDoc()
	{
		return attDoc;
	}

	public void setAttDoc(String attDoc)
	{
		this.attDoc = attDoc;
	}

	public String getAttDocName()
	{
		return attDocName;
	}

	public void setAttDocName(String attDocName)
	{
		this.attDocName = attDocName;
	}

	public String getAttDocType()
	{
		return attDocType;
	}

	public void setAttDocType(String attDocType)
	{
		this.attDocType = attDocType;
	}

	public long getFileSize()
	{
		return fileSize;
	}

	public void setFileSize(long fileSize)
	{
		this.fileSize = fileSize;
	}

	/**
	 * Picks the largest unit the size reaches, in steps of 1024; MB and KB values above 100 drop
	 * the decimal. So 1536 gives "1.5 KB", 204800 gives "200 KB" and 500 gives "500 B".
	 */
	public static String convertStorage(long size)
	{
		String s = null;
		if (size >= 1024 * 1024 * 1024)
		{
			float kSize = ((float) size) / (float) (1024 * 1024 * 1024);
			s = String.format("%.1f GB", kSize);
		} else if (size >= 1024 * 1024)
		{
			float kSize = ((float) size) / (float) (1024 * 1024);
			if (kSize > 100)
				s = String.format("%.0f MB", kSize);
			else
				s = String.format("%.1f MB", kSize);
		} else if (size >= 1024)
		{
			float kSize = ((float) size) / (float) (1024);
			if (kSize > 100)
				s = String.format("%.0f KB", kSize);
			else
				s = String.format("%.1f KB", kSize);
		} else
		{
			s = String.format("%d B", size);
		}
		return s;
	}

	/**
	 * 从端中的文件路径名称，获取文件名称部分
	 * @param file_path
	 * @return
	 */
	public static String getNameFromFilepath(String file_path)
	{
		// Takes the text after the last '/', or empty when there is no '/': "/sdcard/a.txt" gives
		// "a.txt", but "a.txt" gives "".
		String result = "";

		int i = file_path.lastIndexOf('/');

		if (i != -1)
		{
			result = file_path.substring(i + 1);
		}

		return result;
	}

	public boolean isForward() {
		return isForward;
	}

	public void setForward(boolean isForward) {
		this.isForward = isForward;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getFileName() {
		return attDocName;
	}

	public void setFileName(String attDocName) {
		this.attDocName = attDocName;
	}

	public String getFilePath() {
		return attDoc;
	}

	public void setFilePath(String attDoc) {
		this.attDoc = attDoc;
	}

	/**
	 * Produces the form that creatByPath recognises as a local file.
	 */
	public String toLocalAttachment() {
		return LOCAL_PATH_TAG + getFilePath();
	}

}
