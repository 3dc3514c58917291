/*
 * Turns a stored string into a URL and back for CachingConfigurationValue. parse builds a URL from
 * the stored text, and asString writes the URL's external form, which parse can read back.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;

import com.amazon.avod.util.DLog;

import java.net.MalformedURLException;
import java.net.URL;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A config value holding a {@link URL}, stored as its external form.
 */
public class UrlConfigurationValue extends CachingConfigurationValue<URL> {
    public UrlConfigurationValue(@Nonnull final String key,
                                 @Nullable final URL defaultValue,
                                 @Nonnull final ConfigEditor configEditor) {
        // URL.class is the value type token handed to the base class.
        super(key, defaultValue, URL.class, configEditor);
    }

    /**
     * A malformed URL string is logged and parse returns null, so the default is used instead.
     */
    @Nullable
    @Override
    protected URL parse(@Nonnull final String value) {
        try {
            // The URL constructor checks only the form of the string; no connection is made here.
            return new URL(value);
        } catch (MalformedURLException e) {
            DLog.exceptionf(e, "URL String (%s) is malformed", value);
            return null;
        }
    }

    @Nonnull
    @Override
    protected String asString(@Nonnull final URL value) {
        return value.toExternalForm();
    }
}
