/*
 * Holds one customer feedback record and converts it to and from JSON. Builder collects nullable
 * values, and the private constructor turns the nine optional ones into Optional and rejects a
 * null currentTimeUTC or feedbackOptionValue, so every built instance carries both. Parser reads
 * either a JsonNode tree or a streaming JsonParser into a Builder, logs and skips any field whose
 * value fails to parse, then checks the two required fields before calling build. Generator always
 * writes the two required fields and writes each optional field only when present, so a field sent
 * as JSON null comes back omitted.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.EnumParser;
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
import javax.annotation.Nullable;

/**
 * Object which represents a singular customer feedback sent for a corresponding action, which could be a troubleshoot step
 * or an Alexa request
 */
public class CustomerFeedback {
    /**
     * Each Optional field is absent when the builder value was null, whether the JSON left the key
     * out or sent null for it.
     */
    public final Optional<String> errorCode; 
    public final Optional<String> deviceTypeId; 
    /**
     * Required: the constructor throws NullPointerException if the builder left it null, so
     * readers may use it without a presence check.
     */
    @Nonnull
    public final Long currentTimeUTC; 
    /**
     * Required in the same way as currentTimeUTC.
     */
    @Nonnull
    public final CustomerFeedbackOptions feedbackOptionValue; 
    public final Optional<UxState> uxState; 
    public final Optional<String> sdkVersion; 
    public final Optional<String> playerType; 
    public final Optional<FeedbackType> feedbackType; 
    public final Optional<String> exception; 
    public final Optional<String> sessionId; 
    /**
     * Troubleshoot step strings as read by the list parser, element by element with the string
     * parser.
     */
    public final Optional<ImmutableList<String>> troubleshootProvided; 
    /**
     * Reads the builder once, so later changes to the builder's fields do not reach this instance;
     * the list reference is held as given.
     */
    private CustomerFeedback(@Nonnull Builder builder) {
        errorCode = Optional.fromNullable(builder.errorCode);
        deviceTypeId = Optional.fromNullable(builder.deviceTypeId);
        currentTimeUTC = Preconditions.checkNotNull(builder.currentTimeUTC, "Unexpected null field: currentTimeUTC");
        feedbackOptionValue = Preconditions.checkNotNull(builder.feedbackOptionValue, "Unexpected null field: feedbackOptionValue");
        uxState = Optional.fromNullable(builder.uxState);
        sdkVersion = Optional.fromNullable(builder.sdkVersion);
        playerType = Optional.fromNullable(builder.playerType);
        feedbackType = Optional.fromNullable(builder.feedbackType);
        exception = Optional.fromNullable(builder.exception);
        sessionId = Optional.fromNullable(builder.sessionId);
        troubleshootProvided = Optional.fromNullable(builder.troubleshootProvided);
    }

    /**
     * Compares all eleven fields; Optional values are equal when both are absent or both hold
     * equal values, so two records that differ only in sessionId being absent in one and present
     * in the other are unequal.
     */
    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof CustomerFeedback)) {
            return false;
        }
        CustomerFeedback that = (CustomerFeedback)obj;
        return Objects.equal(errorCode,  that.errorCode)
                && Objects.equal(deviceTypeId,  that.deviceTypeId)
                && Objects.equal(currentTimeUTC,  that.currentTimeUTC)
                && Objects.equal(feedbackOptionValue,  that.feedbackOptionValue)
                && Objects.equal(uxState,  that.uxState)
                && Objects.equal(sdkVersion,  that.sdkVersion)
                && Objects.equal(playerType,  that.playerType)
                && Objects.equal(feedbackType,  that.feedbackType)
                && Objects.equal(exception,  that.exception)
                && Objects.equal(sessionId,  that.sessionId)
                && Objects.equal(troubleshootProvided,  that.troubleshootProvided);
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, which keeps equal instances at equal
        // hash codes; a new field must be added to both.
        return Objects.hashCode(errorCode, deviceTypeId, currentTimeUTC, feedbackOptionValue, uxState, sdkVersion, playerType, feedbackType, exception, sessionId, troubleshootProvided);
    }

    @Override
    public String toString() {
        // Optional fields print in Guava's own form, such as Optional.absent(), rather than as
        // null.
        return MoreObjects.toStringHelper(this)
                .add("errorCode", errorCode)
                .add("deviceTypeId", deviceTypeId)
                .add("currentTimeUTC", currentTimeUTC)
                .add("feedbackOptionValue", feedbackOptionValue)
                .add("uxState", uxState)
                .add("sdkVersion", sdkVersion)
                .add("playerType", playerType)
                .add("feedbackType", feedbackType)
                .add("exception", exception)
                .add("sessionId", sessionId)
                .add("troubleshootProvided", troubleshootProvided)
            .toString();
    }

    /**
     * Mutable holder whose public fields may be set in any order and left null; nothing is
     * validated until build.
     */
    public static class Builder {
        @Nullable
        public String errorCode; 
        @Nullable
        public String deviceTypeId; 
        @Nullable
        public Long currentTimeUTC; 
        @Nullable
        public CustomerFeedbackOptions feedbackOptionValue; 
        @Nullable
        public UxState uxState; 
        @Nullable
        public String sdkVersion; 
        @Nullable
        public String playerType; 
        @Nullable
        public FeedbackType feedbackType; 
        @Nullable
        public String exception; 
        @Nullable
        public String sessionId; 
        @Nullable
        public ImmutableList<String> troubleshootProvided; 

        @Nonnull
        public CustomerFeedback build() {
            // Each call makes a new instance from the current field values, so one builder can be
            // reused; it throws NullPointerException when currentTimeUTC or feedbackOptionValue is
            // null.
            return new CustomerFeedback(this);
        }
    }

    /**
     * Parses a JSON object into a CustomerFeedback by either of two paths that accept the same
     * field names and share the per-type value parsers held below.
     */
    public static class Parser extends JacksonJsonParserBase<CustomerFeedback> {
        private final EnumParser<CustomerFeedbackOptions> mCustomerFeedbackOptionsParser =
                EnumParser.newParser(CustomerFeedbackOptions.class);
        private final EnumParser<FeedbackType> mFeedbackTypeParser =
                EnumParser.newParser(FeedbackType.class);
        /**
         * Reads troubleshootProvided as a list, with each element read by the shared string
         * parser.
         */
        private final ListParser<String> mtroubleshootStepsListParser =
                ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final EnumParser<UxState> mUxStateParser =
                EnumParser.newParser(UxState.class);
        private final SimpleParsers.StringParser mstringParser =
                SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.LongParser mlongParser =
                SimpleParsers.LongParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public CustomerFeedback parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // The trace is begun before parsing and ended in finally, so it is closed even when
            // parseInternal throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("CustomerFeedback:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                 proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public CustomerFeedback parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same trace pairing as the tree path, under its own label.
            final Object trace = proxy.beginTrace("CustomerFeedback:Parse");
            try {
                return parseInternal(jp);
            } finally {
                 proxy.endTrace(trace);
            }
        }

        @Nonnull
        private CustomerFeedback parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Non-object input is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "CustomerFeedback");

            final Builder builder = new Builder();

            // Each key's value is assigned straight to the builder, so the order of keys in the
            // object does not matter.
            for (Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                final String field = it.next();
                final JsonNode child = node.get(field);
                try {
                    // Keys that match no case are ignored.
                    switch (field) {
                        case "errorCode":
                            // A JSON null is turned into null before any parser is called, so it
                            // leaves the field absent instead of reaching the string parser.
                            builder.errorCode = child.isNull() ? null : mstringParser.parse(child);
                            break;
                        case "deviceTypeId":
                            builder.deviceTypeId = child.isNull() ? null : mstringParser.parse(child);
                            break;
                        case "currentTimeUTC":
                            // If the Long parser rejects the value with JsonContractException, the
                            // catch below logs it and currentTimeUTC stays null, which then fails
                            // the required check after the loop.
                            builder.currentTimeUTC = child.isNull() ? null : mlongParser.parse(child);
                            break;
                        case "feedbackOptionValue":
                            builder.feedbackOptionValue = child.isNull() ? null : mCustomerFeedbackOptionsParser.parse(child);
                            break;
                        case "uxState":
                            builder.uxState = child.isNull() ? null : mUxStateParser.parse(child);
                            break;
                        case "sdkVersion":
                            builder.sdkVersion = child.isNull() ? null : mstringParser.parse(child);
                            break;
                        case "playerType":
                            builder.playerType = child.isNull() ? null : mstringParser.parse(child);
                            break;
                        case "feedbackType":
                            builder.feedbackType = child.isNull() ? null : mFeedbackTypeParser.parse(child);
                            break;
                        case "exception":
                            builder.exception = child.isNull() ? null : mstringParser.parse(child);
                            break;
                        case "sessionId":
                            builder.sessionId = child.isNull() ? null : mstringParser.parse(child);
                            break;
                        case "troubleshootProvided":
                            builder.troubleshootProvided = child.isNull() ? null : mtroubleshootStepsListParser.parse(child);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // A JsonContractException from one field is logged and the loop goes on,
                    // leaving that builder field as it was; if that field was required, the checks
                    // below then catch it.
                    ServiceTypesProxy.getInstance().exception(ex, field + " failed to parse when parsing CustomerFeedback so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked only after every key is read, so they may appear
            // anywhere in the object; an input whose currentTimeUTC is null is caught here, and
            // build would throw in any case.
            JsonParsingUtils.checkNotNull(builder.currentTimeUTC, this, "currentTimeUTC");
            JsonParsingUtils.checkNotNull(builder.feedbackOptionValue, this, "feedbackOptionValue");

            return builder.build();
        }

        @Nonnull
        private CustomerFeedback parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must be positioned on the object's START_OBJECT token when called; the
            // loop then reads tokens for as long as isInsideObject holds for the next one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final JsonToken currentToken = jp.getCurrentToken();
                // Only FIELD_NAME tokens start a field; each value is consumed by its parser or by
                // skipChildren, so the next token is the following name or the end of the object.
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves onto the value, so the VALUE_NULL test and each value parser see the
                    // value token, not the name.
                    jp.nextToken();
                    final JsonToken t = jp.getCurrentToken();
                     try {
                        switch (fieldName) {
                            case "errorCode":
                                builder.errorCode = t == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                                break;
                            case "deviceTypeId":
                                builder.deviceTypeId = t == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                                break;
                            case "currentTimeUTC":
                                builder.currentTimeUTC = t == JsonToken.VALUE_NULL ? null : mlongParser.parse(jp);
                                break;
                            case "feedbackOptionValue":
                                builder.feedbackOptionValue = t == JsonToken.VALUE_NULL ? null : mCustomerFeedbackOptionsParser.parse(jp);
                                break;
                            case "uxState":
                                builder.uxState = t == JsonToken.VALUE_NULL ? null : mUxStateParser.parse(jp);
                                break;
                            case "sdkVersion":
                                builder.sdkVersion = t == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                                break;
                            case "playerType":
                                builder.playerType = t == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                                break;
                            case "feedbackType":
                                builder.feedbackType = t == JsonToken.VALUE_NULL ? null : mFeedbackTypeParser.parse(jp);
                                break;
                            case "exception":
                                builder.exception = t == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                                break;
                            case "sessionId":
                                builder.sessionId = t == JsonToken.VALUE_NULL ? null : mstringParser.parse(jp);
                                break;
                            case "troubleshootProvided":
                                builder.troubleshootProvided = t == JsonToken.VALUE_NULL ? null : mtroubleshootStepsListParser.parse(jp);
                                break;
                            default:
                                // Unknown fields are skipped whole; skipChildren jumps past a
                                // nested object or array and leaves a scalar as it is, so the loop
                                // resumes at the next name.
                                jp.skipChildren();
                        }
                    } catch (final JsonContractException ex) {
                        // Logged and skipped as in the tree path; the field keeps its earlier
                        // value.
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing CustomerFeedback so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Same required-field checks as the tree path.
            JsonParsingUtils.checkNotNull(builder.currentTimeUTC, this, "currentTimeUTC");
            JsonParsingUtils.checkNotNull(builder.feedbackOptionValue, this, "feedbackOptionValue");

            return builder.build();
        }
    }

    /**
     * Writes a CustomerFeedback as a JSON object under the same keys the Parser reads.
     */
    public static class Generator implements JacksonJsonGenerator<CustomerFeedback> {
        private final EnumGenerator<CustomerFeedbackOptions> mCustomerFeedbackOptionsGenerator =
                EnumGenerator.newGenerator(CustomerFeedbackOptions.class);
        private final EnumGenerator<FeedbackType> mFeedbackTypeGenerator =
                EnumGenerator.newGenerator(FeedbackType.class);
        private final ListGenerator<String> mtroubleshootStepsListGenerator =
                ListGenerator.newGenerator(SimpleGenerators.StringGenerator.INSTANCE);
        private final EnumGenerator<UxState> mUxStateGenerator =
                EnumGenerator.newGenerator(UxState.class);
        private final SimpleGenerators.StringGenerator mstringGenerator =
                SimpleGenerators.StringGenerator.INSTANCE;
        private final SimpleGenerators.LongGenerator mlongGenerator =
                SimpleGenerators.LongGenerator.INSTANCE;

        @Override
        public void generate(@Nonnull final CustomerFeedback obj, @Nonnull final JsonGenerator jgen) throws IOException {
            // generate opens and closes the object around writeFields.
            jgen.writeStartObject();
            writeFields(obj, jgen);
            jgen.writeEndObject();
        }

        /**
         * Writes only name/value pairs, so jgen must already be inside an open object; a caller
         * can use it to add these fields to an object that also holds others.
         */
        public void writeFields(@Nonnull final CustomerFeedback obj, @Nonnull final JsonGenerator jgen) throws IOException {
            // Absent optional fields are left out rather than written as null; both forms parse
            // back to the same absent value.
            if (obj.errorCode.isPresent()) {
                jgen.writeFieldName("errorCode");
                mstringGenerator.generate(obj.errorCode.get(), jgen);
            }
            if (obj.deviceTypeId.isPresent()) {
                jgen.writeFieldName("deviceTypeId");
                mstringGenerator.generate(obj.deviceTypeId.get(), jgen);
            }
            // Required fields are written unconditionally, because the constructor guarantees they
            // are non-null.
            jgen.writeFieldName("currentTimeUTC");
            mlongGenerator.generate(obj.currentTimeUTC, jgen);
            jgen.writeFieldName("feedbackOptionValue");
            mCustomerFeedbackOptionsGenerator.generate(obj.feedbackOptionValue, jgen);
            if (obj.uxState.isPresent()) {
                jgen.writeFieldName("uxState");
                mUxStateGenerator.generate(obj.uxState.get(), jgen);
            }
            if (obj.sdkVersion.isPresent()) {
                jgen.writeFieldName("sdkVersion");
                mstringGenerator.generate(obj.sdkVersion.get(), jgen);
            }
            if (obj.playerType.isPresent()) {
                jgen.writeFieldName("playerType");
                mstringGenerator.generate(obj.playerType.get(), jgen);
            }
            if (obj.feedbackType.isPresent()) {
                jgen.writeFieldName("feedbackType");
                mFeedbackTypeGenerator.generate(obj.feedbackType.get(), jgen);
            }
            if (obj.exception.isPresent()) {
                jgen.writeFieldName("exception");
                mstringGenerator.generate(obj.exception.get(), jgen);
            }
            if (obj.sessionId.isPresent()) {
                jgen.writeFieldName("sessionId");
                mstringGenerator.generate(obj.sessionId.get(), jgen);
            }
            if (obj.troubleshootProvided.isPresent()) {
                jgen.writeFieldName("troubleshootProvided");
                mtroubleshootStepsListGenerator.generate(obj.troubleshootProvided.get(), jgen);
            }
        }
    }
}
