// Stand-in for the company server, which can't be had (see README): one request as it arrived.
package companyserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** One request: its path and fields, and for the gateway its code, decrypted data and login. */
public final class Call {

    /** The path without leading slash, "//" read as "/" (the gateway's is ""). */
    public final String path;
    public final String method;
    /** Query, form and multipart text fields. */
    public final Map<String, String> fields;
    public final Map<String, String> headers;
    public final byte[] body;
    /** The first file part of a multipart request, whatever its field name; null when none. */
    public final byte[] file;
    public final String fileName;

    /** Gateway only: code, encrypt (normal, aes, rsa), the data as JSON ({} when none). */
    public String code;
    public String encrypt;
    public JSONObject data = new JSONObject();
    /** Gateway only: the login whose AES key opened the data (aes requests), else null. */
    public State.Login login;

    Call(String path, String method, Map<String, String> fields, Map<String, String> headers, byte[] body,
         byte[] file, String fileName) {
        this.path = path;
        this.method = method;
        this.fields = fields;
        this.headers = headers;
        this.body = body;
        this.file = file;
        this.fileName = fileName;
    }

    /** A value of the gateway data, "" when absent. */
    public String get(String key) {
        String value = data.getString(key);
        return value == null ? "" : value;
    }

    /** A plain field (query, form, multipart), "" when absent. */
    public String field(String key) {
        String value = fields.get(key);
        return value == null ? "" : value;
    }
}
