/*
 * Represents one outgoing mail message as a DBFlow model, plus the string conversions that let its
 * address, attachment and header fields be stored as text. Static helpers turn a single address, a
 * semicolon-joined address list, and Gson JSON for attachments and header maps into strings and
 * back. The nested TypeConverter classes only delegate to those helpers. Empty or unparseable
 * input becomes an empty string on the way in and an empty address, array or map on the way out.
 * Equality, hashing and ordering all key on addr together with uid.
 */
package com.bramero.vwechat.mail.db;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import jodd.mail.EmailAddress;

@NBSInstrumented
public class OutboxModel extends BaseModel implements Comparable<OutboxModel> {
    public int _id;
    public String addr;
    /**
     * Together with addr this is the message identity used by equals, hashCode and compareTo.
     */
    public long uid;
    public String mime;

    // 主题
    public String subject;
    // 内容
    public String content;
    // 发件人
    public EmailAddress fromAddr;
    // 收件人
    public EmailAddress[] toAddrs;
    // 抄送 邮件地址数组
    public EmailAddress[] ccAddrs;
    // 密送 邮件地址数组
    public EmailAddress[] bccAddrs;
    // 未读
    public int unread;
    // 是否有附件
    public int hasAttachment;

    // 发送时间
    public long sendTime;
    // 接受时间
    public long recvTime;

    public int size;

    public Attachment[] attachments;

    public Map<String, String> headers;

    /**
     * 附件
     */
    public static class Attachment {
        /**
         * Built once when the class loads, from the public external storage directory named
         * "V_WeChat".
         */
        public static final String BASE_PATH =
                Environment.getExternalStoragePublicDirectory("V_WeChat") + "/ol/attachments";

        public String name;
        public String path;
        public String cid;
        public int size;
    }

    public static String EmailAddrToString(EmailAddress emailAddress) {
        if (emailAddress == null) {
            return "";
        }
        return emailAddress.toString();
    }

    /**
     * The separator is added after each non-null entry unless it sits at the last index, so [a,
     * null, b] gives "a;b".
     */
    public static String EmailAddrsToString(EmailAddress[] emailAddresses) {
        if (emailAddresses == null || emailAddresses.length == 0) {
            return "";
        }
        StringBuilder emailStr = new StringBuilder();
        int size = emailAddresses.length;
        for (int idx = 0; idx < size; idx++) {
            if (emailAddresses[idx] == null) {
                continue;
            }
            emailStr.append(emailAddresses[idx].toString());
            if (idx < size - 1) {
                emailStr.append(";");
            }
        }
        return emailStr.toString();
    }

    public static EmailAddress StringToEmailAddr(String emailAddr) {
        if (emailAddr == null || emailAddr.isEmpty()) {
            // An empty address object is returned instead of null, so callers reading the sender
            // never see null.
            return new EmailAddress("", "");
        }
        return new EmailAddress(emailAddr);
    }

    public static EmailAddress[] StringToEmailAddrs(String emailAddrsStr) {
        if (emailAddrsStr == null || emailAddrsStr.isEmpty()) {
            return new EmailAddress[0];
        }

        // split drops trailing empty pieces, and inner empty pieces leave a null slot: "a;;b"
        // gives [a, null, b], the same nulls EmailAddrsToString skips.
        String[] addrs = emailAddrsStr.split(";");
        int size = addrs.length;
        EmailAddress[] emailAddrs = new EmailAddress[size];
        for (int idx = 0; idx < size; idx++) {
            if (addrs[idx] == null || addrs[idx].isEmpty()) {
                continue;
            }
            emailAddrs[idx] = new EmailAddress(addrs[idx]);
        }
        return emailAddrs;
    }

    public static String attachmentsToString(Attachment[] attachments) {
        if (attachments != null && attachments.length != 0) {
            try {
                // Serialization goes through the instrumentation wrapper around Gson; any
                // exception becomes an empty string, the same value stored for null or empty
                // arrays.
                return NBSGsonInstrumentation.toJson(new Gson(), attachments);
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public static String mapToString(Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            try {
                return NBSGsonInstrumentation.toJson(new Gson(), map);
            } catch (Exception e) {
                return "";
            }
        } else {
            return "";
        }
    }

    public static Attachment[] stringToAttachments(String str) {
        if (str != null && !str.isEmpty()) {
            try {
                // Malformed JSON is swallowed and read back as an empty array, matching what
                // attachmentsToString writes for no attachments.
                return NBSGsonInstrumentation.fromJson(new Gson(), str, Attachment[].class);
            } catch (Exception e) {
                return new Attachment[0];
            }
        } else {
            return new Attachment[0];
        }
    }

    public static Map<String, String> stringToMap(String str) {
        if (str != null && !str.isEmpty()) {
            try {
                // A TypeToken keeps the generic key and value types, which a plain Map.class would
                // lose at runtime.
                Type gsonType = new TypeToken<Map<String, String>>() {
                }.getType();
                return (Map) NBSGsonInstrumentation.fromJson(new Gson(), str, gsonType);
            } catch (Exception e) {
                return new HashMap();
            }
        } else {
            return new HashMap();
        }
    }

    /**
     * 发件人 地址类型转换, EmailAddress -> String
     */
    public static class SEmailAddressConverter extends TypeConverter<String, EmailAddress> {

        @Override
        public String getDBValue(EmailAddress emailAddress) {
            return EmailAddrToString(emailAddress);
        }

        @Override
        public EmailAddress getModelValue(String s) {
            return StringToEmailAddr(s);
        }
    }

    /**
     * 邮件地址数组类型转换, EmailAddress[] -> String
     */
    public static class MEmailAddressConverter extends TypeConverter<String, EmailAddress[]> {

        @Override
        public String getDBValue(EmailAddress[] emailAddresses) {
            return EmailAddrsToString(emailAddresses);
        }

        @Override
        public EmailAddress[] getModelValue(String s) {
            return StringToEmailAddrs(s);
        }
    }

    /**
     * Stores attachment metadata as a JSON array string; the files themselves are not part of the
     * stored value.
     */
    public static class AttachmentsConverter extends TypeConverter<String, Attachment[]> {

        @Override
        public String getDBValue(Attachment[] attachments) {
            return attachmentsToString(attachments);
        }

        @Override
        public Attachment[] getModelValue(String s) {
            return stringToAttachments(s);
        }
    }

    /**
     * Stores the header map as a JSON object string; an empty map and a parse failure both read
     * back as an empty HashMap.
     */
    public static class MapConverter extends TypeConverter<String, Map<String, String>> {

        @Override
        public String getDBValue(Map<String, String> map) {
            return mapToString(map);
        }

        @Override
        public Map<String, String> getModelValue(String s) {
            return stringToMap(s);
        }
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // getClass rather than instanceof means subclasses never equal an OutboxModel, keeping
        // equals symmetric.
        if (o == null || OutboxModel.class != o.getClass()) return false;

        OutboxModel that = (OutboxModel) o;
        // A null addr equals only a null addr, and hashCode uses 0 for addr in that case.
        if (addr != null) {
            return addr.equals(that.addr) && uid == that.uid;
        } else {
            return that.addr == null && uid == that.uid;
        }
    }

    @Override
    public int hashCode() {
        int result = addr != null ? addr.hashCode() : 0;
        // Folds the 64-bit uid into 32 bits by XORing its high and low halves.
        result = 31 * result + (int) (uid ^ (uid >>> 32));
        return result;
    }

    @Override
    public int compareTo(OutboxModel that) {
        // A null other, or one with no addr or a zero uid, makes this compare greater unless this
        // also has no addr or a zero uid, so such models always sort first.
        boolean thisFirst = this.addr == null || this.uid == 0;
        if (that == null || that.addr == null || that.uid == 0) {
            return that != null && thisFirst ? 0 : 1;
        }
        // This model with no addr or a zero uid sorts before the other.
        if (thisFirst) {
            return -1;
        }
        if (this.addr != null) {
            // Within the non-first models, addresses are ordered by plain String order.
            int res = this.addr.compareTo(that.addr);
            if (res != 0) {
                return res;
            }
        }
        // The arguments are swapped, so for the same addr a higher uid sorts earlier: uid 9 comes
        // before uid 4.
        return Long.compare(that.uid, this.uid);
    }
}
