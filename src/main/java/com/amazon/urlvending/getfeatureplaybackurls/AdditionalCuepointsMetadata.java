/*
 * Holds cuepoint metadata with a single optional flag, whether to show a countdown timer, and
 * reads it from JSON. Parser accepts either a Jackson tree node or a streaming JsonParser. Each
 * public parse wraps a private parseInternal in a trace span, fills the mutable Builder, and
 * finishes with build(). The result exposes the flag as a Guava Optional, which is absent when the
 * JSON field was missing, null or failed its contract. A contract failure is reported through
 * ServiceTypesProxy instead of failing the whole object.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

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
import javax.annotation.Nullable;

/**
 * Additional metadata related to certain cuepoints.
 */
public class AdditionalCuepointsMetadata {

    /**
     * Whether to display countdown timer.
     */
    @Nonnull
    public final Optional<Boolean> showCountdownTimer;

    /**
     * Creates an instance from a Builder
     */
    private AdditionalCuepointsMetadata(@Nonnull final Builder builder) {

        // Optional.fromNullable turns a null builder field into absent, so the instance never
        // holds a null reference even though a fresh Builder starts with the field null.
        this.showCountdownTimer = Optional.fromNullable(builder.showCountdownTimer);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof AdditionalCuepointsMetadata)) {
            return false;
        }
        final AdditionalCuepointsMetadata other = (AdditionalCuepointsMetadata) obj;
        // Objects.equal on the Optionals makes two absent flags equal and compares wrapped
        // Booleans otherwise, so present(true), present(false) and absent are three distinct
        // states.
        return Objects.equal(showCountdownTimer, other.showCountdownTimer);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(showCountdownTimer);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("showCountdownTimer", showCountdownTimer)
            .toString();
    }

    /**
     * Creates instances of AdditionalCuepointsMetadata 
     */
    public static class Parser extends JacksonJsonParserBase<AdditionalCuepointsMetadata> {

        private final SimpleParsers.BooleanParser mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;

        /**
         * Creates a new parser using an object mapper
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
    
        @Override
        @Nonnull
        public AdditionalCuepointsMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy forwarder = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block so every begun trace is closed even when
            // parseInternal throws; the label tells tree parsing apart from streaming.
            final Object trace1 = forwarder.beginTrace("AdditionalCuepointsMetadata:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                forwarder.endTrace(trace1);
            }
        }

        @Override
        @Nonnull
        public AdditionalCuepointsMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy forwarder = ServiceTypesProxy.getInstance();
            final Object trace1 = forwarder.beginTrace("AdditionalCuepointsMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                forwarder.endTrace(trace1);
            }
        }

        @Nonnull
        private AdditionalCuepointsMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is a JSON object before its field names are walked.
            JsonParsingUtils.throwIfNotObject(node, "AdditionalCuepointsMetadata");
            final Builder builder = new Builder();
            final Iterator<String> nodeFieldNameIterator = node.fieldNames();
            while(nodeFieldNameIterator.hasNext()) {
                final String fieldName = nodeFieldNameIterator.next();
                final JsonNode child = node.get(fieldName);
                try {
                    // Names match exactly and case-sensitively, and other names fall to default
                    // and are ignored, so {"showCountdownTimer": false, "other": 1} yields
                    // present(false).
                    switch (fieldName) {
                        case "showCountdownTimer": {
                        /* Boolean */ 
                            final Boolean parsed = child.isNull() ? null : mBooleanParser.parse(child);
                            builder.showCountdownTimer = parsed;
                            break;
                        }
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught. The failing field is reported and
                    // keeps its previous builder value, normally null, and the loop moves to the
                    // next name. IOException still reaches the caller.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing AdditionalCuepointsMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private AdditionalCuepointsMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller leaves the parser on the object's START_OBJECT token. The
            // first nextToken then lands on the first field name, or on END_OBJECT for an empty
            // object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token = parser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves from the field name onto its value, so fieldValue can be tested for
                    // VALUE_NULL and the Boolean parser starts on the value token.
                    parser.nextToken();
                    final JsonToken fieldValue = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "showCountdownTimer": {
                            /* Boolean */ 
                                final Boolean parsed = fieldValue == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                                builder.showCountdownTimer = parsed;
                                break;
                            }
                            default:
                                // An unknown field whose value is an object or array is skipped
                                // whole, so its nested field names are not read as fields of this
                                // object; for a scalar value skipChildren does nothing.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Keeps the token stream aligned when the failing value is an object or
                        // array, so the loop resumes at the next field of this object.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing AdditionalCuepointsMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
                token = parser.nextToken();
            }
            return builder.build();
        }
    }

    /**
     * Builder to build AdditionalCuepointsMetadata
     */
    public static class Builder {

        /**
         * Whether to display countdown timer.
         */
        public Boolean showCountdownTimer;

        public AdditionalCuepointsMetadata build() {
            return new AdditionalCuepointsMetadata(this);
        }
    }

}
