/*
 * Describes cuepoint capabilities, an ad stitching type and a VAST timeline type, both drawn from
 * enums and read from JSON. Parser converts either a JsonNode tree or a streaming JsonParser into
 * the mutable Builder, using one EnumParser per enum type. It then builds an immutable instance
 * whose two fields are Guava Optionals. A field that is missing, explicitly null or rejected by
 * its EnumParser ends up absent. Rejections are reported through ServiceTypesProxy and parsing
 * carries on with the remaining field.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.urlvending.types.AdStitchingType;
import com.amazon.urlvending.types.VastTimelineType;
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
 * Specifies the Cue-Point capabilities.
 */
public class CuepointCapability {

    /**
     * Type of ad stitching to use.
     */
    @Nonnull
    public final Optional<AdStitchingType> stitchType;

    /**
     * VAST timeline type.
     */
    @Nonnull
    public final Optional<VastTimelineType> vastTimelineType;

    /**
     * Creates an instance from a Builder
     */
    private CuepointCapability(@Nonnull final Builder builder) {

        // Both enum fields are optional and independent, so an instance may carry a stitch type
        // without a timeline type, or neither.
        this.stitchType = Optional.fromNullable(builder.stitchType);
        this.vastTimelineType = Optional.fromNullable(builder.vastTimelineType);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof CuepointCapability)) {
            return false;
        }
        final CuepointCapability other = (CuepointCapability) obj;
        // Inside the Optionals, enum constants compare by identity, so equality means each of the
        // two fields holds the same constant or is absent on both sides.
        return Objects.equal(stitchType, other.stitchType) 
            && Objects.equal(vastTimelineType, other.vastTimelineType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(stitchType, vastTimelineType);
    }

    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("stitchType", stitchType)
            .add("vastTimelineType", vastTimelineType)
            .toString();
    }

    /**
     * Creates instances of CuepointCapability 
     */
    public static class Parser extends JacksonJsonParserBase<CuepointCapability> {

        /**
         * Each EnumParser is created once per Parser instance for its enum class and reused for
         * every object this Parser reads.
         */
        private final EnumParser<AdStitchingType> mAdStitchingTypeParser = EnumParser.newParser(AdStitchingType.class);
        private final EnumParser<VastTimelineType> mVastTimelineTypeParser = EnumParser.newParser(VastTimelineType.class);

        /**
         * Creates a new parser using an object mapper
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
    
        @Override
        @Nonnull
        public CuepointCapability parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy forwarder = ServiceTypesProxy.getInstance();
            // The ParseTree label marks the tree path, and the finally block ends the trace
            // whatever parseInternal does.
            final Object trace1 = forwarder.beginTrace("CuepointCapability:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                forwarder.endTrace(trace1);
            }
        }

        @Override
        @Nonnull
        public CuepointCapability parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy forwarder = ServiceTypesProxy.getInstance();
            final Object trace1 = forwarder.beginTrace("CuepointCapability:Parse");
            try {
                return parseInternal(parser);
            } finally {
                forwarder.endTrace(trace1);
            }
        }

        @Nonnull
        private CuepointCapability parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is a JSON object before any field is examined.
            JsonParsingUtils.throwIfNotObject(node, "CuepointCapability");
            final Builder builder = new Builder();
            final Iterator<String> nodeFieldNameIterator = node.fieldNames();
            while(nodeFieldNameIterator.hasNext()) {
                final String fieldName = nodeFieldNameIterator.next();
                final JsonNode child = node.get(fieldName);
                try {
                    // Field names map one-to-one onto builder fields. Unrecognised names,
                    // including differently cased ones such as "StitchType", are ignored.
                    switch (fieldName) {
                        // A JSON null bypasses the EnumParser entirely, so null is never handed to
                        // it and the field becomes absent after build().
                        case "stitchType": {
                        /* AdStitchingType */ 
                            final AdStitchingType parsed = child.isNull() ? null : mAdStitchingTypeParser.parse(child);
                            builder.stitchType = parsed;
                            break;
                        }
                        case "vastTimelineType": {
                        /* VastTimelineType */ 
                            final VastTimelineType parsed = child.isNull() ? null : mVastTimelineTypeParser.parse(child);
                            builder.vastTimelineType = parsed;
                            break;
                        }
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // If an EnumParser throws JsonContractException, only that field is reported
                    // and left unset. A failure on stitchType does not stop vastTimelineType from
                    // being read, whatever order the fields come in.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CuepointCapability so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private CuepointCapability parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller positions the parser on the object's START_OBJECT token
            // before calling this.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token = parser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                // Only field-name tokens start a field; any other token is stepped over by the
                // nextToken at the loop's end.
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps onto the value so its token type can be checked for null before the
                    // EnumParser reads it.
                    parser.nextToken();
                    final JsonToken fieldValue = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "stitchType": {
                            /* AdStitchingType */ 
                                final AdStitchingType parsed = fieldValue == JsonToken.VALUE_NULL ? null : mAdStitchingTypeParser.parse(parser);
                                // A repeated key overwrites the earlier builder value with the
                                // later one.
                                builder.stitchType = parsed;
                                break;
                            }
                            case "vastTimelineType": {
                            /* VastTimelineType */ 
                                final VastTimelineType parsed = fieldValue == JsonToken.VALUE_NULL ? null : mVastTimelineTypeParser.parse(parser);
                                builder.vastTimelineType = parsed;
                                break;
                            }
                            default:
                                // Unknown fields with object or array values are skipped whole, so
                                // nested field names are not treated as capability fields; scalars
                                // need no skipping.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Skipping after a failure keeps the stream aligned when the rejected
                        // value was an object or array, so the next iteration sees this object's
                        // next field.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CuepointCapability so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
                token = parser.nextToken();
            }
            return builder.build();
        }
    }

    /**
     * Builder to build CuepointCapability
     */
    public static class Builder {

        /**
         * Type of ad stitching to use.
         */
        public AdStitchingType stitchType;

        /**
         * VAST timeline type.
         */
        public VastTimelineType vastTimelineType;

        /**
         * Each call wraps the builder's current enum values in a new immutable CuepointCapability,
         * leaving the builder reusable.
         */
        public CuepointCapability build() {
            return new CuepointCapability(this);
        }
    }

}
