/*
 * Reads a configuration value whose stored text is JSON and turns it into a typed object through
 * the supplied JacksonJsonParser. parse and asString are the hooks this class provides to
 * CachingConfigurationValue. Any parse failure is logged with the key and raw text, and null is
 * returned instead of an exception. Writing is refused: both update methods and asString throw
 * UnsupportedOperationException, so through this class the value can only be read.
 */
package amazon.android.config.internal;

import amazon.android.config.ConfigEditor;

import com.amazon.avod.util.DLog;
import com.amazon.avod.util.json.JacksonJsonParser;
import com.amazon.avod.util.json.JsonContractException;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.google.common.base.Preconditions;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A configuration value based on a class deserialized from JSON using a {@link
 * JacksonJsonParser}.
 */
public class JacksonJsonConfigurationValue<T> extends CachingConfigurationValue<T> {
    /**
     * Maps a token stream that is already positioned on its first token to a T; the constructor
     * rejects a null parser.
     */
    @Nonnull
    private final JacksonJsonParser<T> mJacksonJsonParser;

    /**
     * @deprecated Use the constructor that takes a {@link Class} object for the value class.
     */
    @Deprecated
    public JacksonJsonConfigurationValue(@Nonnull final String key,
                                         @Nullable final T defaultValue,
                                         @Nonnull final ConfigEditor configEditor,
                                         @Nonnull final JacksonJsonParser<T> jacksonJsonParser) {
        // Delegates with a null value class; everything else is identical to the full constructor.
        this(key, defaultValue, null, configEditor, jacksonJsonParser);
    }

    public JacksonJsonConfigurationValue(@Nonnull final String key,
                                         @Nullable final T defaultValue,
                                         @Nullable final Class<T> valueClass,
                                         @Nonnull final ConfigEditor configEditor,
                                         @Nonnull final JacksonJsonParser<T> jacksonJsonParser) {
        super(key, defaultValue, valueClass, configEditor);
        // Throws NullPointerException with the message "jacksonJsonParser" at construction, so a
        // missing parser fails here rather than on the first read.
        this.mJacksonJsonParser = Preconditions.checkNotNull(jacksonJsonParser, "jacksonJsonParser");
    }

    @Override
    public void updateValueString(final String updatedValue) {
        // Both update paths throw, so no JSON value can be written back through this object.
        throw new UnsupportedOperationException(
            "Illegal to update a json configuration value");
    }

    @Override
    public void updateValue(final T updatedValue) {
        throw new UnsupportedOperationException(
            "Illegal to update a json configuration value");
    }

    @Nullable
    @Override
    protected T parse(@Nonnull final String value) {
        try {
            // A new JsonParser is created over the string on every call, while the factory that
            // builds it is shared through FactoryHolder.
            final JsonParser parser = FactoryHolder.JSON_FACTORY.createJsonParser(value);

            // Set the TokenStream to the first token.
            parser.nextToken();

            final T parsedValue = mJacksonJsonParser.parse(parser);

            return parsedValue;
        } catch (final JsonParseException e) {
            // All three failure kinds go through the same handler, so a malformed string and a
            // contract violation both end as a logged null.
            return handleParsingExceptionAndReturnNull(e, value);
        } catch (final IOException e) {
            return handleParsingExceptionAndReturnNull(e, value);
        } catch (final JsonContractException e) {
            return handleParsingExceptionAndReturnNull(e, value);
        }
    }

    @Nullable
    private T handleParsingExceptionAndReturnNull(@Nonnull final Exception exception,
                                                  @Nonnull final String value) {
        // Logs the key and the full source text, so the offending JSON can be found in the log.
        DLog.exceptionf(exception, "Exception parsing JSON (key = %s, source = %s)", mKey, value);

        return null;
    }

    @Nonnull
    @Override
    protected String asString(@Nonnull final T value) {
        // Because asString always throws, a value of this type has no string form to store.
        throw new UnsupportedOperationException();
    }

    /**
     * The JVM initializes a nested class only on its first use, and does so once and
     * thread-safely, so the JsonFactory is built on the first parse and then shared.
     */
    private static class FactoryHolder {
        static final JsonFactory JSON_FACTORY = new JsonFactory();
    }
}
