/*
 * Holds the reply to a device sync call: an optional list of download actions, auto-download
 * status, response status and the minutes until the next sync. The nested Builder collects values
 * while JSON is read, and build() turns each field into an Optional, so a null field becomes
 * absent. The Parser offers a tree entry point (JsonNode) and a streaming entry point
 * (JsonParser). Each one wraps a private parseInternal in a begin/end trace. parseInternal matches
 * each field name to a sub-parser that the constructor built once. A JSON null leaves the field
 * absent, and a JsonContractException in one field is reported and that field dropped while
 * parsing goes on.
 */
package com.amazon.av.clientdownloadservice;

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
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Information from the service that we need to sync with the device.
 */
public class SyncOutput {
    /**
     * The list of actions the client needs to take to sync with the service.
     */
    @Nonnull
    public final Optional<ImmutableList<OnDeviceDownloadAction>> results;

    /**
     * autodownloads specific response data.
     *
     * @see autodownloadsResponseStatus
     */
    @Nonnull
    public final Optional<autodownloadsResponseStatus> autodownloadsResponseStatus;

    /**
     * Status of the response.
     *
     * @see responseStatus
     */
    @Nonnull
    public final Optional<responseStatus> responseStatus;

    /**
     * The time duration in minutes until the next sync call is requested
     */
    @Nonnull
    public final Optional<Integer> minutesToNextSync;

    /**
     * Optional.fromNullable turns a null builder field into absent, so a field missing from the
     * JSON and a field sent as JSON null both end up absent. The values are read here once, so
     * later changes to the builder do not reach this instance.
     */
    private SyncOutput(@Nonnull final Builder builder) {
        minutesToNextSync = Optional.fromNullable(builder.minutesToNextSync);
        results = Optional.fromNullable(builder.results);
        autodownloadsResponseStatus = Optional.fromNullable(builder.autodownloadsResponseStatus);
        responseStatus = Optional.fromNullable(builder.responseStatus);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SyncOutput)) {
            return false;
        }
        final SyncOutput rhs = (SyncOutput) obj;
        // All four Optionals are compared, and two absent values count as equal, so two outputs
        // parsed from the same fields compare equal.
        return Objects.equal(minutesToNextSync, rhs.minutesToNextSync)
            && Objects.equal(results, rhs.results)
            && Objects.equal(autodownloadsResponseStatus, rhs.autodownloadsResponseStatus)
            && Objects.equal(responseStatus, rhs.responseStatus);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, which keeps hashCode consistent with it.
        return Objects.hashCode(
            minutesToNextSync,
            results,
            autodownloadsResponseStatus,
            responseStatus);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("minutesToNextSync", minutesToNextSync)
            .add("results", results)
            .add("autodownloadsResponseStatus", autodownloadsResponseStatus)
            .add("responseStatus", responseStatus)
            .toString();
    }

    /**
     * Builder for {@link SyncOutput}.
     */
    public static class Builder {
        /**
         * These stay null until a parser assigns them, and null means "not set". If the streaming
         * parser sees the same key twice, the later value overwrites the earlier one.
         */
        public Integer minutesToNextSync;
        public ImmutableList<OnDeviceDownloadAction> results;
        public autodownloadsResponseStatus autodownloadsResponseStatus;
        public responseStatus responseStatus;

        /**
         * @return a new instance of {@link SyncOutput}.
         */
        public SyncOutput build() {
            // build() can be called more than once, and each call makes a new instance from the
            // current field values.
            return new SyncOutput(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SyncOutput> {

        @Nonnull
        private final ListParser<OnDeviceDownloadAction> mOnDeviceDownloadActionListTypeParser;
        @Nonnull
        private final autodownloadsResponseStatus.Parser mautodownloadsResponseStatusParser;
        @Nonnull
        private final responseStatus.Parser mresponseStatusParser;
        @Nonnull
        private final SimpleParsers.IntegerParser mintTypeParser;

        /**
         * The sub-parsers are made once here and reused for every parse call on this instance. The
         * integer parser is a shared singleton.
         */
        public Parser(final @Nonnull ObjectMapper om) {
            super(om);
            mresponseStatusParser = new responseStatus.Parser(om);
            mOnDeviceDownloadActionListTypeParser =
                ListParser.newParser(new OnDeviceDownloadAction.Parser(om));
            mautodownloadsResponseStatusParser = new autodownloadsResponseStatus.Parser(om);
            mintTypeParser = SimpleParsers.IntegerParser.INSTANCE;
        }

        @Override
        @Nonnull
        public SyncOutput parse(@Nonnull final JsonNode obj) throws IOException,
            JsonContractException {
            final ServiceTypesProxy vendedMonitor = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, so it is closed even when parsing throws.
            final Object timer = vendedMonitor.beginTrace("SyncOutput:ParseTree");
            try {
                return parseInternal(obj);
            } finally {
                vendedMonitor.endTrace(timer);
            }
        }

        @Override
        @Nonnull
        public SyncOutput parse(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            final ServiceTypesProxy vendedMonitor = ServiceTypesProxy.getInstance();
            final Object timer = vendedMonitor.beginTrace("SyncOutput:Parse");
            try {
                return parseInternal(parser);
            } finally {
                vendedMonitor.endTrace(timer);
            }
        }

        @Nonnull
        private SyncOutput parseInternal(@Nonnull final JsonNode obj) throws IOException,
            JsonContractException {
            // This check sits outside the per-field try, so anything it throws reaches the caller
            // instead of being reported and skipped.
            JsonParsingUtils.throwIfNotObject(obj, "SyncOutput");
            final Builder ret = new Builder();
            final Iterator<String> fields = obj.fieldNames();
            while (fields.hasNext()) {
                final String field = fields.next();
                final JsonNode jsonFieldVal = obj.get(field);
                try {
                    // A field name with no matching case is ignored. For example,
                    // {"minutesToNextSync": 15, "extra": 1} yields minutesToNextSync present as 15
                    // and the other three fields absent.
                    switch (field) {
                    case "minutesToNextSync":
                        // JSON null is tested first, so the sub-parser is never handed a null
                        // node.
                        ret.minutesToNextSync = jsonFieldVal.isNull()
                            ? null : mintTypeParser.parse(jsonFieldVal);
                        break;
                    case "results":
                        ret.results = jsonFieldVal.isNull()
                            ? null : mOnDeviceDownloadActionListTypeParser.parse(jsonFieldVal);
                        break;
                    case "autodownloadsResponseStatus":
                        ret.autodownloadsResponseStatus = jsonFieldVal.isNull()
                            ? null
                            : mautodownloadsResponseStatusParser.parse(jsonFieldVal);
                        break;
                    case "responseStatus":
                        ret.responseStatus = jsonFieldVal.isNull()
                            ? null
                            : mresponseStatusParser.parse(jsonFieldVal);
                        break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                        field + " failed to parse when parsing SyncOutput so we may drop "
                            + "this from the response (if field was required). Will try to "
                            + "continue parsing.");
                }
            }
            return ret.build();
        }

        @Nonnull
        private SyncOutput parseInternal(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            final Builder ret = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token before calling
            // this.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken t;
            // Tokens that are not field names are skipped, so each pass of the loop handles one
            // name/value pair.
            while (JsonValidator.isInsideObject(t = parser.nextToken())) {
                if (t != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();

                // Moves onto the value token, because the sub-parsers start reading from the
                // value's first token.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                    case "minutesToNextSync":
                        ret.minutesToNextSync = nextToken == JsonToken.VALUE_NULL
                            ? null : mintTypeParser.parse(parser);
                        // continue skips the skipChildren call below, because the value's tokens
                        // are left for the sub-parser to read.
                        continue;
                    case "results":
                        ret.results = nextToken == JsonToken.VALUE_NULL
                            ? null : mOnDeviceDownloadActionListTypeParser.parse(parser);
                        continue;
                    case "autodownloadsResponseStatus":
                        ret.autodownloadsResponseStatus = nextToken == JsonToken.VALUE_NULL
                            ? null
                            : mautodownloadsResponseStatusParser.parse(parser);
                        continue;
                    case "responseStatus":
                        ret.responseStatus = nextToken == JsonToken.VALUE_NULL
                            ? null
                            : mresponseStatusParser.parse(parser);
                        continue;
                    // An unknown field breaks out of the switch to skipChildren. On an object or
                    // array value that call moves to the matching end token, and on a scalar it
                    // does nothing, so the next nextToken lands on the following field name.
                    default:
                        break;
                    }
                    // Unknown field: skip its value
                    parser.skipChildren();
                } catch (final JsonContractException e) {
                    // When the parser still sits on the start token of the value that failed, this
                    // passes over its nested tokens so the loop can go on with the next field.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing SyncOutput so we may drop "
                            + "this from the response (if field was required). Will try to "
                            + "continue parsing.");
                }
            }
            return ret.build();
        }
    }
}
