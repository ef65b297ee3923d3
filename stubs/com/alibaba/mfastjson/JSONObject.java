// Stand-in for com.alibaba.mfastjson (a repackaged fastjson that no registry serves): hands on to the served fastjson.
package com.alibaba.mfastjson;

import java.util.Map;

public class JSONObject extends com.alibaba.fastjson.JSONObject {
    public JSONObject(Map<String, Object> map) {
        super(map);
    }
}
