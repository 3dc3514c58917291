/*
 * Turns one JSON object into an immutable value holding an optional list of asset id strings and
 * an optional IncludeOrExclude type. The nested Parser accepts either a ready JsonNode tree or a
 * streaming JsonParser. Both paths fill the public fields of a Builder by key name, and build()
 * hands the Builder to the private constructor, which wraps each field in Optional. A key that is
 * missing, JSON null, or whose value fails to parse therefore ends up absent. Each public parse
 * opens a ServiceTypesProxy trace and closes it in a finally block around the matching private
 * parseInternal.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.IncludeOrExclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Metadata for either an allow-list or a blocklist of targeted assets
 */
public class HoldbackPolicyPerResource {
    /**
     * A list of asset ids that are being targeted by this rule
     */
    public final Optional<ImmutableList<String>> assetIdentifiers;

    /**
     * List type (allow-list vs blocklist)
     */
    public final Optional<IncludeOrExclude> type;

    /**
     * Holds only the two field parsers made in the constructor, and they are never reassigned.
     * Each parseInternal call creates its own Builder, so no parse state is kept between calls.
     */
    public static class Parser extends JacksonJsonParserBase<HoldbackPolicyPerResource>  {

        private final EnumParser<IncludeOrExclude> mIncludeOrExcludeParser;

        /**
         * Generic string-list parser; here it reads the assetIdentifiers key.
         */
        private final ListParser<String> mLanguageListParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mIncludeOrExcludeParser = EnumParser.newParser(IncludeOrExclude.class);
            mLanguageListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        }

        @Override
        @Nonnull
        public HoldbackPolicyPerResource parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("HoldbackPolicyPerResource:ParseTree");
            // endTrace runs in finally, so the trace token is closed even when parseInternal
            // throws IOException or JsonContractException.
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public HoldbackPolicyPerResource parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("HoldbackPolicyPerResource:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private HoldbackPolicyPerResource parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object node is rejected here, outside the per-field try, so that error reaches
            // the caller instead of being reported and skipped.
            JsonParsingUtils.throwIfNotObject(node, "HoldbackPolicyPerResource");
            final HoldbackPolicyPerResource.Builder mBuilder = new HoldbackPolicyPerResource.Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String slotName = fieldNames.next();
                final JsonNode slotNode = node.get(slotName);
                try {
                    // Keys are matched by exact, case-sensitive name, and unknown keys are
                    // ignored. A JSON null stores null, which build() turns into
                    // Optional.absent().
                    switch (slotName) {
                        case "assetIdentifiers":
                            mBuilder.assetIdentifiers = slotNode.isNull() ? null : mLanguageListParser.parse(slotNode);
                            break;
                        case "type":
                            mBuilder.type = slotNode.isNull() ? null : mIncludeOrExcludeParser.parse(slotNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, slotName + " failed to parse when parsing HoldbackPolicyPerResource so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return mBuilder.build();
        }

        @Nonnull
        private HoldbackPolicyPerResource parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final HoldbackPolicyPerResource.Builder mBuilder = new HoldbackPolicyPerResource.Builder();

            // Precondition: the caller has already moved the parser onto this object's
            // START_OBJECT token; anything else fails before a field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Advances one token per pass and stops once isInsideObject reports the object closed.
            // Only FIELD_NAME tokens begin a field.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String slotName = parser.getCurrentName();

                    // Steps from the key onto the value's first token, which both the VALUE_NULL
                    // check and the sub-parsers expect as their starting position.
                    parser.nextToken();
                    final JsonToken valueType = parser.getCurrentToken();
                    try {
                        switch (slotName) {
                            case "assetIdentifiers":
                                mBuilder.assetIdentifiers = valueType == JsonToken.VALUE_NULL ? null : mLanguageListParser.parse(parser);
                                break;
                            case "type":
                                mBuilder.type = valueType == JsonToken.VALUE_NULL ? null : mIncludeOrExcludeParser.parse(parser);
                                break;
                            default:
                                // Unknown values are skipped whole. skipChildren jumps past a
                                // nested object or array so its inner keys are not read as keys of
                                // this object, and it does nothing for a scalar.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Tries to move past the value that failed so later fields can still be
                        // read. If a key appears twice, a failure on the second copy leaves the
                        // first copy's value in the builder.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, slotName + " failed to parse when parsing HoldbackPolicyPerResource so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return mBuilder.build();
        }
    }

    /**
     * Builder pattern to create an immutable HoldbackPolicyPerResource on parse
     */
    public static class Builder {
        public ImmutableList<String> assetIdentifiers;
        public IncludeOrExclude type;

        /**
         * May be called repeatedly; each call makes a new instance from the builder's current
         * fields.
         */
        public HoldbackPolicyPerResource build() {
            return new HoldbackPolicyPerResource(this);
        }
    }

    /**
     * Private so instances come only from Builder.build().
     */
    private HoldbackPolicyPerResource(@Nonnull final HoldbackPolicyPerResource.Builder builder) {
        assetIdentifiers = Optional.fromNullable(builder.assetIdentifiers);
        type = Optional.fromNullable(builder.type);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HoldbackPolicyPerResource)) {
            return false;
        }
        final HoldbackPolicyPerResource that = (HoldbackPolicyPerResource) obj;
        // Compares the Optional wrappers, so two absent fields are equal and present ones are
        // compared by content.
        return Objects.equal(this.assetIdentifiers, that.assetIdentifiers) &&
                Objects.equal(this.type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(assetIdentifiers, type);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("assetIdentifiers", assetIdentifiers)
                .add("type", type)
                .toString();
    }
}
