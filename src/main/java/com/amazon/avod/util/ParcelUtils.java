package com.amazon.avod.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods relating to {@link android.os.Parcelable}.
 */
public class ParcelUtils {
    /**
     * Utility class should only have static methods, so constructor is private to prevent instantiation.
     */
    private ParcelUtils() {
    }

    /**
     * The predicate holds no state, so one shared instance serves every readImmutableMap call.
     */
    private static final NonNullEntries NON_NULL_ENTRIES = new NonNullEntries();

    /**
     * Reads a {@link ImmutableMap} from the given {@link Parcel}.
     * Use {@link Parcel#writeMap(java.util.Map)} and its siblings for writing.
     * @param <K> The key type.
     * @param <V> The value type.
     * @param parcel The {@link Parcel} to read.
     * @param keyType The key type. Needed because Java's type system is silly.
     * @param valueType The value type. Needed because Java's type system is silly.
     * @return A {@link ImmutableMap} with all non-null keys and all non-null values from the {@link Parcel} if the map has been written, otherwise {@code null}.
     */
    @Nullable
    public static <K, V> ImmutableMap<K, V> readImmutableMap(@Nonnull final Parcel parcel, @Nonnull final Class<K> keyType, @Nonnull final Class<V> valueType) {
        // A null here means no map was written, and that null is returned as is rather than turned
        // into an empty map.
        final Map<K, V> builder = readMap(parcel, keyType, valueType);
        if (builder == null) {
            return null;
        } else {
            // ImmutableMap rejects null keys and values, so entries with either are dropped before
            // copying instead of making copyOf throw.
            return ImmutableMap.copyOf(Maps.filterEntries(builder, NON_NULL_ENTRIES));
        }
    }

    /**
     * Reads a {@link Map} from the given {@link Parcel}.
     * Entries whose key or value is not of the expected type are skipped with a warning.
     * <p/>
     * Use {@link Parcel#writeMap(java.util.Map)} and its siblings for writing.
     * @param <K> The key type.
     * @param <V> The value type.
     * @param parcel The {@link Parcel} to read.
     * @param keyType The key type. Needed because Java's type system is silly.
     * @param valueType The value type. Needed because Java's type system is silly.
     * @return A {@link Map} with all keys (of correct type) and all values (of correct type) from the {@link Parcel} if the map has been written, otherwise
     * {@code null}.
     */
    @Nullable
    public static <K, V> Map<K, V> readMap(@Nonnull final Parcel parcel, @Nonnull final Class<K> keyType, @Nonnull final Class<V> valueType) {
        final Map<?, ?> map = parcel.readHashMap(null);

        if (map == null) {
            return null;
        }

        final Map<K, V> result = Maps.newHashMapWithExpectedSize(map.size());
        for (final Map.Entry<?, ?> entry : map.entrySet()) {
            final Object key = entry.getKey();
            // A null key passes this check and is kept. Only a non-null key of another type drops
            // the entry, and subclasses of keyType are accepted.
            if (key != null && !keyType.isAssignableFrom(key.getClass())) {
                DLog.warnf("Expected key type %s, got %s. Skipping.", keyType, key.getClass());
                continue;
            }

            final Object value = entry.getValue();
            // The same rule applies to values: null is kept and a wrong type drops the whole
            // entry.
            if (value != null && !valueType.isAssignableFrom(value.getClass())) {
                DLog.warnf("Expected value type %s, got %s. Skipping.", valueType, value.getClass());
                continue;
            }

            // Both casts hold because each object is null or was checked against its type above.
            result.put((K) entry.getKey(), (V) entry.getValue());
        }

        return result;
    }

    /**
     * The parcel goes back to the pool once its bytes have been copied out, so the returned array
     * does not depend on it.
     */
    public static byte[] marshall(@Nonnull final Parcelable parcelable) {
        final Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);

        final byte[] data = parcel.marshall();
        parcel.recycle();
        return data;
    }

    /**
     * The caller owns the returned parcel and is responsible for recycling it.
     */
    public static Parcel unmarshall(@Nonnull final byte[] data) {
        final Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);

        // After unmarshalling, we need to reset the position
        parcel.setDataPosition(0);
        return parcel;
    }

    public static <T> T unmarshall(@Nonnull final byte[] data, @Nonnull final Parcelable.Creator<T> creator) {
        final Parcel parcel = unmarshall(data);
        // The parcel is recycled as soon as the creator returns, so the created object must not
        // keep reading from it.
        final T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }

    private static class NonNullEntries implements Predicate<Map.Entry<?, ?>> {
        @Override
        public boolean apply(@Nonnull final Map.Entry<?, ?> entry) {
            return entry.getKey() != null && entry.getValue() != null;
        }
    }
}
