/*
 * Holds one age band with its selectability and localised display strings, and parses it from JSON
 * either as a tree (JsonNode) or as a token stream (JsonParser). Both parsing paths fill a mutable
 * Builder field by field and ignore unknown keys. A field that breaks the contract is logged and
 * skipped instead of failing the whole object. Both paths finish with build(), which wraps every
 * string in Optional. Each public parse call is bracketed by a trace begun and ended on
 * ServiceTypesProxy.
 */
package com.amazon.atv.parentalcontrols;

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
 * Representation of an AgeBand, including corresponding metadata
 */
public class AgeBandWithLocalisedMetadata {

    /**
     * Ends up false when the JSON lacks isSelectable or its value fails to parse, because the
     * builder's primitive field starts at false.
     */
    public final boolean isSelectable;

    public final Optional<String> logoURL;

    public final Optional<String> ageBandIdentifier;

    public final Optional<String> localisedName;

    public final Optional<String> localisedUnselectableReason;

    public final Optional<String> localisedDescription;

    /**
     * Copies the builder's values at build time, so later changes to the Builder do not affect
     * this object; null strings become Optional.absent.
     */
    private AgeBandWithLocalisedMetadata(final Builder builder) {
        this.isSelectable = builder.isSelectable;
        this.logoURL = Optional.fromNullable(builder.logoURL);
        this.ageBandIdentifier = Optional.fromNullable(builder.ageBandIdentifier);
        this.localisedName = Optional.fromNullable(builder.localisedName);
        this.localisedUnselectableReason = Optional.fromNullable(builder.localisedUnselectableReason);
        this.localisedDescription = Optional.fromNullable(builder.localisedDescription);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AgeBandWithLocalisedMetadata)) {
            return false;
        }
        final AgeBandWithLocalisedMetadata other = (AgeBandWithLocalisedMetadata)obj;
        // All six fields must match. Optional fields compare absent with absent, and present
        // values by their content.
        return Objects.equal(this.isSelectable, other.isSelectable)
                && Objects.equal(this.logoURL, other.logoURL)
                && Objects.equal(this.ageBandIdentifier, other.ageBandIdentifier)
                && Objects.equal(this.localisedName, other.localisedName)
               && Objects.equal(this.localisedUnselectableReason, other.localisedUnselectableReason)
                && Objects.equal(this.localisedDescription, other.localisedDescription);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(isSelectable, logoURL, ageBandIdentifier, localisedName, localisedUnselectableReason, localisedDescription);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("isSelectable", this.isSelectable)
                .add("logoURL", this.logoURL)
                .add("ageBandIdentifier", this.ageBandIdentifier)
                .add("localisedName", this.localisedName)
                .add("localisedUnselectableReason", this.localisedUnselectableReason)
                .add("localisedDescription", this.localisedDescription)
                .toString();
    }

    /**
     * Parser which can parse a JSON response to AgeBandWithLocalisedMetadata.
     */
    public static class Parser extends JacksonJsonParserBase<AgeBandWithLocalisedMetadata> {
        /**
         * Each string field has its own parser reference, and all of them point at the shared
         * StringParser singleton.
         */
        @Nonnull
        private final SimpleParsers.StringParser logoURLParser =
                SimpleParsers.StringParser.INSTANCE;

        @Nonnull
        private final SimpleParsers.StringParser ageBandIdentifierParser =
                SimpleParsers.StringParser.INSTANCE;

        @Nonnull
        private final SimpleParsers.StringParser localisedNameParser =
                SimpleParsers.StringParser.INSTANCE;

        @Nonnull
        private final SimpleParsers.StringParser localisedUnselectableReasonParser =
                SimpleParsers.StringParser.INSTANCE;

        @Nonnull
        private final SimpleParsers.StringParser localisedDescriptionParser =
                SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mObjectMapper) {
            super(mObjectMapper);
        }

        @Override
        @Nonnull
        public AgeBandWithLocalisedMetadata parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace handle is closed in finally, so the trace ends whether parsing returns or
            // throws.
            final ServiceTypesProxy logger = ServiceTypesProxy.getInstance();
            final Object handle = logger.beginTrace("AgeBandWithLocalisedMetadata:ParseTree");

            try {
                return parseInternal(jsonNode);
            } finally {
                logger.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public AgeBandWithLocalisedMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree overload, but under a different trace name.
            final ServiceTypesProxy logger = ServiceTypesProxy.getInstance();
            final Object handle = logger.beginTrace("AgeBandWithLocalisedMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                logger.endTrace(handle);
            }
        }

        @Nonnull
        private AgeBandWithLocalisedMetadata parseInternal(@Nonnull final JsonNode element) throws IOException, JsonContractException {
            // A non-object node is rejected here, outside the per-field try. Its error is
            // therefore not logged and skipped but reaches the caller.
            JsonParsingUtils.throwIfNotObject(element, "AgeBandWithLocalisedMetadata");
            final Builder objectBuilder = new Builder();

            // Fields may arrive in any order and any subset; keys that never appear leave their
            // builder fields at null or false.
            for (Iterator<String> i = element.fieldNames(); i.hasNext(); ) {
                final String key = i.next();
                final JsonNode value = element.get(key);
                // Only JsonContractException from one field is caught; it is logged through
                // ServiceTypesProxy and the remaining fields still parse. IOException and other
                // exceptions propagate to the caller. Example: {"isSelectable": null,
                // "localisedName": "Kids"} logs an error yet returns an object with isSelectable
                // false and localisedName present as "Kids".
                try {
                    switch (key) {
                        case "logoURL":
                            // An explicit JSON null stores null, which the constructor turns into
                            // Optional.absent, the same result as a missing key.
                            if (value.isNull()) {
                                objectBuilder.logoURL = null;
                            } else {
                                // If the string parser raises JsonContractException, the field
                                // keeps its earlier value and the error is logged by the catch
                                // below.
                                objectBuilder.logoURL = logoURLParser.parse(value);
                            }

                            break;
                        case "ageBandIdentifier":
                            if (value.isNull()) {
                                objectBuilder.ageBandIdentifier = null;
                            } else {
                                objectBuilder.ageBandIdentifier = ageBandIdentifierParser.parse(value);
                            }

                            break;
                        case "localisedName":
                            if (value.isNull()) {
                                objectBuilder.localisedName = null;
                            } else {
                                objectBuilder.localisedName = localisedNameParser.parse(value);
                            }

                            break;
                        case "localisedUnselectableReason":
                            if (value.isNull()) {
                                objectBuilder.localisedUnselectableReason = null;
                            } else {
                                objectBuilder.localisedUnselectableReason = localisedUnselectableReasonParser.parse(value);
                            }

                            break;
                        case "localisedDescription":
                            if (value.isNull()) {
                                objectBuilder.localisedDescription = null;
                            } else {
                                objectBuilder.localisedDescription = localisedDescriptionParser.parse(value);
                            }

                            break;
                        // isSelectable is a primitive, so an explicit null is reported as a
                        // contract violation. After logging, the field keeps its previous value,
                        // which is false unless it was set earlier.
                        case "isSelectable":
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field isSelectable can't be null");
                            }
                            objectBuilder.isSelectable = SimpleParsers.parsePrimitiveBoolean(value);

                            break;
                        default:
                            // ignore unknown field
                            break;
                    }
                } catch (final JsonContractException e) {
                    // report the failure and continue parsing
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            key + " failed to parse when parsing AgeBandWithLocalisedMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            
            // Reached even if every field failed or the object was empty, which gives isSelectable
            // false and all strings absent.
            return objectBuilder.build();
        }

        @Nonnull
        private AgeBandWithLocalisedMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The caller must leave the parser positioned on this object's START_OBJECT token, as
            // the check below requires.
            final Builder objectBuilder = new Builder();

            // Check that we are at the start of the object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Advances one token per pass until isInsideObject reports false for the new token.
            // Tokens other than field names are passed over.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                // Current token is a field name
                final String key = parser.getCurrentName();
                // Moves from the field name onto its value, so both the null check and the field
                // parsers see the value token.
                parser.nextToken();
                final JsonToken current = parser.getCurrentToken();

                try {
                    switch (key) {
                        // Mirrors the tree path case by case. If a key repeats in the stream, each
                        // occurrence overwrites the builder field, so the last successful value
                        // wins.
                        case "logoURL":
                            if (current == JsonToken.VALUE_NULL) {
                                objectBuilder.logoURL = null;
                            } else {
                                objectBuilder.logoURL = logoURLParser.parse(parser);
                            }
                            break;
                        case "ageBandIdentifier":
                            if (current == JsonToken.VALUE_NULL) {
                                objectBuilder.ageBandIdentifier = null;
                            } else {
                                objectBuilder.ageBandIdentifier = ageBandIdentifierParser.parse(parser);
                            }
                            break;
                        case "localisedName":
                            if (current == JsonToken.VALUE_NULL) {
                                objectBuilder.localisedName = null;
                            } else {
                                objectBuilder.localisedName = localisedNameParser.parse(parser);
                            }
                            break;
                        case "localisedUnselectableReason":
                            if (current == JsonToken.VALUE_NULL) {
                                objectBuilder.localisedUnselectableReason = null;
                            } else {
                                objectBuilder.localisedUnselectableReason = localisedUnselectableReasonParser.parse(parser);
                            }
                            break;
                        case "localisedDescription":
                            if (current == JsonToken.VALUE_NULL) {
                                objectBuilder.localisedDescription = null;
                            } else {
                                objectBuilder.localisedDescription = localisedDescriptionParser.parse(parser);
                            }
                            break;
                        case "isSelectable":
                            if (current == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field isSelectable can't be null");
                            }
                            objectBuilder.isSelectable = SimpleParsers.parsePrimitiveBoolean(parser);
                            break;
                        // skipChildren has no effect on a scalar value. For an object or array it
                        // moves to the matching end token, so the loop does not mistake nested
                        // field names for top-level ones.
                        default:
                            // ignore unknown field and skip its children
                            parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // If the parser still sits on the start of an object or array value,
                    // skipChildren passes over the rest of that value before the next field is
                    // read; on a scalar it has no effect.
                    parser.skipChildren();
                    // report the failure and continue parsing
                    ServiceTypesProxy.getInstance().exception(
                            e,
                            key + " failed to parse when parsing AgeBandWithLocalisedMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returns once the loop ends; fields that were missing or failed stay at null or
            // false.
            return objectBuilder.build();
        }
    }

    /**
     * Mutable holder filled by the parsers or by callers, with public fields that are not
     * validated. build() can be called more than once, and each call creates a new object from the
     * current values.
     */
    public static class Builder {
        public boolean isSelectable;
        public String logoURL;
        public String ageBandIdentifier;
        public String localisedName;
        public String localisedUnselectableReason;
        public String localisedDescription;

        public AgeBandWithLocalisedMetadata build() {
            return new AgeBandWithLocalisedMetadata(this);
        }
    }
}
