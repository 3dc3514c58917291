/*
 * Holds one analysis result read from JSON and builds it through a mutable Builder whose nullable
 * fields the private constructor wraps in Optional, so currentTimeUTC is the only value that must
 * be present. The nested Parser accepts either a whole JsonNode tree or a streaming JsonParser.
 * Both paths fill the Builder by field name, log any field that breaks its JSON contract and carry
 * on, then insist that currentTimeUTC was set before calling build(). equals, hashCode and
 * toString all cover the same seven fields.
 */
package com.amazon.pvsonaractionservice;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class AnalyzeResponse {

    /**
     * Each Optional field is absent when the JSON omitted the field, gave it as null, or its value
     * failed to parse; the Optional reference itself is never null.
     */
    public final Optional<String> resultType;
    public final Optional<Observation> observation;
    public final Optional<String> resultCategory;
    public final Optional<String> experimentCohort;
    /**
     * Unlike the other fields this is a plain Long, and the constructor guarantees it is non-null.
     */
    public final Long currentTimeUTC;
    public final Optional<String> rootCauseDAG;
    public final Optional<ImmutableList<MitigationAction>> mitigationActions;

    /**
     * Reads the builder's fields once, so changing the builder afterwards does not affect this
     * instance; a null currentTimeUTC makes Preconditions throw NullPointerException here.
     */
    private AnalyzeResponse(Builder builder) {
        this.resultType = Optional.fromNullable(builder.resultType);
        this.observation = Optional.fromNullable(builder.observation);
        this.resultCategory = Optional.fromNullable(builder.resultCategory);
        this.experimentCohort = Optional.fromNullable(builder.experimentCohort);
        this.currentTimeUTC = Preconditions.checkNotNull(builder.currentTimeUTC, "Unexpected null field: currentTimeUTC");
        this.rootCauseDAG = Optional.fromNullable(builder.rootCauseDAG);
        this.mitigationActions = Optional.fromNullable(builder.mitigationActions);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AnalyzeResponse)) {
            return false;
        }
        AnalyzeResponse other = ((AnalyzeResponse)obj);
        // Optional.absent() equals another absent Optional, so two responses that both lack a
        // field still compare equal on it.
        return Objects.equal(resultType, other.resultType) &&
               Objects.equal(observation, other.observation) &&
               Objects.equal(resultCategory, other.resultCategory) &&
               Objects.equal(experimentCohort, other.experimentCohort) &&
               Objects.equal(currentTimeUTC, other.currentTimeUTC) &&
               Objects.equal(rootCauseDAG, other.rootCauseDAG) &&
               Objects.equal(mitigationActions, other.mitigationActions);
    }

    @Override
    public int hashCode() {
        // Uses exactly the fields compared in equals, so equal responses hash alike; a new field
        // must be added to equals, hashCode and toString together.
        return Objects.hashCode(resultType, observation, resultCategory, experimentCohort, currentTimeUTC, rootCauseDAG, mitigationActions);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("resultType", resultType)
                .add("observation", observation)
                .add("resultCategory", resultCategory)
                .add("experimentCohort", experimentCohort)
                .add("currentTimeUTC", currentTimeUTC)
                .add("rootCauseDAG", rootCauseDAG)
                .add("mitigationActions", mitigationActions)
                .toString();
    }

    /**
     * Public mutable fields with no checks until build(), which fails if currentTimeUTC was left
     * null.
     */
    public static class Builder {

        public String resultType;
        public Observation observation;
        public String resultCategory;
        public String experimentCohort;
        public Long currentTimeUTC;
        public String rootCauseDAG;
        public ImmutableList<MitigationAction> mitigationActions;

        public AnalyzeResponse build() {
            return new AnalyzeResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<AnalyzeResponse> {
        /**
         * The field parsers are created once per Parser and reused for every parse call, in both
         * tree and streaming mode.
         */
        private final Observation.Parser mObservationParser;
        private final ListParser<MitigationAction> mMitigationActionsParser;
        private final SimpleParsers.StringParser mstringParser;
        private final SimpleParsers.LongParser mlongParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mObservationParser = new Observation.Parser(objectMapper);
            // ListParser applies MitigationAction.Parser to each array element to produce the
            // list.
            this.mMitigationActionsParser = ListParser.newParser(new MitigationAction.Parser(objectMapper));
            this.mstringParser = SimpleParsers.StringParser.INSTANCE;
            this.mlongParser = SimpleParsers.LongParser.INSTANCE;
        }

        @Override
        @Nonnull
        public AnalyzeResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is opened before parsing and closed in finally, so it ends even when
            // parseInternal throws.
            final Object traceToken = serviceTypesProxy.beginTrace("AnalyzeResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public AnalyzeResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("AnalyzeResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private AnalyzeResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects any node that is not a JSON object before the fields are read.
            JsonParsingUtils.throwIfNotObject(node, "AnalyzeResponse");
            final Builder builder = new Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = node.get(fieldName);
                try {
                    // Unmatched names fall through the switch and are ignored; tree mode needs no
                    // skipping because the whole node is already in memory.
                    switch (fieldName) {
                        case "resultType":
                            // A JSON null leaves the builder field null, which the constructor
                            // turns into Optional.absent().
                            builder.resultType = value.isNull() ? null : mstringParser.parse(value);
                            break;
                        case "observation":
                            builder.observation = value.isNull() ? null : mObservationParser.parse(value);
                            break;
                        case "resultCategory":
                            builder.resultCategory = value.isNull() ? null : mstringParser.parse(value);
                            break;
                        case "experimentCohort":
                            builder.experimentCohort = value.isNull() ? null : mstringParser.parse(value);
                            break;
                        case "currentTimeUTC":
                            builder.currentTimeUTC = value.isNull() ? null : mlongParser.parse(value);
                            break;
                        case "rootCauseDAG":
                            builder.rootCauseDAG = value.isNull() ? null : mstringParser.parse(value);
                            break;
                        case "mitigationActions":
                            builder.mitigationActions = value.isNull() ? null : mMitigationActionsParser.parse(value);
                            break;
                    }
                } catch (JsonContractException ex) {
                    // Report the failed field and keep parsing the remaining ones.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing AnalyzeResponse so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // Catches a currentTimeUTC that was missing, null, or swallowed by the catch above.
            // For example, {"resultType":"x"} sets only resultType, so this check rejects the
            // whole response instead of building one.
            JsonParsingUtils.checkNotNull(builder.currentTimeUTC, this, "currentTimeUTC");

            return builder.build();
        }

        @Nonnull
        private AnalyzeResponse parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser positioned on the object's START_OBJECT token, not
            // before it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Walks the tokens of this object until JsonValidator.isInsideObject stops accepting
            // them. Each field parser must leave the cursor on the last token of its value, so
            // that nextToken here lands on the next field or on the end of the object.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                // Tokens that are not field names are passed over, so only FIELD_NAME tokens drive
                // the switch.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // After this call, currentToken is either a scalar or the opening token of a
                // nested object or array that the chosen parser consumes.
                jp.nextToken(); // move to value, or START_OBJECT/START_ARRAY
                final JsonToken currentToken = jp.getCurrentToken();

                try {
                    // If a name appears twice, the later value overwrites the earlier one in the
                    // builder.
                    switch (fieldName) {
                        case "resultType":
                            builder.resultType = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                            break;
                        case "observation":
                            builder.observation = currentToken == JsonToken.VALUE_NULL ? null : mObservationParser.parse(jp);
                            break;
                        case "resultCategory":
                            builder.resultCategory = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                            break;
                        case "experimentCohort":
                            builder.experimentCohort = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                            break;
                        case "currentTimeUTC":
                            builder.currentTimeUTC = currentToken == JsonToken.VALUE_NULL ? null : mlongParser.parse(jp);
                            break;
                        case "rootCauseDAG":
                            builder.rootCauseDAG = currentToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                            break;
                        case "mitigationActions":
                            builder.mitigationActions = currentToken == JsonToken.VALUE_NULL ? null : mMitigationActionsParser.parse(jp);
                            break;
                        default:
                            // skipChildren jumps past a nested object or array under an unknown
                            // name and does nothing for a scalar. Without it, nested FIELD_NAME
                            // tokens would be read as fields of this object.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    // Report the failed field and keep parsing the remaining ones.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing AnalyzeResponse so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            // As in tree mode, the response is rejected here when currentTimeUTC was not read
            // successfully.
            JsonParsingUtils.checkNotNull(builder.currentTimeUTC, this, "currentTimeUTC");

            return builder.build();
        }
    }
}
