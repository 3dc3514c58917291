/*
 * A String configuration value with no caching or conversion: every read and write is passed
 * straight to the editor's string methods.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;
import amazon.android.config.ConfigurationValue;

public class StringConfigurationValue extends ConfigurationValue<String> {
    public StringConfigurationValue(final String key,
                                    final String defaultValue,
                                    final ConfigEditor configEditor) {
        super(key, defaultValue, String.class, configEditor);
    }

    @Override
    public String getValue() {
        // Whatever the editor returns is passed through unchanged, including a null default.
        return mConfigEditor.getStringConfig(mKey, mDefaultValue);
    }

    @Override
    public String getValue(final String defVal) {
        return mConfigEditor.getStringConfig(mKey, defVal);
    }

    @Override
    public void updateValueString(final String updatedValue) {
        mConfigEditor.setStringConfig(mKey, updatedValue);
    }

    @Override
    public void updateValue(final String updatedValue) {
        // Routes through updateValueString, so a subclass that overrides that method also changes
        // this one.
        updateValueString(updatedValue);
    }
}
