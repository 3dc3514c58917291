/*
 * Models a refresh-playback-envelope request in which the identifiers map is mandatory and the
 * debug modes, weblab overrides and customer access token are optional. Values reach the immutable
 * object only through the Builder: the parsers fill its public fields, and build() insists that
 * identifiers is non-null while wrapping the rest in Guava Optionals. The Parser reads either a
 * JsonNode tree or a streaming JsonParser, and each public entry point is wrapped in a
 * ServiceTypesProxy trace that is closed in finally. Contract errors on single fields are logged
 * and tolerated, but after the loop both paths check that identifiers was set before building.
 */
package com.amazon.avtitleactionaggregationservice.model.playback.refreshenvelope;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.DebugMode;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class RefreshPlaybackEnvelopeRequest {
    /**
     * Required: never null on a built instance, because the constructor rejects a null builder
     * value.
     */
    public final ImmutableMap<String, String> identifiers;
    /**
     * Absent when the key was missing, was JSON null, or failed to parse; the same holds for the
     * other two Optional fields.
     */
    public final Optional<ImmutableList<DebugMode>> enabledDebugModes;
    public final Optional<ImmutableMap<String, String>> weblabOverrides;
    public final Optional<String> customerAccessToken;

    private RefreshPlaybackEnvelopeRequest(final Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with this message when
        // identifiers was never set, so code that uses the Builder directly must set it before
        // build().
        this.identifiers = Preconditions.checkNotNull(
                builder.identifiers, "Unexpected null field: identifiers");
        this.enabledDebugModes = Optional.fromNullable(builder.enabledDebugModes);
        this.weblabOverrides = Optional.fromNullable(builder.weblabOverrides);
        this.customerAccessToken = Optional.fromNullable(builder.customerAccessToken);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof RefreshPlaybackEnvelopeRequest)) {
            return false;
        }

        final RefreshPlaybackEnvelopeRequest that = (RefreshPlaybackEnvelopeRequest)o;
        // All four fields take part, identifiers directly and the rest as Optionals, so an absent
        // field matches only another absent one.
        return Objects.equal(this.identifiers, that.identifiers)
                && Objects.equal(this.enabledDebugModes, that.enabledDebugModes)
                && Objects.equal(this.weblabOverrides, that.weblabOverrides)
                && Objects.equal(this.customerAccessToken, that.customerAccessToken);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hashCode(this.identifiers, this.enabledDebugModes,
                this.weblabOverrides, this.customerAccessToken);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("identifiers", this.identifiers)
                .add("enabledDebugModes", this.enabledDebugModes)
                .add("weblabOverrides", this.weblabOverrides)
                .add("customerAccessToken", this.customerAccessToken)
                .toString();
    }

    /**
     * Staging area for the parsers; identifiers must be non-null before build() is called, and the
     * other three may stay null.
     */
    public static class Builder {
        public ImmutableMap<String, String> identifiers;
        public ImmutableList<DebugMode> enabledDebugModes;
        public ImmutableMap<String, String> weblabOverrides;
        public String customerAccessToken;

        public RefreshPlaybackEnvelopeRequest build() {
            return new RefreshPlaybackEnvelopeRequest(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<RefreshPlaybackEnvelopeRequest> {

        /**
         * Each list element is parsed by an EnumParser for DebugMode.
         */
        private final ListParser<DebugMode> mEnabledDebugModesParser;
        /**
         * identifiers and weblabOverrides use separate MapParser instances that are set up the
         * same way, both mapping String keys to String values.
         */
        private final MapParser<String, String> mRefreshIdentifiersParser;
        private final MapParser<String, String> mWeblabOverridesParser;
        private final SimpleParsers.StringParser mCustomerAccessTokenParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);

            mEnabledDebugModesParser = ListParser.newParser(EnumParser.newParser(DebugMode.class));
            mRefreshIdentifiersParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                    SimpleParsers.StringParser.INSTANCE);
            mWeblabOverridesParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                    SimpleParsers.StringParser.INSTANCE);
            mCustomerAccessTokenParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public RefreshPlaybackEnvelopeRequest parse(@Nonnull final JsonNode tree) throws IOException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes even when the required-field check or a
            // nested parser throws.
            final Object traceId = serviceTypesProxy.beginTrace("RefreshPlaybackEnvelopeRequest:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public RefreshPlaybackEnvelopeRequest parse(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceId = serviceTypesProxy.beginTrace("RefreshPlaybackEnvelopeRequest:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceId);
            }
        }

        @Nonnull
        private RefreshPlaybackEnvelopeRequest parseInternal(@Nonnull final JsonNode tree) throws IOException,
                JsonContractException {
            // Runs before any key is read; the loop below relies on the tree being a JSON object.
            JsonParsingUtils.throwIfNotObject(tree,
                    "RefreshPlaybackEnvelopeRequest");

            final Builder resultBuilder = new Builder();
            JsonNode currentChild;
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                currentChild = tree.get(fieldName);
                // DON'T MODIFY CODE BEFORE THIS LINE
                try {
                    // There is no default branch: keys not listed here are ignored in tree mode.
                    switch (fieldName) {
                        case "enabledDebugModes":
                            resultBuilder.enabledDebugModes = currentChild.isNull()
                                    ? null
                                    : mEnabledDebugModesParser.parse(currentChild);
                            break;
                        // Unlike the optional fields, a null or failed identifiers is not final:
                        // the check after the loop still rejects a request without it.
                        case "identifiers":
                            resultBuilder.identifiers = currentChild.isNull()
                                    ? null
                                    : mRefreshIdentifiersParser.parse(currentChild);
                            break;
                        case "weblabOverrides":
                            resultBuilder.weblabOverrides = currentChild.isNull()
                                    ? null
                                    : mWeblabOverridesParser.parse(currentChild);
                            break;
                        case "customerAccessToken":
                            resultBuilder.customerAccessToken = currentChild.isNull()
                                    ? null
                                    : mCustomerAccessTokenParser.parse(currentChild);
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName
                                    + " failed to parse when parsing RefreshPlaybackEnvelopeRequest"
                                    + " so we may drop this from the response (if field was required)."
                                    + " Will try to continue parsing.");
                }
            }
            // Runs before build(), so a missing identifiers (absent key, JSON null or failed
            // parse) goes through JsonParsingUtils with this parser named, instead of reaching the
            // constructor's NullPointerException. For example, {"customerAccessToken": "x"}
            // arrives here with identifiers still null.
            JsonParsingUtils.checkNotNull(resultBuilder.identifiers, this, "identifiers");
            return resultBuilder.build();
        }

        /**
         * Precondition: the parser must already sit on the request object's START_OBJECT token,
         * because checkEqual does not advance it.
         */
        @Nonnull
        private RefreshPlaybackEnvelopeRequest parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder resultBuilder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken currentToken;
            // Each pass reads one token; only FIELD_NAME tokens start a field, and the loop stops
            // once isInsideObject rejects the token just read.
            while (JsonValidator.isInsideObject(currentToken = parser.nextToken())) {
                if (currentToken == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Steps onto the field's value so the VALUE_NULL test and the nested parsers
                    // see the value's first token.
                    parser.nextToken();
                    currentToken = parser.getCurrentToken();
                    // DON'T MODIFY CODE BEFORE THIS LINE
                    try {
                        switch (fieldName) {
                            case "enabledDebugModes":
                                // With repeated keys the last value that parses wins; a failing
                                // repeat keeps the earlier list.
                                resultBuilder.enabledDebugModes = (currentToken == JsonToken.VALUE_NULL)
                                        ? null
                                        : mEnabledDebugModesParser.parse(parser);
                                break;
                            case "identifiers":
                                resultBuilder.identifiers = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mRefreshIdentifiersParser.parse(parser);
                                break;
                            case "weblabOverrides":
                                resultBuilder.weblabOverrides = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mWeblabOverridesParser.parse(parser);
                                break;
                            case "customerAccessToken":
                                resultBuilder.customerAccessToken = currentToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mCustomerAccessTokenParser.parse(parser);
                                break;
                            // Unknown fields are consumed here: skipChildren skips an object or
                            // array value, and a scalar is passed by the next nextToken.
                            default:
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException e) {
                        // skipChildren only moves past the value while the parser still sits on
                        // its opening brace or bracket; the failure is then logged, and the loop
                        // resumes.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e,
                                fieldName
                                        + " failed to parse when parsing RefreshPlaybackEnvelopeRequest"
                                        + " so we may drop this from the response (if field was required)."
                                        + " Will try to continue parsing.");
                    }
                }
            }

            // Same required-field check as the tree path; an identifiers entry that was present
            // but failed to parse counts as missing.
            JsonParsingUtils.checkNotNull(resultBuilder.identifiers, this, "identifiers");

            return resultBuilder.build();
        }
    }
}
