/*
 * Maps one mail message (address, uid, sender and recipient lists, headers, body and attachments)
 * to a DBFlow table in MailDatabase. Fields that SQLite cannot hold directly pass through the
 * nested TypeConverter classes. A single address is stored as its string form and an address array
 * as a ';'-joined string, while attachments and headers are stored as Gson JSON strings. Each
 * reverse conversion turns empty input into an empty value rather than null. equals, hashCode and
 * compareTo all rest on addr and uid alone.
 */
package com.bramero.vwechat.mail.db;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.HashMap;
import java.util.Map;

import jodd.mail.EmailAddress;

@NBSInstrumented
@Table(database = MailDatabase.class)
public class DraftboxModel extends BaseModel implements Comparable<DraftboxModel> {

    // primary key
    @PrimaryKey(autoincrement = true)
    @Column(name = "_id")
    public int _id;
    /**
     *  Email data, most import.
     */
    @Column
    public String addr;
    @Column
    public long uid;

    /**
     *  MessageInfo
     */
    @Column
    public long recvTime; // mail received date
    @Column
    public int hasAttachment;
    @Column
    public int unread;
    @Column
    public long sendTime; // mail sent date;
    @Column(typeConverter = SEmailAddressConverter.class)
    public EmailAddress fromAddr;
    @Column
    public String subject;
    @Column(typeConverter = MEmailAddressConverter.class)
    public EmailAddress[] toAddrs;

    /**
     *  MessageHeader
     */
    @Column(typeConverter = MEmailAddressConverter.class)
    public EmailAddress[] ccAddrs;
    @Column(typeConverter = MEmailAddressConverter.class)
    public EmailAddress[] bccAddrs;

    /**
     *  MessageBody
     */
    @Column
    public String mime;
    @Column
    public String content;
    @Column(typeConverter = AttachmentsConverter.class)
    public Attachment[] attachments;

    @Column(typeConverter = MapConverter.class)
    public Map<String, String> headers;

    public int size;

    public static class Attachment {

        /**
         * Resolved once, when the Attachment class is initialized, so it reflects the external
         * storage location at that moment.
         */
        final public static String BASE_PATH =
                    Environment.getExternalStoragePublicDirectory("V_WeChat") + "/ol/attachments";

        /**
         * Attachments are stored as JSON by Gson, which writes these four public fields.
         */
        public String path;
        public String cid;
        public String name;
        public int size;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Because of the exact class check, a subclass instance never equals a DraftboxModel.
        if (null != obj && obj.getClass() == DraftboxModel.class) {
            DraftboxModel m = (DraftboxModel) obj;
            if (null != addr) {
                return addr.equals(m.addr) && uid == m.uid;
            }
            else {
                return null == m.addr && uid == m.uid;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals; uid is folded to an int by XORing its high and low
        // 32 bits, so uid 5 contributes 5.
        return 31 * (null != addr ? addr.hashCode() : 0) + (int)(uid ^ (uid >>> 32));
    }

    @Override
    public int compareTo(DraftboxModel another) {
        // A model with no addr or a zero uid ranks below any other model; two such models rank equal.
        boolean thisInvalid = null == this.addr || 0 == this.uid;
        if (null == another || null == another.addr || 0 == another.uid) {
            // A null argument returns 1, even when this model is itself invalid.
            return (null != another && thisInvalid) ? 0 : 1;
        }
        if (thisInvalid) {
            return -1;
        }

        String otherAddr = another.addr;
        long otherUid = another.uid;

        if (null != this.addr) {
            // Addresses order by String.compareTo, character by character.
            int result = this.addr.compareTo(otherAddr);
            if (0 != result) {
                return result;
            }
        }

        // The arguments are swapped so that, within one address, larger uids come first: uid 9
        // ranks before uid 3.
        return Long.compare(otherUid, this.uid);
    }

    public static String EmailAddrToString(EmailAddress addr) {
        // A null address is stored as an empty string.
        return null == addr ? "" : addr.toString();
    }

    public static String EmailAddrsToString(EmailAddress[] addrs) {
        if (null == addrs || 0 == addrs.length) return "";

        StringBuilder sb = new StringBuilder();
        int len = addrs.length;
        for (int i = 0; i < len; ++i) {
            // A null entry writes nothing, but the ';' after the entry before it has already been
            // written, so [a, null] gives "a;".
            if (null == addrs[i]) continue;
            sb.append(addrs[i].toString());
            if (i < len - 1) {
                sb.append(";");
            }
        }

        return sb.toString();
    }

    public static EmailAddress StringToEmailAddr(String str) {
        if (null == str || str.isEmpty()) {
            // Empty or null input yields an address with empty parts instead of null.
            return new EmailAddress("", "");
        }

        return new EmailAddress(str);
    }

    public static EmailAddress[] StringToEmailAddrs(String str) {
        if (null == str || str.isEmpty()) {
            return new EmailAddress[0];
        }

        // split to String[] by ';'
        String[] strings = str.split(";");
        // String.split drops trailing empty pieces, so "a;" yields a single entry.
        int len = strings.length;
        EmailAddress[] addrs = new EmailAddress[len];
        for (int i = 0; i < len; ++i) {
            // An inner empty piece leaves a null slot in the array: "a;;b" gives [a, null, b].
            if (null == strings[i] || strings[i].isEmpty()) {
                continue;
            }

            addrs[i] = new EmailAddress(strings[i]);
        }

        return addrs;
    }

    public static String attachmentsToString(Attachment[] attachments) {
        if (null == attachments || 0 == attachments.length) return "";

        String result = "";
        try {
            // Gson failures are swallowed and return the empty string, the same result as an empty
            // array.
            result = NBSGsonInstrumentation.toJson(new Gson(), attachments);
        }
        catch (Exception ignored) {

        }

        return result;
    }

    public static String mapToString(Map<String, String> map) {
        if (null == map || map.isEmpty()) {
            return "";
        }

        String result = "";
        try {
            result = NBSGsonInstrumentation.toJson(new Gson(), map);
        }
        catch (Exception ignored) {

        }

        return result;
    }

    public static Attachment[] stringToAttachments(String str) {
        if (null == str || str.isEmpty()) {
            return new Attachment[0];
        }

        // Malformed JSON leaves this empty array as the result.
        Attachment[] attachments = new Attachment[0];
        try {
            attachments = NBSGsonInstrumentation.fromJson(new Gson(), str, Attachment[].class);
        }
        catch (Exception ignored) {

        }

        return attachments;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> stringToMap(String str) {
        if (null == str || str.isEmpty()) {
            return new HashMap<>();
        }

        // Starts as an empty map, so a parse failure returns that map instead of null.
        Map<String, String> map = new HashMap<>();
        try {
            map = (Map<String, String>) NBSGsonInstrumentation.fromJson(new Gson(), str, new TypeToken<Map<String, String>>(){}.getType());
        }
        catch (Exception ignored) {

        }

        return map;
    }

    /**
     * DBFlow calls getDBValue when writing the column and getModelValue when reading it back.
     */
    public static class SEmailAddressConverter extends TypeConverter<String, EmailAddress> {

        @Override
        public String getDBValue(EmailAddress model) {
            return EmailAddrToString(model);
        }

        @Override
        public EmailAddress getModelValue(String data) {
            return StringToEmailAddr(data);
        }
    }

    /**
     * Arrays with null entries do not round-trip exactly: [a, null] is written as "a;" and read
     * back as [a].
     */
    public static class MEmailAddressConverter extends TypeConverter<String, EmailAddress[]> {

        @Override
        public String getDBValue(EmailAddress[] model) {
            return EmailAddrsToString(model);
        }

        @Override
        public EmailAddress[] getModelValue(String data) {
            return StringToEmailAddrs(data);
        }
    }

    public static class AttachmentsConverter extends TypeConverter<String, Attachment[]> {

        @Override
        public String getDBValue(Attachment[] model) {
            return attachmentsToString(model);
        }

        @Override
        public Attachment[] getModelValue(String data) {
            return stringToAttachments(data);
        }
    }

    /**
     * Headers go through Gson as a JSON object, and an empty map is stored as an empty string.
     */
    public static class MapConverter extends TypeConverter<String, Map<String, String>> {

        @Override
        public String getDBValue(Map<String, String> model) {
            return mapToString(model);
        }

        @Override
        public Map<String, String> getModelValue(String data) {
            return stringToMap(data);
        }
    }
}
