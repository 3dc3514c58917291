/*
 * Turns a JSON object into an immutable value with an optional map from rule name to
 * HoldbackPolicyPerResource and an optional list of audio/video language strings. A tree path and
 * a streaming path each fill a Builder by key, report and skip per-field contract errors, and end
 * with build(), which wraps each field in Optional. Values of the holdbacks map are handed to a
 * nested HoldbackPolicyPerResource.Parser, so each rule is read with that parser's own trace and
 * per-field recovery.
 */
package com.amazon.urlvending;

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
 * Set of holdback rules. Map from the rule name to the HoldbackPolicyPerResource
 */
public class HoldbacksDiagnostics {
    /**
     * Absent when the holdbacks key is missing, null, or its map failed to parse as a whole.
     */
    public final Optional<ImmutableMap<String, HoldbackPolicyPerResource>> holdbacks;

    /**
     * Absent under the same conditions as holdbacks: a missing key, a JSON null, or a contract
     * error from the list parser.
     */
    public final Optional<ImmutableList<String>> audioVideoLanguages;

    public static class Parser extends JacksonJsonParserBase<HoldbacksDiagnostics>  {

        /**
         * Keys are read as strings, and each value goes through a HoldbackPolicyPerResource.Parser
         * built on the same ObjectMapper. A bad field inside one rule is caught inside that rule's
         * own parse and does not fail the map.
         */
        private final MapParser<String, HoldbackPolicyPerResource> mHoldbacksVerboseParser;

        private final ListParser<String> mLanguageListParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mHoldbacksVerboseParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, new HoldbackPolicyPerResource.Parser(mapper));
            mLanguageListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        }

        @Override
        @Nonnull
        public HoldbacksDiagnostics parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("HoldbacksDiagnostics:ParseTree");
            // The finally block ends the trace whether parseInternal returns or throws.
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public HoldbacksDiagnostics parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("HoldbacksDiagnostics:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private HoldbacksDiagnostics parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Non-object input fails here, before the loop, and is not caught by the per-field
            // handler.
            JsonParsingUtils.throwIfNotObject(node, "HoldbacksDiagnostics");
            final HoldbacksDiagnostics.Builder mBuilder = new HoldbacksDiagnostics.Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String slotName = fieldNames.next();
                final JsonNode slotNode = node.get(slotName);
                try {
                    switch (slotName) {
                        case "audioVideoLanguages":
                            // A JSON null leaves audioVideoLanguages null in the builder, so it
                            // becomes absent.
                            mBuilder.audioVideoLanguages = slotNode.isNull() ? null : mLanguageListParser.parse(slotNode);
                            break;
                        case "holdbacks":
                            // Each map value is parsed as a separate HoldbackPolicyPerResource; a
                            // JSON null for the whole key makes holdbacks absent.
                            mBuilder.holdbacks = slotNode.isNull() ? null : mHoldbacksVerboseParser.parse(slotNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, slotName + " failed to parse when parsing HoldbacksDiagnostics so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return mBuilder.build();
        }

        @Nonnull
        private HoldbacksDiagnostics parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {

            final HoldbacksDiagnostics.Builder mBuilder = new HoldbacksDiagnostics.Builder();

            // The parser must already sit on this object's START_OBJECT. The loop then reads
            // tokens until isInsideObject reports the end of the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String slotName = parser.getCurrentName();

                    // Moves from the key to its value so the null test and the sub-parsers both
                    // start on the value's first token.
                    parser.nextToken();
                    final JsonToken valueType = parser.getCurrentToken();
                    try {
                        switch (slotName) {
                            case "audioVideoLanguages":
                                mBuilder.audioVideoLanguages = valueType == JsonToken.VALUE_NULL ? null : mLanguageListParser.parse(parser);
                                break;
                            case "holdbacks":
                                mBuilder.holdbacks = valueType == JsonToken.VALUE_NULL ? null : mHoldbacksVerboseParser.parse(parser);
                                break;
                            default:
                                // skipChildren steps over an unknown key's nested object or array
                                // in one go, keeping the loop on this object's own keys; scalars
                                // need no skipping.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Skips what it can of the failed value before reporting, so the loop can
                        // continue with the next key. A repeated key whose later copy fails keeps
                        // the earlier copy's value.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, slotName + " failed to parse when parsing HoldbacksDiagnostics so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return mBuilder.build();
        }
    }

    /**
     * Builder pattern to create an immutable HoldbacksDiagnostics on parse
     */
    public static class Builder {
        public ImmutableMap<String, HoldbackPolicyPerResource> holdbacks;

        public ImmutableList<String> audioVideoLanguages;

        /**
         * Builds a new instance from the current builder fields each time it is called.
         */
        public HoldbacksDiagnostics build() {
            return new HoldbacksDiagnostics(this);
        }
    }

    /**
     * Null builder fields become Optional.absent(); non-null ones are wrapped as present.
     */
    private HoldbacksDiagnostics(@Nonnull final HoldbacksDiagnostics.Builder builder) {
        holdbacks = Optional.fromNullable(builder.holdbacks);
        audioVideoLanguages = Optional.fromNullable(builder.audioVideoLanguages);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof HoldbacksDiagnostics)) {
            return false;
        }
        final HoldbacksDiagnostics that = (HoldbacksDiagnostics) obj;
        // equals and hashCode use the same two Optional fields, so equal objects always produce
        // equal hashes.
        return Objects.equal(this.holdbacks, that.holdbacks) &&
                Objects.equal(this.audioVideoLanguages, that.audioVideoLanguages);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(holdbacks, audioVideoLanguages);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("holdbacks", holdbacks)
                .add("audioVideoLanguages", audioVideoLanguages)
                .toString();
    }
}
