/*
 * Float configuration value whose reads call the ConfigEditor's float getter with the stored or
 * given default and whose writes go through the string setter.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An implementation for {@link Float} values.
 */
public class FloatConfigurationValue extends ConfigurationValue<Float> {
    public FloatConfigurationValue(@Nonnull final String key,
                                   @Nullable final Float defaultValue,
                                   @Nonnull final ConfigEditor configEditor) {
        super(key, defaultValue, Float.class, configEditor);
    }

    @Override
    public Float getValue() {
        return mConfigEditor.getFloatConfig(mKey, mDefaultValue);
    }

    @Override
    public Float getValue(@Nullable final Float defaultValue) {
        return mConfigEditor.getFloatConfig(mKey, defaultValue);
    }

    @Override
    public void updateValueString(@Nonnull final String mNewValue) {
        mConfigEditor.setFloatConfig(mKey, mNewValue);
    }

    @Override
    public void updateValue(@Nonnull final Float newValue) {
        // Float.toString gives text like "0.5" or "1.0E10", and Float.parseFloat reads both back
        // to the same value.
        mConfigEditor.setFloatConfig(mKey, newValue.toString());
    }
}
