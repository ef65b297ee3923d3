// Stand-in for React Native's bridge types (com.facebook.react, an engine; the served 0.20.1 keeps these
// maps in native code that does not load on the JVM). Maps and arrays hold their values in Java; there is
// no JavaScript engine, so events sent to JS go nowhere.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);

    HashMap<String, Object> toHashMap();
}
