/*
 * Holds a content id and an enabled flag as an immutable value and reads them from JSON. The
 * nested Parser takes either a Jackson tree node or a streaming JsonParser, fills a mutable
 * Builder one field at a time, and calls build, which wraps the id in a Guava Optional. A field
 * that raises a JsonContractException is reported through ServiceTypesProxy and skipped, leaving
 * its builder default in place.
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
 * The metadata provided for a Virtual Product Placement.
 */
public class VirtualProductPlacement {
    /**
     * The contentId the VPP decision was based on.
     */
    public final Optional<String> contentIdUsed;

    /**
     * Whether VPP is enabled.
     */
    public final boolean vppEnabled;

    /**
     * Private constructor.
     *
     * @see Builder#build
     */
    private VirtualProductPlacement(Builder builder) {
        // A contentIdUsed that is missing or JSON null becomes Optional.absent() rather than a
        // null field.
        contentIdUsed = Optional.fromNullable(builder.contentIdUsed);
        // This is false when the JSON omitted vppEnabled or its value failed to parse.
        vppEnabled = builder.vppEnabled;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof VirtualProductPlacement)) {
            return false;
        } else {
            final VirtualProductPlacement that = (VirtualProductPlacement) obj;
            // Both fields are compared; the boolean is autoboxed for Objects.equal.
            return Objects.equal(this.contentIdUsed, that.contentIdUsed) &&
                    Objects.equal(this.vppEnabled, that.vppEnabled);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances hash alike.
        return Objects.hashCode(contentIdUsed, vppEnabled);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("contentIdUsed", contentIdUsed)
                .add("vppEnabled", vppEnabled)
                .toString();
    }

    /**
     * Builder class for {@link VirtualProductPlacement}.
     */
    public static class Builder {
        /**
         * The contentId the VPP decision was based on.
         */
        public String contentIdUsed;

        /**
         * Whether VPP is enabled.
         */
        public boolean vppEnabled;

        /**
         * Instantiate a new {@link VirtualProductPlacement}.
         */
        public VirtualProductPlacement build() {
            // Each call makes a new instance from the builder's current values, so one builder can
            // produce several instances.
            return new VirtualProductPlacement(this);
        }
    }

    /**
     * Parser for {@link VirtualProductPlacement}.
     */
    public static class Parser extends JacksonJsonParserBase<VirtualProductPlacement> {

        // Fields without default-parsers (cannot extract directly from parser) will have cached parsers
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * The mapper goes to JacksonJsonParserBase; this class does not use it itself.
         */
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public VirtualProductPlacement parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // The trace opened here is closed in the finally block, whether parsing returns or
            // throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object handle = proxy.beginTrace("VirtualProductPlacement:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public VirtualProductPlacement parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Uses the same tracing as the tree form, under its own label, for the streaming
            // route.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object handle = proxy.beginTrace("VirtualProductPlacement:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        private VirtualProductPlacement parseInternal(@Nonnull final JsonNode root) throws IOException,
                JsonContractException {

            // A root that is not an object fails here, before the per-field try, so that error
            // reaches the caller.
            JsonParsingUtils.throwIfNotObject(root, "VirtualProductPlacement");
            Builder builder = new Builder();
            final Iterator<String> fieldNames = root.fieldNames();

            while (fieldNames.hasNext()) {
                String field = fieldNames.next();
                final JsonNode node = root.get(field);
                try {
                    switch(field) {
                    case "contentIdUsed":
                        // The shared StringParser is called only for non-null nodes; a null leaves
                        // contentIdUsed absent.
                        builder.contentIdUsed = node.isNull() ? null : mStringParser.parse(node);
                        break;
                    case "vppEnabled":
                        // A null is rejected so the primitive is not silently left at its default.
                        // The catch logs it, and vppEnabled stays false unless an earlier key set
                        // it.
                        if (node.isNull()) {
                            throw new JsonContractException("primitive field vppEnabled can't be null");
                        }
                        builder.vppEnabled = SimpleParsers.parsePrimitiveBoolean(node);
                        break;
                    // Unknown names are ignored; a tree node needs no consuming.
                    default:
                    }
                } catch (JsonContractException e) {
                    // Only contract errors are caught, so the loop continues. Example:
                    // {"contentIdUsed": null, "vppEnabled": null} logs one error for vppEnabled
                    // and yields an absent id with vppEnabled false.
                    ServiceTypesProxy.getInstance().exception(e, field + " failed to parse when parsing VirtualProductPlacement so we " +
                            "may drop this from the response (if field was required). Will try to " +
                            "continue parsing.");

                }
            }

            // An empty object {} gives an absent contentIdUsed and vppEnabled false.
            return builder.build();
        }

        @Nonnull
        private VirtualProductPlacement parseInternal(@Nonnull final JsonParser parser) throws IOException,
                JsonParseException, JsonContractException {

            Builder builder = new Builder();
            // The parser must be positioned on START_OBJECT when this is called; any other current
            // token is rejected.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Advances one token per pass while isInsideObject accepts it; tokens other than field
            // names are passed over.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps onto the value token so the null check and the parsers read the value, not
                // the name.
                token = parser.nextToken();
                try {
                    switch (fieldName) {
                        case "contentIdUsed":
                            // A VALUE_NULL token leaves contentIdUsed null without calling the
                            // string parser.
                            builder.contentIdUsed = token == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "vppEnabled":
                            // Rejects null for the primitive, as the tree form does.
                            if (token == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field vppEnabled can't be null");
                            }
                            builder.vppEnabled = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        default:
                            // Consumes the whole value of an unknown field, so fields nested
                            // inside it are not read as this object's own. For scalar values the
                            // call does nothing.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    // Logs the failure and continues with the next token.
                    ServiceTypesProxy.getInstance()
                            .exception(e, fieldName
                                    + " failed to parse when parsing VirtualProductPlacement so we "
                                    + "may drop this from the response (if field was required). Will try to "
                                    + "continue parsing.");
                }
            }

            // When a key repeats, each copy is parsed, and the last copy that does not fail
            // decides the value.
            return builder.build();
        }
    }
}
