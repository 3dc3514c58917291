/*
 * Wraps a value that may be null so that callers test for presence explicitly. It is immutable,
 * and null is its only absent state.
 */
package tv.belsario.utils;

/**
 * An optional value read from config: {@link #of} accepts null for "absent".
 */
public final class Maybe<T> {

    private final T value;

    private Maybe(T value) {
        this.value = value;
    }

    public static <T> Maybe<T> of(T value) {
        return new Maybe<>(value);
    }

    public boolean hasValue() {
        return value != null;
    }

    /** The value, or null when absent. */
    public T getValue() {
        return value;
    }

    public T getValueOrDefault(T defaultValue) {
        // A present value always wins, even when defaultValue is null.
        return value != null ? value : defaultValue;
    }

    @Override
    public String toString() {
        return value != null ? "Maybe(" + value + ")" : "Maybe.nothing";
    }
}
