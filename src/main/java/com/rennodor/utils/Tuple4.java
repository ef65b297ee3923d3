/*
 * Bundles four final public references into one immutable holder that can serve as a map key or
 * set element. Equality checks the exact class and then compares the fields from first to fourth.
 * The hash code folds the four field hashes with the same multiplier of 31.
 */
package com.rennodor.utils;

/**
 * A 4-tuple.
 */
public class Tuple4<T1, T2, T3, T4> {
    public final T1 data1;
    public final T2 data2;
    public final T3 data3;
    public final T4 data4;

    /**
     * Package-private constructor: instances come only from code in com.rennodor.utils.
     */
    Tuple4(T1 data1, T2 data2, T3 data3, T4 data4) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Using getClass instead of instanceof means an argument of any subclass is never equal to
        // a Tuple4.
        if (o == null || Tuple4.class != o.getClass()) {
            return false;
        }

        final Tuple4<?, ?, ?, ?> tuple = (Tuple4<?, ?, ?, ?>) o;

        // The first mismatching field returns false at once; a null field matches only a null
        // field.
        if (data1 != null ? !data1.equals(tuple.data1) : tuple.data1 != null) {
            return false;
        }
        if (data2 != null ? !data2.equals(tuple.data2) : tuple.data2 != null) {
            return false;
        }
        if (data3 != null ? !data3.equals(tuple.data3) : tuple.data3 != null) {
            return false;
        }
        return data4 != null ? data4.equals(tuple.data4) : tuple.data4 == null;
    }

    @Override
    public int hashCode() {
        int result = data1 != null ? data1.hashCode() : 0;
        result = 31 * result + (data2 != null ? data2.hashCode() : 0);
        result = 31 * result + (data3 != null ? data3.hashCode() : 0);
        // Field hashes 1, 2, 3, 4 fold to ((1*31+2)*31+3)*31+4 = 31810; larger values wrap as int.
        result = 31 * result + (data4 != null ? data4.hashCode() : 0);
        return result;
    }
}
