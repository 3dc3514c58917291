/*
 * Integer configuration value whose reads call the ConfigEditor's int getter with the stored or
 * given default and whose writes go through the string setter.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An implementation for {@link Integer} values.
 */
public class IntegerConfigurationValue extends ConfigurationValue<Integer> {

    public IntegerConfigurationValue(@Nonnull final String key,
                                     @Nullable final Integer defaultValue,
                                     @Nonnull final ConfigEditor config) {
        super(key, defaultValue, Integer.class, config);
    }

    @Override
    public Integer getValue() {
        return mConfigEditor.getIntConfig(mKey, mDefaultValue);
    }

    @Override
    public Integer getValue(@Nullable final Integer defaultValue) {
        return mConfigEditor.getIntConfig(mKey, defaultValue);
    }

    @Override
    public void updateValueString(@Nonnull final String newValue) {
        mConfigEditor.setIntConfig(mKey, newValue);
    }

    @Override
    public void updateValue(@Nonnull final Integer newValue) {
        // Integer.toString yields only digits and an optional minus sign, so the string setter's
        // parseInt always succeeds for values written here.
        mConfigEditor.setIntConfig(mKey, newValue.toString());
    }
}
