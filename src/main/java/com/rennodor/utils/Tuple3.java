/*
 * Groups three final public references into one value whose equality and hash code come from all
 * three fields in order; an argument whose class is a subclass never compares equal.
 */
package com.rennodor.utils;

/**
 * A 3-tuple.
 */
public class Tuple3<T1, T2, T3> {
    public final T1 data1;
    public final T2 data2;
    public final T3 data3;

    Tuple3(T1 data1, T2 data2, T3 data3) {
        this.data1 = data1;
        this.data2 = data2;
        this.data3 = data3;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact-class test rejects any subclass argument even when all three fields match.
        if (o == null || Tuple3.class != o.getClass()) {
            return false;
        }

        final Tuple3<?, ?, ?> tuple = (Tuple3<?, ?, ?>) o;

        if (data1 != null ? !data1.equals(tuple.data1) : tuple.data1 != null) {
            return false;
        }
        if (data2 != null ? !data2.equals(tuple.data2) : tuple.data2 != null) {
            return false;
        }
        return data3 != null ? data3.equals(tuple.data3) : tuple.data3 == null;
    }

    @Override
    public int hashCode() {
        int result = data1 != null ? data1.hashCode() : 0;
        result = 31 * result + (data2 != null ? data2.hashCode() : 0);
        // Field hashes a, b, c give 961*a + 31*b + c, so 1, 2, 3 give 961+62+3 = 1026.
        result = 31 * result + (data3 != null ? data3.hashCode() : 0);
        return result;
    }
}
