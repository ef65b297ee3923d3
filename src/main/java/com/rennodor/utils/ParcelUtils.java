package com.rennodor.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Parcel 工具类
 * 
 */
public class ParcelUtils {

    /**
     * 标志空的 Parcel 数据
     */
    private static final int FLAG_NULL = -1;

    /**
     * 私有构造器
     */
    private ParcelUtils() {

    }

    /**
     * 从 Parcel 读取 boolean 数据
     * 
     * @param p
     *            Parcel
     * @return 如果读出的数值为 1，返回 true；如果读出的数据为 0 或 p 为空，返回 false
     */
    public static boolean readBoolean(Parcel p) {
        // Pairs with writeBoolean: any int other than 1 reads as false. A null parcel consumes
        // nothing, so reads stay in step only if the writer also skipped.
        if (null == p)
            return false;

        return p.readInt() == 1;
    }

    /**
     * 从 Parcel 读取 Map 数据
     * 
     * @param p
     *            Parcel
     * @return 返回 Map 数据，当 p 为空时返回 null
     */
    public static Map<String, String> readMap(Parcel p) {
        if (null == p)
            return null;

        // Layout mirrors writeMap(Parcel, Map): a size, then key and value strings alternately.
        // FLAG_NULL marks a null map, so an empty map (size 0) stays distinct.
        final int size = p.readInt();

        if (size == FLAG_NULL)
            return null;

        // The size is used as initial capacity; a negative value other than FLAG_NULL makes the
        // HashMap constructor throw.
        Map<String, String> map = new HashMap<String, String>(size);

        for (int i = 0; i < size; i++) {
            String k = p.readString();
            String v = p.readString();
            // A repeated key overwrites the earlier entry, so the map can end up smaller than
            // size.
            map.put(k, v);
        }

        return map;
    }

    /**
     * 从 Parcel 读取 Map 数据
     * 
     * @param p
     *            Parcel
     * @param cl
     *            class loader
     * @return 返回 Map 数据，当 p 为空时返回 null
     */
    public static <K extends Parcelable, V extends Parcelable> Map<K, V> readParcelMap(
            Parcel p, ClassLoader cl) {
        if (null == p)
            return null;

        final int size = p.readInt();

        if (size == FLAG_NULL)
            return null;

        Map<K, V> map = new HashMap<K, V>(size);

        for (int i = 0; i < size; i++) {
            // Casts are unchecked; a wrong type surfaces as ClassCastException only where the
            // entry is used.
            @SuppressWarnings("unchecked")
            K k = (K) p.readParcelable(cl);
            @SuppressWarnings("unchecked")
            V v = (V) p.readParcelable(cl);
            map.put(k, v);
        }

        return map;
    }

    /**
     * 将 boolean 写入 Parcel
     * 
     * @param p
     *            Parcel
     * @param val
     *            boolean 变量的值
     */
    public static void writeBoolean(Parcel p, boolean val) {
        if (null == p)
            return;

        p.writeInt(val ? 1 : 0);
    }

    /**
     * 将 Map 写入 Parcel
     * 
     * @param p
     *            Parcel
     * @param map
     *            Map 变量的值
     */
    public static void writeMap(Parcel p, Map<String, String> map) {
        if (null == p)
            return;

        if (null == map) {
            p.writeInt(FLAG_NULL);
            return;
        }

        // Entries go out in the map's iteration order; readers rebuild a HashMap, so order is not
        // kept.
        p.writeInt(map.size());

        for (Map.Entry<String, String> e : map.entrySet()) {
            p.writeString(e.getKey());
            p.writeString(e.getValue());
        }
    }

    /**
     * 将 Map 写入 Parcel
     * 
     * @param p
     *            Parcel
     * @param map
     *            Map 变量的值
     * @param flags
     *            写入 Parcel 的 flags
     */
    public static <K extends Parcelable, V extends Parcelable> void writeParcelMap(
            Parcel p, Map<K, V> map, int flags) {
        if (null == p)
            return;

        if (null == map) {
            p.writeInt(FLAG_NULL);
            return;
        }

        p.writeInt(map.size());

        for (Map.Entry<K, V> e : map.entrySet()) {
            p.writeParcelable(e.getKey(), flags);
            p.writeParcelable(e.getValue(), flags);
        }
    }

    /**
     * 从 Parcel 读取 Map 数据
     * 
     * @param p
     *            Parcel
     * @param cl
     *            class loader
     * @return 返回 Map 数据，当 p 为空时返回 null
     */
    public static <V extends Parcelable> Map<String, V> readMap(Parcel p,
            ClassLoader cl) {
        if (null == p)
            return null;

        // Each value here is a Parcelable, unlike readMap(Parcel), so this must pair with
        // writeMap(Parcel, Map, int); mixing the overloads misreads the stream.
        final int size = p.readInt();

        if (size == FLAG_NULL)
            return null;

        Map<String, V> map = new HashMap<String, V>(size);

        for (int i = 0; i < size; i++) {
            String k = p.readString();
            @SuppressWarnings("unchecked")
            V v = (V) p.readParcelable(cl);
            map.put(k, v);
        }

        return map;
    }

    /**
     * 将 Map 写入 Parcel
     * 
     * @param p
     *            Parcel
     * @param map
     *            Map 变量的值
     * @param flags
     *            写入 Parcel 的 flags
     */
    public static <V extends Parcelable> void writeMap(Parcel p,
            Map<String, V> map, int flags) {
        if (null == p)
            return;

        if (null == map) {
            p.writeInt(FLAG_NULL);
            return;
        }

        p.writeInt(map.size());

        for (Map.Entry<String, V> e : map.entrySet()) {
            p.writeString(e.getKey());
            p.writeParcelable(e.getValue(), flags);
        }
    }

}
