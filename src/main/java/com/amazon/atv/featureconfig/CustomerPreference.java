/*
 * Holds a feature name and its string-to-string preference map, both optional, and builds that
 * value from JSON. Parser has two entry points, one over a Jackson tree node and one over a
 * streaming JsonParser. Each wraps its work in a ServiceTypesProxy trace and hands off to a
 * matching parseInternal. Both internal methods fill a mutable Builder field by field, report a
 * field whose value breaks the contract and keep going, then call build(), which wraps each
 * builder field in an Optional. Neither field is required, so an empty JSON object gives an
 * instance with both fields absent.
 */
package com.amazon.atv.featureconfig;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Customer preferences of a feature: the feature name and its map of preferences.
 */
public class CustomerPreference {
    /**
     * The feature to be queried.
     */
    public final Optional<String> featureName;

    /**
     * Map of preference key and preference value.
     */
    public final Optional<ImmutableMap<String, String>> featurePreferences;

    /**
     * A builder field that was never set, or was set from a JSON null, becomes Optional.absent(),
     * so callers test isPresent() rather than compare with null.
     */
    private CustomerPreference(final Builder builder) {
        featureName = Optional.fromNullable(builder.featureName);
        featurePreferences = Optional.fromNullable(builder.featurePreferences);

    }

    /**
     * Two instances are equal when both Optionals match; absent equals absent, so two empty
     * preferences compare equal.
     */
    @Override
    public boolean equals(@Nullable final Object o) {
        if (o == this) { return true; }
        if (! (o instanceof CustomerPreference)) { return false; }
        final CustomerPreference that = (CustomerPreference) o;
        return Objects.equal(featureName, that.featureName)
                && Objects.equal(featurePreferences, that.featurePreferences);
    }

    /**
     * Hashes the same two fields that equals compares, so equal instances always hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(featureName, featurePreferences);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("featureName", featureName)
                .add("featurePreferences", featurePreferences)
                .toString();
    }

    /**
     * Public mutable fields let the parser assign each value as it reads it; build() may be called
     * more than once and returns a new instance each time.
     */
    public static class Builder {
        public String featureName;
        public ImmutableMap<String, String> featurePreferences;

        public CustomerPreference build() {
            return new CustomerPreference(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<CustomerPreference> {
        /**
         * Parses a JSON object whose keys and values are both read by the shared StringParser
         * instance.
         */
        private final MapParser<String, String> mFeaturePreferencesParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);

        private final SimpleParsers.StringParser mfeatureNameParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * @param mapper - The object mapper used for parsing.
         */
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }


        /**
         * The trace is ended in finally, so it closes even when parsing throws.
         */
        @Override
        @Nonnull
        public CustomerPreference parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object psTraceTotal = proxy.beginTrace("CustomerPreference:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(psTraceTotal);
            }
        }

        @Override
        @Nonnull
        public CustomerPreference parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object psTraceTotal = proxy.beginTrace("CustomerPreference:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(psTraceTotal);
            }
        }

        @Nonnull
        private CustomerPreference parseInternal(@Nonnull final JsonNode node) throws IOException,  JsonContractException {
            // Checked first, so the field loop below only runs over an object node.
            JsonParsingUtils.throwIfNotObject(node, "CustomerPreference");
            final Builder builder = new Builder();
            final Iterator<String> fieldIterator = node.fieldNames();
            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {

                        case "featureName":
                            // An explicit JSON null is stored as null and never reaches the string
                            // parser.
                            builder.featureName = fieldValue.isNull() ? null : mfeatureNameParser.parse(fieldValue); 
                            break;

                        case "featurePreferences":
                            builder.featurePreferences = fieldValue.isNull() ? null : mFeaturePreferencesParser.parse(fieldValue); 
                            break;

                        // Unknown fields are ignored; the tree is already built, so nothing has to
                        // be skipped.
                        default:
                            break;
                    }
                } catch (JsonContractException exception) {
                    // A JsonContractException from one field is reported to the proxy and
                    // swallowed, leaving that builder field as it was, so one bad value does not
                    // fail the whole object.
                    ServiceTypesProxy.getInstance().exception(exception, fieldName 
                            + " failed to parse when parsing CustomerPreference so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private CustomerPreference parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must already sit on the object's START_OBJECT token when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Only FIELD_NAME tokens start a field; any other token at this level is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the value, so the null test and the value parser both see the value
                // token rather than the name.
                parser.nextToken();
                final JsonToken fieldValue = parser.getCurrentToken();
                try {
                    switch (fieldName) {

                        case "featureName":
                            // If a field name repeats in the stream, the later value overwrites
                            // the earlier one.
                            builder.featureName = fieldValue == JsonToken.VALUE_NULL ? null : mfeatureNameParser.parse(parser); 
                            break;

                        case "featurePreferences":
                            builder.featurePreferences = fieldValue == JsonToken.VALUE_NULL ? null : mFeaturePreferencesParser.parse(parser); 
                            break;

                        default:
                            // skipChildren consumes an unknown object or array up to its matching
                            // end, so its inner field names are not mistaken for this object's
                            // fields; for a scalar value it does nothing.
                            parser.skipChildren();
                    }
                } catch (JsonContractException exception) {
                    ServiceTypesProxy.getInstance().exception(exception, fieldName 
                            + " failed to parse when parsing CustomerPreference so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

    }

}
