// Stand-in for the networkbench agent's repackaged Gson (com.networkbench.com.google.gson): hands on to the served Gson.
package com.networkbench.com.google.gson;

public final class JsonPrimitive extends JsonElement {
    public JsonPrimitive(String value) {
        super(new com.google.gson.JsonPrimitive(value));
    }

    public JsonPrimitive(Number value) {
        super(new com.google.gson.JsonPrimitive(value));
    }

    public JsonPrimitive(Boolean value) {
        super(new com.google.gson.JsonPrimitive(value));
    }

    JsonPrimitive(com.google.gson.JsonPrimitive primitive) {
        super(primitive);
    }
}
