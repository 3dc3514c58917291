/*
 * Immutable value type for a JSON object with two optional members, timeRange and segmentType,
 * plus a mutable Builder and a Jackson-based Parser that fills it. Both Parser.parse overloads
 * open a trace through ServiceTypesProxy, hand off to a matching parseInternal that walks the
 * object's fields into a Builder, and close the trace in a finally block. A field that throws
 * JsonContractException is reported through ServiceTypesProxy.exception and left unset, so parsing
 * carries on and the result simply holds an absent Optional for that field.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

public class BlockedSegment {
    /**
     * Absent when the builder's value was null, whether the JSON omitted the field, set it to
     * null, or its parse failed and was only logged.
     */
    public final Optional< TimeRange > timeRange;
    public final Optional< SegmentType > segmentType;

    private BlockedSegment(final Builder builder) {
        this.timeRange = Optional.fromNullable(builder.timeRange);
        this.segmentType = Optional.fromNullable(builder.segmentType);
    }

    /**
     * Two segments are equal when both Optionals match; Guava Optional compares its contents, so
     * two absent values count as equal, and hashCode combines the same two fields so equal
     * segments hash alike.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof BlockedSegment)) {
            return false;
        }
        final BlockedSegment that = (BlockedSegment)obj;
        return Objects.equal(this.timeRange, that.timeRange)
            && Objects.equal(this.segmentType, that.segmentType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.timeRange, this.segmentType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("timeRange", this.timeRange)
            .add("segmentType", this.segmentType)
        .toString();
    }

    /**
     * Mutable holder with public fields; build may be called with either field still null, and
     * reassigning a builder field afterwards does not change a segment already built, because the
     * constructor wraps the current references.
     */
    public static class Builder {
        public TimeRange timeRange;
        public SegmentType segmentType;

        public BlockedSegment build() {
            return new BlockedSegment(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase< BlockedSegment > {

        /**
         * Created once per Parser from the same mapper and reused for every segment this parser
         * reads.
         */
        private final TimeRange.Parser mTimeRangeParser;
        private final EnumParser< SegmentType > mSegmentTypeParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            this.mTimeRangeParser = new TimeRange.Parser(mapper);
            this.mSegmentTypeParser = EnumParser.newParser(SegmentType.class);
        }

        /**
         * Tree overload; the token from beginTrace must be passed back to endTrace, which the
         * finally block does even when parsing throws.
         */
        @Override
        @Nonnull
        public BlockedSegment parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("BlockedSegment:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public BlockedSegment parse(@Nonnull final com.fasterxml.jackson.core.JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("BlockedSegment:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Reads fields in the tree's order; names other than the two known ones fall to the
         * default branch and are ignored, and a JSON null stores null so the Optional ends up
         * absent.
         */
        @Nonnull
        private BlockedSegment parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(tree, "BlockedSegment");
            final Builder builder = new Builder();

            final Iterator< String > fields = tree.fieldNames();
            while (fields.hasNext()) {
                final String fieldName = fields.next();
                final JsonNode fieldData = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "timeRange":
                            builder.timeRange = (fieldData.isNull() 
                                                    ? null
                                                    : this.mTimeRangeParser.parse(fieldData));
                            break;
                        case "segmentType":
                            builder.segmentType = (fieldData.isNull() 
                                                    ? null
                                                    : this.mSegmentTypeParser.parse(fieldData));
                            break;
                        default: break;
                    }
                } catch (final JsonContractException e) {
                    final String warningError = String.format("%s failed to parse when parsing BlockedSegment so we may drop this " +
                        "from the response (if field was required). Will try to continue parsing.", fieldName);
                    ServiceTypesProxy.getInstance().exception(e, warningError);
                }
            }
            return builder.build();
        }

        /**
         * Streaming overload; the parser must already sit on START_OBJECT, which checkEqual
         * verifies, and each loop step advances one token until isInsideObject reports that the
         * object is over.
         */
        @Nonnull
        private BlockedSegment parseInternal(@Nonnull final com.fasterxml.jackson.core.JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves from the FIELD_NAME to the value token so the null test and the
                    // sub-parsers see the value itself.
                    jp.nextToken();
                    final JsonToken fieldToken = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "timeRange":
                                // If the same name appears twice, each occurrence reassigns the
                                // builder field, so the last one read wins.
                                builder.timeRange = (fieldToken == JsonToken.VALUE_NULL
                                                        ? null
                                                        : this.mTimeRangeParser.parse(jp));
                                break;
                            case "segmentType":
                                builder.segmentType = (fieldToken == JsonToken.VALUE_NULL
                                                        ? null
                                                        : this.mSegmentTypeParser.parse(jp));
                                break;
                            // An unknown value may be a whole object or array; skipChildren jumps
                            // to its matching end so the loop does not take its inner FIELD_NAME
                            // tokens for fields of this segment, and for a scalar it does nothing.
                            default: jp.skipChildren(); break;
                        }
                    } catch (final JsonContractException e) {
                        // When the parser still sits on the start of an object or array,
                        // skipChildren moves past it so the outer loop resumes at the next field
                        // of this segment.
                        jp.skipChildren();
                        final String warningError = String.format("%s failed to parse when parsing BlockedSegment so we may drop " +
                            "this from the response (if field was required). Will try to continue parsing.", fieldName);
                        ServiceTypesProxy.getInstance().exception(e, warningError);
                    }
                }
            }
            return builder.build();
        }
    }

}
