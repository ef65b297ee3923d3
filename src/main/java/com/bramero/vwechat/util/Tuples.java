/*
 * Factory for Tuple1 through Tuple5, picked by argument count; it is the only way to create tuples
 * from outside the package, because their constructors are package-private.
 */
package com.bramero.vwechat.util;

import android.support.annotation.NonNull;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class Tuples {
    @NonNull
    public static <T> Tuple1<T> of(@NonNull T data) {
        // Only the one-value overload passes its argument to Nulls.checkNotNull; the other
        // overloads hand their values to the constructors as given.
        Nulls.checkNotNull(data);
        return new Tuple1<>(data);
    }

    @NonNull
    public static <T1, T2> Tuple2<T1, T2> of(@NonNull T1 data1, @NonNull T2 data2) {
        return new Tuple2<>(data1, data2);
    }

    @NonNull
    public static <T1, T2, T3> Tuple3<T1, T2, T3> of(@NonNull T1 data1, @NonNull T2 data2, @NonNull T3 data3) {
        return new Tuple3<>(data1, data2, data3);
    }

    @NonNull
    public static <T1, T2, T3, T4> Tuple4<T1, T2, T3, T4> of(@NonNull T1 data1, @NonNull T2 data2, @NonNull T3 data3, @NonNull T4 data4) {
        return new Tuple4<>(data1, data2, data3, data4);
    }

    @NonNull
    public static <T1, T2, T3, T4, T5> Tuple5<T1, T2, T3, T4, T5> of(@NonNull T1 data1, @NonNull T2 data2, @NonNull T3 data3, @NonNull T4 data4, @NonNull T5 data5) {
        return new Tuple5<>(data1, data2, data3, data4, data5);
    }
}
