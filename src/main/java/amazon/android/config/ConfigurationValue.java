package amazon.android.config;

import com.amazon.avod.util.DLog;
import com.google.common.base.MoreObjects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A typed configuration value stored under a key in a {@link ConfigEditor}, with a default value.
 *
 * @param <T>   The type of the configuration value
 */
public abstract class ConfigurationValue<T> {
    protected final String mKey;
    protected final T mDefaultValue;
    /**
     * May be null; such values cannot be updated through updateValueObject, which restore relies
     * on.
     */
    protected final Class<T> mValueClazz;
    protected final ConfigEditor mConfigEditor;

    public ConfigurationValue(@Nonnull final String key, @Nullable final T defaultValue, final @Nullable Class<T> clazz, 
                              @Nonnull final ConfigEditor configEditor)
    {
        mKey = key;
        mDefaultValue = defaultValue;
        mValueClazz = clazz;
        mConfigEditor = configEditor;
    }

    ///
    /// Retrieves the key associated with this ConfigurationValue
    ///
    /// @return      The key associated with this ConfigurationValue
    ///
    public String getKey() {
        return mKey;
    }

    ///
    /// Maintained in type T; this may return null.
    ///
    /// @return     The default value; no construction or validation on this value is attempted.
    ///
    public T getDefaultValue()
    {
        return mDefaultValue;
    }    

    ///
    /// Returns the value of the preference represented by this object.
    ///
    /// @return     The value associated with this ConfigurationValue
    ///
    public abstract T getValue();

    ///
    /// Returns the value of the preference represented by this object, or the passed in value if the backend does
    /// not contain this ConfigurationValue.
    ///
    /// @param value The fallback value to return if backend does not contain this ConfigurationValue
    /// @return      The value associated with this ConfigurationValue
    ///
    public abstract T getValue(T value);

    ///
    /// "Typed" update, where the type of the value is the ConfigurationValue's value type, T.
    ///
    /// @param value     The new value associated with this ConfigurationValue
    ///
    public abstract void updateValue(T value);

    ///
    /// "Untyped" update, where this method's caller is unsure what type of object this configurationValue is,
    /// so it just passes in the Object. This is used in the "restore methods".
    /// Note that this only works on instances of ConfigurationValue that were given a Class<T> instance
    /// at construction.
    ///
    /// @param o The new Object to associate with this ConfigurationValue
    ///
    public void updateValueObject(Object o) {
        if (mValueClazz != null) {
            // Class.cast throws ClassCastException for an object of another class and lets null
            // through, so updateValue can receive null here.
            updateValue(mValueClazz.cast(o));
        } else {
            throw new UnsupportedOperationException("Using deprecated constructor for this (" + mKey + ") ConfigurationValue; will " +
                                                    "not be able to update this value from a type-erased copy");
        }
    }

    ///
    /// Provides a simple and quick way to set the value of the preference represented by this object from its string
    /// representation.
    ///
    /// @param value    the new string representation of the value to set
    ///
    public abstract void updateValueString(String value);

    ///
    /// Returns whether the ConfigEditor contains an entry for this key.
    ///
    public boolean hasConfiguration() {
        // Checks for a stored entry only; a value that currently resolves to its default reports
        // false.
        return mConfigEditor.contains(mKey);
    }

    @Override
    public String toString() {
        // Calls getValue(), so printing this object reads the backing store.
        return MoreObjects.toStringHelper(this.getClass().getSimpleName())
                          .add("key", mKey)
                          .add("defaultValue", DLog.maskString(mDefaultValue))
                          .add("currentValue", DLog.maskString(getValue()))
                          .add("type", mValueClazz == null ? null : mValueClazz.getSimpleName())
                          .toString();
    }
}
