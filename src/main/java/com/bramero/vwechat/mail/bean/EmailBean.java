/*
 * Represents one mail message: addresses, subject, send date text and its derived millisecond
 * time, body with and without HTML, flags, size, and attachment names and sizes. It travels as a
 * Parcelable, with writeToParcel and the Parcel constructor keeping one field order. The
 * attachment lists are stored as JSON through getAttachmentJson and parseAttachmentJson. Messages
 * sort by send date, falling back to uid, and equal by the ids of EmailBaseBean.
 */
package com.bramero.vwechat.mail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
@NotProguard
public class EmailBean extends EmailBaseBean implements Parcelable {
	private static final long serialVersionUID = -2069967505578185154L;
	/**
	 * Send dates are tried with the date-time pattern first, then the date-only one; text with no
	 * '-' after its first character is read as epoch milliseconds.
	 */
	private static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat DF2 = new SimpleDateFormat("yyyy-MM-dd");

	private String from;
	private String to;
	private String cc;
	private String bcc;
	private String subject;

	/**
	 * 发送时间
	 */
	private String sentdata;
	/**
	 * 郵件創建時間 long類型 由字符串 sentdata 轉換而來
	 */
	private long time;

	/**
	 * 郵件內容
	 */
	private String content;
	private String contentNoHtml;
	/**
	 * 是否带回复标记的邮件
	 */
	private boolean replysign;
	/**
	 * 是否为html形式
	 */
	private boolean html;

	private boolean news;

	private int size;

	private String charset;

	private String path;

	private int savesource;

	/**
	 * attachments and sizeList are parallel lists: index i of each describes the same attachment.
	 */
	private ArrayList<String> attachments = new ArrayList<String>();
	private ArrayList<Long> sizeList = new ArrayList<>();

	public EmailBean() {

	}

	/**
	 * Copies the ids and scalar fields, but not the two attachment lists, so the new bean starts
	 * with empty lists; a null argument gives an empty bean.
	 */
	public EmailBean(EmailBean emailBean) {

		if (emailBean != null) {
			setUid(emailBean.getUid());
			setMessageID(emailBean.getMessageID());
			from = emailBean.from;
			to = emailBean.to;
			cc = emailBean.cc;
			bcc = emailBean.bcc;
			subject = emailBean.subject;
			sentdata = emailBean.sentdata;
			time = emailBean.time;
			content = emailBean.content;
			contentNoHtml = emailBean.contentNoHtml;
			replysign = emailBean.replysign;
			html = emailBean.html;
			news = emailBean.news;
			size = emailBean.size;
			charset = emailBean.charset;
			path = emailBean.path;
			savesource = emailBean.savesource;
		}

	}

	/**
	 * Folds a string into a running hash as 37 * base + hash, leaving base unchanged for null.
	 */
	private int getHashCode(String val, int base) {
		return (val != null) ? (37 * base + val.hashCode()) : base;
	}

	public ArrayList<String> getAttachments() {
		return attachments;
	}

	/**
	 * Backslashes are normalised and only the last name component is kept. The file lives in
	 * MailReceiver.getFileDir(), prefixed with CommonUtils.md5Hex of to + uid and "_". index must be
	 * within attachments.
	 */
	public String getAttachmentFilePath(int index) {

		String name = this.attachments.get(index);
		if (name != null) {
			name = new File(name.replace('\\', '/')).getName();
		}
		return new File(MailReceiver.getFileDir(), CommonUtils.md5Hex(this.to + getUid()) + "_" + name).getAbsolutePath();
	}

	public String getAttachmentJson() {

		// With no attachments the result is "" rather than "[]", which parseAttachmentJson also
		// treats as nothing to read.
		if (attachments == null || attachments.isEmpty()) {
			return "";
		}

		int len = attachments.size();

		JSONArray attachmentArr = new JSONArray();

		for (int i = 0; i < len; ++i) {
			String name = attachments.get(i);
			// Empty names are stored as two spaces.
			if (StringUtils.isEmpty(name)) {
				name = "  ";
			}
			JSONObject json = new JSONObject();

			try {
				json.put("name", name);
				// Sizes are read by the same index, so sizeList must be at least as long as
				// attachments.
				json.put("size", sizeList.get(i));
				attachmentArr.put(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return NBSJSONArrayInstrumentation.toString(attachmentArr);
	}

	public String getBcc() {
		return bcc;
	}

	public String getCc() {
		return cc;
	}

	public String getCharset() {
		return charset;
	}

	public String getContent() {
		return content;
	}

	public String getContentNoHtml() {
		return contentNoHtml;
	}

	/**
	 * Splits a comma-separated address list and skips blank parts. It removes every double and
	 * single quote, and strips angle brackets from parts that start with '<'. Parts are joined
	 * with ";\r\n" and are not trimmed. So "\"Ann\" <a@x>,<b@y>" gives "Ann <a@x>;\r\nb@y".
	 */
	public String getFormat(String str) {

		StringBuilder str2 = new StringBuilder();
		if (StringUtils.isEmpty(str)) {
			return "";
		}
		String[] froms = str.split(",");
		for (String from2 : froms) {
			if (StringUtils.isEmpty(from2)
					||StringUtils.isEmpty( from2.trim())) {
				continue;
			}
			from2 = from2.replace("\"", "");
			from2 = from2.replace("'", "");
			int index = from2.indexOf("<");
			if (index == 0) {
				from2 = from2.replace("<", "");
				from2 = from2.replace(">", "");
			}
			str2.append(from2).append(";\r\n");
		}
		// 去掉末尾的分隔符
		if (str2.length() >= 3) {
			str2.delete(str2.length() - 3, str2.length());
		}
		return str2.toString();

	}

	/**
	 * 郵件待顯示的郵件時間
	 * 
	 * @return
	 */
	public String getFormatDate() {
        // Recomputes time from sentdata on each call, with the same rules as setSentdata. The
        // difference is that numeric text that fails to parse, or a null sentdata, returns "未知". A
        // failed date parse keeps the previous time.
        if(sentdata != null && sentdata.indexOf("-") > 0)
        {
            try {
                time = DF.parse(sentdata).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
                try {
                    time = DF2.parse(sentdata).getTime();
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }
        }else
        {
            try {
                time = Long.parseLong(sentdata);
            }catch (NumberFormatException ne)
            {
                ne.printStackTrace();
                return "未知";
            }
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        StringBuilder sb = new StringBuilder(CommonUtils.formatTime(time));
        String sYear = String.valueOf(calendar.get(Calendar.YEAR));
        // 当年的日期省略年份
        if(sb.toString().startsWith(sYear))
        {
            return sb.substring(sYear.length()+1).trim();
        }else
        {
            return sb.toString().trim();
        }
	}

	/**
	 * 获取邮件被格式化后的邮件大小
	 * 
	 * @return
	 */
	public String getFormatSize() {

		return FileUtils.byteCountToDisplaySize(size);

	}

	public String getFrom() {
		return from;
	}

	/**
	 * Returns the text between the first '<' and the first '>' only when '<' is past the first
	 * character; otherwise it returns from unchanged. So "<a@x>" comes back with its brackets.
	 */
	public String getFromEmail() {
		int start = from.indexOf("<");
		int end = from.indexOf(">");
		String enail="";
		if (start > 0 && end > 0) {
			enail = from.substring(start + 1, end);
		}else{
			enail=from;
		}
		
		return enail;
	}

	/**
	 * "Ann <a@x>" gives "Ann " with its trailing space, "<a@x>" gives "a@x", and text with no '<'
	 * comes back whole.
	 */
	public String getFromName() {

		if (from == null) {
			return "";
		}

		int findIndex = from.indexOf("<");

		if (findIndex > 0) {
			return from.substring(0, findIndex);
		} else if (findIndex == 0) {
			return from.substring(1, from.lastIndexOf(">"));
		}

		return from;
	}

	public String getPath()
	{
		return path;
	}

	public int getSaveSource()
	{
		return savesource;
	}

	public String getSentdata() {
		return sentdata;
	}

	/**
	 * 获取邮件大小
	 */
	public int getSize() {

		return size;
	}

	public ArrayList<Long> getSizeList() {
		return sizeList;
	}

	public String getSubject() {
		return subject;
	}

	public long getTime() {
		return time;
	}

	public String getTo() {
		return to;
	}

	/**
	 * Judge if the email has attachment.
	 */
	public boolean hasAttachments() {
		return attachments != null && attachments.isEmpty() == false;
	}

	@Override
	public int hashCode() {
		// Hashes what equals compares: the messageID when it is set, else the uid.
		int result = 37;
		result = getHashCode(this.getMessageID(), result);
		if (this.getMessageID() == null) {
			result = getHashCode(this.getUid(), result);
		}
		return result;
	}

	public boolean isHtml() {
		return html;
	}

	public boolean isNews() {
		return news;
	}

	public boolean isReplysign() {
		return replysign;
	}

	/**
	 * 读取附件文件数据
	 * 
	 * @param json
	 */
	public void parseAttachmentJson(String json) {
		// Appends to the current lists rather than replacing them: one name and one size per item,
		// with a missing size becoming 0. Text that is not a JSON array is logged and leaves the
		// lists as they were.
		if (StringUtils.isEmpty(json)) {
			return;
		}

		try {
			JSONArray attachmentArr = new JSONArray(json);

			int len = attachmentArr.length();

			for (int i = 0; i < len; ++i) {
				JSONObject item = attachmentArr.optJSONObject(i);
				this.attachments.add(item.optString("name"));
				this.sizeList.add(item.optLong("size", 0));

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setAttachments(ArrayList<String> attachments) {
		this.attachments = attachments;
	}

	public void setBcc(String bcc) {
		this.bcc = bcc;
	}

	public void setCc(String cc) {
		this.cc = cc;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setContent(String content) {
		this.content = content;

		this.contentNoHtml = StringUtils.defaultIfEmpty(content);
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public void setHtml(boolean html) {
		this.html = html;
	}

	public void setNews(boolean news) {
		this.news = news;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public void setReplysign(boolean replysign) {
		this.replysign = replysign;
	}

	public void setSaveSource(int savesource)
	{
		this.savesource = savesource;
	}

	/**
	 * Text with a '-' after its first character is parsed as a date-time, then as date-only,
	 * keeping the previous time if both fail. Any other text must be epoch milliseconds, and time
	 * becomes 0 when it is not.
	 */
	public void setSentdata(String sentdata) {
		this.sentdata = sentdata;
		if(sentdata.indexOf("-") > 0)
		{
			try {
				time = DF.parse(sentdata).getTime();
			} catch (ParseException e) {
				e.printStackTrace();
				try {
					time = DF2.parse(sentdata).getTime();
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
			}
		}else
		{
			try {
				time = Long.parseLong(sentdata);
			}catch (NumberFormatException ne)
			{
				ne.printStackTrace();
				time = 0;
			}
		}

	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setSizeList(ArrayList<Long> sizeList) {
		this.sizeList = sizeList;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setTo(String to) {
		this.to = to;
	}

	/**
	 * Orders by parsed send date when both beans have one, else by uid. Any exception, such as a
	 * null uid or an argument that is not an EmailBean, is logged and the beans are treated as
	 * equal (0).
	 */
	@Override
	public int compareTo(Object another) {
		try{
			if(getSendTime() != null && ((EmailBean)another).getSendTime() != null){
				return getSendTime().compareTo(((EmailBean)another).getSendTime());
			}

			return getUid().compareTo(((EmailBean)another).getUid());
		}catch (Exception e){
			LogFileUtil.getInstance().onException(e);
		}
		return 0;
	}

	/**
	 * Tries the date-time pattern, then date-only, then epoch milliseconds, and returns null if
	 * all fail. Unlike setSentdata, it does not check for '-' first.
	 */
	private Date getSendTime(){
		try {
			return DF.parse(this.sentdata);
		} catch (ParseException e) {
			try {
				return DF2.parse(this.sentdata);
			} catch (ParseException e1) {
				e1.printStackTrace();
				try{
					return new Date(Long.parseLong(this.sentdata));
				}catch (NumberFormatException e2) {
					e2.printStackTrace();
				}
				return null;
			}
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Write order must match EmailBean(Parcel) read for read; each boolean goes as one byte and
	 * sizeList as a generic list.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.getUid());
		dest.writeString(this.getMessageID());
		dest.writeString(this.from);
		dest.writeString(this.to);
		dest.writeString(this.cc);
		dest.writeString(this.bcc);
		dest.writeString(this.subject);
		dest.writeString(this.sentdata);
		dest.writeLong(this.time);
		dest.writeString(this.content);
		dest.writeString(this.contentNoHtml);
		dest.writeByte(this.replysign ? (byte) 1 : (byte) 0);
		dest.writeByte(this.html ? (byte) 1 : (byte) 0);
		dest.writeByte(this.news ? (byte) 1 : (byte) 0);
		dest.writeInt(this.size);
		dest.writeStringList(this.attachments);
		dest.writeList(this.sizeList);
		dest.writeString(this.charset);
		dest.writeString(this.path);
	}

	protected EmailBean(Parcel in) {
		this.setUid(in.readString());
		this.setMessageID(in.readString());
		this.from = in.readString();
		this.to = in.readString();
		this.cc = in.readString();
		this.bcc = in.readString();
		this.subject = in.readString();
		this.sentdata = in.readString();
		this.time = in.readLong();
		this.content = in.readString();
		this.contentNoHtml = in.readString();
		this.replysign = in.readByte() != 0;
		this.html = in.readByte() != 0;
		this.news = in.readByte() != 0;
		this.size = in.readInt();
		this.attachments = in.createStringArrayList();
		this.sizeList = new ArrayList<Long>();
		// sizeList is rebuilt empty, then filled by readList with the Long class loader, matching
		// writeList.
		in.readList(this.sizeList, Long.class.getClassLoader());
		this.charset = in.readString();
		this.path = in.readString();
	}

	/**
	 * Lets Android rebuild EmailBean instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<EmailBean> CREATOR = new Parcelable.Creator<EmailBean>() {
		@Override
		public EmailBean createFromParcel(Parcel source) {
			return new EmailBean(source);
		}

		@Override
		public EmailBean[] newArray(int size) {
			return new EmailBean[size];
		}
	};
}
