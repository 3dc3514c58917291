/*
 * Holds four optional customer strings: a mutable Builder collects them and a Parser fills the
 * Builder from either a Jackson tree or a streaming parser. Both parse paths run inside a
 * begin/end trace pair, walk the object's fields by name and set the matching Builder field. JSON
 * null counts as absent, unknown names are ignored, and a field that throws JsonContractException
 * is logged and skipped instead of ending the parse. The private constructor wraps each Builder
 * field in Optional, so equality, hashing and toString all work on those Optionals.
 */
package com.amazon.urlvending;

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
 * RapidRecapPlaybackUrlsCustomer.
 *
 * A subset of the customer's fields.
 */
public class RapidRecapPlaybackUrlsCustomer {

    /**
     * The customer's preferred language.
     */
    public final Optional<String> preferredLanguage;

    /**
     * The customer's identityContext.
     */
    public final Optional<String> identityContext;

    /**
     * The customer's IP address.
     */
    public final Optional<String> ip;

    /**
     * The customer's geoToken.
     */
    public final Optional<String> geoToken;

    /**
     * Initialize from Builder.
     * @param builder RapidRecapPlaybackUrlsCustomer's Builder.
     */
    private RapidRecapPlaybackUrlsCustomer(final Builder builder) {
        // A null Builder field becomes Optional.absent(), so a field that was never sent, was sent
        // as JSON null, or failed its only parse attempt all look the same to callers.
        this.preferredLanguage = Optional.fromNullable(builder.preferredLanguage);
        this.identityContext = Optional.fromNullable(builder.identityContext);
        this.ip = Optional.fromNullable(builder.ip);
        this.geoToken = Optional.fromNullable(builder.geoToken);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof RapidRecapPlaybackUrlsCustomer)) {
            return false;
        }

        final RapidRecapPlaybackUrlsCustomer that = (RapidRecapPlaybackUrlsCustomer) obj;

        // Compares the Optional wrappers, so two absent values are equal and present values
        // compare by String.equals.
        return Objects.equal(this.preferredLanguage, that.preferredLanguage)
            && Objects.equal(this.identityContext, that.identityContext)
            && Objects.equal(this.ip, that.ip)
            && Objects.equal(this.geoToken, that.geoToken);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects always hash alike.
        return Objects.hashCode(
            this.preferredLanguage,
            this.identityContext,
            this.ip,
            this.geoToken);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("preferredLanguage", preferredLanguage)
            .add("identityContext", identityContext)
            .add("ip", ip)
            .add("geoToken", geoToken)
            .toString();
    }

    /**
     * Builder used to construct RapidRecapPlaybackUrlsCustomer.
     */
    public static class Builder {
        /**
         * The customer's preferred language.
         */
        public String preferredLanguage;

        /**
         * The customer's identityContext.
         */
        public String identityContext;

        /**
         * The customer's IP address.
         */
        public String ip;

        /**
         * The customer's geoToken.
         */
        public String geoToken;

        /**
         * Builds {@link RapidRecapPlaybackUrlsCustomer} using this Builder's data.
         * @return {@link RapidRecapPlaybackUrlsCustomer}.
         */
        public RapidRecapPlaybackUrlsCustomer build() {
            // The constructor copies the Builder's current references, so later changes to the
            // Builder do not reach an object already built.
            return new RapidRecapPlaybackUrlsCustomer(this);
        }
    }

    /**
     * Parser for the {@link RapidRecapPlaybackUrlsCustomer}.
     */
    public static class Parser extends JacksonJsonParserBase<RapidRecapPlaybackUrlsCustomer> {
        /**
         * The pre-constructed string parser we use to efficiently parse.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * The pre-constructed ip address parser we use to efficiently parse.
         */
        private final SimpleParsers.StringParser mIpAddressParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * Initialize the parser, providing it with the object mapper to use.
         * @param mapper The objectMapper to use (at least for initial parsing).
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            // No sub-parsers are built here because every field is a plain string handled by the
            // shared StringParser instance.
            super(mapper);
        }

        @Override
        @Nonnull
        public RapidRecapPlaybackUrlsCustomer parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // The finally block closes the trace even when parseInternal throws IOException or
            // JsonContractException.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object context = proxy.beginTrace("RapidRecapPlaybackUrlsCustomer:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(context);
            }
        }

        @Override
        @Nonnull
        public RapidRecapPlaybackUrlsCustomer parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Same trace pattern as the tree path, under its own trace name so the two input kinds
            // can be told apart.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object context = proxy.beginTrace("RapidRecapPlaybackUrlsCustomer:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(context);
            }
        }

        /**
         * Parsing implementation for when given an object-mapper-produced JsonNode.
         * @param tree The tree from which we must parse.
         * @return RapidRecapPlaybackUrlsCustomer object parsed from JSON.
         * @throws IOException If there is difficulty reading the stream.
         * @throws JsonContractException If the data doesn't match expectations.
         */
        @Nonnull
        private RapidRecapPlaybackUrlsCustomer parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // This check runs before the per-field try block, so whatever it throws reaches the
            // caller instead of being logged and skipped.
            JsonParsingUtils.throwIfNotObject(tree, "RapidRecapPlaybackUrlsCustomer");

            final RapidRecapPlaybackUrlsCustomer.Builder builder = new RapidRecapPlaybackUrlsCustomer.Builder();

            // Visits each field name in the node and looks up its value with tree.get.
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();

                final JsonNode node = tree.get(fieldName);
                // The try covers a single field: a JsonContractException leaves that Builder field
                // as it was and moves on to the next name, but an IOException still propagates.
                try {
                    switch (fieldName) {
                        case "preferredLanguage":
                            // Null is tested before parsing, so JSON null never reaches the string
                            // parser; for example {"ip": null, "geoToken": "g"} yields ip absent
                            // and geoToken present as "g".
                            builder.preferredLanguage = node.isNull() ? null
                                : this.mStringParser.parse(node);
                            break;
                        case "identityContext":
                            builder.identityContext = node.isNull() ? null
                                : this.mStringParser.parse(node);
                            break;
                        case "ip":
                            builder.ip = node.isNull() ? null
                                : this.mIpAddressParser.parse(node);
                            break;
                        case "geoToken":
                            builder.geoToken = node.isNull() ? null
                                : this.mStringParser.parse(node);
                            break;
                        // The tree already holds the whole value of an unknown field, so ignoring
                        // it needs no extra skipping, unlike the streaming path.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The message names the failing field, and parsing carries on with the
                    // remaining names.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing RapidRecapPlaybackUrlsCustomer so we may drop this"
                        + " from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Parsing implementation for when given a streaming jackson JsonParser.
         * @param parser The parser that we are using to read JSON data to build a RapidRecapPlaybackUrlsCustomer object.
         * @return RapidRecapPlaybackUrlsCustomer object parsed from JSON.
         * @throws IOException If there is difficulty reading the stream.
         * @throws JsonContractException If the data doesn't match expectations.
         */
        @Nonnull
        private RapidRecapPlaybackUrlsCustomer parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final RapidRecapPlaybackUrlsCustomer.Builder builder = new RapidRecapPlaybackUrlsCustomer.Builder();

            // The caller must already have moved the parser onto this object's START_OBJECT; the
            // loop below reads from the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextToken;
            // Each pass reads one token, and the loop stops once isInsideObject rejects the token
            // that closes this object.
            while (JsonValidator.isInsideObject(nextToken = parser.nextToken())) {
                if (nextToken == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps onto the value token, so the VALUE_NULL test sees the value and each
                    // sub-parser starts at the value's first token.
                    nextToken = parser.nextToken();

                    try {
                        // After each case the parser has to sit on the value's last token, so that
                        // the next nextToken returns the following field name or the closing
                        // token.
                        switch(fieldName) {
                            case "preferredLanguage":
                                builder.preferredLanguage = nextToken == JsonToken.VALUE_NULL ? null
                                    : this.mStringParser.parse(parser);
                                break;
                            case "identityContext":
                                builder.identityContext = nextToken == JsonToken.VALUE_NULL ? null
                                    : this.mStringParser.parse(parser);
                                break;
                            case "ip":
                                builder.ip = nextToken == JsonToken.VALUE_NULL ? null
                                    : this.mIpAddressParser.parse(parser);
                                break;
                            case "geoToken":
                                builder.geoToken = nextToken == JsonToken.VALUE_NULL ? null
                                    : this.mStringParser.parse(parser);
                                break;
                            default:
                                // skipChildren jumps from a start token to its matching end and
                                // leaves scalars where they are, so nested names are not read as
                                // this object's fields; for example {"extra": {"ip": "x"}, "ip":
                                // "y"} sets only ip = "y".
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Skips what is left of a structured value still at its start token so the
                        // loop can resume at the next field; after logging, the Builder field
                        // keeps its earlier value, which is null unless a duplicate name set it
                        // before.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing RapidRecapPlaybackUrlsCustomer so we may drop this"
                            + " from the response (if field was required). Will try to continue parsing.");
                    }

                }
            }

            // Builder fields that were never set become absent Optionals in the built object.
            return builder.build();
        }
    }
}
