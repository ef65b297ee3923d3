/*
 * Pairs two final public references and compares pairs field by field, each null field matching
 * only null, with one hash built from both fields.
 */
package com.rennodor.utils;

/**
 * A 2-tuple.
 */
public class Tuple2<T1, T2> {
    public final T1 data1;
    public final T2 data2;

    Tuple2(T1 data1, T2 data2) {
        this.data1 = data1;
        this.data2 = data2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Tuple2.class != o.getClass()) {
            return false;
        }

        final Tuple2<?, ?> tuple = (Tuple2<?, ?>) o;

        if (data1 != null ? !data1.equals(tuple.data1) : tuple.data1 != null) {
            return false;
        }
        return data2 != null ? data2.equals(tuple.data2) : tuple.data2 == null;
    }

    @Override
    public int hashCode() {
        int result = data1 != null ? data1.hashCode() : 0;
        // Field order matters: field hashes 1 and 2 give 31*1+2 = 33, while swapping them gives
        // 31*2+1 = 63.
        result = 31 * result + (data2 != null ? data2.hashCode() : 0);
        return result;
    }
}
