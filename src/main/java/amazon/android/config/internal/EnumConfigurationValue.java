/*
 * Stores an enum constant as its name string. It reads the name back by upper-casing the stored
 * text with Locale.US and looking it up in the enum class given at construction. An unknown name
 * falls back to the default rather than throwing.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An implementation for {@link Enum} values.
 */
public class EnumConfigurationValue<T extends Enum<T>> extends ConfigurationValue<T> {

    private final Class<T> mValueClazz;

    public EnumConfigurationValue(@Nonnull final String key,
                                  @Nullable final T defaultValue,
                                  @Nullable final Class<T> clazz,
                                  @Nonnull final ConfigEditor configEditor) {
        super(key, defaultValue, clazz, configEditor);
        mValueClazz = clazz;
    }

    @Override
    public T getValue() {
        // The default's name is passed as the store default, so a missing key resolves straight to
        // the default constant; with no default, a missing key returns null.
        final String confValue = mConfigEditor.getStringConfig(mKey,
                mDefaultValue != null ? mDefaultValue.name() : null);
        if (confValue == null) {
            return null;
        }
        // Upper-casing lets "high" match a constant named HIGH; Locale.US keeps letters such as i
        // from turning into other forms under some locales.
        final String sanitizedValue = confValue.toUpperCase(Locale.US);
        try {
            return Enum.valueOf(mValueClazz, sanitizedValue);
        } catch (final IllegalArgumentException e) {
            // Stored name is not a constant of the enum, so fall back on default.
            return mDefaultValue;
        }
    }
    
    @Override
    public T getValue(@Nonnull final T defaultValue) {
        final String confValue = mConfigEditor.getStringConfig(mKey, defaultValue.name());

        final String sanitizedValue = confValue.toUpperCase(Locale.US);
        
        try {
        	return Enum.valueOf(mValueClazz, sanitizedValue);
        } catch (final IllegalArgumentException e) {
        	// Stored name is not a constant of the enum, so fall back on default.
        	return defaultValue;
        }
    }

    @Override
    public void updateValueString(@Nonnull final String mNewValue) {
        mConfigEditor.setStringConfig(mKey, mNewValue);
    }

    @Override
    public void updateValue(@Nullable final T newValue) {
        // With DefaultConfigEditor, a null name removes the key, so later reads return the
        // default.
        final String stringValue = newValue == null
                ? null
                : newValue.name();
        mConfigEditor.setStringConfig(mKey, stringValue);
    }
}
