/*
 * Turns one JSON object into an immutable AccessDetails, from either a JsonNode tree or a
 * streaming JsonParser. Both paths send each known key to a nested parser held by Parser and
 * collect the results on a mutable Builder. They then call build(), which wraps every field in
 * Optional. The public parse methods wrap the private parseInternal methods in a ServiceTypesProxy
 * trace. A field that fails is reported through the same proxy, and parsing goes on with the next
 * key.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.metadata;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Access details of a title on the detail page: when its access changes, the other sources it can
 * be watched from, and the message that tells of it. Immutable value built from one JSON object.
 * Each field is absent when its key is missing, explicitly null, or fails to parse; a bad field
 * never rejects the whole object.
 */
public class AccessDetails {

    /** Date object containing access change date information. */
    public final Optional<Date> accessChangeDate;
    /** List of OtherSource object containing other source information. */
    public final Optional<ImmutableList<OtherSource>> otherSources;
    /** List of Integer type object containing sequence Numbers. */
    public final Optional<ImmutableList<Integer>> sequenceNumbers;
    /** String type object containing messageId. */
    public final Optional<String> messageId;

    /**
     * Builder nulls become Optional.absent(), so readers test isPresent() rather than null. The
     * lists are stored exactly as the builder holds them.
     */
    private AccessDetails(@Nonnull final Builder builder) {
        this.accessChangeDate = Optional.fromNullable(builder.accessChangeDate);
        this.otherSources = Optional.fromNullable(builder.otherSources);
        this.sequenceNumbers = Optional.fromNullable(builder.sequenceNumbers);
        this.messageId = Optional.fromNullable(builder.messageId);
    }

    /**
     * Covers all four fields and must stay in step with hashCode. Two instances whose fields are
     * all absent are equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AccessDetails)) {
            return false;
        }

        final AccessDetails otherObj = (AccessDetails) other;
        return Objects.equal(this.accessChangeDate, otherObj.accessChangeDate) &&
                Objects.equal(this.otherSources, otherObj.otherSources) &&
                Objects.equal(this.sequenceNumbers, otherObj.sequenceNumbers) &&
                Objects.equal(this.messageId, otherObj.messageId);
    }

    /**
     * Hashes the same four fields that equals compares, so equal instances, including all-absent
     * ones, always produce the same hash.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.accessChangeDate, this.otherSources, this.sequenceNumbers, this.messageId);
    }

    /**
     * Absent fields are printed as well, so the output always names all four keys.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("accessChangeDate", this.accessChangeDate)
                .add("otherSources", this.otherSources)
                .add("sequenceNumbers", this.sequenceNumbers)
                .add("messageId", this.messageId)
                .toString();
    }

    /**
     * Mutable holder with public fields and no checks. build() may be called with nothing set,
     * which gives an instance whose fields are all absent.
     */
    public static class Builder {
        public Date accessChangeDate;
        public ImmutableList<OtherSource> otherSources;
        public ImmutableList<Integer> sequenceNumbers;
        public String messageId;

        /**
         * Build method to construct AccessDetails object using the builder instance data.
         *
         * @return AccessDetails object with the properties set via builder
         */
        @Nonnull
        public AccessDetails build() {
            return new AccessDetails(this);
        }
    }

    /**
     * Parser class reads a JsonNode or JsonParser and builds an AccessDetails object with the properties
     * within the JSON response.
     */
    public static class Parser extends JacksonJsonParserBase<AccessDetails> {
        /**
         * Created once per Parser and reused for every parse call. The nested OtherSource parser
         * shares this parser's ObjectMapper.
         */
        private final ListParser<OtherSource> mOtherSourcesParser;
        /**
         * Applies the shared IntegerParser to each element of the sequenceNumbers array.
         */
        private final ListParser<Integer> mSequenceNumbersParser;
        /**
         * Shared DateParser instance that reads accessChangeDate in both parse paths.
         */
        private final SimpleParsers.DateParser mDateTimeParser;
        /**
         * Shared StringParser instance that reads messageId in both parse paths.
         */
        private final SimpleParsers.StringParser mmessageIdParser;

        /**
         * The ObjectMapper goes to the base class and to the nested OtherSource parser. The
         * integer, date and string parsers are shared INSTANCE values and take none.
         */
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            this.mOtherSourcesParser = ListParser.newParser(new OtherSource.Parser(objectMapper));
            this.mSequenceNumbersParser = ListParser.newParser(
                    SimpleParsers.IntegerParser.INSTANCE
            );
            this.mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
            this.mmessageIdParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public AccessDetails parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypeProxy = ServiceTypesProxy.getInstance();
            // endTrace sits in finally, so the trace is closed even when parsing throws.
            final Object tracingId = serviceTypeProxy.beginTrace("AccessDetails:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypeProxy.endTrace(tracingId);
            }
        }

        @Nonnull
        @Override
        public AccessDetails parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypeProxy = ServiceTypesProxy.getInstance();
            // Streaming path, traced under its own label so it can be told apart from the tree
            // path. As there, the trace is closed in finally.
            final Object tracingId = serviceTypeProxy.beginTrace("AccessDetails:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypeProxy.endTrace(tracingId);
            }
        }

        @Nonnull
        private AccessDetails parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // A root that is not an object throws here, outside the per-field catch. The caller
            // gets the exception, not an empty object.
            JsonParsingUtils.throwIfNotObject(root, "AccessDetails");
            final Builder builder = new Builder();

            // Unknown keys fall to default and are ignored. A JSON null leaves the builder field
            // null, which the constructor turns into absent.
            for (final Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                final String fieldName = it.next();
                final JsonNode childNode = root.get(fieldName);

                try {
                    // Each known key fills exactly one builder field. A key whose parser throws
                    // leaves its field null, so it comes out absent.
                    switch (fieldName) {
                        case "accessChangeDate":
                            builder.accessChangeDate = childNode.isNull() ? null : mDateTimeParser.parse(childNode);
                            break;
                        case "otherSources":
                            // If the OtherSource list parser throws, the assignment is skipped and
                            // the whole otherSources list is dropped, not just the bad element.
                            builder.otherSources = childNode.isNull() ? null : mOtherSourcesParser.parse(childNode);
                            break;
                        case "sequenceNumbers":
                            builder.sequenceNumbers = childNode.isNull() ? null : mSequenceNumbersParser.parse(childNode);
                            break;
                        case "messageId":
                            builder.messageId = childNode.isNull() ? null : mmessageIdParser.parse(childNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is swallowed. The field is logged and left unset,
                    // and parsing continues with the next key. IOException still propagates.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing AccessDetails "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // Reached even when every field failed, in which case the result has all four fields
            // absent.
            return builder.build();
        }

        @Nonnull
        private AccessDetails parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();
            // The parser must already be positioned on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // The loop ends once the token is no longer inside the object. Tokens other than field
            // names are passed over.
            while (true) {
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves from the field name to its value, so each branch below reads the value
                // token.
                parser.nextToken();
                token = parser.getCurrentToken();

                try {
                    // If a key repeats, the later value overwrites the earlier one. If the later
                    // value fails to parse, the earlier value stays.
                    switch (fieldName) {
                        case "accessChangeDate":
                            builder.accessChangeDate =
                                    (token == JsonToken.VALUE_NULL) ? null : mDateTimeParser.parse(parser);
                            break;
                        case "otherSources":
                            builder.otherSources =
                                    (token == JsonToken.VALUE_NULL) ? null : mOtherSourcesParser.parse(parser);
                            break;
                        case "sequenceNumbers":
                            builder.sequenceNumbers =
                                    (token == JsonToken.VALUE_NULL) ? null : mSequenceNumbersParser.parse(parser);
                            break;
                        case "messageId":
                            builder.messageId =
                                    (token == JsonToken.VALUE_NULL) ? null : mmessageIdParser.parse(parser);
                            break;
                        default:
                            // An unknown value may be an object or an array. Skipping its children
                            // stops the next nextToken() from reading nested keys as keys of this
                            // object. For scalars it does nothing.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // After a nested parser throws, the stream may still sit on the value's
                    // START_OBJECT or START_ARRAY. Skipping from there keeps the loop from reading
                    // that value's contents as keys of AccessDetails, and on any other token it
                    // does nothing.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName
                            + " failed to parse when parsing AccessDetails "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }
            // Keys that never appeared leave their builder fields null, so they come out absent.
            return builder.build();
        }
    }

}
