package com.amazon.avod.util;

import static com.amazon.avod.util.Throwables2.propagateIfWeakMode;
import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import android.os.Looper;
import android.util.SparseArray;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains utilities to assist with type safety preconditions.
 */
public class Preconditions2 {
    // Reflective handle to ClassLoader#findLoadedClass on the system class loader.
    private static final ReflectionUtils.MethodWrapper<Object> FIND_LOADED_CLASS = new ReflectionUtils.MethodWrapperFactory<Object>(false,
            ClassLoader.class, "findLoadedClass", String.class).createForInstance(ClassLoader.getSystemClassLoader());

    /**
     * Ensures that a class has been loaded.
     *
     * @param className The name of the class to ensure has been loaded
     * @throws IllegalStateException If the class specified is not currently loaded
     */
    public static void ensureClassLoaded(@Nonnull final String className) {
        // Class.forName loads and initializes the class if it is not yet loaded. This fails only
        // when the class cannot be found at all, unlike checkClassLoaded, which never loads
        // anything.
        try {
            Class.forName(className);
        } catch (final ClassNotFoundException ex) {
            throw new IllegalStateException(className + " class has not been loaded and is not available to load (maybe its dex wasn't loaded)", ex);
        }
    }

    /**
     * Ensures that we fail when this method is invoked.
     * Like {@link Preconditions#checkState(boolean, Object)}, but more readable.
     *
     * @throws IllegalStateException Always throws.
     */
    public static void fail(@Nullable final String message, @Nullable final Object... messageArgs) {
        // checkState(false) always throws IllegalStateException. The message is built by Guava's
        // %s substitution.
        Preconditions.checkState(false, message, messageArgs);
    }

    /**
     * Like {@link #fail(String, Object...)} but weakly mode aware.
     */
    public static void failWeakly(@Nullable final String message, @Nullable final Object... messageArgs) {
        // propagateIfWeakMode decides whether the exception escapes. If it returns, this method
        // returns normally.
        try {
            fail(message, messageArgs);
        } catch (final RuntimeException ex) {
            propagateIfWeakMode(ex);
        }
    }

    /**
     * Casts the content of the provided {@link Optional} to the specified {@code clazz}, if present.
     *
     * @param <T> The type to cast to.
     * @param object The {@link Optional}.
     * @param clazz The {@link Class} to cast the content to.
     * @return An {@link Optional} containing the cast content, otherwise {@link Optional#absent()}.
     */
    @Nonnull
    public static <T> Optional<T> castWeakly(@Nonnull final Optional<?> object, @Nonnull final Class<T> clazz) {
        // Overloads are picked by static type. An Optional held in an Object variable goes to the
        // other overload and is cast as a whole.
        checkNotNull(object, "object");
        checkNotNull(clazz, "clazz");

        if (object.isPresent()) {
            // get() is non-null for a present Optional, so the delegate's null check cannot fail
            // here.
            return castWeakly(object.get(), clazz);
        } else {
            return Optional.absent();
        }
    }

    /**
     * Ensures that the provided {@code object} is non-null, and castable to the specified {@code clazz}. If the specified {@code object} is an instance of
     * {@code clazz} this will return an {@link Optional} containing the reference. If it is NOT, this method will return {@link Optional#absent()} before or
     * after logging/throwing based on the {@link PreconditionMode}.
     *
     * @param <T> The type of the {@link Optional} to check and return.
     * @param object The {@link Object} to check.
     * @param clazz The {@link Class} to cast the object to.
     * @return An {@link Optional} containing the incoming reference if it is of the correct {@link Class}, otherwise {@link Optional#absent()}.
     * @throws NullPointerException If either argument is {@code null}.
     */
    @Nonnull
    public static <T> Optional<T> castWeakly(@Nonnull final Object object, @Nonnull final Class<T> clazz) {
        checkNotNull(object, "object");
        checkNotNull(clazz, "clazz");

        // object is already known to be non-null, so only a type mismatch reaches failWeakly.
        if (!clazz.isInstance(object)) {
            failWeakly("Cannot cast %s to %s", object.getClass().getSimpleName(), clazz.getSimpleName());
            // This line is reached only when failWeakly returned without throwing.
            return Optional.absent();
        }

        return Optional.of(clazz.cast(object));
    }

    /**
     * Checks if the given object is of the given class and converts it, if possible.
     *
     * @param <T> The type of the {@link Class}.
     * @param clazz The class of the object.
     * @param object The object to convert. Can be {@code null}.
     * @param errorMessage A message to throw. Can be {@code null}.
     * @param errorMessageArgs Format args for the error message.
     * @return The object.
     */
    @Nullable
    public static <T> T checkCast(@Nonnull final Class<T> clazz, @Nullable final Object object, @Nullable final String errorMessage,
                                @Nullable final Object... errorMessageArgs) {
        checkNotNull(clazz, "clazz");

        // A null object skips the check, and clazz.cast(null) returns null.
        if (object != null && !clazz.isAssignableFrom(object.getClass())) {
            try {
                // fail always throws IllegalStateException carrying the caller's formatted
                // message, and that text is wrapped into the ClassCastException below.
                fail(errorMessage, errorMessageArgs);
                throw new IllegalStateException(String.format(Locale.US, Strings.nullToEmpty(errorMessage), errorMessageArgs));
            } catch (final IllegalStateException ex) {
                // For example, clazz String, object Integer and message "bad %s" with argument "x"
                // give "Invalid class. Expected java.lang.String. Got java.lang.Integer: bad x".
                throw new ClassCastException(String.format(Locale.US, "Invalid class. Expected %s. Got %s: %s", clazz.getCanonicalName(),
                        object.getClass().getCanonicalName(), ex.getMessage()));
            }
        }

        return clazz.cast(object);
    }

    /**
     * Checks for type check and non-nullness.
     *
     * @see Preconditions2#checkCast(Class, Object, String, Object...)
     */
    @Nonnull
    public static <T> T checkCastNonnull(@Nonnull final Class<T> clazz, @Nonnull final Object object, @Nullable final String errorMessage,
                                                @Nullable final Object... errorMessageArgs) {
        // checkCast returns null only for a null object, which then fails here with
        // NullPointerException "object". A type mismatch throws ClassCastException first.
        return checkNotNull(checkCast(clazz, object, errorMessage, errorMessageArgs), "object");
    }

    /**
     * Checks for type check and non-nullness as a weak assertion
     * Returns absent if there is an failure
     *
     * @see Preconditions2#checkCast(Class, Object, String, Object...)
     */
    @Nonnull
    public static <T> Optional<T> checkCastWeakly(@Nonnull final Class<T> clazz, @Nullable final Object object, @Nullable final String errorMessage,
                                @Nullable final Object... errorMessageArgs) {
        try {
            // A null object yields absent with no failure. Only a type mismatch goes through
            // propagateIfWeakMode, because only ClassCastException is caught.
            return Optional.fromNullable(checkCast(clazz, object, errorMessage, errorMessageArgs));
        } catch (final ClassCastException cce) {
            propagateIfWeakMode(cce);
            return Optional.absent();
        }
    }

    /**
     * Checks for type check and non-nullness as a weak assertion
     * Returns absent if there is an failure
     *
     * @see Preconditions2#checkCast(Class, Object, String, Object...)
     */
    @Nonnull
    public static <T> Optional<T> checkCastNonnullWeakly(@Nonnull final Class<T> clazz, @Nonnull final Object object, @Nullable final String errorMessage,
                                @Nullable final Object... errorMessageArgs) {
        return checkCastWeakly(clazz, checkNotNullWeakly(object, "object").orNull(), errorMessage, errorMessageArgs);
    }

    /**
     * Checks if the specified class has been loaded.
     *
     * @param className The class name.
     * @throws IllegalStateException if the class has not been loaded.
     */
    public static void checkClassLoaded(@Nonnull final String className) {
        // This asks the system class loader whether it already holds the class, and never triggers
        // loading. A class known only to another loader fails here.
        checkState(FIND_LOADED_CLASS.call(className) != null, className + " class has not been loaded");
    }

    /**
     * Checks whether the provided expression is in the expected state and returns the state of the expression.
     *
     * @param expression The return value <b>and</b> the expression to check.
     * @param errorMessage Custom error message. Can be {@code null}.
     * @return The state of the expression provided for chaining.
     */
    public static boolean checkStateWeakly(final boolean expression, @Nullable final Object errorMessage) {
        try {
            checkState(expression, errorMessage);
        } catch (final RuntimeException ex) {
            propagateIfWeakMode(ex);
        }

        // false is returned whenever the check fails and the exception did not escape, so callers
        // can write if (!checkStateWeakly(...)) return.
        return expression;
    }

    /**
     * Checks whether the provided expression is in the expected state and returns the state of the expression.
     *
     * @param expression The return value <b>and</b> the expression to check.
     * @param errorMessageFormat Custom message format. Can be {@code null}.
     * @param errorMessageArgs Message format args. Can be {@code null}.
     * @return The state of the expression provided for chaining.
     */
    public static boolean checkStateWeakly(final boolean expression, @Nullable final String errorMessageFormat, @Nullable final Object... errorMessageArgs) {
        try {
            checkState(expression, errorMessageFormat, errorMessageArgs);
        } catch (final RuntimeException ex) {
            propagateIfWeakMode(ex);
        }

        return expression;
    }

    /**
     * Checks whether the provided expression is valid and returns the result of the expression.
     *
     * @param expression The return value <b>and</b> the expression to check.
     * @param errorMessage Custom error message. Can be {@code null}.
     * @return The state of the expression provided for chaining.
     */
    public static boolean checkArgumentWeakly(final boolean expression, @Nullable final Object errorMessage) {
        try {
            checkArgument(expression, errorMessage);
        } catch (final RuntimeException ex) {
            propagateIfWeakMode(ex);
        }

        // As with checkStateWeakly, a failed check that does not escape returns false for the
        // caller to branch on.
        return expression;
    }

    /**
     * Checks whether the provided expression is valid and returns the result of the expression.
     *
     * @param expression The return value <b>and</b> the expression to check.
     * @param errorMessageFormat Custom message format. Can be {@code null}.
     * @param errorMessageArgs Message format args. Can be {@code null}.
     * @return The state of the expression provided for chaining.
     */
    public static boolean checkArgumentWeakly(final boolean expression, @Nullable final String errorMessageFormat, @Nullable final Object... errorMessageArgs) {
        try {
            checkArgument(expression, errorMessageFormat, errorMessageArgs);
        } catch (final RuntimeException ex) {
            propagateIfWeakMode(ex);
        }

        return expression;
    }

    /**
     * Like {@link Preconditions#checkNotNull(Object, Object)} but weakly mode aware.
     */
    @Nonnull
    public static <T> Optional<T> checkNotNullWeakly(@Nullable final T reference, @Nullable final Object errorMessage) {
        try {
            // Optional.of never sees null, because checkNotNull throws first.
            return Optional.of(checkNotNull(reference, errorMessage));
        } catch (final RuntimeException ex) {
            propagateIfWeakMode(ex);
        }

        // return Optional.absent() here because if "reference" is null, then a NullPointerException is thrown
        // above, so returning an absent Optional makes sense as the behavior in the failure case
        return Optional.absent();
    }

    /**
     * Like {@link Preconditions#checkNotNull(Object, String, Object...)} but weakly mode aware.
     */
    @Nonnull
    public static <T> Optional<T> checkNotNullWeakly(@Nullable final T reference, @Nullable final String errorMessageFormat, @Nullable final Object... errorMessageArgs) {
        try {
            return Optional.of(checkNotNull(reference, errorMessageFormat, errorMessageArgs));
        } catch (final RuntimeException ex) {
            propagateIfWeakMode(ex);
        }

        // return Optional.absent() here because if "reference" is null, then a NullPointerException is thrown
        // above, so returning an absent Optional makes sense as the behavior in the failure case
        return Optional.absent();
    }

    /**
     * Verifies that the specified number is positive (non-zero). An {@code IllegalArgumentException} is thrown if the number is <= 0.
     *
     * @param number The number to check
     * @param name The name of the number
     * @return The number
     */
    public static int checkPositive(final int number, @Nonnull final String name) {
        // For int, positive means at least 1. For example, checkPositive(0, "count") throws
        // "Number is invalid. Minimum value: 1. Actual: 0. count".
        return checkAtLeast(number, 1, name);
    }

    /**
     * Verifies that the specified number is positive (non-zero). An {@code IllegalArgumentException} is thrown if the number is <= 0.
     *
     * @param number The number to check
     * @param name The name of the number
     * @return The number
     */
    public static long checkPositive(final long number, @Nonnull final String name) {
        return checkAtLeast(number, 1, name);
    }

    /**
     * Verifies that the specified number is positive (non-zero) if the {@link PreconditionMode}
     * is set to Throwable. If the PreconditionsMode is set to weakly, returns a specified
     * default value.
     *
     * @param number The number to check
     * @param defaultValue the value to return if mode is Warning
     * @param name The name of the number
     * @return The number, or the default value
     */
    public static int checkPositiveWeakly(final int number, final int defaultValue, @Nonnull final String name) {
        // Only IllegalArgumentException from checkPositive is caught. defaultValue is returned
        // unchecked, and only when propagateIfWeakMode returns.
        try {
            return checkPositive(number, name);
        } catch (final IllegalArgumentException ex) {
            propagateIfWeakMode(ex);
        }

        return defaultValue;
    }

    /**
     * Verifies that the specified number is positive (non-zero) if the {@link PreconditionMode}
     * is set to Throwable. If the PreconditionsMode is set to weakly, returns a specified
     * default value.
     *
     * @param number The number to check
     * @param defaultValue the value to return if mode is Warning
     * @param name The name of the number
     * @return The number, or the default value
     */
    public static long checkPositiveWeakly(final long number, final long defaultValue, @Nonnull final String name) {
        try {
            return checkPositive(number, name);
        } catch (final IllegalArgumentException ex) {
            propagateIfWeakMode(ex);
        }

        return defaultValue;
    }

    /**
     * Verifies that the specified number is positive (non-zero). An {@code IllegalArgumentException} is thrown if the number is <= 0.
     *
     * @param number The number to check
     * @param name The name of the number
     * @return The number
     */
    public static float checkPositive(final float number, @Nonnull final String name) {
        // Floats have no smallest step above zero, so the bound is strict: 0.0f fails and any
        // larger float passes.
        return checkGreaterThan(number, 0, name);
    }

    /**
     * Verifies that the specified number is non negative. An {@code IllegalArgumentException} is thrown if the number is < 0.
     *
     * @param number The number to check
     * @param name The name of the number
     * @return The number
     */
    public static int checkNonNegative(final int number, @Nonnull final String name) {
        return checkAtLeast(number, 0, name);
    }

    /**
     * Verifies that the specified number is non negative. An {@code IllegalArgumentException} is thrown if the number is < 0.
     *
     * @param number The number to check
     * @param name The name of the number
     * @return The number
     */
    public static long checkNonNegative(final long number, @Nonnull final String name) {
        return checkAtLeast(number, 0, name);
    }

    /**
     * Verifies that the specified number is non negative if the {@link PreconditionMode}
     * is set to Throwable. If the PreconditionsMode is set to weakly, returns a specified
     * default value.
     *
     * @param number The number to check for non-negative
     * @param defaultValue the value to return if mode is Warning or the passed in number is negative
     * @param name The name of the number
     * @return The number, or the default value
     */
    public static int checkNonNegativeWeakly(@Nonnegative final int number, final int defaultValue, @Nonnull final String name) {
        // @Nonnegative is not enforced at runtime, so negative values still reach this check.
        try {
            return checkNonNegative(number, name);
        } catch (final IllegalArgumentException ex) {
            propagateIfWeakMode(ex);
        }

        return defaultValue;
    }

    /**
     * Verifies that the specified number is non negative if the {@link PreconditionMode}
     * is set to Throwable. If the PreconditionsMode is set to weakly, returns a specified
     * default value.
     *
     * @param number The number to check for non-negative
     * @param defaultValue the value to return if mode is Warning or the passed in number is negative
     * @param name The name of the number
     * @return The number, or the default value
     */
    public static long checkNonNegativeWeakly(@Nonnegative final long number, final long defaultValue, @Nonnull final String name) {
        try {
            return checkNonNegative(number, name);
        } catch (final IllegalArgumentException ex) {
            propagateIfWeakMode(ex);
        }

        return defaultValue;
    }

    /**
     * Verifies that the specified number is non negative. An {@code IllegalArgumentException} is thrown if the number is < 0.
     *
     * @param number The number to check
     * @param name The name of the number
     * @return The number
     */
    public static double checkNonNegative(final double number, @Nonnull final String name) {
        return checkAtLeast(number, 0, name);
    }

    /**
     * Ensures that a call is being made on a particular expected thread
     *
     * @param expectedThread The thread that is expected for the current call
     */
    public static void checkCurrentThread(@Nonnull final Thread expectedThread) {
        final Thread actualThread = Thread.currentThread();

        // Threads are compared by identity, not by name.
        checkState(actualThread == expectedThread, "Method must be invoked from %s thread, instead invoked from %s", expectedThread, actualThread);
    }

    /**
     * Throws an {@link IllegalStateException} if invoked from the given thread.
     * @param unexpectedThread The thread the call must not be made from
     */
    public static void checkNotCurrentThread(@Nonnull final Thread unexpectedThread) {
        final Thread actualThread = Thread.currentThread();

        // actualThread equals unexpectedThread whenever this fails, so the message names the
        // offending thread.
        checkState(actualThread != unexpectedThread, "Method must not be invoked from %s thread!", actualThread);
    }

    /**
     * Throws an {@link IllegalStateException} if on the Main Thread.
     */
    public static void checkNotMainThread() {
        // The main thread is taken from the main Looper, so this works off the main thread as
        // well.
        checkNotCurrentThread(Looper.getMainLooper().getThread());
    }

    /**
     * Throws an {@link IllegalStateException} if on the Main Thread, but treats it as a non-lethal error.
     */
    public static void checkNotMainThreadWeakly() {
        try {
            checkNotMainThread();
        } catch (final RuntimeException ex) {
            propagateIfWeakMode(ex);
        }
    }

    /**
     * Throws an {@link IllegalStateException} if not on the Main Thread.
     */
    public static void checkMainThread() {
        checkCurrentThread(Looper.getMainLooper().getThread());
    }

    /**
     * Throws an {@link IllegalStateException} if not on the Main Thread, but treats it as a non-lethal error.
     */
    public static void checkMainThreadWeakly() {
        try {
            checkMainThread();
        } catch (final RuntimeException ex) {
            propagateIfWeakMode(ex);
        }
    }

    /**
     * The value is returned for chaining. Locale.US keeps the number format independent of the
     * device locale.
     */
    private static int checkAtLeast(final int actual, final int expectedAtLeast, @Nonnull final String errorMessage) {
        if (actual >= expectedAtLeast) {
            return actual;
        }
        throw new IllegalArgumentException(String.format(Locale.US, "Number is invalid. Minimum value: %d. Actual: %d. %s", expectedAtLeast, actual, errorMessage));
    }

    private static long checkAtLeast(final long actual, final long expectedAtLeast, @Nonnull final String errorMessage) {
        if (actual >= expectedAtLeast) {
            return actual;
        }
        throw new IllegalArgumentException(String.format(Locale.US, "Number is invalid. Minimum value: %d. Actual: %d. %s", expectedAtLeast, actual, errorMessage));
    }

    private static double checkAtLeast(final double actual, final double expectedAtLeast, @Nonnull final String errorMessage) {
        if (actual < expectedAtLeast) {
            throw new IllegalArgumentException(String.format(Locale.US, "Number is invalid. Minimum value: %f. Actual: %f. %s", expectedAtLeast, actual,
                    errorMessage));
        }
        return actual;
    }

    /**
     * The bound is exclusive: a value equal to expectedGreaterThan fails, even though the message
     * calls it a minimum.
     */
    private static float checkGreaterThan(final float actual, final float expectedGreaterThan, @Nonnull final String errorMessage) {
        if (actual <= expectedGreaterThan) {
            throw new IllegalArgumentException(String.format(Locale.US, "Number is invalid. Minimum value: %f. Actual: %f. %s", expectedGreaterThan, actual,
                    errorMessage));
        }
        return actual;
    }

    /**
     * Checks if a map contains keys. If the map doesn't contain keys, depending on whether PreconditionMode.isStrict is true or false a precondition
     * exception is thrown or a warning is logged
     *
     * @param <M> The type of the map that contains keys.
     * @param <K> The type of the keys in {@code requiredKeys}
     * @param <V> The type of the values in the {@link Map}.
     * @param requiredKeys Keys that must exist in {@code map}
     * @param map The map where the required keys must exist
     * @param mapName An optional name to use in a check failure message to help identify the map.
     * @return The map if {@code requiredKeys} exist in the map.
     */
    @Nonnull
    public static <M extends Map<K, V>, K, V> M checkKeysPresent(@Nonnull final ImmutableSet<K> requiredKeys, @Nonnull final M map,
            @Nullable final Object mapName) {
        return checkKeysPresent(requiredKeys, map, mapName, null);
    }

    /**
     * Checks if a map contains keys. If the map doesn't contain keys, depending on whether PreconditionMode.isStrict is true or false a precondition
     * exception is thrown or a warning is logged
     *
     * @param <M> The type of the map that contains keys.
     * @param <K> The type of the keys in {@code requiredKeys}
     * @param <V> The type of the values in the {@link Map}.
     * @param requiredKeys Keys that must exist in {@code map}
     * @param map The map where the required keys must exist
     * @param mapName An optional name to use in a check failure message to help identify the map.
     * @param errorMessage An optional add'l error message to use in a check failure to help provide more information about the failure.
     * @return The map if {@code requiredKeys} exist in the map.
     */
    @Nonnull
    public static <M extends Map<K, V>, K, V> M checkKeysPresent(@Nonnull final ImmutableSet<K> requiredKeys, @Nonnull final M map,
            @Nullable final Object mapName, @Nullable final Object errorMessage) {
        // Sets.difference is a live view, read at once by isEmpty and by the message. For example,
        // required {a, b} against map keys {a} leaves [b].
        final Set<K> missingKeys = Sets.difference(requiredKeys, map.keySet());
        if (missingKeys.isEmpty()) {
            return map;
        }

        // errorMessage is the only format argument and the text has no placeholder, so Guava
        // appends it in square brackets. fail throws IllegalStateException.
        fail("missing required keys " + missingKeys + ": " + MoreObjects.firstNonNull(mapName, "unspecified map"), errorMessage);
        return map;
    }

    /**
     * Verifies that a map uses every possible value of the specified {@link Enum} as a key.
     * @param enumClass The enum type.
     * @param map The enum map to check.
     * @return The enum map.
     */
    @Nonnull
    public static <M extends Map<K, V>, K extends Enum<K>, V> M checkFullKeyMapping(@Nonnull final Class<K> enumClass, @Nonnull final M map) {
        checkNotNull(map, "map");
        // An empty blocklist means every enum constant must appear as a key.
        return checkFullKeyMappingWithBlocklist(enumClass, map, ImmutableSet.<K> of());
    }

    /**
     * Verifies that a map uses every possible value of the specified {@link Enum} as a key.
     * @param enumClass The enum type.
     * @param map The enum map to check.
     * @param blockListEnums A set of enums values that are not required to be in the map
     * @return The enum map.
     */
    @Nonnull
    public static <M extends Map<K, V>, K extends Enum<K>, V> M checkFullKeyMappingWithBlocklist(@Nonnull final Class<K> enumClass, @Nonnull final M map,
            @Nonnull final ImmutableSet<K> blockListEnums) {
        checkNotNull(map, "map");
        checkNotNull(blockListEnums, "blockListEnums");
        // The key set goes through the set check, so a blocklisted constant used as a key fails
        // just like a missing one.
        checkFullSetWithBlocklist(enumClass, map.keySet(), blockListEnums);
        return map;
    }

    /**
     * Verifies that a map uses every possible value of the specified {@link Enum} as a value
     * @param enumClass The enum type.
     * @param map The enum map to check.
     * @return The map.
     */
    @Nonnull
    public static <M extends Map<K, V>, K, V extends Enum<V>> M checkFullValueMapping(@Nonnull final Class<V> enumClass, @Nonnull final M map) {
        return checkFullValueMappingWithBlocklist(enumClass, map, ImmutableSet.<V> of());
    }

    /**
     * Verifies that a map uses every possible value of the specified {@link Enum} as a value
     * @param enumClass The enum type.
     * @param map The enum map to check.
     * @param blockListEnums A set of enums values that are not required to be in the map
     * @return The map.
     */
    @Nonnull
    public static <M extends Map<K, V>, K, V extends Enum<V>> M checkFullValueMappingWithBlocklist(@Nonnull final Class<V> enumClass, @Nonnull final M map,
            @Nonnull final ImmutableSet<V> blockListEnums) {
        checkNotNull(enumClass, "enumClass");
        checkNotNull(map, "map");
        checkNotNull(blockListEnums, "blockListEnums");
        // getEnumConstants lists every constant of the enum, so this count is the largest number
        // of distinct values possible.
        final int expectedEntries = enumClass.getEnumConstants().length;
        // With more entries than constants, some value must repeat. For example, a 3-constant enum
        // with 4 entries fails here before the set check.
        checkState(map.size() <= expectedEntries, "Map must have duplicate values. Expected at most %s values in the map. Actual: %s.", expectedEntries,
                map.size());
        // Including the unused enums as the complement to not just count but actually do the appropriate set check
        final Set<V> missingEnums = Sets.difference(Sets.complementOf(map.values(), enumClass), blockListEnums);
        // For example, with enum {A, B, C}, values {A} and blocklist {C}, the missing set is [B].
        checkState(missingEnums.isEmpty(), "Missing (%s) in values of enum mapping", missingEnums.toString());
        return map;
    }

    /**
     * Verifies that a set contains every possible value of the specified {@link Enum}
     * @param enumClass The enum type.
     * @param set The enum set to check.
     * @return The enum set.
     */
    @Nonnull
    public static <K extends Enum<K>, S extends Set<K>> S checkFullSetWithBlocklist(@Nonnull final Class<K> enumClass, @Nonnull final S set, @Nonnull final ImmutableSet<K> blockListEnums) {
        checkNotNull(set, "set");
        checkNotNull(blockListEnums, "blockListEnums");
        // enumClass is passed so the complement can be computed even when set is empty, in which
        // case every constant counts as missing.
        final Set<K> missingEnums = Sets.complementOf(set, enumClass);

        // set acts as the active set, so a blocklisted constant present in it fails.
        checkSetAgainstBlocklist(set, missingEnums, blockListEnums);

        return set;
    }

    /**
     * Verifies that a list contains every possible value of the specified {@link Enum}.
     * @param enumClass The enum type.
     * @param list The enum list to check.
     * @return The enum list.
     */
    @Nonnull
    public static <K extends Enum<K>, S extends List<K>> S checkFullList(@Nonnull final Class<K> enumClass, @Nonnull final S list) {
        checkNotNull(enumClass, "enumClass");
        checkNotNull(list, "list");
        return checkFullListWithBlocklist(enumClass, list, ImmutableSet.<K> of());
    }

    /**
     * Verifies that a list contains every possible value of the specified {@link Enum}, and that no other items are present.
     * @param enumClass The enum type.
     * @param list The enum list to check.
     * @param blockListEnums A set of enums values that are not required to be in the list.
     * @return The enum list.
     */
    @Nonnull
    public static <K extends Enum<K>, S extends List<K>> S checkFullListWithBlocklist(
            @Nonnull final Class<K> enumClass, @Nonnull final S list, @Nonnull final ImmutableSet<K> blockListEnums) {
        checkNotNull(enumClass, "enumClass");
        checkNotNull(list, "list");
        checkNotNull(blockListEnums, "blockListEnums");

        // Both sets start from enumClass, so constants missing from the list are caught even when
        // the list is empty.
        final EnumSet<K> activeEnums = EnumSet.noneOf(enumClass);
        final EnumSet<K> unusedEnums = EnumSet.allOf(enumClass);
        for (int i = 0, listSize = list.size(); i < listSize; ++i) {
            // EnumSet.add returns false for a repeat, so any duplicate fails. A null element
            // throws NullPointerException from the EnumSet.
            checkState(activeEnums.add(list.get(i)), "List has duplicate values.");
            unusedEnums.remove(list.get(i));
        }

        checkSetAgainstBlocklist(activeEnums, unusedEnums, blockListEnums);

        return list;
    }

    /**
     * @param <K> The enum type. Needed because Java's type system is silly.
     * @param <S> List type that extends SparseArray
     * @param enumClass the enum class.
     * @param sparseArray The sparse array to check.
     * @return The list.
     */
    @Nonnull
    public static <K extends Enum<K>, S extends SparseArray<K>> S checkFullSparseArray(
            @Nonnull final Class<K> enumClass, @Nonnull final S sparseArray) {
        checkNotNull(enumClass, "enumClass");
        checkNotNull(sparseArray, "sparseArray");
        return checkFullSparseArrayWithBlocklist(enumClass, sparseArray, ImmutableSet.<K> of());
    }

    /**
     * @param <K> The enum type. Needed because Java's type system is silly.
     * @param <S> List type that extends SparseArray
     * @param enumClass the enum class.
     * @param sparseArray The sparse array to check.
     * @param blockListEnums The list of enums to block from checking.
     * @return The list.
     */
    @Nonnull
    public static <K extends Enum<K>, S extends SparseArray<K>> S checkFullSparseArrayWithBlocklist(
            @Nonnull final Class<K> enumClass, @Nonnull final S sparseArray, @Nonnull final ImmutableSet<K> blockListEnums) {
        checkNotNull(enumClass, "enumClass");
        checkNotNull(sparseArray, "sparseArray");
        checkNotNull(blockListEnums, "blockListEnums");

        final EnumSet<K> activeEnums = EnumSet.noneOf(enumClass);
        final EnumSet<K> unusedEnums = EnumSet.allOf(enumClass);

        for (int i = 0, listSize = sparseArray.size(); i < listSize; ++i) {
            // Only values are checked for duplicates and coverage. The integer keys are ignored.
            checkState(activeEnums.add(sparseArray.valueAt(i)), "Sparse array has duplicate values.");
            unusedEnums.remove(sparseArray.valueAt(i));
        }

        checkSetAgainstBlocklist(activeEnums, unusedEnums, blockListEnums);

        return sparseArray;
    }

    /**
     * Verifies that a set contains every possible value of the specified {@link Enum}, minus those values defined in a blocklist.
     *
     * @param <K> The enum type. Needed because Java's type system is silly.
     * @param activeEnums the Set of enums to check.
     * @param unusedEnums the Set of enums unused by the list.
     * @param blockListEnums the set of enums to not check.
     */
    @Nonnull
    private static <K extends Enum<K>> void checkSetAgainstBlocklist(@Nonnull final Set<K> activeEnums,
            @Nonnull final Set<K> unusedEnums, @Nonnull final Set<K> blockListEnums) {
        // Difference between unused enums and blocklist should be empty. Else there are enums missing from the list
        final Set<K> missingNonBlocklistedEnums = Sets.difference(unusedEnums, blockListEnums);
        // For example, with enum {A, B, C} and blocklist {C}, [A, B] passes, and [A] fails here
        // because B is missing.
        checkState(missingNonBlocklistedEnums.isEmpty(), "Enum missing in set and blocklist: %s", missingNonBlocklistedEnums);

        // Intersection between active enums and blocklist should be empty. Else there are enum values that are not allowed in the list
        final Set<K> blocklistedKeysInActiveSet = Sets.intersection(activeEnums, blockListEnums);
        // Continuing the example, [A, B, C] fails here because C is blocklisted yet present.
        checkState(blocklistedKeysInActiveSet.isEmpty(), "set contains enums for blocklisted enums: %s", blocklistedKeysInActiveSet);
    }

    /**
     * Verify if the URI passes the standard URI rules
     *
     * @param errorMessage The format string of the error message
     * @param errorMessageArgs varargs to be inserted into the errorMessage
     *
     * @throws IllegalArgumentException if the URI doesn't pass the standard URI rules
     */
    @Nonnull
    public static URI checkUri(@Nonnull final String uri, @Nonnull final String errorMessage, @Nonnull final Object... errorMessageArgs) {
        try {
            // Parsing through URL first requires a protocol that URL has a handler for, so
            // relative or scheme-less strings fail. toURI then applies URI syntax rules.
            return new URL(uri).toURI();
        } catch (final MalformedURLException e) {
            // Both failures become IllegalArgumentException with the cause kept. The message uses
            // String.format, so placeholders are Java-style such as %s and %d.
            throw new IllegalArgumentException(String.format(Locale.US, errorMessage, errorMessageArgs), e);
        } catch (final URISyntaxException e) {
            throw new IllegalArgumentException(String.format(Locale.US, errorMessage, errorMessageArgs), e);
        }
    }
}
