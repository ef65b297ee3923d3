package com.bramero.vwechat.ui.applicationSequare;

import com.alibaba.fastjson.JSON;

import org.json.JSONObject;

/**
 * Fills a bean of the given class from a JSON object, key by property name.
 */
public class ParseJSONTools {

    private static final ParseJSONTools instance = new ParseJSONTools();

    public static ParseJSONTools getInstance() {
        return instance;
    }

    public Object parseObject(JSONObject json, Class<?> type) {
        return JSON.parseObject(json.toString(), type);
    }

    public Object parseJsonToObject(JSONObject json, Class<?> type) {
        return parseObject(json, type);
    }

    public Object parse(JSONObject json, Class<?> type) {
        return parseObject(json, type);
    }
}
