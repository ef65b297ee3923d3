/*
 * Immutable pair whose equality and hash come from both values in order; it is created through
 * Tuples.of, since the constructor is package-private.
 */
package com.bramero.vwechat.util;

import android.support.annotation.NonNull;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class Tuple2<T1, T2> {
    public final T1 data1;
    public final T2 data2;

    Tuple2(@NonNull T1 data1, @NonNull T2 data2) {
        this.data1 = data1;
        this.data2 = data2;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && Tuple2.class == o.getClass()) {
            Tuple2 tuple = (Tuple2)o;
            return (this.data1 != null?this.data1.equals(tuple.data1):tuple.data1 == null)
                    && (this.data2 != null?this.data2.equals(tuple.data2):tuple.data2 == null);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.data1 != null?this.data1.hashCode():0;
        // Values are combined with the multiplier 31, and null counts as 0. Example: hashes 1 and
        // 2 give 31*1+2 = 33.
        result = 31 * result + (this.data2 != null?this.data2.hashCode():0);
        return result;
    }
}
