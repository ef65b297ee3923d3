// Stand-in for the networkbench agent's repackaged Gson (com.networkbench.com.google.gson): hands on to the served Gson.
package com.networkbench.com.google.gson;

public final class JsonParser {
    public JsonElement parse(String json) {
        return JsonElement.wrap(com.google.gson.JsonParser.parseString(json));
    }
}
