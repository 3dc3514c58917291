/*
 * Holds one analyze request as an immutable value and converts it to and from JSON. Callers fill
 * the public fields of `Builder`, and `build()` turns absent optional values into
 * `Optional.absent()`. It also rejects nulls in the seven required fields: currentTimeUTC,
 * deviceTypeId, triggerReports, playerType, sessionId, sdkVersion and instructionSetId.
 * `Generator` writes the object back out and omits absent optionals. `Parser` reads either a
 * `JsonNode` tree or a streaming `JsonParser` into a `Builder`, checks the required fields and
 * then builds. Field order is the same in the fields, `equals`, `hashCode`, `toString`, the
 * generator and both parsers, so a new field must be added to each of them.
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

/**
 * Instances are created only through `Builder.build()`, because the constructor is private. Once
 * built, every field is final.
 */
public class AnalyzeRequest {
    /**
     * Optional fields hold `Optional.absent()` when the builder value was null, and are never null
     * themselves. Required fields are plain references that the constructor has checked are not
     * null.
     */
    public final Optional<String> reportId;
    public final Optional<String> browserName;
    public final Optional<String> deviceId;
    public final Optional<streamingType> streamingType;
    public final Optional<String> consumptionId;
    public final Optional<String> appVersionName;
    /**
     * Stored boxed to match the builder and the long parser, but the constructor never leaves it
     * null.
     */
    public final Long currentTimeUTC;
    public final Optional<String> modelVersion;
    public final String deviceTypeId;
    public final Optional<String> experimentCohort;
    public final Optional<contentType> contentType;
    public final Optional<Long> sessionStartTime;
    /**
     * An `ImmutableList`, so sharing the builder's reference cannot let later list changes reach
     * this object.
     */
    public final ImmutableList<TriggerReport> triggerReports;
    public final String playerType;
    public final String sessionId;
    public final Optional<String> modelName;
    public final String sdkVersion;
    public final Optional<String> titleId;
    public final Optional<sessionInitType> sessionInitType;
    public final String instructionSetId;
    public final Optional<String> browserVersion;

    /**
     * Copies builder values one by one, so a builder changed or reused after `build()` does not
     * affect this instance. A missing required field fails here with a `NullPointerException`
     * whose message names the field.
     */
    private AnalyzeRequest(final Builder builder) {
        this.reportId = Optional.fromNullable(builder.reportId);
        this.browserName = Optional.fromNullable(builder.browserName);
        this.deviceId = Optional.fromNullable(builder.deviceId);
        this.streamingType = Optional.fromNullable(builder.streamingType);
        this.consumptionId = Optional.fromNullable(builder.consumptionId);
        this.appVersionName = Optional.fromNullable(builder.appVersionName);
        // `Preconditions.checkNotNull` returns its argument, so the check and the assignment
        // happen in one step.
        this.currentTimeUTC = Preconditions.checkNotNull(
                builder.currentTimeUTC, "Unexpected null field: currentTimeUTC"
        );
        this.modelVersion = Optional.fromNullable(builder.modelVersion);
        this.deviceTypeId = Preconditions.checkNotNull(
                builder.deviceTypeId, "Unexpected null field: deviceTypeId"
        );
        this.experimentCohort = Optional.fromNullable(builder.experimentCohort);
        this.contentType = Optional.fromNullable(builder.contentType);
        this.sessionStartTime = Optional.fromNullable(builder.sessionStartTime);
        this.triggerReports = Preconditions.checkNotNull(
                builder.triggerReports, "Unexpected null field: triggerReports"
        );
        this.playerType = Preconditions.checkNotNull(
                builder.playerType, "Unexpected null field: playerType"
        );
        this.sessionId = Preconditions.checkNotNull(
                builder.sessionId, "Unexpected null field: sessionId"
        );
        this.modelName = Optional.fromNullable(builder.modelName);
        this.sdkVersion = Preconditions.checkNotNull(
                builder.sdkVersion, "Unexpected null field: sdkVersion"
        );
        this.titleId = Optional.fromNullable(builder.titleId);
        this.sessionInitType = Optional.fromNullable(builder.sessionInitType);
        this.instructionSetId = Preconditions.checkNotNull(
                builder.instructionSetId, "Unexpected null field: instructionSetId"
        );
        this.browserVersion = Optional.fromNullable(builder.browserVersion);
    }

    /**
     * Value equality over all 21 fields. Optionals compare by presence and content, and
     * triggerReports compares element by element using `TriggerReport`'s own equality.
     */
    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }

        if (!(object instanceof AnalyzeRequest)) {
            return false;
        }

        final AnalyzeRequest that = (AnalyzeRequest) object;

        // Any single differing field, including one absent on one side and present on the other,
        // makes the result false.
        return Objects.equal(this.reportId, that.reportId)
                && Objects.equal(this.browserName, that.browserName)
                && Objects.equal(this.deviceId, that.deviceId)
                && Objects.equal(this.streamingType, that.streamingType)
                && Objects.equal(this.consumptionId, that.consumptionId)
                && Objects.equal(this.appVersionName, that.appVersionName)
                && Objects.equal(this.currentTimeUTC, that.currentTimeUTC)
                && Objects.equal(this.modelVersion, that.modelVersion)
                && Objects.equal(this.deviceTypeId, that.deviceTypeId)
                && Objects.equal(this.experimentCohort, that.experimentCohort)
                && Objects.equal(this.contentType, that.contentType)
                && Objects.equal(this.sessionStartTime, that.sessionStartTime)
                && Objects.equal(this.triggerReports, that.triggerReports)
                && Objects.equal(this.playerType, that.playerType)
                && Objects.equal(this.sessionId, that.sessionId)
                && Objects.equal(this.modelName, that.modelName)
                && Objects.equal(this.sdkVersion, that.sdkVersion)
                && Objects.equal(this.titleId, that.titleId)
                && Objects.equal(this.sessionInitType, that.sessionInitType)
                && Objects.equal(this.instructionSetId, that.instructionSetId)
                && Objects.equal(this.browserVersion, that.browserVersion);
    }

    /**
     * Hashes the same 21 fields that `equals` compares, so equal requests always get equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.reportId,
                this.browserName,
                this.deviceId,
                this.streamingType,
                this.consumptionId,
                this.appVersionName,
                this.currentTimeUTC,
                this.modelVersion,
                this.deviceTypeId,
                this.experimentCohort,
                this.contentType,
                this.sessionStartTime,
                this.triggerReports,
                this.playerType,
                this.sessionId,
                this.modelName,
                this.sdkVersion,
                this.titleId,
                this.sessionInitType,
                this.instructionSetId,
                this.browserVersion
        );
    }

    /**
     * Guava renders present optionals as `Optional.of(value)` and absent ones as
     * `Optional.absent()`, so absent fields are still listed by name.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("reportId", this.reportId)
                .add("browserName", this.browserName)
                .add("deviceId", this.deviceId)
                .add("streamingType", this.streamingType)
                .add("consumptionId", this.consumptionId)
                .add("appVersionName", this.appVersionName)
                .add("currentTimeUTC", this.currentTimeUTC)
                .add("modelVersion", this.modelVersion)
                .add("deviceTypeId", this.deviceTypeId)
                .add("experimentCohort", this.experimentCohort)
                .add("contentType", this.contentType)
                .add("sessionStartTime", this.sessionStartTime)
                .add("triggerReports", this.triggerReports)
                .add("playerType", this.playerType)
                .add("sessionId", this.sessionId)
                .add("modelName", this.modelName)
                .add("sdkVersion", this.sdkVersion)
                .add("titleId", this.titleId)
                .add("sessionInitType", this.sessionInitType)
                .add("instructionSetId", this.instructionSetId)
                .add("browserVersion", this.browserVersion)
                .toString();
    }

    /**
     * Writes a request as one JSON object whose keys match the names the parser's switch accepts,
     * so output can be read back by `Parser`. Its helper generators are created once per instance
     * and reused for every call.
     */
    static public class Generator implements JacksonJsonGenerator<AnalyzeRequest> {

        /**
         * One enum generator per enum type, each used only for the field of that type.
         */
        private final EnumGenerator<contentType> mcontentTypeGenerator
            = EnumGenerator.newGenerator(contentType.class);
        private final EnumGenerator<streamingType> mstreamingTypeGenerator
            = EnumGenerator.newGenerator(streamingType.class);
        private final EnumGenerator<sessionInitType> msessionInitTypeGenerator
            = EnumGenerator.newGenerator(sessionInitType.class);
        /**
         * Wraps a `TriggerReport.Generator`, so each element of triggerReports is written by that
         * class's own generator.
         */
        private final ListGenerator<TriggerReport>
            mAnalyzeRequestTriggerReportsListGenerator =
                ListGenerator.newGenerator(new TriggerReport.Generator());
        /**
         * Shared singleton instances. String and long values are written through them, never with
         * direct `JsonGenerator` calls.
         */
        private final SimpleGenerators.StringGenerator mstringGenerator
            = SimpleGenerators.StringGenerator.INSTANCE;
        private final SimpleGenerators.LongGenerator mlongGenerator 
            = SimpleGenerators.LongGenerator.INSTANCE;
        

        /**
         * Wraps `writeFields` in an object's start and end markers. The caller owns the
         * `JsonGenerator` and must flush or close it.
         */
        @Override
        public void generate(@Nonnull final AnalyzeRequest obj, @Nonnull final JsonGenerator jsonGenerator) throws IOException {
            jsonGenerator.writeStartObject();

            writeFields(obj, jsonGenerator);

            jsonGenerator.writeEndObject();
        }

        /**
         * Public so that a caller who has already opened an object can add these fields to it
         * without an extra pair of braces. It must be called between writeStartObject and
         * writeEndObject. For a request built with only the required fields, it writes exactly
         * seven keys: currentTimeUTC, deviceTypeId, triggerReports, playerType, sessionId,
         * sdkVersion and instructionSetId, in that order.
         */
        public void writeFields(@Nonnull final AnalyzeRequest obj, @Nonnull final JsonGenerator jsonGenerator
        ) throws IOException {
                // An absent optional is skipped entirely rather than written as JSON null. Either
                // way the parser turns it back into an absent optional, so a round trip keeps the
                // value.
                if (obj.reportId.isPresent()) {
                    jsonGenerator.writeFieldName("reportId");
                    mstringGenerator.generate(obj.reportId.get(), jsonGenerator);
                }
                if (obj.browserName.isPresent()) {
                    jsonGenerator.writeFieldName("browserName");
                    mstringGenerator.generate(obj.browserName.get(), jsonGenerator);
                }
                if (obj.deviceId.isPresent()) {
                    jsonGenerator.writeFieldName("deviceId");
                    mstringGenerator.generate(obj.deviceId.get(), jsonGenerator);
                }
                if (obj.streamingType.isPresent()) {
                    jsonGenerator.writeFieldName("streamingType");
                    mstreamingTypeGenerator.generate(obj.streamingType.get(), jsonGenerator);
                }
                if (obj.consumptionId.isPresent()) {
                    jsonGenerator.writeFieldName("consumptionId");
                    mstringGenerator.generate(obj.consumptionId.get(), jsonGenerator);
                }
                if (obj.appVersionName.isPresent()) {
                    jsonGenerator.writeFieldName("appVersionName");
                    mstringGenerator.generate(obj.appVersionName.get(), jsonGenerator);
                }
                // Required fields are written unconditionally. The constructor guarantees they are
                // not null, so no presence check is needed.
                jsonGenerator.writeFieldName("currentTimeUTC");
                mlongGenerator.generate(obj.currentTimeUTC, jsonGenerator);
                if (obj.modelVersion.isPresent()) {
                    jsonGenerator.writeFieldName("modelVersion");
                    mstringGenerator.generate(obj.modelVersion.get(), jsonGenerator);
                }
                jsonGenerator.writeFieldName("deviceTypeId");
                mstringGenerator.generate(obj.deviceTypeId, jsonGenerator);
                if (obj.experimentCohort.isPresent()) {
                    jsonGenerator.writeFieldName("experimentCohort");
                    mstringGenerator.generate(obj.experimentCohort.get(), jsonGenerator);
                }
                if (obj.contentType.isPresent()) {
                    jsonGenerator.writeFieldName("contentType");
                    mcontentTypeGenerator.generate(obj.contentType.get(), jsonGenerator);
                }
                if (obj.sessionStartTime.isPresent()) {
                    jsonGenerator.writeFieldName("sessionStartTime");
                    mlongGenerator.generate(obj.sessionStartTime.get(), jsonGenerator);
                }
                // Always written, even when the list is empty, because triggerReports is required
                // and the parser checks that it is present.
                jsonGenerator.writeFieldName("triggerReports");
                mAnalyzeRequestTriggerReportsListGenerator.generate(obj.triggerReports, jsonGenerator);
                jsonGenerator.writeFieldName("playerType");
                mstringGenerator.generate(obj.playerType, jsonGenerator);
                jsonGenerator.writeFieldName("sessionId");
                mstringGenerator.generate(obj.sessionId, jsonGenerator);
                if (obj.modelName.isPresent()) {
                    jsonGenerator.writeFieldName("modelName");
                    mstringGenerator.generate(obj.modelName.get(), jsonGenerator);
                }
                jsonGenerator.writeFieldName("sdkVersion");
                mstringGenerator.generate(obj.sdkVersion, jsonGenerator);
                if (obj.titleId.isPresent()) {
                    jsonGenerator.writeFieldName("titleId");
                    mstringGenerator.generate(obj.titleId.get(), jsonGenerator);
                }
                if (obj.sessionInitType.isPresent()) {
                    jsonGenerator.writeFieldName("sessionInitType");
                    msessionInitTypeGenerator.generate(obj.sessionInitType.get(), jsonGenerator);
                }
                jsonGenerator.writeFieldName("instructionSetId");
                mstringGenerator.generate(obj.instructionSetId, jsonGenerator);
                if (obj.browserVersion.isPresent()) {
                    jsonGenerator.writeFieldName("browserVersion");
                    mstringGenerator.generate(obj.browserVersion.get(), jsonGenerator);
                }
        }
    }
    
    /**
     * Reads a request from either a Jackson tree or a token stream. Both paths apply the same
     * key-to-field mapping and the same required-field checks, so they accept the same documents.
     */
    static public class Parser extends JacksonJsonParserBase<AnalyzeRequest> {

        private final EnumParser<contentType> mcontentTypeParser
            = EnumParser.newParser(contentType.class);
        private final EnumParser<streamingType> mstreamingTypeParser
            = EnumParser.newParser(streamingType.class);
        private final EnumParser<sessionInitType> msessionInitTypeParser
            = EnumParser.newParser(sessionInitType.class);
        /**
         * Built in the constructor rather than inline, because the element parser needs the
         * `ObjectMapper` passed to this parser.
         */
        private final ListParser<TriggerReport>
            mAnalyzeRequestTriggerReportsListParser;
        private final SimpleParsers.StringParser mstringParser;
        private final SimpleParsers.LongParser mlongParser;
        

        /**
         * The mapper goes to the base class and to the nested `TriggerReport` parser, so both
         * levels share one mapper configuration.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mAnalyzeRequestTriggerReportsListParser = ListParser.newParser(new TriggerReport.Parser(objectMapper));
            mstringParser = SimpleParsers.StringParser.INSTANCE;
            mlongParser = SimpleParsers.LongParser.INSTANCE;
        }

        /**
         * Tree entry point. It opens a trace span around parsing and closes it in the finally
         * block, so the span ends even when parsing throws.
         */
        @Override
        @Nonnull
        public AnalyzeRequest parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token from `beginTrace` must be passed back to `endTrace`. It is held locally so
            // each call closes its own span.
            final Object token = serviceTypesProxy.beginTrace("AnalyzeRequest:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Streaming entry point, traced under a different name from the tree path so the two can
         * be told apart.
         */
        @Override
        @Nonnull
        public AnalyzeRequest parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("AnalyzeRequest:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Walks the object's keys in tree order and fills a fresh builder. Keys not in the switch
         * fall through and are ignored, and a tree needs no skipping for them.
         */
        @Nonnull
        private AnalyzeRequest parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Called before any field is read, so a non-object input is reported under the type
            // name instead of failing inside the loop.
            JsonParsingUtils.throwIfNotObject(jsonNode, "AnalyzeRequest");
            final Builder result = new AnalyzeRequest.Builder();
            final Iterator<String> it = jsonNode.fieldNames();
            while (it.hasNext()) {
                final String key = it.next();
                // A `JsonNode` object holds one value per key, so unlike the streaming path, no
                // field here can be assigned twice.
                final JsonNode value = jsonNode.get(key);
                try {
                    // Every case maps an explicit JSON null to a null builder field. For optional
                    // fields that becomes absent. For required fields it is caught by the checks
                    // after the loop, exactly as if the key were missing.
                    switch (key) {
        
                        case "reportId":
                            // For example, {"reportId": null} leaves builder.reportId null and the
                            // built request's reportId absent, the same result as omitting the
                            // key.
                            result.reportId = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "browserName":
                            result.browserName = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "deviceId":
                            result.deviceId = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "streamingType":
                            result.streamingType = value.isNull() ? null : mstreamingTypeParser.parse(value);
                            break;

                        case "consumptionId":
                            result.consumptionId = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "appVersionName":
                            result.appVersionName = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "currentTimeUTC":
                            // Read through the long parser, so a value that parser rejects is
                            // logged below and leaves currentTimeUTC null, which the required
                            // check after the loop then catches.
                            result.currentTimeUTC = value.isNull() ? null : mlongParser.parse(value);
                            break;

                        case "modelVersion":
                            result.modelVersion = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "deviceTypeId":
                            result.deviceTypeId = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "experimentCohort":
                            result.experimentCohort = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "contentType":
                            result.contentType = value.isNull() ? null : mcontentTypeParser.parse(value);
                            break;

                        case "sessionStartTime":
                            result.sessionStartTime = value.isNull() ? null : mlongParser.parse(value);
                            break;

                        case "triggerReports":
                            // The list parser delegates each element to `TriggerReport.Parser`. A
                            // failure there is caught below like any other field failure.
                            result.triggerReports = value.isNull() ? null : mAnalyzeRequestTriggerReportsListParser.parse(value);
                            break;

                        case "playerType":
                            result.playerType = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "sessionId":
                            result.sessionId = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "modelName":
                            result.modelName = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "sdkVersion":
                            result.sdkVersion = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "titleId":
                            result.titleId = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "sessionInitType":
                            result.sessionInitType = value.isNull() ? null : msessionInitTypeParser.parse(value);
                            break;

                        case "instructionSetId":
                            result.instructionSetId = value.isNull() ? null : mstringParser.parse(value);
                            break;

                        case "browserVersion":
                            result.browserVersion = value.isNull() ? null : mstringParser.parse(value);
                            break;
            
                    }
                } catch (final JsonContractException e) {
                    // A bad value for one key is logged with the key name, and parsing continues.
                    // The builder field keeps whatever it held before, which is null unless set
                    // earlier, so a bad optional value becomes absent and a bad required value
                    // fails the checks below.
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing AnalyzeRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // These checks run after all keys are read, so the order of keys in the input does not
            // matter. They come before `build()`, whose `Preconditions` would otherwise throw
            // `NullPointerException` for the same missing fields.
            JsonParsingUtils.checkNotNull(result.currentTimeUTC, this, "currentTimeUTC");
            JsonParsingUtils.checkNotNull(result.deviceTypeId, this, "deviceTypeId");
            JsonParsingUtils.checkNotNull(result.triggerReports, this, "triggerReports");
            JsonParsingUtils.checkNotNull(result.playerType, this, "playerType");
            JsonParsingUtils.checkNotNull(result.sessionId, this, "sessionId");
            JsonParsingUtils.checkNotNull(result.sdkVersion, this, "sdkVersion");
            JsonParsingUtils.checkNotNull(result.instructionSetId, this, "instructionSetId");

            // At this point all seven required builder fields have passed the checks above.
            return result.build();
        }

        /**
         * Streaming counterpart of the tree parser. The caller must have the parser positioned on
         * the object's START_OBJECT token.
         */
        @Nonnull
        private AnalyzeRequest parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder result = new AnalyzeRequest.Builder();
            // Verifies that position before reading, because the loop below begins with
            // `nextToken()` and would otherwise start at the wrong place.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Advances token by token until the object's end. The loop relies on each value
            // parser, and on `skipChildren`, leaving the stream on the last token of its value, so
            // the next `nextToken()` lands on the following field name or the closing brace.
            for (JsonToken jsonToken = jsonParser.nextToken(); JsonValidator.isInsideObject(jsonToken); jsonToken = jsonParser.nextToken()) {
                // Guards against any non-name token that reaches this point, so the switch only
                // ever sees a field name.
                if (jsonToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                // The key is read before advancing, because after the next `nextToken()` the
                // current token is the value.
                final String key = jsonParser.getCurrentName();
                // Moves onto the value so the null test and the value parsers below all start at
                // the value token.
                jsonParser.nextToken();
                final JsonToken token = jsonParser.getCurrentToken();
                try {
                    switch (key) {
        
                        case "reportId":
                            // Streaming input can repeat a key, and each later occurrence
                            // overwrites the earlier one. For example,
                            // {"reportId":"a","reportId":null} ends with reportId absent.
                            result.reportId = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "browserName":
                            result.browserName = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "deviceId":
                            result.deviceId = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "streamingType":
                            result.streamingType = token == JsonToken.VALUE_NULL ? null : mstreamingTypeParser.parse(jsonParser);
                            break;

                        case "consumptionId":
                            result.consumptionId = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "appVersionName":
                            result.appVersionName = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "currentTimeUTC":
                            result.currentTimeUTC = token == JsonToken.VALUE_NULL ? null : mlongParser.parse(jsonParser);
                            break;

                        case "modelVersion":
                            result.modelVersion = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "deviceTypeId":
                            result.deviceTypeId = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "experimentCohort":
                            result.experimentCohort = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "contentType":
                            result.contentType = token == JsonToken.VALUE_NULL ? null : mcontentTypeParser.parse(jsonParser);
                            break;

                        case "sessionStartTime":
                            result.sessionStartTime = token == JsonToken.VALUE_NULL ? null : mlongParser.parse(jsonParser);
                            break;

                        case "triggerReports":
                            // A JSON null here leaves triggerReports null, which the required
                            // check after the loop catches, not the list parser.
                            result.triggerReports = token == JsonToken.VALUE_NULL ? null : mAnalyzeRequestTriggerReportsListParser.parse(jsonParser);
                            break;

                        case "playerType":
                            result.playerType = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "sessionId":
                            result.sessionId = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "modelName":
                            result.modelName = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "sdkVersion":
                            result.sdkVersion = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "titleId":
                            result.titleId = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "sessionInitType":
                            result.sessionInitType = token == JsonToken.VALUE_NULL ? null : msessionInitTypeParser.parse(jsonParser);
                            break;

                        case "instructionSetId":
                            result.instructionSetId = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;

                        case "browserVersion":
                            result.browserVersion = token == JsonToken.VALUE_NULL ? null : mstringParser.parse(jsonParser);
                            break;
            
        
                        // Unknown keys must still be consumed so the loop stays in step with the
                        // token stream.
                        default:
                            // For an object or array value this jumps to its matching end token.
                            // For a scalar it does nothing, and the loop's next `nextToken()`
                            // moves past it. For example, "extra":{"a":1} is skipped as a whole
                            // and the next key is read normally.
                            jsonParser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Tries to move past the rest of a nested value whose parse failed, so reading
                    // can go on with the next key. The failure is then logged in the same way as
                    // on the tree path.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing AnalyzeRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The same seven required-field checks as the tree path, so both entry points reject
            // the same incomplete documents.
            JsonParsingUtils.checkNotNull(result.currentTimeUTC, this, "currentTimeUTC");
            JsonParsingUtils.checkNotNull(result.deviceTypeId, this, "deviceTypeId");
            JsonParsingUtils.checkNotNull(result.triggerReports, this, "triggerReports");
            JsonParsingUtils.checkNotNull(result.playerType, this, "playerType");
            JsonParsingUtils.checkNotNull(result.sessionId, this, "sessionId");
            JsonParsingUtils.checkNotNull(result.sdkVersion, this, "sdkVersion");
            JsonParsingUtils.checkNotNull(result.instructionSetId, this, "instructionSetId");

            // As in the tree path, `build()` wraps the optional fields and re-checks the required
            // ones that passed above.
            return result.build();
        }
    }

    /**
     * A mutable staging area used by both parsers and by callers. Its public fields may be null in
     * any combination until `build()` validates them, and one builder can be built more than once.
     */
    public static class Builder {
        /**
         * A null here means absent. There are no setters, so fields are assigned directly.
         */
        public String reportId;
        public String browserName;
        public String deviceId;
        public streamingType streamingType;
        public String consumptionId;
        public String appVersionName;
        public Long currentTimeUTC;
        public String modelVersion;
        public String deviceTypeId;
        public String experimentCohort;
        public contentType contentType;
        public Long sessionStartTime;
        public ImmutableList<TriggerReport> triggerReports;
        public String playerType;
        public String sessionId;
        public String modelName;
        public String sdkVersion;
        public String titleId;
        /**
         * Written fully qualified. It is the same enum type that the parser's sessionInitType enum
         * parser produces.
         */
        public com.amazon.pvsonaractionservice.sessionInitType sessionInitType;
        public String instructionSetId;
        public String browserVersion;

        /**
         * Throws `NullPointerException`, naming the field, if any of the seven required fields is
         * null. Otherwise it returns a new immutable request.
         */
        public AnalyzeRequest build() {
            return new AnalyzeRequest(this);
        }
    }
}
