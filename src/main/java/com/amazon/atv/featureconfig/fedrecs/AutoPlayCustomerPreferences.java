/*
 * Holds a customer's two autoplay preferences, each possibly unset, and reads them from JSON.
 * Parser offers tree and streaming entry points, and each wraps a matching parseInternal in a
 * trace. Both parseInternal overloads fill a Builder whose Boolean fields stay null unless the
 * JSON gives a usable non-null value. build copies these into Optional fields, and equals,
 * hashCode and toString cover them plus the superclass state. No field is required, and a JSON
 * null counts as unset rather than as an error.
 */
package com.amazon.atv.featureconfig.fedrecs;

import com.amazon.atv.featureconfig.Config;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A config bean representing the autoplay customer preferences for a given customer.
 */
public class AutoPlayCustomerPreferences extends Config {

    /**
     * Absent when the preference was not given.
     */
    public final Optional<Boolean> continuousPlaybackEnabled;

    /**
     * Absent when the preference was not given.
     */
    public final Optional<Boolean> autoplayEnabled;

    /*
     * Creation done through Builder
     */
    private AutoPlayCustomerPreferences(Builder builder) {
        super(builder);

        // fromNullable turns an unset preference into absent, so absent means the preference was
        // not given, which is distinct from false.
        this.continuousPlaybackEnabled = Optional.fromNullable(builder.continuousPlaybackEnabled);
        this.autoplayEnabled = Optional.fromNullable(builder.autoplayEnabled);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof AutoPlayCustomerPreferences)) {
            return false;
        }

        final AutoPlayCustomerPreferences other = (AutoPlayCustomerPreferences) object;

        // Ask Superclass to compare fields
        return super.equals(object)
                && Objects.equal(continuousPlaybackEnabled, other.continuousPlaybackEnabled)
                && Objects.equal(autoplayEnabled, other.autoplayEnabled);
    }

    @Override
    public int hashCode() {
        // Includes super.hashCode() because equals also compares superclass state, which keeps
        // equal objects' hashes equal.
        return Objects.hashCode(/* Superclass */ super.hashCode(),
                continuousPlaybackEnabled,
                autoplayEnabled);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("continuousPlaybackEnabled", continuousPlaybackEnabled)
                .add("autoplayEnabled", autoplayEnabled)
                .toString();
    }

    /**
     * Builds a AutoPlayCustomerPreferences
     */
    public static class Builder extends Config.Builder {
        /**
         * Boxed Boolean instead of boolean, so that a preference that was not given (null) stays
         * distinct from an explicit false.
         */
        public Boolean continuousPlaybackEnabled;
        public Boolean autoplayEnabled;

        public AutoPlayCustomerPreferences build() {
            return new AutoPlayCustomerPreferences(this);
        }
    }

    /**
     * A {@code JacksonJsonParserBase} implementation for creating AutoPlayCustomerPreferences from json
     */
    public static class Parser extends JacksonJsonParserBase<AutoPlayCustomerPreferences> {
        /**
         * One shared boolean parser used for both preferences in both parseInternal overloads.
         */
        private final SimpleParsers.BooleanParser mBooleanFieldParser = SimpleParsers.BooleanParser.INSTANCE;

        /**
         * @param objectMapper The ObjectMapper to construct the parser from.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public AutoPlayCustomerPreferences parse(@Nonnull final JsonNode jsonTree)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends whether parsing returns or throws.
            final Object trace = serviceTypesProxy.beginTrace("AutoPlayCustomerPreferences:ParseTree");
            try {
                return parseInternal(jsonTree);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public AutoPlayCustomerPreferences parse(@Nonnull final JsonParser jacksonJsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object trace = serviceTypesProxy.beginTrace("AutoPlayCustomerPreferences:Parse");
            try {
                return parseInternal(jacksonJsonParser);
            } finally {
                serviceTypesProxy.endTrace(trace);
            }
        }

        @SuppressWarnings("final")
        @Nonnull
        private AutoPlayCustomerPreferences parseInternal(@Nonnull final JsonNode jsonTree) throws
                IOException, JsonContractException {
            // A root that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonTree, "AutoPlayCustomerPreferences");

            final Builder builder = new Builder();

            for (final Iterator<String> fieldNameIter = jsonTree.fieldNames(); fieldNameIter.hasNext(); ) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldNode = jsonTree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "continuousPlaybackEnabled":
                            // A JSON null and a missing key both leave the preference null. A
                            // value the boolean parser rejects is logged below and also leaves it
                            // null.
                            builder.continuousPlaybackEnabled = fieldNode.isNull() ? null
                                      : mBooleanFieldParser.parse(fieldNode);
                            break;
                        case "autoplayEnabled":
                            builder.autoplayEnabled = fieldNode.isNull() ? null
                                    : mBooleanFieldParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException ex) {
                    // A bad value is logged and parsing moves to the next key, so one malformed
                    // preference does not abort the object.
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing AutoPlayCustomerPreferences so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }

            // There are no required-field checks, so {} yields both preferences absent.
            return builder.build();
        }

        @SuppressWarnings("final")
        @Nonnull
        private AutoPlayCustomerPreferences parseInternal(@Nonnull final JsonParser jacksonJsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already sit on START_OBJECT. The loop then reads tokens until
            // JsonValidator.isInsideObject stops it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jacksonJsonParser.getCurrentToken(), jacksonJsonParser);

            for (JsonToken token = jacksonJsonParser.nextToken(); JsonValidator.isInsideObject(token); token = jacksonJsonParser.nextToken()) {

                // Look only at field names
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jacksonJsonParser.getCurrentName();
                // Steps from the field name onto its value, so the VALUE_NULL test and the boolean
                // parser see the value token.
                jacksonJsonParser.nextToken();
                final JsonToken fieldValue = jacksonJsonParser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "continuousPlaybackEnabled":
                            builder.continuousPlaybackEnabled = fieldValue == JsonToken.VALUE_NULL ? null
                                    : mBooleanFieldParser.parse(jacksonJsonParser);
                            break;
                        case "autoplayEnabled":
                            builder.autoplayEnabled = fieldValue == JsonToken.VALUE_NULL ? null
                                    : mBooleanFieldParser.parse(jacksonJsonParser);
                            break;
                        default:
                            // Skips an unknown key's nested object or array so its inner field
                            // names are not read as preferences. Scalars need no skipping.
                            jacksonJsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing AutoPlayCustomerPreferences so we may drop this from "
                            + "the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
