/*
 * Holds an immutable trigger report and converts it to and from JSON with Jackson. The mutable
 * Builder collects field values, and its build call creates the report: five fields must be
 * non-null, while a null trigger event context becomes an absent Optional. Parser fills a Builder
 * from either a JsonNode tree or a streaming JsonParser. When a field fails with a contract error
 * it logs the error and keeps going, then checks the required fields before building. Generator
 * writes the fields back in a fixed order and writes the context only when it is present. Both
 * public parse entry points wrap their work in a ServiceTypesProxy trace that is always closed.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListGenerator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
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

/**
 * Immutable report with six public final fields; every field except triggerEventContext is
 * guaranteed non-null by the constructor.
 */
public class TriggerReport {
    public final String id;

    public final Long endTimeUTC;

    public final ImmutableList<MetricHistory> metricHistories;

    /**
     * Never null itself: holds Optional.absent() when the builder's context was null, so callers
     * test isPresent() instead of checking for null.
     */
    public final Optional<TriggerEventContext> triggerEventContext;

    public final ImmutableList<ActionGroupReport> actionGroupReports;

    public final Long startTimeUTC;

    /**
     * Only reachable through Builder.build(). Each required field is checked with
     * Preconditions.checkNotNull, which throws NullPointerException carrying the field's name, so
     * a builder missing, say, startTimeUTC fails here rather than producing a half-filled report.
     */
    private TriggerReport(final Builder builder) {
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.endTimeUTC = Preconditions.checkNotNull(builder.endTimeUTC, "Unexpected null field: endTimeUTC");
        this.metricHistories = Preconditions.checkNotNull(builder.metricHistories, "Unexpected null field: metricHistories");
        this.triggerEventContext = Optional.fromNullable(builder.triggerEventContext);
        this.actionGroupReports = Preconditions.checkNotNull(builder.actionGroupReports, "Unexpected null field: actionGroupReports");
        this.startTimeUTC = Preconditions.checkNotNull(builder.startTimeUTC, "Unexpected null field: startTimeUTC");
    }

    /**
     * Value equality over all six fields; Objects.equal tolerates nulls, and two absent Optionals
     * compare equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof TriggerReport)) {
            return false;
        }
        TriggerReport other = (TriggerReport)obj;
        return Objects.equal(id, other.id)
            && Objects.equal(endTimeUTC, other.endTimeUTC)
            && Objects.equal(metricHistories, other.metricHistories)
            && Objects.equal(triggerEventContext, other.triggerEventContext)
            && Objects.equal(actionGroupReports, other.actionGroupReports)
            && Objects.equal(startTimeUTC, other.startTimeUTC);
    }

    /**
     * Hashes the same six fields that equals compares, so equal reports always produce equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            		id,
            		endTimeUTC,
            		metricHistories,
            		triggerEventContext,
            		actionGroupReports,
            		startTimeUTC);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                    .add("id", id)
                    .add("endTimeUTC", endTimeUTC)
                    .add("metricHistories", metricHistories)
                    .add("triggerEventContext", triggerEventContext)
                    .add("actionGroupReports", actionGroupReports)
                    .add("startTimeUTC", startTimeUTC)
                    .toString();
    }

    
    /**
     * Plain mutable holder with no validation of its own; values can be set in any order and stay
     * null until assigned, and nothing is checked until build() runs.
     */
    public static class Builder {
        public String id;

        public Long endTimeUTC;

        public ImmutableList<MetricHistory> metricHistories;

        public TriggerEventContext triggerEventContext;

        public ImmutableList<ActionGroupReport> actionGroupReports;

        public Long startTimeUTC;

        /**
         * Each call creates a new report from the builder's current values, so one builder can be
         * changed and built again; it throws NullPointerException if any required field is still
         * null.
         */
        public TriggerReport build() {
            return new com.amazon.pvsonaractionservice.TriggerReport(this);
        }
    }

    /**
     * The sub-parsers are created once per Parser instance and reused on every parse call, so
     * nested lists and the context are decoded with the same ObjectMapper this parser was given.
     */
    public static class Parser extends JacksonJsonParserBase<TriggerReport> {
        
        private final ListParser<MetricHistory> mTriggerReportMetricHistoriesListParser;
        private final ListParser<ActionGroupReport> mTriggerReportActionGroupReportsListParser;
        private final SimpleParsers.StringParser mstringParser;
        private final SimpleParsers.LongParser mlongParser;
        private final TriggerEventContext.Parser mTriggerEventContextParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            
            mTriggerReportMetricHistoriesListParser = ListParser.newParser(new MetricHistory.Parser(objectMapper));
            mTriggerReportActionGroupReportsListParser = ListParser.newParser(new ActionGroupReport.Parser(objectMapper));
            mstringParser = SimpleParsers.StringParser.INSTANCE;
            mlongParser = SimpleParsers.LongParser.INSTANCE;
            mTriggerEventContextParser = new TriggerEventContext.Parser(objectMapper);
        }

        /**
         * Trace wrapper around the tree-based parse; endTrace runs in finally, so the trace closes
         * even when parsing throws.
         */
        @Nonnull
        public TriggerReport parse(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceObj = proxy.beginTrace("TriggerReport:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(traceObj);
            }
        }
        
        /**
         * Same trace wrapper for the streaming path, under its own trace name.
         */
        @Nonnull
        public TriggerReport parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceObj = proxy.beginTrace("TriggerReport:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceObj);
            }
        }

        @Nonnull
        private TriggerReport parseInternal(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            // Rejects a tree that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(tree, "TriggerReport");

            Builder builder = new Builder();
            // Field names the switch does not know match no case and are silently ignored.
            Iterator<String> fieldNameIter = tree.fieldNames();
            while(fieldNameIter.hasNext()) {
                final String fieldname = fieldNameIter.next();
                final JsonNode child = tree.get(fieldname);
                try {
                    switch(fieldname) {
                        case "id":
                            // An explicit JSON null leaves the builder field null, exactly as if
                            // the key were missing, so a null required field is caught by the
                            // checks after the loop.
                            final String preParsedid = (!child.isNull()) ? mstringParser.parse(child) : null;
                            builder.id = preParsedid;
                            
                            break;
                        case "endTimeUTC":
                            final Long preParsedendTimeUTC = (!child.isNull()) ? mlongParser.parse(child) : null;
                            builder.endTimeUTC = preParsedendTimeUTC;
                            
                            break;
                        case "metricHistories":
                            final ImmutableList<MetricHistory> preParsedmetricHistories = (!child.isNull()) ? mTriggerReportMetricHistoriesListParser.parse(child) : null;
                            builder.metricHistories = preParsedmetricHistories;
                            
                            break;
                        case "triggerEventContext":
                            // For example,
                            // {"id":"a","endTimeUTC":5,"metricHistories":[],"actionGroupReports":[],"startTimeUTC":1}
                            // never reaches this case, so the builder's context stays null and the
                            // built report holds Optional.absent().
                            final TriggerEventContext preParsedtriggerEventContext = (!child.isNull()) ? mTriggerEventContextParser.parse(child) : null;
                            builder.triggerEventContext = preParsedtriggerEventContext;
                            
                            break;
                        case "actionGroupReports":
                            final ImmutableList<ActionGroupReport> preParsedactionGroupReports = (!child.isNull()) ? mTriggerReportActionGroupReportsListParser.parse(child) : null;
                            builder.actionGroupReports = preParsedactionGroupReports;
                            
                            break;
                        case "startTimeUTC":
                            final Long preParsedstartTimeUTC = (!child.isNull()) ? mlongParser.parse(child) : null;
                            builder.startTimeUTC = preParsedstartTimeUTC;
                            
                            break;
                    }
                } catch(JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldname + " failed to parse when parsing TriggerReport so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // The required-field checks run here, with this parser as context, before build().
            // triggerEventContext is deliberately left out because it may be absent.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.endTimeUTC, this, "endTimeUTC");
            JsonParsingUtils.checkNotNull(builder.metricHistories, this, "metricHistories");
            JsonParsingUtils.checkNotNull(builder.actionGroupReports, this, "actionGroupReports");
            JsonParsingUtils.checkNotNull(builder.startTimeUTC, this, "startTimeUTC");

            return builder.build();
        }
        
        @Nonnull
        private TriggerReport parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();

            // The streaming parser must already be positioned on the object's START_OBJECT token;
            // the loop below advances from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Moves forward one token at a time for as long as JsonValidator reports that the
            // token is still inside this object.
            while(JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    // Need to advance the parser to descend into nested structures.
                    continue;
                }

                // Reads the key, then steps onto its value so that valueToken can tell an explicit
                // null apart from a real value before a sub-parser is called.
                final String fieldname = parser.getCurrentName();
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch(fieldname) {
                            
                        // Each known case ends with continue, so skipChildren below is bypassed:
                        // the sub-parser has already consumed the value, and for a null the scalar
                        // token needs no skipping.
                        case "id":
                            final String preParsedid = (valueToken != JsonToken.VALUE_NULL) ? mstringParser.parse(parser) : null;
                            builder.id = preParsedid;
                            continue;
                        case "endTimeUTC":
                            final Long preParsedendTimeUTC = (valueToken != JsonToken.VALUE_NULL) ? mlongParser.parse(parser) : null;
                            builder.endTimeUTC = preParsedendTimeUTC;
                            continue;
                        case "metricHistories":
                            final ImmutableList<MetricHistory> preParsedmetricHistories = (valueToken != JsonToken.VALUE_NULL) ? mTriggerReportMetricHistoriesListParser.parse(parser) : null;
                            builder.metricHistories = preParsedmetricHistories;
                            continue;
                        case "triggerEventContext":
                            final TriggerEventContext preParsedtriggerEventContext = (valueToken != JsonToken.VALUE_NULL) ? mTriggerEventContextParser.parse(parser) : null;
                            builder.triggerEventContext = preParsedtriggerEventContext;
                            continue;
                        case "actionGroupReports":
                            final ImmutableList<ActionGroupReport> preParsedactionGroupReports = (valueToken != JsonToken.VALUE_NULL) ? mTriggerReportActionGroupReportsListParser.parse(parser) : null;
                            builder.actionGroupReports = preParsedactionGroupReports;
                            continue;
                        case "startTimeUTC":
                            final Long preParsedstartTimeUTC = (valueToken != JsonToken.VALUE_NULL) ? mlongParser.parse(parser) : null;
                            builder.startTimeUTC = preParsedstartTimeUTC;
                            continue;
                    }
                    // Reached only for unknown keys. For an object or array value it skips the
                    // whole nested structure, so the inner FIELD_NAME tokens are not mistaken for
                    // this object's fields; for a scalar it does nothing.
                    parser.skipChildren();
                } catch(JsonContractException e) {
                    // Same per-field recovery as the tree path: the error is reported to
                    // ServiceTypesProxy and the loop continues with the next token.
                    ServiceTypesProxy.getInstance().exception(e, fieldname + " failed to parse when parsing TriggerReport so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // Same required-field checks as the tree path, so both input forms enforce the same
            // contract.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.endTimeUTC, this, "endTimeUTC");
            JsonParsingUtils.checkNotNull(builder.metricHistories, this, "metricHistories");
            JsonParsingUtils.checkNotNull(builder.actionGroupReports, this, "actionGroupReports");
            JsonParsingUtils.checkNotNull(builder.startTimeUTC, this, "startTimeUTC");

            return builder.build();
        }
    }

    
    /**
     * Writes a report as a JSON object; like the Parser, it builds its element generators once in
     * the constructor and reuses them.
     */
    public static class Generator implements JacksonJsonGenerator<TriggerReport> {
        
        private final ListGenerator<MetricHistory> mTriggerReportMetricHistoriesListGenerator;
        private final ListGenerator<ActionGroupReport> mTriggerReportActionGroupReportsListGenerator;
        private final SimpleGenerators.StringGenerator mstringGenerator;
        private final SimpleGenerators.LongGenerator mlongGenerator;
        private final TriggerEventContext.Generator mTriggerEventContextGenerator;
        
        public Generator() {
            
            mTriggerReportMetricHistoriesListGenerator = ListGenerator.newGenerator(new MetricHistory.Generator());
            mTriggerReportActionGroupReportsListGenerator = ListGenerator.newGenerator(new ActionGroupReport.Generator());
            mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
            mlongGenerator = SimpleGenerators.LongGenerator.INSTANCE;
            mTriggerEventContextGenerator = new TriggerEventContext.Generator();
        }

        /**
         * Wraps writeFields in start-object and end-object calls. writeFields is public so a
         * caller that has already opened an object can add these fields to it.
         */
        @Override
        public void generate(@Nonnull final TriggerReport data, @Nonnull final JsonGenerator jsonGenerator)
            throws IOException {
            jsonGenerator.writeStartObject();
            
            writeFields(data, jsonGenerator);
            
            jsonGenerator.writeEndObject();
        }
        
        public void writeFields(@Nonnull final TriggerReport data, @Nonnull final JsonGenerator jsonGenerator)
            throws IOException {
                // Fields are always written in this order: id, endTimeUTC, metricHistories, then
                // the optional triggerEventContext, then actionGroupReports and startTimeUTC.
                jsonGenerator.writeFieldName("id");
                mstringGenerator.generate(data.id, jsonGenerator);
                
                jsonGenerator.writeFieldName("endTimeUTC");
                mlongGenerator.generate(data.endTimeUTC, jsonGenerator);
                
                jsonGenerator.writeFieldName("metricHistories");
                mTriggerReportMetricHistoriesListGenerator.generate(data.metricHistories, jsonGenerator);
                
                // An absent context is left out entirely instead of being written as null. The
                // parser treats a missing key and a null the same way, so a round trip still gives
                // Optional.absent().
                if (data.triggerEventContext.isPresent()) {
                    jsonGenerator.writeFieldName("triggerEventContext");
                    mTriggerEventContextGenerator.generate(data.triggerEventContext.get(), jsonGenerator);
                }
                
                jsonGenerator.writeFieldName("actionGroupReports");
                mTriggerReportActionGroupReportsListGenerator.generate(data.actionGroupReports, jsonGenerator);
                
                // startTimeUTC is written last even though it sits beside endTimeUTC in meaning;
                // any reader that expects a fixed key order must follow this sequence.
                jsonGenerator.writeFieldName("startTimeUTC");
                mlongGenerator.generate(data.startTimeUTC, jsonGenerator);
                
        }
    }

}
