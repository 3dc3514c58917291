/*
 * Boolean configuration value that reads its key through the ConfigEditor's boolean getter, with
 * either the stored default or the caller's, and writes it through the editor's string-taking
 * setter.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An implementation for {@link Boolean} values.
 */
public class BooleanConfigurationValue extends ConfigurationValue<Boolean> {
    public BooleanConfigurationValue(@Nonnull final String key,
                                     @Nullable final Boolean defaultValue,
                                     @Nonnull final ConfigEditor configEditor) {
        super(key, defaultValue, Boolean.class, configEditor);
    }

    @Override
    public Boolean getValue() {
        return mConfigEditor.getBooleanConfig(mKey, mDefaultValue);
    }

    @Override
    public Boolean getValue(@Nullable final Boolean defaultValue) {
        return mConfigEditor.getBooleanConfig(mKey, defaultValue);
    }

    @Override
    public void updateValueString(@Nonnull final String newValue) {
        mConfigEditor.setBooleanConfig(mKey, newValue);
    }

    @Override
    public void updateValue(@Nonnull final Boolean newValue) {
        // Writes go through the string overload; Boolean.toString is always "true" or "false",
        // which that setter reads back to the same value.
        mConfigEditor.setBooleanConfig(mKey, newValue.toString());
    }
}
