// Stand-in for React Native's bridge types (com.facebook.react, an engine; the served 0.20.1 keeps these
// maps in native code that does not load on the JVM). Maps and arrays hold their values in Java; there is
// no JavaScript engine, so events sent to JS go nowhere.
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {
    void putNull(String key);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    void putMap(String key, WritableMap value);

    void putArray(String key, WritableArray value);
}
