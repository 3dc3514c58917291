package com.amazon.avod.util.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * An interface that determines how a parser should be mapped to a JsonNode object.
 *
 * @param <T> The type of the object being parsed.
 */
public interface ParserMapFunction<T> {
    /**
     * Determines which parser object to use to parse a JsonNode into an object.
     *
     * @param objectMapper ObjectMapper instance used to parse.
     * @param jsonNode The JsonNode being parsed.
     * @return The parser object used to parse into an object.
     * @throws JsonContractException
     */
    @Nonnull
    JacksonJsonParser<? extends T> apply(@Nonnull final ObjectMapper objectMapper, @Nonnull final JsonNode jsonNode)
            throws JsonContractException;

    /**
     * A builder for creating ParserMapFunctions that map parsers based on keywords in the json being parsed.
     * Keywords consist of a key and a value, and are used as a flag that informs the class which parser should be
     * used to parse the json.
     *
     * @param <T> Type of object that the json is being deserialized into.
     * @param <P> Type of JsonParser used to deserialize the json into the type T.
     */
    public static class Builder<T, P extends JacksonJsonParser<? extends T>> {
        /**
         * One keyword map per parser class. Repeated addMatch calls for a class merge into it.
         */
        private final Map<Class<P>, Map<String, String>> mParserClassMap = Maps.newHashMap();
        /**
         * Union of every keyword key across all parsers. Both parser keys and node keys are built
         * from this one set, so a node that carries a keyword field registered only for another
         * parser gets a key no parser has, and the match fails.
         */
        private final Set<String> mFieldNameSet = Sets.newHashSet();

        /**
         * Returns an empty builder.
         *
         * @param <T> Type of object that the json is being deserialized into.
         */
        public static <T> ParserMapFunction.Builder<T, JacksonJsonParser<? extends T>> newBuilder() {
            return new ParserMapFunction.Builder<T, JacksonJsonParser<? extends T>>();
        }

        /**
         * Adds a matching keyword for the given parser.
         *
         * @param parserClass The class of the parser used to parse the json document.
         * @param key The key in a JSON property that the parser expects.
         * @param value The value of the keyword.
         * @return The builder, for chaining.
         */
        public ParserMapFunction.Builder<T, P> addMatch(@Nonnull final Class<? extends JacksonJsonParserBase<? extends T>> parserClass, @Nonnull final String key, @Nonnull final String value) {
            mFieldNameSet.add(key);
            if (!mParserClassMap.containsKey(parserClass)) {
                mParserClassMap.put((Class<P>)parserClass, Maps.<String, String>newHashMap());
            }
            // A second value for the same key on the same class replaces the first.
            mParserClassMap.get(parserClass).put(key, value);
             return this;
        }

        /**
         * Adds a matching keyword for the given parser.
         *
         * @param parserClass The class of the parser used to parse the json document.
         * @param key The key in a JSON property that the parser expects.
         * @param value The value of the keyword.
         * @param additionalKeywords Additional keywords, represented by a key-value pair.
         *                           This number of keywords must be even.
         * @return The builder, for chaining.
         */
        public ParserMapFunction.Builder<T, P> addMatch(@Nonnull final Class<? extends JacksonJsonParserBase<? extends T>> parserClass, @Nonnull final String key, @Nonnull final String value, @Nonnull final String ... additionalKeywords) {
            // Values must come in pairs, so {"a", "1", "b"} is rejected before anything is added.
            Preconditions.checkArgument(additionalKeywords.length % 2 == 0, "additionalFields must be of even length; ");

            addMatch(parserClass, key, value);

            // Walks the pairs, so {"type", "movie", "version", "2"} adds type=movie and version=2.
            for (int i = 0; i < additionalKeywords.length; i = i + 2) {
                addMatch(parserClass, additionalKeywords[i], additionalKeywords[i + 1]);
            }

            return this;
        }

        /**
         * Builds an immutable ParserMapFunction.
         */
        public ParserMapFunction<T> build() {
            // The field set is copied here, so addMatch calls made after build do not affect the
            // returned function.
            final MatchKeyFactory matchKeyFactory = new MatchKeyFactory(ImmutableSet.copyOf(mFieldNameSet));
            final ImmutableMap.Builder<String, Class<P>> immutableBuilder = ImmutableMap.builder();

            for (final Map.Entry<Class<P>, Map<String, String>> entry : mParserClassMap.entrySet()) {
                // Two parser classes with identical keywords produce the same key, and
                // ImmutableMap.Builder.build() then throws IllegalArgumentException for the
                // duplicate.
                immutableBuilder.put(matchKeyFactory.forMap(entry.getValue()), entry.getKey());
            }

            return new ParserMapFunctionImpl<T, P>(immutableBuilder.build(), matchKeyFactory);
        }

        /**
         * Builds match keys as "name=value&name=value". Fields come in the iteration order of one
         * shared set and absent fields are skipped, so equal keyword sets always give equal
         * strings. With fields {type, version} and values {type: movie}, the key is "type=movie".
         */
        private static class MatchKeyFactory {
            private static final String FIELD_SEPARATOR = "&";
            private static final String FIELD_VALUE_SEPARATOR = "=";

            /**
             * Each thread gets its own buffer, so concurrent apply calls never interleave their
             * keys.
             */
            private final ThreadLocal<StringBuilder> mBuilder = new ThreadLocal<StringBuilder>() {
                @Override
                protected StringBuilder initialValue() {
                    return new StringBuilder();
                }
            };

            private final ImmutableSet<String> mFieldNameSet;

            public MatchKeyFactory(@Nonnull final ImmutableSet<String> fieldNameSet) {
                mFieldNameSet = fieldNameSet;
            }

            @Nonnull
            public String forMap(@Nonnull final Map<String, String> values) {
                // The buffer persists across calls on a thread and must be cleared before each
                // key.
                mBuilder.get().setLength(0);

                for (String expectedField : mFieldNameSet) {
                    tryAppendField(expectedField, values);
                }

                return mBuilder.get().toString().intern();
            }

            @Nonnull
            public String forJsonNode(@Nonnull final JsonNode node) throws JsonContractException {
                mBuilder.get().setLength(0);

                for (String expectedField : mFieldNameSet) {
                    tryAppendField(expectedField, node);
                }

                return mBuilder.get().toString().intern();
            }

            private void tryAppendField(@Nonnull final String expectedField, @Nonnull final Map<String, String> fieldToValueMap) {
                final String value = fieldToValueMap.get(expectedField);
                if (value == null) {
                    return;
                }

                appendField(expectedField, value);
            }

            private void tryAppendField(@Nonnull final String expectedField, @Nonnull final JsonNode jsonNode) throws JsonContractException {
                if (!jsonNode.has(expectedField)) {
                    return;
                }

                final JsonNode nestedNode = jsonNode.get(expectedField);
                // Objects and arrays have no single text value to match against, so they are
                // rejected rather than skipped.
                if (!nestedNode.isValueNode()) {
                    throw new JsonContractException(String.format("field name %s doesn't match to value (is referring to nested object/array)", expectedField));
                }

                // asText renders numbers and booleans as text, so a registered value "2" matches
                // both JSON 2 and "2".
                appendField(expectedField, nestedNode.asText());
            }

            private void appendField(@Nonnull final String name, @Nonnull final String value) {
                final StringBuilder stringBuilder = mBuilder.get();
                // The separator goes only between fields, so a key never starts with "&".
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(FIELD_SEPARATOR);
                }
                stringBuilder.append(name).append(FIELD_VALUE_SEPARATOR).append(value);
            }
        }

        private static class ParserMapFunctionImpl<T, P extends JacksonJsonParser<? extends T>> implements ParserMapFunction<T> {

            private final ImmutableMap<String, Class<P>> mParserClassMap;
            /**
             * Filled on the first apply, because the ObjectMapper needed by the suppliers only
             * arrives with apply.
             */
            private final AtomicReference<ImmutableMap<String, Supplier<P>>> mParserMap = new AtomicReference<>();
            private final MatchKeyFactory mMatchKeyFactory;

            private ParserMapFunctionImpl(@Nonnull final ImmutableMap<String, Class<P>> parserClassMap, @Nonnull final MatchKeyFactory matchKeyFactory) {
                mParserClassMap = parserClassMap;
                mMatchKeyFactory = matchKeyFactory;
            }

            @Nonnull
            @Override
            public JacksonJsonParser<? extends T> apply(@Nonnull final ObjectMapper objectMapper, @Nonnull final JsonNode jsonNode) throws JsonContractException {
                if (mParserMap.get() == null) {
                    // Two threads may both build the supplier map. compareAndSet keeps only the
                    // first result, so the ObjectMapper passed on the winning first call backs
                    // every later lookup, even if a later call passes a different mapper.
                    mParserMap.compareAndSet(null, transform(objectMapper, mParserClassMap));
                }

                final String key = mMatchKeyFactory.forJsonNode(jsonNode);
                final Supplier<P> parserSupplier = mParserMap.get().get(key);

                if (parserSupplier == null) {
                    // Thrown when no parser was registered for exactly this field combination,
                    // including a node that carries none of the keyword fields.
                    throw new JsonContractException(String.format("could not find parser match for %s", key));
                }
                return parserSupplier.get();
            }

            private ImmutableMap<String, Supplier<P>> transform(@Nonnull final ObjectMapper objectMapper,
                                                                @Nonnull final Map<String, Class<P>> parserClassMap) {
                final ImmutableMap.Builder<String, Supplier<P>> builder = ImmutableMap.builder();

                for (final Map.Entry<String, Class<P>> entry : parserClassMap.entrySet()) {
                    builder.put(entry.getKey(), JacksonJsonParserBase.<T, P>supplierFor(objectMapper, entry.getValue()));
                }

                return builder.build();
            }
        }
    }
}
