/*
 * Stores a Locale as a string in the format handled by IETFUtils, converting in both directions
 * through the parse and asString hooks of CachingConfigurationValue.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.IETFUtils;
import com.amazon.avod.util.LocaleFormattingException;
import com.amazon.avod.util.Preconditions2;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class LocaleConfigurationValue extends CachingConfigurationValue<Locale> {
    public LocaleConfigurationValue(@Nonnull final String key,
                                    @Nullable final Locale defaultValue,
                                    @Nonnull final ConfigEditor configEditor) {
        super(key, defaultValue, Locale.class, configEditor);
    }

    @Nullable
    @Override
    protected Locale parse(@Nonnull final String value) {
        try {
            // On a LocaleFormattingException the error is logged, failWeakly is called with the
            // bad string, and null is returned instead of a Locale.
            return IETFUtils.fromAmazonLocaleString(value);
        } catch (LocaleFormattingException e) {
            DLog.exceptionf(e, "Locale String is illegal");
            Preconditions2.failWeakly("Locale String (%s) is illegal", value);
            return null;
        }
    }

    @Nonnull
    @Override
    protected String asString(@Nonnull final Locale value) {
        // The inverse of parse, producing the string format that fromAmazonLocaleString reads
        // back.
        return IETFUtils.toAmazonLocaleString(value);
    }
}
