/*
 * Immutable four-value holder whose equality and hash depend on all values and their order; it is
 * created through Tuples.of, since the constructor is package-private.
 */
package com.bramero.vwechat.util;

import android.support.annotation.NonNull;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class Tuple4<T1, T2, T3, T4> {
    public final T1 data1;
    public final T2 data2;
    public final T3 data3;
    public final T4 data4;

    Tuple4(@NonNull T1 data1, @NonNull T2 data2, @NonNull T3 data3, @NonNull T4 data4) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && Tuple4.class == o.getClass()) {
            Tuple4 tuple = (Tuple4)o;
            // The raw-type cast ignores type parameters, so tuples with equal contents are equal
            // whatever their declared types.
            return (this.data1 != null?this.data1.equals(tuple.data1):tuple.data1 == null)
                    && (this.data2 != null?this.data2.equals(tuple.data2):tuple.data2 == null)
                    && (this.data3 != null?this.data3.equals(tuple.data3):tuple.data3 == null)
                    && (this.data4 != null?this.data4.equals(tuple.data4):tuple.data4 == null);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = this.data1 != null?this.data1.hashCode():0;
        result = 31 * result + (this.data2 != null?this.data2.hashCode():0);
        result = 31 * result + (this.data3 != null?this.data3.hashCode():0);
        result = 31 * result + (this.data4 != null?this.data4.hashCode():0);
        // Example: hashes 1, 2, 3 and 4 give 1026*31+4 = 31810.
        return result;
    }
}
