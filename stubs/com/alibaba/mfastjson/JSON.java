// Stand-in for com.alibaba.mfastjson (a repackaged fastjson that no registry serves): hands on to the served fastjson.
package com.alibaba.mfastjson;

public final class JSON {
    private JSON() {
    }

    public static JSONObject parseObject(String text) {
        com.alibaba.fastjson.JSONObject object = com.alibaba.fastjson.JSON.parseObject(text);
        return object == null ? null : new JSONObject(object.getInnerMap());
    }
}
