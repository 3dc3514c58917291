/*
 * A Long configuration value with no caching: every read and write goes straight to the
 * ConfigEditor's long accessors, with the constructor's default used when no explicit fallback is
 * given.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

public class LongConfigurationValue extends ConfigurationValue<Long> {
    public LongConfigurationValue(final String key,
                                  final Long defaultValue,
                                  final ConfigEditor configEditor) {
        super(key, defaultValue, Long.class, configEditor);
    }

    @Override
    public Long getValue() {
        // The default given at construction is used when the editor has no usable value.
        return mConfigEditor.getLongConfig(mKey, mDefaultValue);
    }

    @Override
    public Long getValue(final Long defVal) {
        return mConfigEditor.getLongConfig(mKey, defVal);
    }

    @Override
    public void updateValueString(final String updatedValue) {
        mConfigEditor.setLongConfig(mKey, updatedValue);
    }

    @Override
    public void updateValue(final Long updatedValue) {
        // The value is stored through the String overload, so a null updatedValue throws
        // NullPointerException before the editor is reached.
        mConfigEditor.setLongConfig(mKey, updatedValue.toString());
    }
}
