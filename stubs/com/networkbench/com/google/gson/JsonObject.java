// Stand-in for the networkbench agent's repackaged Gson (com.networkbench.com.google.gson): hands on to the served Gson.
package com.networkbench.com.google.gson;

public final class JsonObject extends JsonElement {
    public JsonObject() {
        this(new com.google.gson.JsonObject());
    }

    JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    private com.google.gson.JsonObject object() {
        return (com.google.gson.JsonObject) element;
    }

    public void add(String property, JsonElement value) {
        object().add(property, value == null ? null : value.element);
    }

    /**
     * Wraps anew on each call, so repeated gets of one property aren't equal, unlike Gson.
     */
    public JsonElement get(String property) {
        return wrap(object().get(property));
    }

    public boolean has(String property) {
        return object().has(property);
    }
}
