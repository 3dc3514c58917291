/*
 * Holds one immutable report record read from JSON. It has six required values (three numbers, the
 * s3Key string, and the nested AnalyzeRequest and AnalyzeResponse) and five optional strings. Data
 * flows from a JSON tree or a streaming Jackson parser into the nested Parser, which fills a
 * mutable Builder one field at a time and then calls build. The private constructor null-checks
 * the required values and wraps the optional ones in Guava Optional. Both parse paths ignore
 * unknown keys, treat a JSON null like a missing key, and log a field that fails to parse, leaving
 * it unset instead of aborting the whole object.
 */
package com.amazon.pvsonaractionservice;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances are immutable once built: every field is final and the only constructor is private, so
 * Builder.build is the one way to create one.
 */
public class ReportWrapper {

    /**
     * Required; the constructor rejects null here, so readers of a built instance never see null
     * in this field.
     */
    public final Long minObservedMetricSamples;
    /**
     * The five Optional fields come from Builder strings that may be null; a null becomes
     * Optional.absent(), so callers test isPresent rather than comparing to null.
     */
    public final Optional<String> lastCdnName;
    public final Optional<String> traversalPath;
    public final Optional<String> detailedTraversalPath;
    public final Optional<String> lastPitcherGroup;
    public final Optional<String> result;
    public final Long minObservedMetricWindowMilliseconds;
    public final Double resultProbability;
    public final String s3Key;
    public final AnalyzeRequest analyzeRequest;
    /**
     * Filled from the JSON key analyzeReponse, which both parse methods match literally, character
     * for character.
     */
    public final AnalyzeResponse analyzeReponse;

    /**
     * Constructor.
     */
    private ReportWrapper(final Builder builder) {
        // Guava Preconditions throws NullPointerException with the given message, and the first
        // null in this order is the one reported. Example: a Builder with every required value set
        // except s3Key passes the two checks above and the analyzeRequest check, then fails at the
        // s3Key line.
        this.minObservedMetricSamples = Preconditions.checkNotNull(builder.minObservedMetricSamples, "Unexpected null field: minObservedMetricSamples");
        // Optional.fromNullable maps null to absent and any other value to present, so an empty
        // string stays present.
        this.lastCdnName = Optional.fromNullable(builder.lastCdnName);
        this.traversalPath = Optional.fromNullable(builder.traversalPath);
        this.analyzeReponse = Preconditions.checkNotNull(builder.analyzeReponse, "Unexpected null field: analyzeReponse");
        this.detailedTraversalPath = Optional.fromNullable(builder.detailedTraversalPath);
        this.lastPitcherGroup = Optional.fromNullable(builder.lastPitcherGroup);
        this.analyzeRequest = Preconditions.checkNotNull(builder.analyzeRequest, "Unexpected null field: analyzeRequest");
        this.result = Optional.fromNullable(builder.result);
        this.s3Key = Preconditions.checkNotNull(builder.s3Key, "Unexpected null field: s3Key");
        this.minObservedMetricWindowMilliseconds = Preconditions.checkNotNull(builder.minObservedMetricWindowMilliseconds, "Unexpected null field: minObservedMetricWindowMilliseconds");
        this.resultProbability = Preconditions.checkNotNull(builder.resultProbability, "Unexpected null field: resultProbability");
    }
    

    /**
     * Compares all eleven fields with null-safe Objects.equal. Optional fields match when both are
     * absent or both hold equal strings. The nested request and response compare through their own
     * equals.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
    
        if (!(other instanceof ReportWrapper)) {
            return false;
        }
    
        final ReportWrapper that = (ReportWrapper) other;
        return
          Objects.equal(this.minObservedMetricSamples, that.minObservedMetricSamples) &&
          Objects.equal(this.lastCdnName, that.lastCdnName) &&
          Objects.equal(this.traversalPath, that.traversalPath) &&
          Objects.equal(this.analyzeReponse, that.analyzeReponse) &&
          Objects.equal(this.detailedTraversalPath, that.detailedTraversalPath) &&
          Objects.equal(this.lastPitcherGroup, that.lastPitcherGroup) &&
          Objects.equal(this.analyzeRequest, that.analyzeRequest) &&
          Objects.equal(this.result, that.result) &&
          Objects.equal(this.s3Key, that.s3Key) &&
          Objects.equal(this.minObservedMetricWindowMilliseconds, that.minObservedMetricWindowMilliseconds) &&
          Objects.equal(this.resultProbability, that.resultProbability);
    }

    
    /**
     * Hashes the same eleven fields that equals compares, so equal instances get equal hash codes;
     * a field added to equals must be added here as well.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.minObservedMetricSamples,
                this.lastCdnName,
                this.traversalPath,
                this.analyzeReponse,
                this.detailedTraversalPath,
                this.lastPitcherGroup,
                this.analyzeRequest,
                this.result,
                this.s3Key,
                this.minObservedMetricWindowMilliseconds,
                this.resultProbability);
    }

    /**
     * Optional fields print as Optional.of(...) or Optional.absent(), and the nested request and
     * response print through their own toString.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("minObservedMetricSamples", this.minObservedMetricSamples)
                          .add("lastCdnName", this.lastCdnName)
                          .add("traversalPath", this.traversalPath)
                          .add("analyzeReponse", this.analyzeReponse)
                          .add("detailedTraversalPath", this.detailedTraversalPath)
                          .add("lastPitcherGroup", this.lastPitcherGroup)
                          .add("analyzeRequest", this.analyzeRequest)
                          .add("result", this.result)
                          .add("s3Key", this.s3Key)
                          .add("minObservedMetricWindowMilliseconds", this.minObservedMetricWindowMilliseconds)
                          .add("resultProbability", this.resultProbability)
                          .toString();
    }


    /**
     * A parser for ReportWrapper.
     */
    public static class Parser extends JacksonJsonParserBase<ReportWrapper> {

        /**
         * The two LongParser fields both hold the same shared LongParser.INSTANCE; the string and
         * double parsers are shared singletons too.
         */
        private final SimpleParsers.LongParser mReportWrapperMinObservedMetricSamplesLongParser;
        private final SimpleParsers.StringParser mstringParser;
        private final AnalyzeRequest.Parser mAnalyzeRequestParser;
        private final AnalyzeResponse.Parser mAnalyzeResponseParser;
        private final SimpleParsers.LongParser mReportWrapperMinObservedMetricWindowMillisecondsLongParser;
        private final SimpleParsers.DoubleParser mdoubleParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // Nested parsers are built once, from the ObjectMapper this Parser was given, and
            // reused for every call. All per-call state lives in a local Builder, not in these
            // fields.
            this.mAnalyzeRequestParser = new AnalyzeRequest.Parser(objectMapper);
            this.mdoubleParser = SimpleParsers.DoubleParser.INSTANCE;
            this.mReportWrapperMinObservedMetricSamplesLongParser = SimpleParsers.LongParser.INSTANCE;
            this.mstringParser = SimpleParsers.StringParser.INSTANCE;
            this.mReportWrapperMinObservedMetricWindowMillisecondsLongParser = SimpleParsers.LongParser.INSTANCE;
            this.mAnalyzeResponseParser = new AnalyzeResponse.Parser(objectMapper);
        }

        /**
         * Wraps parseInternal in a trace for the tree path; endTrace runs in finally, so the trace
         * is closed even when parsing throws.
         */
        @Override
        @Nonnull
        public ReportWrapper parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("ReportWrapper:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        /**
         * Same trace wrapping for the streaming path, under its own trace name so the two entry
         * points can be told apart.
         */
        @Override
        @Nonnull
        public ReportWrapper parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("ReportWrapper:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        /**
         * Visits the object's keys in the order the node yields them and dispatches each on its
         * exact, case-sensitive name. Nothing has to be skipped here, because an unread child node
         * is simply ignored.
         */
        @Nonnull
        private ReportWrapper parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a node that is not an object before any field is read, so arrays and scalars
            // never reach the Builder.
            JsonParsingUtils.throwIfNotObject(jsonNode, "ReportWrapper");
    
            final Builder builder = new Builder();
            for (final Iterator<String> fieldNameIter = jsonNode.fieldNames(); fieldNameIter.hasNext(); ) {
                final String fieldName = fieldNameIter.next();
                final JsonNode childJsonNode = jsonNode.get(fieldName);
    
                // The try wraps a single field, so a JsonContractException on one key is logged
                // and the loop goes on to the next key. That Builder field keeps whatever it
                // already held, which is null unless set earlier.
                try {
                    switch (fieldName) {
    
                        case "minObservedMetricSamples":
                        {
                            // A JSON null is stored as null, the same as a missing key. For a
                            // required field like this one it then meets the required checks
                            // below; for an optional field it becomes Optional.absent().
                            final Long value = childJsonNode.isNull() ? null
                                                                      : this.mReportWrapperMinObservedMetricSamplesLongParser.parse(childJsonNode);
                            builder.minObservedMetricSamples = value;
                            break;
                        }
    
                        case "lastCdnName":
                        {
                            final String value = childJsonNode.isNull() ? null
                                                                        : this.mstringParser.parse(childJsonNode);
                            builder.lastCdnName = value;
                            break;
                        }
    
                        case "traversalPath":
                        {
                            final String value = childJsonNode.isNull() ? null
                                                                        : this.mstringParser.parse(childJsonNode);
                            builder.traversalPath = value;
                            break;
                        }
    
                        case "analyzeReponse":
                        {
                            final AnalyzeResponse value = childJsonNode.isNull() ? null
                                                                                 : this.mAnalyzeResponseParser.parse(childJsonNode);
                            builder.analyzeReponse = value;
                            break;
                        }
    
                        case "detailedTraversalPath":
                        {
                            final String value = childJsonNode.isNull() ? null
                                                                        : this.mstringParser.parse(childJsonNode);
                            builder.detailedTraversalPath = value;
                            break;
                        }
    
                        case "lastPitcherGroup":
                        {
                            final String value = childJsonNode.isNull() ? null
                                                                        : this.mstringParser.parse(childJsonNode);
                            builder.lastPitcherGroup = value;
                            break;
                        }
    
                        case "analyzeRequest":
                        {
                            final AnalyzeRequest value = childJsonNode.isNull() ? null
                                                                                : this.mAnalyzeRequestParser.parse(childJsonNode);
                            builder.analyzeRequest = value;
                            break;
                        }
    
                        case "result":
                        {
                            final String value = childJsonNode.isNull() ? null
                                                                        : this.mstringParser.parse(childJsonNode);
                            builder.result = value;
                            break;
                        }
    
                        case "s3Key":
                        {
                            final String value = childJsonNode.isNull() ? null
                                                                        : this.mstringParser.parse(childJsonNode);
                            builder.s3Key = value;
                            break;
                        }
    
                        case "minObservedMetricWindowMilliseconds":
                        {
                            final Long value = childJsonNode.isNull() ? null
                                                                      : this.mReportWrapperMinObservedMetricWindowMillisecondsLongParser.parse(childJsonNode);
                            builder.minObservedMetricWindowMilliseconds = value;
                            break;
                        }
    
                        case "resultProbability":
                        {
                            final Double value = childJsonNode.isNull() ? null
                                                                        : this.mdoubleParser.parse(childJsonNode);
                            builder.resultProbability = value;
                            break;
                        }
    
    
                        // Unknown keys fall through with no effect, so extra fields in the input
                        // do not break parsing.
                        default:
                            //ignore unknown field
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ReportWrapper so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
    
            // Required fields are checked only after every key is read, because a missing key, a
            // JSON null and a swallowed parse failure all show up the same way, as null left in
            // the Builder. Example: input with every key but s3Key gets through the loop and
            // reaches the s3Key check with null. If that check let it pass, the constructor's
            // Preconditions check would throw NullPointerException.
            JsonParsingUtils.checkNotNull(builder.minObservedMetricSamples, this, "minObservedMetricSamples");
            JsonParsingUtils.checkNotNull(builder.analyzeReponse, this, "analyzeReponse");
            JsonParsingUtils.checkNotNull(builder.analyzeRequest, this, "analyzeRequest");
            JsonParsingUtils.checkNotNull(builder.s3Key, this, "s3Key");
            JsonParsingUtils.checkNotNull(builder.minObservedMetricWindowMilliseconds, this, "minObservedMetricWindowMilliseconds");
            JsonParsingUtils.checkNotNull(builder.resultProbability, this, "resultProbability");
    
            // Optional fields are never checked, so an object holding only the six required keys
            // builds with all five Optional fields absent.
            return builder.build();
        }

        /**
         * Reads one object from the current parser position, which must be START_OBJECT, and
         * consumes tokens until JsonValidator reports the object has ended. Tokens other than
         * FIELD_NAME at this level are passed over by the if.
         */
        @Nonnull
        private ReportWrapper parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
    
            String fieldName;
            JsonToken jsonToken;
            while (JsonValidator.isInsideObject(jsonToken = parser.nextToken())) {
                if (jsonToken == JsonToken.FIELD_NAME) {
                    fieldName = parser.getCurrentName();
                    // Advances from the key to its value, so every case sees the value token and
                    // the null test can compare it to VALUE_NULL without calling a sub-parser.
                    parser.nextToken();
                    jsonToken = parser.getCurrentToken();
    
                    try {
                        // Each case assigns its Builder field directly, so when the parser
                        // delivers a key twice the later value wins. Example: result "a" followed
                        // by result null leaves the field null, and the built object has
                        // Optional.absent().
                        switch (fieldName) {
    
                            case "minObservedMetricSamples":
                            {
                                final Long value = jsonToken == JsonToken.VALUE_NULL ? null
                                                                                     : this.mReportWrapperMinObservedMetricSamplesLongParser.parse(parser);
                                builder.minObservedMetricSamples = value;
                                break;
                            }
        
                            case "lastCdnName":
                            {
                                final String value = jsonToken == JsonToken.VALUE_NULL ? null
                                                                                       : this.mstringParser.parse(parser);
                                builder.lastCdnName = value;
                                break;
                            }
        
                            case "traversalPath":
                            {
                                final String value = jsonToken == JsonToken.VALUE_NULL ? null
                                                                                       : this.mstringParser.parse(parser);
                                builder.traversalPath = value;
                                break;
                            }
        
                            case "analyzeReponse":
                            {
                                final AnalyzeResponse value = jsonToken == JsonToken.VALUE_NULL ? null
                                                                                                : this.mAnalyzeResponseParser.parse(parser);
                                builder.analyzeReponse = value;
                                break;
                            }
        
                            case "detailedTraversalPath":
                            {
                                final String value = jsonToken == JsonToken.VALUE_NULL ? null
                                                                                       : this.mstringParser.parse(parser);
                                builder.detailedTraversalPath = value;
                                break;
                            }
        
                            case "lastPitcherGroup":
                            {
                                final String value = jsonToken == JsonToken.VALUE_NULL ? null
                                                                                       : this.mstringParser.parse(parser);
                                builder.lastPitcherGroup = value;
                                break;
                            }
        
                            case "analyzeRequest":
                            {
                                final AnalyzeRequest value = jsonToken == JsonToken.VALUE_NULL ? null
                                                                                               : this.mAnalyzeRequestParser.parse(parser);
                                builder.analyzeRequest = value;
                                break;
                            }
        
                            case "result":
                            {
                                final String value = jsonToken == JsonToken.VALUE_NULL ? null
                                                                                       : this.mstringParser.parse(parser);
                                builder.result = value;
                                break;
                            }
        
                            case "s3Key":
                            {
                                final String value = jsonToken == JsonToken.VALUE_NULL ? null
                                                                                       : this.mstringParser.parse(parser);
                                builder.s3Key = value;
                                break;
                            }
        
                            case "minObservedMetricWindowMilliseconds":
                            {
                                final Long value = jsonToken == JsonToken.VALUE_NULL ? null
                                                                                     : this.mReportWrapperMinObservedMetricWindowMillisecondsLongParser.parse(parser);
                                builder.minObservedMetricWindowMilliseconds = value;
                                break;
                            }
        
                            case "resultProbability":
                            {
                                final Double value = jsonToken == JsonToken.VALUE_NULL ? null
                                                                                       : this.mdoubleParser.parse(parser);
                                builder.resultProbability = value;
                                break;
                            }
        
        
                            // For an unknown key, skipChildren moves past a whole nested object or
                            // array, so the next nextToken lands on the following key. For a
                            // scalar value it leaves the position unchanged.
                            default:
                                //ignore unknown field
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // When the parser is still on the failed value's opening token, skipping
                        // it first keeps its inner keys from being read as fields of this object.
                        // The loop then resumes at the next key.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing ReportWrapper so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
    
            // Same six required checks as the tree path, so both entry points demand the same
            // fields.
            JsonParsingUtils.checkNotNull(builder.minObservedMetricSamples, this, "minObservedMetricSamples");
            JsonParsingUtils.checkNotNull(builder.analyzeReponse, this, "analyzeReponse");
            JsonParsingUtils.checkNotNull(builder.analyzeRequest, this, "analyzeRequest");
            JsonParsingUtils.checkNotNull(builder.s3Key, this, "s3Key");
            JsonParsingUtils.checkNotNull(builder.minObservedMetricWindowMilliseconds, this, "minObservedMetricWindowMilliseconds");
            JsonParsingUtils.checkNotNull(builder.resultProbability, this, "resultProbability");
    
            return builder.build();
        }

    }
    

    /**
     * A builder for ReportWrapper objects.
     */
    public static class Builder {

        /**
         * Fields are public and unchecked, so callers and the parsers can set them in any order;
         * nothing is validated until build.
         */
        public Long minObservedMetricSamples;
        public String lastCdnName;
        public String traversalPath;
        public String detailedTraversalPath;
        public String lastPitcherGroup;
        public String result;
        public Long minObservedMetricWindowMilliseconds;
        public Double resultProbability;
        public String s3Key;
        public AnalyzeRequest analyzeRequest;
        public AnalyzeResponse analyzeReponse;

        /**
         * @return a new {@link ReportWrapper} instance populated with the
         * values provided to this builder.
         */
        public ReportWrapper build() {
            // Each call creates a new instance from the current field values, so one Builder can
            // be changed and built again. It throws NullPointerException if any of the six
            // required fields is null.
            return new ReportWrapper(this);
        }
    }

}
