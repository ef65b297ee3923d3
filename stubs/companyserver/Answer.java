// Stand-in for the company server, which can't be had (see README): what a request gets back.
package companyserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP answer: status, content type, bytes and headers; JSON answers keep their object. */
public final class Answer {

    public final int status;
    public final String type;
    public final byte[] bytes;
    public final Map<String, String> headers = new LinkedHashMap<>();
    /** The JSON of a gateway or form answer, serialised when sent; null for other answers. */
    public final JSONObject json;

    private Answer(int status, String type, byte[] bytes, JSONObject json) {
        this.status = status;
        this.type = type;
        this.bytes = bytes;
        this.json = json;
    }

    /** The gateway envelope, always with its three keys; a null body is sent as {}. */
    public static Answer envelope(String code, String desc, Object body) {
        JSONObject json = new JSONObject(true);
        json.put("response_code", code);
        json.put("response_desc", desc == null ? "" : desc);
        json.put("response_body", body == null ? new JSONObject() : body);
        return json(json);
    }

    /** Success ("0000") with the given body. */
    public static Answer ok(Object body) {
        return envelope("0000", "成功", body);
    }

    /** A refusal: the code, its text as response_desc and as the body's tipInfo, which callers show. */
    public static Answer fail(String code, String desc) {
        JSONObject body = new JSONObject();
        body.put("tipInfo", desc);
        return envelope(code, desc, body);
    }

    /** Any JSON object as it is (plain forms, or an envelope with keys of its own). */
    public static Answer json(JSONObject json) {
        return new Answer(200, "application/json; charset=UTF-8", null, json);
    }

    public static Answer html(String page) {
        return bytes(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }

    public static Answer bytes(int status, String type, byte[] bytes) {
        return new Answer(status, type, bytes, null);
    }

    /** Adds a top-level key (6011 reads resultPosition beside the envelope). */
    public Answer with(String key, Object value) {
        json.put(key, value);
        return this;
    }

    public byte[] body() {
        return json != null ? JSON.toJSONString(json).getBytes(StandardCharsets.UTF_8) : bytes;
    }
}
