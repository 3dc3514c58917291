package com.amazon.avod.util.json;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import javax.annotation.Nonnull;

/**
 * A base class that provides a common structure for parsers.
 * 
 * It's not necessary to extend this class to build a JacksonJsonParser, but it does provide a
 * useful starting place.
 * 
 * @param <T> The type of object produced by this parser.
 */
public abstract class JacksonJsonParserBase<T> implements JacksonJsonParser<T> {
    @Nonnull
    protected final ObjectMapper mObjectMapper;

    /**
     * Constructs a new JacksonJsonParser.
     * 
     * @param objectMapper This value must not be null.
     */
    public JacksonJsonParserBase(@Nonnull final ObjectMapper objectMapper) {
        super();
        // Fails fast with NullPointerException at construction, so subclasses can use
        // mObjectMapper without their own null checks.
        mObjectMapper = Preconditions.checkNotNull(objectMapper, "ObjectMapper");
    }

    /**
     * Create a supplier that produces a parser of the given class, configured to use the given
     * object mapper. The parser will be constructed on first get call (and cached).
     *
     * @param objectMapper The object mapper with which to construct the parser.
     * @param parserClass The class of the parser to construct. The class may NOT be abstract.
     *        Must have a constructor that takes an object mapper as an argument.
     * @return The new supplier. This won't be null.
     */
    public static <T, P extends JacksonJsonParser<? extends T>> Supplier<P> supplierFor(
        final ObjectMapper objectMapper,
        final Class<P> parserClass) {
        // Memoizing means the reflection below runs once, on the first get(), and later calls
        // return that same parser instance. If construction throws, nothing is cached and the next
        // get() tries again.
        return Suppliers.memoize(new Supplier<P>() {
            @Override
            public P get() {
                try {
                    // Needs a public constructor whose single parameter is exactly ObjectMapper.
                    // getConstructor finds only public constructors with that exact signature, so
                    // anything else ends in NoSuchMethodException.
                    return parserClass.getConstructor(ObjectMapper.class).newInstance(
                        objectMapper);
                } catch (final InstantiationException e) {
                    // Every reflective failure is rethrown unchecked with its cause kept, because
                    // Supplier.get cannot throw checked exceptions. InvocationTargetException
                    // wraps whatever the parser's own constructor threw, such as a failed null
                    // check on the mapper.
                    throw new IllegalStateException(
                        "should never happen; somehow the JacksonJsonParserBase class was misconfigured to not instantiate with an ObjectMapper", e);
                } catch (final IllegalAccessException e) {
                    throw new IllegalStateException(
                        "should never happen; somehow the JacksonJsonParserBase class was misconfigured to not instantiate with an ObjectMapper", e);
                } catch (final IllegalArgumentException e) {
                    throw new IllegalStateException(
                        "should never happen; somehow the JacksonJsonParserBase class was misconfigured to not instantiate with an ObjectMapper", e);
                } catch (final InvocationTargetException e) {
                    throw new IllegalStateException(
                        "should never happen; somehow the JacksonJsonParserBase class was misconfigured to not instantiate with an ObjectMapper", e);
                } catch (final NoSuchMethodException e) {
                    throw new IllegalStateException(
                        "should never happen; somehow the JacksonJsonParserBase class was misconfigured to not instantiate with an ObjectMapper", e);
                } catch (final SecurityException e) {
                    throw new IllegalStateException(
                        "should never happen; somehow the JacksonJsonParserBase class was misconfigured to not instantiate with an ObjectMapper", e);
                }
            }
        });
    }

    /** {@inheritDoc} */
    @Override
    @Nonnull
    public abstract T parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException;

    /** {@inheritDoc} */
    @Override
    @Nonnull
    public abstract T parse(@Nonnull JsonNode node) throws IOException, JsonParseException, JsonContractException;
}
