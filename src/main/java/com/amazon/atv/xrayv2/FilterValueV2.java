/*
 * Represents a filter value that carries a required navigation link on top of the shared base
 * fields, and parses it from JSON either as a Jackson tree or as a token stream. Both public parse
 * methods open a trace, run the matching parseInternal and close the trace in a finally block.
 * Each parseInternal fills a Builder field by field: it turns JSON nulls into null references,
 * logs and moves past a field whose contract check fails, and ignores unknown names. After the
 * loop, link, text and value are checked, and Builder.build runs the constructor chain, which
 * throws if any of the three is still null.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class FilterValueV2 extends FilterValueBase {
    /**
     * link is required here in addition to the base's text and value; a null link throws
     * NullPointerException before the object is returned.
     */
    private FilterValueV2(final Builder builder) {
        super(builder);
        this.link = Preconditions.checkNotNull(builder.link, "Unexpected null field: link");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof FilterValueV2)) {
            return false;
        }

        final FilterValueV2 other = (FilterValueV2) o;
        // The instanceof test above already rules out other types, so super.equals only adds the
        // base-field comparison; a true result needs both sides to be FilterValueV2 with an equal
        // link.
        return super.equals(o) && Objects.equal(link, other.link);
    }

    @Override
    public int hashCode() {
        // Mixes the base hash with link, so objects that are equal under equals also hash alike.
        return Objects.hashCode(super.hashCode(), link);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("link", link).toString();
    }

    /**
     * Adds link to the inherited mutable fields; build() throws NullPointerException if text,
     * value or link is unset.
     */
    public static class Builder extends FilterValueBase.Builder {
        public NavigationalActionBase link;

        public FilterValueV2 build() {
            return new FilterValueV2(this);
        }
    }

    /**
     * Holds one sub-parser per nested type, built once in the constructor and reused on every
     * call; the builder is local to each parse, so a Parser instance keeps no per-parse state.
     */
    public static class Parser extends JacksonJsonParserBase<FilterValueV2> {
        /**
         * Create a new JacksonJsonParser with the given mapper.
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mPrefetchPolicyParser = new PrefetchPolicy.Parser(mapper);
            mNavigationalActionBaseParser = new NavigationalActionBase.Parser(mapper);
            mAnalyticsParser = new Analytics.Parser(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public FilterValueV2 parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The trace is closed in finally, so it ends even when parsing throws; the ParseTree
            // label tells this entry apart from the streaming one.
            final @Nonnull ServiceTypesProxy metricsAndTracing = ServiceTypesProxy.getInstance();
            final @Nonnull Object token = metricsAndTracing.beginTrace("FilterValueV2:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                metricsAndTracing.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public FilterValueV2 parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            // Same tracing pattern as the tree overload, labelled Parse for the streaming path.
            final @Nonnull ServiceTypesProxy metricsAndTracing = ServiceTypesProxy.getInstance();
            final @Nonnull Object token = metricsAndTracing.beginTrace("FilterValueV2:Parse");

            try {
                return parseInternal(parser);
            } finally {
                metricsAndTracing.endTrace(token);
            }
        }

        @Nonnull
        private FilterValueV2 parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node up front, so the loop below can read each listed name
            // through node.get.
            JsonParsingUtils.throwIfNotObject(node, "FilterValueV2");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();

            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode childNode = node.get(fieldName);
                try {
                    // Unknown names fall to default and are ignored; in a tree nothing needs
                    // skipping, because the whole document has already been read.
                    switch (fieldName) {
                    case "prefetchPolicy":
                        builder.prefetchPolicy =
                                childNode.isNull() ? null : mPrefetchPolicyParser.parse(childNode);
                        break;
                    case "text":
                        builder.text = childNode.isNull() ? null : mStringParser.parse(childNode);
                        break;
                    case "version":
                        // A JSON null can't fill a primitive, so this throws. The catch below logs
                        // it and leaves the field at its default: for example, "version": null
                        // gives version 0 rather than failing the whole object.
                        if (childNode.isNull()) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(childNode);
                        break;
                    case "value":
                        builder.value = childNode.isNull() ? null : mStringParser.parse(childNode);
                        break;
                    case "enabled":
                        if (childNode.isNull()) {
                            throw new JsonContractException("primitive field enabled can't be null");
                        }
                        builder.enabled = SimpleParsers.parsePrimitiveBoolean(childNode);
                        break;
                    case "link":
                        builder.link = childNode.isNull() ? null : mNavigationalActionBaseParser.parse(childNode);
                        break;
                    case "analytics":
                        builder.analytics = childNode.isNull() ? null : mAnalyticsParser.parse(childNode);
                        break;
                    case "currentlyApplied":
                        if (childNode.isNull()) {
                            throw new JsonContractException("primitive field currentlyApplied can't be null");
                        }
                        builder.currentlyApplied = SimpleParsers.parsePrimitiveBoolean(childNode);
                        break;
                    case "expectedItemCount":
                        if (childNode.isNull()) {
                            throw new JsonContractException("primitive field expectedItemCount can't be null");
                        }
                        builder.expectedItemCount = SimpleParsers.parsePrimitiveInt(childNode);
                        break;
                    default:
                        break;
                    }
                } catch (final JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing " +
                            "FilterValueV2" +
                            " so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // Required references are checked only after the loop, because fields can arrive in
            // any order; these checks run on the builder before the constructor's own
            // Preconditions checks.
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.value, this, "value");

            return builder.build();
        }

        @Nonnull
        private FilterValueV2 parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller has placed the stream on the object's START_OBJECT token.
            // The loop then advances one token at a time for as long as
            // JsonValidator.isInsideObject accepts the token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                // Only FIELD_NAME tokens start a field. After its name is read, nextToken moves
                // onto the value, so each case sees the value's first token.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) continue;
                final String fieldName = parser.getCurrentName();
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                    case "prefetchPolicy":
                        builder.prefetchPolicy =
                                currentToken == JsonToken.VALUE_NULL ? null : mPrefetchPolicyParser.parse(parser);
                        break;
                    case "text":
                        builder.text = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                    case "version":
                        if (currentToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field version can't be null");
                        }
                        builder.version = SimpleParsers.parsePrimitiveInt(parser);
                        break;
                    case "value":
                        builder.value = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                    case "enabled":
                        if (currentToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field enabled can't be null");
                        }
                        builder.enabled = SimpleParsers.parsePrimitiveBoolean(parser);
                        break;
                    case "link":
                        builder.link = currentToken == JsonToken.VALUE_NULL ? null :
                                mNavigationalActionBaseParser.parse(parser);
                        break;
                    case "analytics":
                        builder.analytics = currentToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(
                                parser);
                        break;
                    case "currentlyApplied":
                        if (currentToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field currentlyApplied can't be null");
                        }
                        builder.currentlyApplied = SimpleParsers.parsePrimitiveBoolean(parser);
                        break;
                    case "expectedItemCount":
                        if (currentToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field expectedItemCount can't be null");
                        }
                        builder.expectedItemCount = SimpleParsers.parsePrimitiveInt(parser);
                        break;
                    default:
                        // An unknown field's value must be consumed so that the next nextToken
                        // lands on a field name; Jackson's skipChildren jumps past a whole object
                        // or array and leaves a scalar token where it is.
                        parser.skipChildren();
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // If the parser still sits on the failing value's start token, skipChildren
                    // jumps past that object or array so the loop can pick up at the next field;
                    // for a null primitive the token is a scalar and nothing is skipped.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing " +
                            "FilterValueV2" +
                            " so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // Same required-field checks as the tree path. A key that appears twice ends with the
            // value of its last occurrence, because each case simply assigns the builder field.
            JsonParsingUtils.checkNotNull(builder.link, this, "link");
            JsonParsingUtils.checkNotNull(builder.text, this, "text");
            JsonParsingUtils.checkNotNull(builder.value, this, "value");

            return builder.build();
        }

        /**
         * Sub-parsers for the nested types, built once per Parser; the string parser is the shared
         * SimpleParsers singleton.
         */
        private final PrefetchPolicy.Parser mPrefetchPolicyParser;
        private final NavigationalActionBase.Parser mNavigationalActionBaseParser;
        private final Analytics.Parser mAnalyticsParser;
        private final SimpleParsers.StringParser mStringParser;
    }

    /**
     * Required, so never null once construction succeeds.
     */
    public final NavigationalActionBase link;
}
