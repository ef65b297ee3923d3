/*
 * Turns the OCR reply text into an AliYunCardResp by walking the JSON tree itself, with Gson
 * binding only each dataValue. Every failure along the way returns null instead of throwing: empty
 * text, no outputs array, a non-object root or malformed JSON. Callers therefore test one null.
 */
package com.bramero.wechat.library_cardholder.net.aliyun;

import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.AliYunCardResp;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.CardOutput;
import com.bramero.wechat.library_cardholder.model.to.resp.aliyun.DataValue;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the OCR reply {"outputs":[{"outputValue":{"dataValue":...}}]}, where dataValue is the
 * card's fields as a JSON object or as JSON text.
 */
public class JsonParser {

    /** The parsed reply, or null when the text is empty or not such a reply. */
    public static AliYunCardResp parseAliyunCardResult(String resp) {
        if (resp == null || resp.length() == 0) {
            return null;
        }
        Gson gson = new Gson();
        try {
            // A root that is not an object throws IllegalStateException, and malformed text throws
            // a JsonParseException subtype; both are caught below.
            JsonObject root = new com.google.gson.JsonParser().parse(resp).getAsJsonObject();
            JsonArray outputs = root.getAsJsonArray("outputs");
            if (outputs == null) {
                return null;
            }
            List<CardOutput> list = new ArrayList<CardOutput>();
            for (JsonElement element : outputs) {
                // If outputValue is missing, getAsJsonObject returns null and the chained get
                // throws NullPointerException. A missing dataValue fails on the next line the same
                // way. Either one makes the whole reply null.
                JsonElement data = element.getAsJsonObject().getAsJsonObject("outputValue").get("dataValue");
                // dataValue may arrive as an embedded JSON string, which getAsString unwraps, or
                // as an object, which toString re-serialises. Either way Gson receives the same
                // object text.
                String dataJson = data.isJsonPrimitive() ? data.getAsString() : data.toString();
                CardOutput.OutputValue value = new CardOutput.OutputValue();
                value.setDataValue(gson.fromJson(dataJson, DataValue.class));
                CardOutput output = new CardOutput();
                output.setOutputValue(value);
                list.add(output);
            }
            AliYunCardResp result = new AliYunCardResp();
            result.setOutputs(list);
            return result;
        } catch (JsonParseException | IllegalStateException | ClassCastException | NullPointerException e) {
            return null;
        }
    }
}
