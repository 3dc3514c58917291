/*
 * Holds a dash indicator as two boxed integers, the count of highlighted dashes and the total
 * number of dashes, and builds it from JSON either as a Jackson tree or as a token stream. Each
 * parse entry point opens a ServiceTypesProxy trace, then fills a Builder whose fields stay null
 * until a value is parsed. A field that fails to parse is reported and skipped, both fields must
 * be non-null after the loop, and the constructor checks them again. No relation between the two
 * numbers is enforced: highlightedDashes 5 with numDashes 3, or negative values, are accepted as
 * given.
 */
package com.amazon.pv.liveexplore;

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

/**
 * POJO representing a dash indicator
 */
public class DashIndicator {

    /**
     * Boxed Integer rather than int so the Builder can tell a missing value (null) from zero; once
     * constructed, it is never null.
     */
    public final Integer highlightedDashes;

    public final Integer numDashes;

    /**
     * Builder for {@link DashIndicator}
     */
    public static class Builder {
        /**
         * Null until parsed; an explicit JSON null leaves it null, which the null checks then
         * catch.
         */
        public Integer highlightedDashes;

        public Integer numDashes;

        public DashIndicator build() {
            return new DashIndicator(this);
        }

    }

    /**
     * Guava's checkNotNull throws NullPointerException naming the field, so a Builder with either
     * count unset cannot produce an instance.
     */
    private DashIndicator(@Nonnull final Builder builder) {
        highlightedDashes = Preconditions.checkNotNull(builder.highlightedDashes, "Unexpected null field: highlightedDashes");
        numDashes = Preconditions.checkNotNull(builder.numDashes, "Unexpected null field: numDashes");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof DashIndicator)) {
            return false;
        } else {
            // Objects.equal compares the boxed values with equals, so two separately boxed 3s
            // count as equal; hashCode uses the same two fields.
            final DashIndicator other = (DashIndicator)obj;
            //CHECKSTYLE:OFF
            return (Objects.equal(this.highlightedDashes, other.highlightedDashes))
                && (Objects.equal(this.numDashes, other.numDashes));
            //CHECKSTYLE:ON
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(highlightedDashes, numDashes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("highlightedDashes", highlightedDashes)
            .add("numDashes", numDashes)
            .toString();
    }

    /**
     * Parser for {@link DashIndicator}
     */
    public static class Parser extends JacksonJsonParserBase<DashIndicator> {

        /**
         * Both count parsers are the same shared IntegerParser instance and hold no per-call state
         * in this class.
         */
        private final SimpleParsers.IntegerParser mDashIndicatorHighlightedDashesIntegerParser = SimpleParsers.IntegerParser.INSTANCE;

        private final SimpleParsers.IntegerParser mDashIndicatorNumDashesIntegerParser = SimpleParsers.IntegerParser.INSTANCE;

        /**
         * Constructor
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public DashIndicator parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace must receive the token returned here; the finally block returns it even
            // when parseInternal throws.
            final Object token = serviceTypesProxy.beginTrace("DashIndicator:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public DashIndicator parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("DashIndicator:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private DashIndicator parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Only a JSON object is accepted; any other node is rejected before the builder is
            // touched.
            JsonParsingUtils.throwIfNotObject(node, "DashIndicator");
            final Builder builder = new Builder();

            final Iterator<String> fieldIter = node.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "highlightedDashes": {
                            // JSON null is stored as null rather than given to the integer parser,
                            // so {"highlightedDashes": null, "numDashes": 4} fails the required
                            // check for highlightedDashes.
                            builder.highlightedDashes = fieldNode.isNull() ? null : mDashIndicatorHighlightedDashesIntegerParser.parse(fieldNode);
                            break;
                        }
                        case "numDashes": {
                            builder.numDashes = fieldNode.isNull() ? null : mDashIndicatorNumDashesIntegerParser.parse(fieldNode);
                            break;
                        }
                        default:
                            // Ignore unknown field
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The failure is reported and the loop goes on to the next field name; the
                    // count keeps any earlier value, otherwise null.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DashIndicator so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            //CHECKSTYLE:OFF
            JsonParsingUtils.checkNotNull(builder.highlightedDashes, this, "highlightedDashes");
            // Both counts are required; for {"numDashes": 4}, numDashes is 4 and highlightedDashes
            // is still null when checked.
            JsonParsingUtils.checkNotNull(builder.numDashes, this, "numDashes");
            //CHECKSTYLE:ON
            return builder.build();
        }

        @Nonnull
        private DashIndicator parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already be on START_OBJECT; the loop reads tokens that follow it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken currentToken;
            // Iterate through the object, stopping every time we find a field name to parse
            while (JsonValidator.isInsideObject(currentToken = jp.nextToken())) {
                // Value tokens are consumed inside the field branch, so at this level only field
                // names lead to parsing.
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves from the field name onto its value token, which the null test and the
                    // integer parser then read.
                    jp.nextToken();
                    currentToken = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "highlightedDashes": {
                                builder.highlightedDashes = currentToken == JsonToken.VALUE_NULL ? null : mDashIndicatorHighlightedDashesIntegerParser.parse(jp);
                                break;
                            }
                            case "numDashes": {
                                builder.numDashes = currentToken == JsonToken.VALUE_NULL ? null : mDashIndicatorNumDashesIntegerParser.parse(jp);
                                break;
                            }
                            // skipChildren passes over an unknown field's nested object or array
                            // as a whole and does nothing for a scalar value.
                            default:
                                // Ignore unknown field
                                jp.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // After a parse failure the rest of a container value is skipped, so the
                        // loop resumes at the next field of this object instead of inside the bad
                        // value.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DashIndicator so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            //CHECKSTYLE:OFF
            JsonParsingUtils.checkNotNull(builder.highlightedDashes, this, "highlightedDashes");
            // Same required check as the tree path; both counts must be set after a stream that
            // may have skipped failed fields.
            JsonParsingUtils.checkNotNull(builder.numDashes, this, "numDashes");
            //CHECKSTYLE:ON
            return builder.build();
        }
    }

}
