/*
 * Immutable triple with order-sensitive equality and hash over all three values; it is created
 * through Tuples.of, since the constructor is package-private.
 */
package com.bramero.vwechat.util;

import android.support.annotation.NonNull;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class Tuple3<T1, T2, T3> {
    public final T1 data1;
    public final T2 data2;
    public final T3 data3;

    Tuple3(@NonNull T1 data1, @NonNull T2 data2, @NonNull T3 data3) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && Tuple3.class == o.getClass()) {
            Tuple3 tuple = (Tuple3)o;
            // Values are compared position by position, a null matches only null, and the && chain
            // stops at the first mismatch.
            return (this.data1 != null?this.data1.equals(tuple.data1):tuple.data1 == null)
                    && (this.data2 != null?this.data2.equals(tuple.data2):tuple.data2 == null)
                    && (this.data3 != null?this.data3.equals(tuple.data3):tuple.data3 == null);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.data1 != null?this.data1.hashCode():0;
        result = 31 * result + (this.data2 != null?this.data2.hashCode():0);
        // Example: hashes 1, 2 and 3 give 31*(31*1+2)+3 = 1026; int overflow wraps without error.
        result = 31 * result + (this.data3 != null?this.data3.hashCode():0);
        return result;
    }
}
