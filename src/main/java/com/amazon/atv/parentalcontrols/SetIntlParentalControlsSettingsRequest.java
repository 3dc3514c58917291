/*
 * Holds a request carrying international parental-controls settings (per-client settings, default
 * settings and per-country feature maps) and builds it from JSON. The nested Parser reads either a
 * Jackson tree or a streaming parser and writes each recognised key into a mutable Builder. It
 * reports and skips a key whose value breaks the JSON contract, then ends with build. No field is
 * required: the private constructor wraps each Builder value in an Optional, so an empty object
 * yields a request with all three fields absent. The streaming path must be called with the parser
 * on the object's START_OBJECT token.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Each payload field is an Optional, absent when its key was missing, null or failed to parse.
 */
public class SetIntlParentalControlsSettingsRequest
    extends InternationalCustomerRequest {

    /** IntlParentalControlsClientSettings payload sent by clients. */
    public final Optional<ImmutableList<IntlClientParentalControlsSettings>> clientSettings;

    /** DefaultIntlParentalControlsSettings payload sent by clients. */
    public final Optional<DefaultIntlParentalControlsSettings> defaultSettings;

    /** Country specific features being sent from clients. */
    public final Optional<ImmutableMap<String, ImmutableMap<String, String>>> countrySpecificFeatures;

    /**
     * Passes the builder to the superclass constructor first. Unlike SetAgeBandRequest there is no
     * non-null check, so any mix of set and unset fields builds.
     */
    private SetIntlParentalControlsSettingsRequest(final Builder builder) {
        super(builder);
        defaultSettings = Optional.fromNullable(builder.defaultSettings);
        clientSettings = Optional.fromNullable(builder.clientSettings);
        countrySpecificFeatures = Optional.fromNullable(builder.countrySpecificFeatures);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SetIntlParentalControlsSettingsRequest)) {
            return false;
        }

        final SetIntlParentalControlsSettingsRequest other = (SetIntlParentalControlsSettingsRequest) obj;
        // Equality needs the inherited comparison and all three Optionals to match; hashCode uses
        // the same values, which keeps the two consistent.
        return super.equals(obj)
            && Objects.equal(defaultSettings, other.defaultSettings)
            && Objects.equal(clientSettings, other.clientSettings)
            && Objects.equal(countrySpecificFeatures, other.countrySpecificFeatures);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            super.hashCode(),
            defaultSettings,
            clientSettings,
            countrySpecificFeatures);
    }

    @Override
    public String toString() {
        // Prints only the three fields declared here, not inherited state.
        return MoreObjects.toStringHelper(this)
            .add("defaultSettings", defaultSettings)
            .add("clientSettings", clientSettings)
            .add("countrySpecificFeatures", countrySpecificFeatures)
            .toString();
    }


    /** Parses a JSON object (or tree) into a SetIntlParentalControlsSettingsRequest instance. */
    public static class Parser extends JacksonJsonParserBase<SetIntlParentalControlsSettingsRequest> {

        private final DefaultIntlParentalControlsSettings.Parser mDefaultIntlParentalControlsSettingsParser;
        private final ListParser<IntlClientParentalControlsSettings> mIntlParentalControlsClientSettingsListParser;
        /**
         * Two-level map from string keys to maps of string to string. For example, {"a":{"b":"c"}}
         * parses to a -> {b -> c}, and the same parser serves both tree and stream input.
         */
        private final MapParser<String, ImmutableMap<String, String>> mCountrySpecificFeaturesParser;

        /**
         * Each sub-parser is built once per Parser from the given mapper, rather than on every
         * parse call.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mDefaultIntlParentalControlsSettingsParser = new DefaultIntlParentalControlsSettings.Parser(mapper);
            this.mIntlParentalControlsClientSettingsListParser = ListParser.newParser(
                    new IntlClientParentalControlsSettings.Parser(mapper));
            this.mCountrySpecificFeaturesParser = MapParser.newParser(
                    SimpleParsers.StringParser.INSTANCE,
                    MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE));
        }

        /**
         * Wraps the tree parse in a ServiceTypesProxy trace; ending it in finally closes the trace
         * even when parsing throws.
         */
        @Nonnull
        @Override
        public SetIntlParentalControlsSettingsRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object traceId = stp.beginTrace("SetIntlParentalControlsSettingsRequest:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                stp.endTrace(traceId);
            }
        }

        /**
         * Same tracing as the tree overload, under its own trace name, around the streaming parse.
         */
        @Nonnull
        @Override
        public SetIntlParentalControlsSettingsRequest parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            final Object traceId = stp.beginTrace("SetIntlParentalControlsSettingsRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                stp.endTrace(traceId);
            }
        }

        @Nonnull
        private SetIntlParentalControlsSettingsRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Input that is not a JSON object is rejected before a Builder is made.
            JsonParsingUtils.throwIfNotObject(node, "SetIntlParentalControlsSettingsRequest");
            final Builder builder = new Builder();
            final Iterator<String> fieldNamesIterator = node.fieldNames();
            while (fieldNamesIterator.hasNext()) {
                final String fieldName = fieldNamesIterator.next();
                // Keys not listed below are ignored. An explicit JSON null stores null, which the
                // constructor turns into an absent Optional.
                final JsonNode fieldValue = node.get(fieldName);

                try {
                    switch (fieldName) {
                    case "clientSettings":
                        builder.clientSettings = fieldValue.isNull() ? null
                                                                     : this.mIntlParentalControlsClientSettingsListParser.parse(fieldValue);
                        break;
                    case "defaultSettings":
                        builder.defaultSettings = fieldValue.isNull() ? null
                                                                      : this.mDefaultIntlParentalControlsSettingsParser.parse(fieldValue);
                        break;
                    case "countrySpecificFeatures":
                        builder.countrySpecificFeatures = fieldValue.isNull() ? null
                                                                              : this.mCountrySpecificFeaturesParser.parse(fieldValue);
                        break;
                    default:
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // The failing key is reported and left unset, and parsing continues. A bad
                    // defaultSettings value therefore still yields a request holding the other two
                    // fields.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing SetIntlParentalControlsSettingsRequest " +
                            "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // There is no required-field check here; {} builds a request whose three fields are
            // all absent.
            return builder.build();
        }

        @Nonnull
        private SetIntlParentalControlsSettingsRequest parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on START_OBJECT; this path does not advance to that
            // token itself.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Each pass advances one token; tokens other than FIELD_NAME are passed over.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String currentName = parser.getCurrentName();
                // Steps from the field name onto its value, so the chosen sub-parser starts on the
                // value's first token.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch(currentName) {
                    case "clientSettings":
                        builder.clientSettings = nextToken == JsonToken.VALUE_NULL ? null
                                                                                   : this.mIntlParentalControlsClientSettingsListParser.parse(parser);
                        // continue bypasses skipChildren, because a known value is either
                        // VALUE_NULL or read by its sub-parser. If a key repeats, the later value
                        // overwrites the earlier one in the Builder.
                        continue;
                    case "defaultSettings":
                        builder.defaultSettings = nextToken == JsonToken.VALUE_NULL ? null
                                                                                    : this.mDefaultIntlParentalControlsSettingsParser.parse(parser);
                        continue;
                    case "countrySpecificFeatures":
                        builder.countrySpecificFeatures = nextToken == JsonToken.VALUE_NULL ? null
                                                                                            : this.mCountrySpecificFeaturesParser.parse(parser);
                        continue;
                    default:
                        // Unknown names fall through to skipChildren, which jumps past a nested
                        // object or array and does nothing for a scalar.
                        break;
                    }
                    // Skip the value of an unknown field
                    parser.skipChildren();
                } catch (final JsonContractException jce) {
                    // Skipped before reporting so that, if the parser still sits on the opening
                    // token of the failed value, its contents are not read as fields of this
                    // object.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce, currentName + " failed to parse when parsing SetIntlParentalControlsSettingsRequest " +
                            "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // As in the tree path, nothing is required, and whatever was read is built.
            return builder.build();
        }
    }

    /** SetIntlParentalControlsSettingsRequest builder class. */
    public static class Builder
        extends InternationalCustomerRequest.Builder {

        /**
         * Public mutable fields that the Parser fills directly; null means unset, and the
         * constructor maps it to absent.
         */
        public DefaultIntlParentalControlsSettings defaultSettings;
        public ImmutableList<IntlClientParentalControlsSettings> clientSettings;
        public ImmutableMap<String, ImmutableMap<String, String>> countrySpecificFeatures;

        /** Creates instance of SetIntlParentalControlsSettingsRequest object. */
        public SetIntlParentalControlsSettingsRequest build() {
            // Each call creates a new request from the current field values, so the Builder can be
            // changed and built again.
            return new SetIntlParentalControlsSettingsRequest(this);
        }
    }
}
