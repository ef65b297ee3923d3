/*
 * Holds one chat message as a plain bean that can cross Android component boundaries in a Parcel.
 * Lists sort messages by row id through compareTo. equals and hashCode treat two objects as the
 * same message when their uuids match, so a copy reloaded from the store matches the one already
 * shown. The Parcel constructor and writeToParcel move every field in one fixed order, and CREATOR
 * is the entry point Android uses to rebuild instances from that stream.
 */
package com.bramero.vwechat.ui.im.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One chat message (table charlist_detail_info). isComeMsg is "true" for a received message;
 * state is the send state ("sending", "true", "false"); protrait holds the message kind.
 * progress, isOriginalPic and the share fields travel with the message but are not stored.
 */
public class ChatEntity implements Parcelable, Comparable<ChatEntity> {
    /**
     * The row id is the only key compareTo uses.
     */
    private int id;
    private String nameId;
    private String name;
    private String content;
    private String showImage;
    private String audioInfo;
    private String chatTime;
    private String tvInfoTime;
    private String tvInfoDes;
    private String isComeMsg;
    private String state;
    /**
     * The message kind is kept as a number and goes into the parcel as an int.
     */
    private int protrait;
    private String listId;
    private String loginNum;
    private String reserve1;
    private String reserve2;
    private String reserve3;
    /**
     * uuid is the identity key for equals and hashCode; when it is null, an object equals only
     * itself.
     */
    private String uuid;
    private String progress;
    /**
     * Crosses the parcel as an int, 1 for true and 0 for false.
     */
    private boolean isOriginalPic;
    private String shareTitle;
    private int shareType;
    private String shareAppName;
    private String updateUrl;

    /**
     * Leaves every field at its default: id 0, every string and uuid null, isOriginalPic false.
     */
    public ChatEntity() {
    }

    /** Messages sort by their row id, i.e. in the order they were stored. */
    @Override
    public int compareTo(ChatEntity other) {
        // Compares instead of subtracting, so extreme ids can't overflow: ids 3 and 7 give -1, and
        // 7 and 7 give 0.
        return id < other.id ? -1 : (id == other.id ? 0 : 1);
    }

    /**
     * The same message is the same uuid, also once a chat reloads it from the store as a new object
     * (the chat screen finds its uploaded picture in the list by it, and drops doubles by it).
     */
    @Override
    public boolean equals(Object other) {
        // Both sides need the same non-null uuid unless they are the very same object; instanceof
        // also lets a subclass instance match.
        return other == this || uuid != null && other instanceof ChatEntity && uuid.equals(((ChatEntity) other).uuid);
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal uuids give equal hashes, and without a uuid the identity hash
        // pairs with identity equality. Changing uuid while the object is a key in a hash set or
        // map breaks its lookup.
        return uuid != null ? uuid.hashCode() : System.identityHashCode(this);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added, removed or
     * moved in one method must change at the same place in the other, or every later value lands
     * in the wrong field.
     */
    protected ChatEntity(Parcel in) {
        id = in.readInt();
        nameId = in.readString();
        name = in.readString();
        content = in.readString();
        showImage = in.readString();
        audioInfo = in.readString();
        chatTime = in.readString();
        tvInfoTime = in.readString();
        tvInfoDes = in.readString();
        isComeMsg = in.readString();
        state = in.readString();
        protrait = in.readInt();
        listId = in.readString();
        loginNum = in.readString();
        reserve1 = in.readString();
        reserve2 = in.readString();
        reserve3 = in.readString();
        uuid = in.readString();
        progress = in.readString();
        // Any int other than 1 reads back as false.
        isOriginalPic = in.readInt() == 1;
        shareTitle = in.readString();
        shareType = in.readInt();
        shareAppName = in.readString();
        updateUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nameId);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(showImage);
        dest.writeString(audioInfo);
        dest.writeString(chatTime);
        dest.writeString(tvInfoTime);
        dest.writeString(tvInfoDes);
        dest.writeString(isComeMsg);
        dest.writeString(state);
        dest.writeInt(protrait);
        dest.writeString(listId);
        dest.writeString(loginNum);
        dest.writeString(reserve1);
        dest.writeString(reserve2);
        dest.writeString(reserve3);
        dest.writeString(uuid);
        dest.writeString(progress);
        // Written as an int to pair with the readInt in the Parcel constructor.
        dest.writeInt(isOriginalPic ? 1 : 0);
        dest.writeString(shareTitle);
        dest.writeInt(shareType);
        dest.writeString(shareAppName);
        dest.writeString(updateUrl);
    }

    @Override
    public int describeContents() {
        // Zero, since the content holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this field by the name CREATOR when it unparcels, so it must stay public
     * static and keep that name.
     */
    public static final Creator<ChatEntity> CREATOR = new Creator<ChatEntity>() {
        @Override
        public ChatEntity createFromParcel(Parcel in) {
            return new ChatEntity(in);
        }

        @Override
        public ChatEntity[] newArray(int size) {
            // The array slots start as null, and the parcel code fills them.
            return new ChatEntity[size];
        }
    };

    public int getId() {
        return id;
    }

    /**
     * Changing id moves the message in any later sort.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getNameId() {
        return nameId;
    }

    public void setNameId(String nameId) {
        this.nameId = nameId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getShowImage() {
        return showImage;
    }

    public void setShowImage(String showImage) {
        this.showImage = showImage;
    }

    public String getAudioInfo() {
        return audioInfo;
    }

    public void setAudioInfo(String audioInfo) {
        this.audioInfo = audioInfo;
    }

    public String getChatTime() {
        return chatTime;
    }

    public void setChatTime(String chatTime) {
        this.chatTime = chatTime;
    }

    public String getTvInfoTime() {
        return tvInfoTime;
    }

    public void setTvInfoTime(String tvInfoTime) {
        this.tvInfoTime = tvInfoTime;
    }

    public String getTvInfoDes() {
        return tvInfoDes;
    }

    public void setTvInfoDes(String tvInfoDes) {
        this.tvInfoDes = tvInfoDes;
    }

    /**
     * This is a string, not a boolean: "true" marks a received message, so compare it with equals.
     */
    public String getIsComeMsg() {
        return isComeMsg;
    }

    public void setIsComeMsg(String isComeMsg) {
        this.isComeMsg = isComeMsg;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getProtrait() {
        return protrait;
    }

    public void setProtrait(int protrait) {
        this.protrait = protrait;
    }

    public String getListId() {
        return listId;
    }

    public void setListId(String listId) {
        this.listId = listId;
    }

    public String getLoginNum() {
        return loginNum;
    }

    public void setLoginNum(String loginNum) {
        this.loginNum = loginNum;
    }

    public String getReserve1() {
        return reserve1;
    }

    public void setReserve1(String reserve1) {
        this.reserve1 = reserve1;
    }

    public String getReserve2() {
        return reserve2;
    }

    public void setReserve2(String reserve2) {
        this.reserve2 = reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public void setReserve3(String reserve3) {
        this.reserve3 = reserve3;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Setting uuid changes both equality and the hash code.
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public boolean getIsOriginalPic() {
        return isOriginalPic;
    }

    public void setIsOriginalPic(boolean isOriginalPic) {
        this.isOriginalPic = isOriginalPic;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getShareAppName() {
        return shareAppName;
    }

    public void setShareAppName(String shareAppName) {
        this.shareAppName = shareAppName;
    }

    /**
     * updateUrl is the last value in the parcel, so a new field put after it must be written last
     * and read last in both methods.
     */
    public String getUpdateUrl() {
        return updateUrl;
    }

    public void setUpdateUrl(String updateUrl) {
        this.updateUrl = updateUrl;
    }
}
