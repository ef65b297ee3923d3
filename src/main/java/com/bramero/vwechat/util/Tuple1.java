/*
 * Immutable one-value holder with value-based equality; outside the package it is created through
 * Tuples.of, since the constructor is package-private.
 */
package com.bramero.vwechat.util;

import android.support.annotation.NonNull;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class Tuple1<T> {
    public final T data;

    Tuple1(@NonNull T data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && Tuple1.class == o.getClass()) {
            Tuple1 tuple = (Tuple1)o;
            // @NonNull is not enforced at runtime, so null data is still handled: null equals only
            // null.
            return this.data != null?this.data.equals(tuple.data):tuple.data == null;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return this.data != null?this.data.hashCode():0;
    }
}
