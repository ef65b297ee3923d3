// Stand-in for React Native's bridge types (com.facebook.react, an engine; the served 0.20.1 keeps these
// maps in native code that does not load on the JVM). Maps and arrays hold their values in Java; there is
// no JavaScript engine, so events sent to JS go nowhere.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** A list of strings, numbers, maps and arrays. */
public class WritableNativeArray implements WritableArray {
    private final List<Object> values = new ArrayList<Object>();

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public String getString(int index) {
        return (String) values.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) values.get(index);
    }

    /** The values as plain Java: nested maps become HashMaps, arrays ArrayLists. */
    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> out = new ArrayList<Object>();
        for (Object v : values) {
            out.add(plain(v));
        }
        return out;
    }

    static Object plain(Object v) {
        if (v instanceof ReadableMap) {
            return ((ReadableMap) v).toHashMap();
        }
        if (v instanceof ReadableArray) {
            return ((ReadableArray) v).toArrayList();
        }
        return v;
    }

    @Override
    public void pushString(String value) {
        values.add(value);
    }

    @Override
    public void pushInt(int value) {
        values.add(value);
    }

    @Override
    public void pushMap(WritableMap map) {
        values.add(map);
    }

    @Override
    public void pushArray(WritableArray array) {
        values.add(array);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
