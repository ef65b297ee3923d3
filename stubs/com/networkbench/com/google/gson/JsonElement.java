// Stand-in for the networkbench agent's repackaged Gson (com.networkbench.com.google.gson): hands on to the served Gson.
package com.networkbench.com.google.gson;

/** A JSON value held as a served Gson element. */
public abstract class JsonElement {
    final com.google.gson.JsonElement element;

    JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    static JsonElement wrap(com.google.gson.JsonElement element) {
        if (element == null) {
            return null;
        }
        if (element.isJsonObject()) {
            return new JsonObject(element.getAsJsonObject());
        }
        if (element.isJsonArray()) {
            return new JsonArray(element.getAsJsonArray());
        }
        if (element.isJsonPrimitive()) {
            return new JsonPrimitive(element.getAsJsonPrimitive());
        }
        return new JsonNull();
    }

    /**
     * Makes a new wrapper on each call, where Gson returns this. Equals isn't overridden, so
     * wrappers compare by identity, not by content as in Gson.
     */
    public JsonObject getAsJsonObject() {
        return new JsonObject(element.getAsJsonObject());
    }

    public JsonArray getAsJsonArray() {
        return new JsonArray(element.getAsJsonArray());
    }

    public String getAsString() {
        return element.getAsString();
    }

    public int getAsInt() {
        return element.getAsInt();
    }

    public boolean getAsBoolean() {
        return element.getAsBoolean();
    }

    @Override
    public String toString() {
        return element.toString();
    }

    static final class JsonNull extends JsonElement {
        JsonNull() {
            super(com.google.gson.JsonNull.INSTANCE);
        }
    }
}
