/*
 * Immutable five-value holder whose equality and hash depend on all values and their order; it is
 * created through Tuples.of, since the constructor is package-private.
 */
package com.bramero.vwechat.util;

import android.support.annotation.NonNull;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class Tuple5<T1, T2, T3, T4, T5> {
    public final T1 data1;
    public final T2 data2;
    public final T3 data3;
    public final T4 data4;
    public final T5 data5;

    /**
     * Arguments are stored as given; nothing here rejects null despite the annotations.
     */
    Tuple5(@NonNull T1 data1, @NonNull T2 data2, @NonNull T3 data3, @NonNull T4 data4, @NonNull T5 data5) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
        this.data5 = data5;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        } else if(o != null && Tuple5.class == o.getClass()) {
            // An exact class match is required, and the values are then compared pairwise in
            // order, with null equal only to null.
            Tuple5 tuple = (Tuple5)o;
            return (this.data1 != null?this.data1.equals(tuple.data1):tuple.data1 == null)
                    && (this.data2 != null?this.data2.equals(tuple.data2):tuple.data2 == null)
                    && (this.data3 != null?this.data3.equals(tuple.data3):tuple.data3 == null)
                    && (this.data4 != null?this.data4.equals(tuple.data4):tuple.data4 == null)
                    && (this.data5 != null?this.data5.equals(tuple.data5):tuple.data5 == null);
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
        result = 31 * result + (this.data5 != null?this.data5.hashCode():0);
        // Example: hashes 1 to 5 give 31810*31+5 = 986115; swapping two values usually changes the
        // hash, since each position is weighted by a different power of 31.
        return result;
    }
}
