/*
 * Models a JSON error object as an immutable value with seven optional fields, and parses one from
 * either a Jackson tree or a token stream. Callers fill the mutable Builder, and build() passes it
 * to the private constructor, which turns each null field into an absent Optional. Parser builds
 * its nested map, list and enum parsers once in its constructor and reuses them for every call.
 * Both public parse methods wrap a matching parseInternal in a trace that is ended in a finally
 * block. A field that fails its contract is reported through ServiceTypesProxy and left absent,
 * and parsing goes on with the next field.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.ErrorCode;
import com.amazon.urlvending.types.ExecutedStep;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances come only from Builder.build(); every field is final and Optional, so a missing JSON
 * field and an explicit JSON null both read as absent.
 */
public class UrlVendingException {
    /**
     * Each string key maps to a list of DebStep values, read from a JSON object whose values are
     * arrays.
     */
    public final Optional<ImmutableMap<String, ImmutableList<DebStep>>> debInfo;

    public final Optional<ImmutableMap<String, String>> holdbacks;

    public final Optional<String> message;

    public final Optional<ImmutableMap<String, ImmutableList<FirstFilterWithEmptyResult>>>
            firstFilterWithEmptyResultMap;

    public final Optional<HoldbacksDiagnostics> holdbacksDiagnostics;

    /**
     * Each key maps to an ordered list of ExecutedStep enum constants.
     */
    public final Optional<ImmutableMap<String, ImmutableList<ExecutedStep>>> longestChainOfExecutedSteps;

    public final Optional<ErrorCode> errorCode;

    // Private use Builder for construction
    private UrlVendingException(@Nonnull final Builder builder) {
        // fromNullable turns each unset builder field into Optional.absent(), so no field of the
        // built value is ever null.
        this.debInfo = Optional.fromNullable(builder.debInfo);
        this.holdbacks = Optional.fromNullable(builder.holdbacks);
        this.message = Optional.fromNullable(builder.message);
        this.firstFilterWithEmptyResultMap = Optional.fromNullable(builder.firstFilterWithEmptyResultMap);
        this.holdbacksDiagnostics = Optional.fromNullable(builder.holdbacksDiagnostics);
        this.longestChainOfExecutedSteps = Optional.fromNullable(builder.longestChainOfExecutedSteps);
        this.errorCode = Optional.fromNullable(builder.errorCode);
    }
    
    /**
     * Public, mutable and unvalidated: every field starts null, and build() may be called again
     * and again, each call capturing the references the fields hold at that moment.
     */
    public static class Builder {
        public ImmutableMap<String, ImmutableList<DebStep>> debInfo;
        public ImmutableMap<String, String> holdbacks;
        public String message;
        public ImmutableMap<String, ImmutableList<FirstFilterWithEmptyResult>> firstFilterWithEmptyResultMap;
        public HoldbacksDiagnostics holdbacksDiagnostics;
        public ImmutableMap<String, ImmutableList<ExecutedStep>> longestChainOfExecutedSteps;
        public ErrorCode errorCode;

        public UrlVendingException build() {
            return new UrlVendingException(this);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        
        if (!(obj instanceof UrlVendingException)) {
            return false;
        }

        final UrlVendingException that = (UrlVendingException)obj;
        // Compares all seven Optionals; two absent values are equal, so any two values built from
        // empty builders are equal.
        final boolean result =
                      Objects.equal(this.debInfo, that.debInfo)
                    && Objects.equal(this.holdbacks, that.holdbacks)
                    && Objects.equal(this.message, that.message)
                    && Objects.equal(this.firstFilterWithEmptyResultMap, that.firstFilterWithEmptyResultMap)
                    && Objects.equal(this.holdbacksDiagnostics, that.holdbacksDiagnostics)
                    && Objects.equal(this.longestChainOfExecutedSteps, that.longestChainOfExecutedSteps)
                    && Objects.equal(this.errorCode, that.errorCode);
                    
        return result;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal values always get equal hash
        // codes.
        return Objects.hashCode(
                      this.debInfo
                    , this.holdbacks
                    , this.message
                    , this.firstFilterWithEmptyResultMap
                    , this.holdbacksDiagnostics
                    , this.longestChainOfExecutedSteps
                    , this.errorCode);
    }

    @Override
    public String toString() {
        // Absent fields print as Optional.absent() rather than being left out.
        return MoreObjects.toStringHelper(this)
                .add("debInfo", debInfo)
                .add("holdbacks", holdbacks)
                .add("message", message)
                .add("firstFilterWithEmptyResultMap", firstFilterWithEmptyResultMap)
                .add("holdbacksDiagnostics", holdbacksDiagnostics)
                .add("longestChainOfExecutedSteps", longestChainOfExecutedSteps)
                .add("errorCode", errorCode)
                .toString();
    }
    
    /**
     * Sub-parsers are built once per Parser and reused on every call; strings are read with the
     * shared StringParser INSTANCE.
     */
    public static class Parser extends JacksonJsonParserBase<UrlVendingException> {
        private final HoldbacksDiagnostics.Parser mHoldbacksDiagnosticsParser;
        private final MapParser<String, ImmutableList<DebStep>> mDebInfoMapParser;
        private final MapParser<String, String> mHoldbacksMapParser;
        private final MapParser<String, ImmutableList<FirstFilterWithEmptyResult>> mFirstFilterWithEmptyResultMapParser;
        private final MapParser<String, ImmutableList<ExecutedStep>> mLongestChainOfExecutedStepsParser;
        private final EnumParser<ErrorCode> mErrorCodeParser;
        private final SimpleParsers.StringParser mStringParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mHoldbacksDiagnosticsParser = new HoldbacksDiagnostics.Parser(objectMapper);
            mDebInfoMapParser = MapParser.newParser(
                SimpleParsers.StringParser.INSTANCE,
                ListParser.newParser(new DebStep.Parser(objectMapper)));
            mHoldbacksMapParser = MapParser.newParser(
                SimpleParsers.StringParser.INSTANCE,
                SimpleParsers.StringParser.INSTANCE);
            mFirstFilterWithEmptyResultMapParser = MapParser.newParser(
                SimpleParsers.StringParser.INSTANCE,
                ListParser.newParser(new FirstFilterWithEmptyResult.Parser(objectMapper)));
            // Reads an object whose values are arrays of ExecutedStep names, each element
            // converted by an enum parser.
            mLongestChainOfExecutedStepsParser = MapParser.newParser(
                SimpleParsers.StringParser.INSTANCE,
                ListParser.newParser(EnumParser.newParser(ExecutedStep.class)));
            mErrorCodeParser = EnumParser.newParser(ErrorCode.class);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public UrlVendingException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The trace is ended in finally, so it closes even when parsing throws IOException or
            // JsonContractException.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object timer = serviceTypesProxy.beginTrace("UrlVendingException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(timer);
            }
        }

        @Override
        @Nonnull
        public UrlVendingException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object timer = serviceTypesProxy.beginTrace("UrlVendingException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(timer);
            }
        }

        @Nonnull
        private UrlVendingException parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node up front; past this point only failures of single fields
            // are tolerated.
            JsonParsingUtils.throwIfNotObject(node, "UrlVendingException");
            final UrlVendingException.Builder builder = new UrlVendingException.Builder();

            // Walks the node's field names; a name not listed in the switch matches no case, so
            // unknown keys are ignored.
            Iterator<String> it = node.fieldNames();
            while (it.hasNext() ) {
              final String fieldName = it.next();
              final JsonNode fieldNode = node.get(fieldName);

              try {
                switch (fieldName) {
                    case "debInfo":
                        ImmutableMap<String, ImmutableList<DebStep>> debInfo = null;
                        // A JSON null skips the sub-parser and stores null, which build() turns
                        // into an absent Optional; every case below follows the same rule.
                        if (!fieldNode.isNull()) {
                            debInfo = mDebInfoMapParser.parse(fieldNode);
                        }
                        builder.debInfo = debInfo;
                        break;
                    case "holdbacks":
                        ImmutableMap<String, String> holdbacks = null;
                        if (!fieldNode.isNull()) {
                            holdbacks = mHoldbacksMapParser.parse(fieldNode);
                        }
                        builder.holdbacks = holdbacks;
                        break;
                    case "message":
                        String message = null;
                        if (!fieldNode.isNull()) {
                            message = mStringParser.parse(fieldNode);
                        }
                        builder.message = message;
                        break;
                    case "firstFilterWithEmptyResultMap":
                        ImmutableMap<String, ImmutableList<FirstFilterWithEmptyResult>> firstFilterWithEmptyResultMap = null;
                        if (!fieldNode.isNull()) {
                            firstFilterWithEmptyResultMap = mFirstFilterWithEmptyResultMapParser.parse(fieldNode);
                        }
                        builder.firstFilterWithEmptyResultMap = firstFilterWithEmptyResultMap;
                        break;
                    case "holdbacksDiagnostics":
                        HoldbacksDiagnostics holdbacksDiagnostics = null;
                        if (!fieldNode.isNull()) {
                            holdbacksDiagnostics = mHoldbacksDiagnosticsParser.parse(fieldNode);
                        }
                        builder.holdbacksDiagnostics = holdbacksDiagnostics;
                        break;
                    case "longestChainOfExecutedSteps":
                        ImmutableMap<String, ImmutableList<ExecutedStep>> longestChainOfExecutedSteps = null;
                        if (!fieldNode.isNull()) {
                            longestChainOfExecutedSteps = mLongestChainOfExecutedStepsParser.parse(fieldNode);
                        }
                        builder.longestChainOfExecutedSteps = longestChainOfExecutedSteps;
                        break;
                    case "errorCode":
                        ErrorCode errorCode = null;
                        if (!fieldNode.isNull()) {
                            errorCode = mErrorCodeParser.parse(fieldNode);
                        }
                        builder.errorCode = errorCode;
                        break;
                }
              } catch (final JsonContractException jce) {
                  ServiceTypesProxy.getInstance().exception(jce,
                    fieldName + " failed to parse when parsing UrlVendingException" +
                    " so we may drop this from the response (if field was required). Will try to continue parsing.");
              }
            }

            // Fields never present in the node stay null and come out absent.
            return builder.build();
        }

        @Nonnull
        private UrlVendingException parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final UrlVendingException.Builder builder = new UrlVendingException.Builder();

            // The stream must already sit on START_OBJECT, so callers advance the parser to the
            // object before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken eventType;
            // Each pass reads one token; the loop stops at the end of this object, and any token
            // that is not a field name is passed over.
            while (JsonValidator.isInsideObject(eventType = parser.nextToken())) {
                if (eventType != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the field's value, so each sub-parser starts at the value's first
                // token and the null check can test it directly.
                eventType = parser.nextToken();

                try {
                    // A repeated key is handled again and overwrites the earlier result, so
                    // {"message":"a","message":null} leaves message absent.
                    switch (fieldName) {
                        case "debInfo":
                            ImmutableMap<String, ImmutableList<DebStep>> debInfo = null;
                            // A VALUE_NULL token stays current; the next nextToken() call in the
                            // loop steps past it.
                            if (eventType != JsonToken.VALUE_NULL) {
                                debInfo = mDebInfoMapParser.parse(parser);
                            }
                            builder.debInfo = debInfo;
                            break;
                        case "holdbacks":
                            ImmutableMap<String, String> holdbacks = null;
                            if (eventType != JsonToken.VALUE_NULL) {
                                holdbacks = mHoldbacksMapParser.parse(parser);
                            }
                            builder.holdbacks = holdbacks;
                            break;
                        case "message":
                            String message = null;
                            if (eventType != JsonToken.VALUE_NULL) {
                                message = mStringParser.parse(parser);
                            }
                            builder.message = message;
                            break;
                        case "firstFilterWithEmptyResultMap":
                            ImmutableMap<String, ImmutableList<FirstFilterWithEmptyResult>> firstFilterWithEmptyResultMap = null;
                            if (eventType != JsonToken.VALUE_NULL) {
                                firstFilterWithEmptyResultMap = mFirstFilterWithEmptyResultMapParser.parse(parser);
                            }
                            builder.firstFilterWithEmptyResultMap = firstFilterWithEmptyResultMap;
                            break;
                        case "holdbacksDiagnostics":
                            HoldbacksDiagnostics holdbacksDiagnostics = null;
                            if (eventType != JsonToken.VALUE_NULL) {
                                holdbacksDiagnostics = mHoldbacksDiagnosticsParser.parse(parser);
                            }
                            builder.holdbacksDiagnostics = holdbacksDiagnostics;
                            break;
                        case "longestChainOfExecutedSteps":
                            ImmutableMap<String, ImmutableList<ExecutedStep>> longestChainOfExecutedSteps = null;
                            if (eventType != JsonToken.VALUE_NULL) {
                                longestChainOfExecutedSteps = mLongestChainOfExecutedStepsParser.parse(parser);
                            }
                            builder.longestChainOfExecutedSteps = longestChainOfExecutedSteps;
                            break;
                        case "errorCode":
                            ErrorCode errorCode = null;
                            if (eventType != JsonToken.VALUE_NULL) {
                                errorCode = mErrorCodeParser.parse(parser);
                            }
                            builder.errorCode = errorCode;
                            break;
                        // Unknown fields are skipped whole: skipChildren jumps to the matching end
                        // of an object or array value and does nothing for a scalar, so the loop
                        // resumes at the next field name.
                        default: {
                            parser.skipChildren();
                        }
                    }
                } catch (final JsonContractException jce) {
                    // After a failed sub-parse, skipChildren moves past the rest of the value if
                    // the parser still sits on an object or array start, keeping the loop aligned
                    // with the field names that follow.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce,
                            fieldName
                            + " failed to parse when parsing UrlVendingException"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Fields never seen in the stream stay null and come out absent.
            return builder.build();
        }
    }
}
