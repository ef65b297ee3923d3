/*
 * Wraps one final reference in a value object whose equality and hash code both depend only on
 * that reference's own equals and hashCode.
 */
package com.rennodor.utils;

/**
 * A 1-tuple.
 */
public class Tuple1<T> {
    public final T data;

    /**
     * Package-private: only classes in com.rennodor.utils can create tuples.
     */
    Tuple1(T data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || Tuple1.class != o.getClass()) {
            return false;
        }

        final Tuple1<?> tuple = (Tuple1<?>) o;

        return data != null ? data.equals(tuple.data) : tuple.data == null;
    }

    @Override
    public int hashCode() {
        // Null hashes to 0, so any two Tuple1(null) instances are equal and share one hash.
        return data != null ? data.hashCode() : 0;
    }
}
