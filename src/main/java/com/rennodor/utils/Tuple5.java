/*
 * Holds five final public references as one value object. Two instances are equal only if they
 * have exactly the Tuple5 class and all five fields match pairwise. The hash folds each field's
 * hash in order with 31, keeping it consistent with equals.
 */
package com.rennodor.utils;

/**
 * A 5-tuple.
 */
public class Tuple5<T1, T2, T3, T4, T5> {
    public final T1 data1;
    public final T2 data2;
    public final T3 data3;
    public final T4 data4;
    public final T5 data5;

    /**
     * Package-private like the other tuples, so only code in com.rennodor.utils builds one;
     * arguments are stored exactly as given.
     */
    Tuple5(T1 data1, T2 data2, T3 data3, T4 data4, T5 data5) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
        this.data4 = data4;
        this.data5 = data5;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A subclass argument fails this exact-class test and is never equal.
        if (o == null || Tuple5.class != o.getClass()) {
            return false;
        }

        final Tuple5<?, ?, ?, ?, ?> tuple = (Tuple5<?, ?, ?, ?, ?>) o;

        if (data1 != null ? !data1.equals(tuple.data1) : tuple.data1 != null) {
            return false;
        }
        if (data2 != null ? !data2.equals(tuple.data2) : tuple.data2 != null) {
            return false;
        }
        if (data3 != null ? !data3.equals(tuple.data3) : tuple.data3 != null) {
            return false;
        }
        if (data4 != null ? !data4.equals(tuple.data4) : tuple.data4 != null) {
            return false;
        }
        return data5 != null ? data5.equals(tuple.data5) : tuple.data5 == null;
    }

    @Override
    public int hashCode() {
        int result = data1 != null ? data1.hashCode() : 0;
        result = 31 * result + (data2 != null ? data2.hashCode() : 0);
        result = 31 * result + (data3 != null ? data3.hashCode() : 0);
        result = 31 * result + (data4 != null ? data4.hashCode() : 0);
        // Field hashes 1 to 5 fold to 31810*31+5 = 986115; a null field adds 0 but still shifts
        // the fields after it.
        result = 31 * result + (data5 != null ? data5.hashCode() : 0);
        return result;
    }
}
