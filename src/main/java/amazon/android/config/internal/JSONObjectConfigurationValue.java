/*
 * Caching config value that stores a JSONObject as its toString text and parses it back with new
 * JSONObject; the parent parses again only when the stored text changes.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;

import com.amazon.avod.util.DLog;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class JSONObjectConfigurationValue extends CachingConfigurationValue<JSONObject> {
    public JSONObjectConfigurationValue(@Nonnull final String key,
                                        @Nullable final JSONObject defaultValue,
                                        @Nonnull final ConfigEditor configEditor) {
        super(key, defaultValue, JSONObject.class, configEditor);
    }

    @Nullable
    @Override
    protected JSONObject parse(@Nonnull final String source) {
        try {
            return new JSONObject(source);
        } catch (final JSONException e) {
            DLog.exceptionf(e, "Error when parsing JSON for config %s: could not parse source \"%s\".", mKey, source);
            // Returning null makes the parent cache null for this text, so reads give the default
            // until the stored text changes.
            return null;
        }
    }

    @Nonnull
    @Override
    protected String asString(@Nonnull final JSONObject object) {
        return object.toString();
    }
}
