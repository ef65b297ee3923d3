/*
 * Stores one received mail message as a DBFlow model whose public fields hold the addresses,
 * headers, attachments, times and flags. Each nested TypeConverter turns one non-primitive field
 * into a string column and back, delegating both ways to a static helper on the outer class.
 * Address lists are joined with ";" and split back, while header maps and attachment arrays go
 * through Gson JSON via an instrumentation wrapper. The helpers map null or empty input to an
 * empty string, empty array, empty map or blank address, and Gson exceptions are caught the same
 * way. Equality, hashing and ordering all rest on the pair of addr and uid.
 */
package com.bramero.vwechat.mail.db;

import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.raizlabs.android.dbflow.converter.TypeConverter;
import com.raizlabs.android.dbflow.structure.BaseModel;

import java.util.HashMap;
import java.util.Map;

import jodd.mail.EmailAddress;

@NBSInstrumented
public class InboxModel extends BaseModel implements Comparable<InboxModel> {
    /**
     * Maps a single address field such as fromAddr; a null address is stored as "" and read back
     * as an address built from two empty strings, not as null.
     */
    public static class SEmailAddressConverter extends TypeConverter<String, EmailAddress> {
        public SEmailAddressConverter() {
            super();
        }

        public String getDBValue(EmailAddress address) {
            return InboxModel.EmailAddrToString(address);
        }

        public EmailAddress getModelValue(String value) {
            return InboxModel.StringToEmailAddr(value);
        }
    }

    /**
     * Maps the address-array fields; stored empty and null arrays both read back as an empty
     * array.
     */
    public static class MEmailAddressConverter extends TypeConverter<String, EmailAddress[]> {
        public MEmailAddressConverter() {
            super();
        }

        public String getDBValue(EmailAddress[] addresses) {
            return InboxModel.EmailAddrsToString(addresses);
        }

        public EmailAddress[] getModelValue(String value) {
            return InboxModel.StringToEmailAddrs(value);
        }
    }

    /**
     * Maps the headers field through JSON; a null or empty map is stored as "" and read back as a
     * new empty HashMap.
     */
    public static class MapConverter extends TypeConverter<String, Map<String, String>> {
        public MapConverter() {
            super();
        }

        public String getDBValue(Map<String, String> map) {
            return InboxModel.mapToString(map);
        }

        public Map<String, String> getModelValue(String value) {
            return InboxModel.stringToMap(value);
        }
    }

    /**
     * Maps the attachments field through JSON; null and empty arrays both come back as an empty
     * array.
     */
    public static class AttachmentsConverter extends TypeConverter<String, Attachment[]> {
        public AttachmentsConverter() {
            super();
        }

        public String getDBValue(Attachment[] attachments) {
            return InboxModel.attachmentsToString(attachments);
        }

        public Attachment[] getModelValue(String value) {
            return InboxModel.stringToAttachments(value);
        }
    }

    public static class Attachment {
        public static final String BASE_PATH;
        public String cid;
        public String name;
        public String path;
        public int size;

        static {
            // Evaluated once when the class loads, so the directory is fixed for the life of the
            // process.
            BASE_PATH = Environment.getExternalStoragePublicDirectory("V_WeChat") + "/ol/attachments";
        }

        public Attachment() {
            super();
        }
    }

    public int _id;
    public String addr;
    public Attachment[] attachments;
    public EmailAddress[] bccAddrs;
    public EmailAddress[] ccAddrs;
    public String content;
    public EmailAddress fromAddr;
    public int hasAttachment;
    public Map<String, String> headers;
    public String mime;
    public long recvTime;
    public long sendTime;
    public int size;
    public String subject;
    public EmailAddress[] toAddrs;
    public long uid;
    public int unread;

    public InboxModel() {
        super();
    }

    public static String EmailAddrToString(EmailAddress address) {
        return address == null ? "" : address.toString();
    }

    /**
     * Turns an array into a ";"-joined string: [a, b, c] gives "a;b;c". A null entry adds nothing,
     * but whether a separator follows an earlier entry depends only on its position in the array,
     * not on what comes after it.
     */
    public static String EmailAddrsToString(EmailAddress[] addresses) {
        if(addresses != null) {
            if(addresses.length == 0) {
                return "";
            }

            StringBuilder builder = new StringBuilder();
            // position runs one ahead of index, so "position < length" is false only for the last
            // slot, which therefore gets no trailing separator.
            int position = 1;
            int length = addresses.length;
            int index = 0;
            while(index < length) {
                if(addresses[index] != null) {
                    builder.append(addresses[index].toString());
                    if(position < addresses.length) {
                        builder.append(";");
                    }
                }

                ++position;
                ++index;
            }

            return builder.toString();
        }

        return "";
    }

    public static EmailAddress StringToEmailAddr(String value) {
        return value == null || value.isEmpty() ? new EmailAddress("", "") : new EmailAddress(value);
    }

    public static EmailAddress[] StringToEmailAddrs(String value) {
        if(value == null || value.isEmpty()) {
            return new EmailAddress[0];
        }

        // String.split drops trailing empty parts, so "a;b;" gives two slots. An empty part in the
        // middle, as in "a;;b", keeps its slot, and that slot stays null in the result.
        String[] parts = value.split(";");
        EmailAddress[] addresses = new EmailAddress[parts.length];
        int length = parts.length;
        int index;
        for(index = 0; index < length; ++index) {
            String part = parts[index];
            if(part != null && !part.isEmpty()) {
                addresses[index] = new EmailAddress(part);
            }
        }

        return addresses;
    }

    public static String attachmentsToString(Attachment[] attachments) {
        if(attachments != null) {
            // An empty array falls through to the final return, so it is stored as "" like null
            // rather than as "[]".
            if(attachments.length == 0) {
            }
            else {
                try {
                    return NBSGsonInstrumentation.toJson(new Gson(), attachments);
                }
                catch(Exception unused_ex) {
                    return "";
                }
            }
        }

        return "";
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if(this == other) {
            return true;
        }

        // Requires the exact same class, so a subclass instance is never equal. Two models are
        // equal when their addr values match, or are both null, and their uids match.
        if(other != null && InboxModel.class == other.getClass()) {
            InboxModel model = (InboxModel)other;
            if(this.addr != null) {
                if(this.addr.equals(model.addr) && this.uid == model.uid) {
                    return result;
                }

                return false;
            }

            if(this.uid != model.uid || model.addr != null) {
                result = false;
            }

            return result;
        }

        return false;
    }

    @Override
    public int hashCode() {
        int addrHash = this.addr != null ? this.addr.hashCode() : 0;
        // Combines addr and uid as 31 * addrHash plus uid with its high 32 bits folded into the
        // low ones, in line with equals. For example, a null addr with uid 5 gives 0 * 31 + 5 = 5.
        return addrHash * 0x1F + (((int)(this.uid ^ (this.uid >>> 0x20))));
    }

    public static String mapToString(Map<String, String> map) {
        if(map != null && !map.isEmpty()) {
            try {
                return NBSGsonInstrumentation.toJson(new Gson(), map);
            }
            catch(Exception unused_ex) {
                return "";
            }
        }

        return "";
    }

    public static Attachment[] stringToAttachments(String value) {
        if(value != null) {
            if(value.isEmpty()) {
            }
            else {
                try {
                    // The Attachment[].class target makes Gson build the array directly. Malformed
                    // JSON is caught and gives an empty array.
                    return NBSGsonInstrumentation.fromJson(new Gson(), value, Attachment[].class);
                }
                catch(Exception unused_ex) {
                    return new Attachment[0];
                }
            }
        }

        return new Attachment[0];
    }

    public static Map<String, String> stringToMap(String value) {
        if(value != null && !value.isEmpty()) {
            try {
                // The anonymous TypeToken subclass keeps the generic Map<String, String> type at
                // runtime, which a plain Map.class would lose.
                return (Map<String, String>) NBSGsonInstrumentation.fromJson(new Gson(), value, new TypeToken<Map<String, String>>() {
                }.getType());
            }
            catch(Exception unused_ex) {
                return new HashMap<>();
            }
        }

        return new HashMap<>();
    }

    @Override
    public int compareTo(InboxModel model) {
        // An argument that is null, has no addr or has uid 0 compares as greater-than, returning 1,
        // unless this model also has no addr or uid 0, which returns 0.
        if(model != null && (model.addr != null) && model.uid != 0) {
            // When the argument is complete but this model lacks addr or has uid 0, the result is
            // -1. In an ascending sort, incomplete models therefore come before complete ones.
            if(this.addr == null || this.uid == 0) {
                return -1;
            }

            if(this.addr != null) {
                // Compares addr values lexicographically, so models from the same addr end up
                // adjacent before uid breaks the tie.
                int result = this.addr.compareTo(model.addr);
                if(result != 0) {
                    return result;
                }
            }

            // Orders by addr, then by uid descending: this.uid 3 against model.uid 7 gives a positive
            // result, so the higher uid sorts first.
            return Long.compare(model.uid, this.uid);
        }

        return model != null && (this.addr == null || this.uid == 0) ? 0 : 1;
    }
}
