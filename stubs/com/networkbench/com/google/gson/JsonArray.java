// Stand-in for the networkbench agent's repackaged Gson (com.networkbench.com.google.gson): hands on to the served Gson.
package com.networkbench.com.google.gson;

public final class JsonArray extends JsonElement {
    public JsonArray() {
        this(new com.google.gson.JsonArray());
    }

    JsonArray(com.google.gson.JsonArray array) {
        super(array);
    }

    private com.google.gson.JsonArray array() {
        return (com.google.gson.JsonArray) element;
    }

    public void add(JsonElement value) {
        array().add(value == null ? null : value.element);
    }

    public JsonElement get(int index) {
        return wrap(array().get(index));
    }

    public int size() {
        return array().size();
    }
}
