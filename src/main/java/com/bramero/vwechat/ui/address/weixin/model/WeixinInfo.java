/*
 * Carries one address-book entry as a mutable bean of plain getters and setters over the table
 * columns, plus an in-memory display type and two UI flags. Because identity rests on id alone,
 * hash-based collections and List.contains treat two instances with the same id as one entry even
 * when every other field differs. An instance comes from one of three public constructors and is
 * then filled field by field. A copy rebuilt from a Parcel holds nothing but id, so its names,
 * numbers and avatar stay null or 0 until they are filled again.
 */
package com.bramero.vwechat.ui.address.weixin.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A member, department or company of the address book (one row of member_info or
 * enterprise_info, see WeixinService). Equality and hashing use id alone. A Parcel round trip carries only id, while Java serialization
 * carries every field.
 */
public class WeixinInfo implements Parcelable, Serializable {
    /**
     * Values for the type field. Any constructor that does not set type leaves it at 0, which is
     * TYPE_DEPT.
     */
    public static final int TYPE_DEPT = 0;
    /**
     * Nothing here checks that type holds one of these four values; setType and WeixinInfo(int)
     * accept any int.
     */
    public static final int TYPE_PERSON = 1;
    public static final int TYPE_TOP_CONTACTS = 2;
    public static final int TYPE_YELLOW_PAGE = 3;

    /**
     * No serialVersionUID is declared, so Java serialization derives one from the class's
     * structure. Adding, removing or retyping any of these fields makes earlier serialized copies
     * fail to read with InvalidClassException.
     */
    private String activation;
    /**
     * Both tables declare actTime INTEGER, which SQLite may store in up to 8 bytes, so it is a
     * long here.
     */
    private long actTime;
    private String avatar;
    private String clique;
    private String corpId;
    /**
     * Neither table of AddressBookTables has a cropName column; the value comes only from
     * setCropName or a deserialized copy.
     */
    private String cropName;
    private String duty;
    private String email;
    private String firstSpell;
    private String id;
    private String jobNum;
    private String orgNum;
    /**
     * parentId has no column in either table either; setParentId is its only source apart from
     * deserialization.
     */
    private String parentId;
    /**
     * member_info has no partFullName column. For a member it comes from VIEW_MEMBER_ENTERPRISE,
     * which joins enterprise_info on orgNum = id and, being a LEFT JOIN, yields null when no
     * department has that id.
     */
    private String partFullName;
    private String partName;
    private String personNum;
    private String reserveField1;
    private String reserveField10;
    private String reserveField2;
    private String reserveField3;
    private String reserveField4;
    private String reserveField5;
    private String reserveField6;
    private String reserveField7;
    private String reserveField8;
    private String reserveField9;
    /**
     * roleAuth and visitAuth are primitives, so an instance whose value was never set reads 0, not
     * null.
     */
    private int roleAuth;
    private String sex;
    private String shortNum;
    /**
     * sort is INTEGER in both tables and a primitive long here, so an unset sort reads 0 and sorts
     * before any positive value.
     */
    private long sort;
    private String spell;
    private String telNum;

    private int visitAuth;

    /**
     * No column of either table holds type, so it lives only in memory. An instance filled from a
     * member_info row reads as TYPE_DEPT unless setType is called.
     */
    private int type;

    private String memberName;

    private boolean checkBox;

    /**
     * isSearch and checkBox are per-instance flags. They play no part in equals or hashCode.
     */
    private boolean isSearch = false;

    /**
     * Requires the exact same class, so a subclass instance never equals this one. Two instances
     * whose id is null compare equal.
     */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Checking null first keeps getClass from throwing. Comparing Class objects rather than
        // using instanceof keeps equals symmetric between this class and any subclass.
        if (obj != null && WeixinInfo.class == obj.getClass()) {
            WeixinInfo member = (WeixinInfo) obj;
            // Example: an instance with id "7" of TYPE_PERSON equals one with id "7" of TYPE_DEPT,
            // since type, names and flags are never compared.
            return this.id != null ? this.id.equals(member.id) : member.id == null;
        }
        return false;
    }

    public long getActTime() {
        return this.actTime;
    }

    public String getActivation() {
        return this.activation;
    }

    public String getAvatar() {
        return this.avatar;
    }

    /**
     * Boxes the primitive field, so this never returns null.
     */
    public Boolean getCheckBox() {
        return checkBox;
    }

    public String getClique() {
        return this.clique;
    }

    public String getCorpId() {
        return this.corpId;
    }

    public String getCropName() {
        return cropName;
    }

    public void setCropName(String cropName) {
        this.cropName = cropName;
    }

    public String getDuty() {
        return this.duty;
    }

    public String getEmail() {
        return this.email;
    }

    public String getFirstSpell() {
        return this.firstSpell;
    }

    public String getId() {
        return this.id;
    }

    public String getJobNum() {
        return this.jobNum;
    }

    public String getMemberName() {
        return memberName;
    }

    public String getOrgNum() {
        return this.orgNum;
    }

    public String getParentId() {
        return this.parentId;
    }

    public String getPartFullName() {
        return this.partFullName;
    }

    public String getPartName() {
        return this.partName;
    }

    public String getPersonNum() {
        return this.personNum;
    }


    public String getReserveField1() {
        return this.reserveField1;
    }

    public String getReserveField10() {
        return this.reserveField10;
    }

    public String getReserveField2() {
        return this.reserveField2;
    }

    public String getReserveField3() {
        return this.reserveField3;
    }

    public String getReserveField4() {
        return this.reserveField4;
    }

    public String getReserveField5() {
        return this.reserveField5;
    }

    public String getReserveField6() {
        return this.reserveField6;
    }

    public String getReserveField7() {
        return this.reserveField7;
    }

    public String getReserveField8() {
        return this.reserveField8;
    }

    public String getReserveField9() {
        return this.reserveField9;
    }

    public int getRoleAuth() {
        return this.roleAuth;
    }

    public String getSex() {
        return this.sex;
    }

    public String getShortNum() {
        return this.shortNum;
    }

    public long getSort() {
        return this.sort;
    }

    public String getSpell() {
        return this.spell;
    }

    public String getTelNum() {
        return this.telNum;
    }

    public int getType() {
        return type;
    }

    public int getVisitAuth() {
        return visitAuth;
    }

    /**
     * Must stay consistent with equals. It hashes id only, and a null id gives 0.
     */
    public int hashCode() {
        return this.id != null ? this.id.hashCode() : 0;
    }

    public boolean isSearch() {
        return isSearch;
    }

    public void setActTime(long actTime) {
        this.actTime = actTime;
    }

    public void setActivation(String activation) {
        this.activation = activation;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }


    /**
     * Unboxes into a primitive, so passing null throws NullPointerException.
     */
    public void setCheckBox(Boolean checkBox) {
        this.checkBox = checkBox;
    }

    public void setClique(String clique) {
        this.clique = clique;
    }

    public void setCorpId(String corpId) {
        this.corpId = corpId;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstSpell(String firstSpell) {
        this.firstSpell = firstSpell;
    }


    /**
     * id stays null here, so every instance built this way equals every other null-id instance,
     * whatever its type.
     */
    public WeixinInfo(int type) {
        super();
        this.type = type;
    }

    /**
     * Changing id changes hashCode, so an instance must not get a new id while it sits in a
     * HashSet or serves as a HashMap key, or it can no longer be found there.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setJobNum(String jobNum) {
        this.jobNum = jobNum;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setOrgNum(String orgNum) {
        this.orgNum = orgNum;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setPartFullName(String partFullName) {
        this.partFullName = partFullName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public void setPersonNum(String personNum) {
        this.personNum = personNum;
    }


    public void setReserveField1(String reserveField1) {
        this.reserveField1 = reserveField1;
    }

    public void setReserveField10(String reserveField10) {
        this.reserveField10 = reserveField10;
    }

    public void setReserveField2(String reserveField2) {
        this.reserveField2 = reserveField2;
    }

    public void setReserveField3(String reserveField3) {
        this.reserveField3 = reserveField3;
    }

    public void setReserveField4(String reserveField4) {
        this.reserveField4 = reserveField4;
    }

    public void setReserveField5(String reserveField5) {
        this.reserveField5 = reserveField5;
    }

    public void setReserveField6(String reserveField6) {
        this.reserveField6 = reserveField6;
    }

    public void setReserveField7(String reserveField7) {
        this.reserveField7 = reserveField7;
    }

    public void setReserveField8(String reserveField8) {
        this.reserveField8 = reserveField8;
    }

    public void setReserveField9(String reserveField9) {
        this.reserveField9 = reserveField9;
    }

    public void setRoleAuth(int roleAuth) {
        this.roleAuth = roleAuth;
    }

    public void setSearch(boolean search) {
        isSearch = search;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShortNum(String shortNum) {
        this.shortNum = shortNum;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public void setTelNum(String telNum) {
        this.telNum = telNum;
    }

    /**
     * Retyping leaves equals and hashCode unchanged, so an instance already held in a HashSet can
     * be retyped in place.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setVisitAuth(int visitAuth) {
        this.visitAuth = visitAuth;
    }


    /**
     * type is left at 0, i.e. TYPE_DEPT, unless setType is called.
     */
    public WeixinInfo(String id) {
        super();
        this.id = id;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries only a string and no file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only id goes into the parcel, so type, memberName and every other field read back as
        // null, 0 or false. Anything added here must be read at the same position by the Parcel
        // constructor.
        dest.writeString(id);
    }

    public static final Creator<WeixinInfo> CREATOR = new Creator<WeixinInfo>() {

        @Override
        public WeixinInfo createFromParcel(Parcel source) {
            return new WeixinInfo(source);
        }

        @Override
        public WeixinInfo[] newArray(int size) {
            // The array's slots are all null until the caller fills them.
            return new WeixinInfo[size];
        }
    };

    /**
     * Reads fields in the order writeToParcel writes them. type ends up 0, i.e. TYPE_DEPT.
     */
    private WeixinInfo(Parcel in) {
        id = in.readString();
    }

    /**
     * Leaves type at 0 (TYPE_DEPT) and id null.
     */
    public WeixinInfo() {
        super();
    }
}
