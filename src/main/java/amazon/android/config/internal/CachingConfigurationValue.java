/*
 * Every read fetches the raw string from the ConfigEditor, and the subclass's parse runs only when
 * that string differs from the last one seen. Writes serialize through asString and store the
 * string, so the next read sees new text and parses again. mMutex guards the last string and its
 * parsed value as a pair, so they always match.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

import com.google.common.base.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A config value that caches the stored string of the underlying {@link ConfigEditor} and the
 * value computed from it, so the string is only parsed again when it changes.
 *
 * Subclasses define how the computed object type is parsed from and converted to a string.
 *
 * @param <T> The type of object that will be produced from the value retrieved from the underlying
 *            {@link ConfigEditor}.
 */
public abstract class CachingConfigurationValue<T> extends ConfigurationValue<T> {

    private final Object mMutex = new Object();
    private String mLastValue;
    private T mComputedValue;

    public CachingConfigurationValue(@Nonnull final String key,
                                     @Nullable final T defaultValue,
                                     @Nullable final Class<T> type,
                                     @Nonnull final ConfigEditor configEditor) {
        super(key, defaultValue, type, configEditor);
    }

    @Nonnull
    protected abstract String asString(@Nonnull final T object);

    @Nullable
    protected abstract T parse(@Nonnull final String source);

    @Override
    public T getValue() {
        return getValue(mDefaultValue);
    }

    /**
     * If the underlying config value has changed, parse it again. Otherwise,
     * return what was previously computed.
     * @param defaultValue The value to return when no value could be computed.
     * @return The cached value based on parsing the currently stored serialized string.
     */
    @Override
    public T getValue(@Nullable final T defaultValue) {
        final String newValue = mConfigEditor.getStringConfig(mKey, null);
        synchronized (mMutex) {
            // Objects.equal treats two nulls as equal, and mLastValue starts null, so a key that
            // has never been set is never parsed and the default is returned.
            if (!Objects.equal(newValue, mLastValue)) {
                mLastValue = newValue;
                // Only parse the string if it's not null.
                mComputedValue = (mLastValue != null) ? parse(newValue) : null;
            }
            // A parse that returns null, e.g. for malformed text, is cached too, so the caller's
            // default is used until the stored string changes.
            final T toReturn = mComputedValue != null ? mComputedValue : defaultValue;
            return toReturn;
        }
    }

    @Override
    public void updateValue(@Nullable final T newValue) {
        updateValueString((newValue == null) ? null : asString(newValue));
    }

    @Override
    public void updateValueString(@Nonnull final String newValue) {
        mConfigEditor.setStringConfig(mKey, newValue);
    }
}
