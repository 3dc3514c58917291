/*
 * Holds the fields of a bootstrap request as an immutable value and converts it to and from JSON
 * with Jackson. A mutable Builder collects raw values, and its build() passes them to the private
 * constructor. The constructor wraps eight fields in Guava Optional and rejects null for the three
 * required ones: playerType, deviceTypeId and sdkVersion. Parser fills a Builder from either a
 * JsonNode tree or a streaming JsonParser, reporting and skipping any field whose value fails to
 * parse, then checks the required fields and calls build(). Generator writes the object back out,
 * always emitting the required fields and emitting each optional field only when present.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Every field is final and no Optional ever holds null, so consumers test isPresent() instead of
 * comparing against null.
 */
public class BootstrapRequest
{

    /**
     * An optional field is absent when the builder left it null, which covers both a field missing
     * from the input JSON and one given as an explicit JSON null.
     */
    public final Optional<String> modelName;
    public final Optional<String> modelVersion;
    /**
     * Required: the constructor throws a NullPointerException naming this field if the builder
     * left it null; deviceTypeId and sdkVersion follow the same rule.
     */
    public final String playerType;
    public final Optional<String> titleId;
    public final String deviceTypeId;
    public final Optional<contentType> contentType;
    public final Optional<String> browserName;
    public final Optional<String> deviceId;
    public final Optional<String> browserVersion;
    public final String sdkVersion;
    public final Optional<streamingType> streamingType;
    /**
     * Reachable only through Builder.build(). It reads each builder field at the moment of the
     * call, so later assignments to the Builder do not change an instance already built.
     */
    private BootstrapRequest(final Builder builder_) {
        this.modelName = Optional.fromNullable(builder_.modelName);
        this.modelVersion = Optional.fromNullable(builder_.modelVersion);
        this.playerType = Preconditions.checkNotNull(builder_.playerType, "Unexpected null field: playerType");
        this.titleId = Optional.fromNullable(builder_.titleId);
        this.deviceTypeId = Preconditions.checkNotNull(builder_.deviceTypeId, "Unexpected null field: deviceTypeId");
        this.contentType = Optional.fromNullable(builder_.contentType);
        this.browserName = Optional.fromNullable(builder_.browserName);
        this.deviceId = Optional.fromNullable(builder_.deviceId);
        this.browserVersion = Optional.fromNullable(builder_.browserVersion);
        this.sdkVersion = Preconditions.checkNotNull(builder_.sdkVersion, "Unexpected null field: sdkVersion");
        this.streamingType = Optional.fromNullable(builder_.streamingType);
    }
    
    /**
     *  * @return {@code true} iff every field of the other BootstrapRequest matches this one
     *  
     */
    @Override
    public boolean equals(final Object other_) {
        if (other_ == this) {
            return true;
        }
        // instanceof also rejects null, so equals(null) returns false. Because the test is
        // instanceof rather than an exact class match, a subclass instance with matching fields
        // also compares equal.
        if (!(other_ instanceof BootstrapRequest)) {
            return false;
        }
        final BootstrapRequest that = (BootstrapRequest) other_;
        // Optional fields compare by content: two absent values are equal, and present values are
        // compared with the String or enum equals.
        return Objects.equal(this.modelName, that.modelName) && 
                Objects.equal(this.modelVersion, that.modelVersion) && 
                Objects.equal(this.playerType, that.playerType) && 
                Objects.equal(this.titleId, that.titleId) && 
                Objects.equal(this.deviceTypeId, that.deviceTypeId) && 
                Objects.equal(this.contentType, that.contentType) && 
                Objects.equal(this.browserName, that.browserName) && 
                Objects.equal(this.deviceId, that.deviceId) && 
                Objects.equal(this.browserVersion, that.browserVersion) && 
                Objects.equal(this.sdkVersion, that.sdkVersion) && 
                Objects.equal(this.streamingType, that.streamingType);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares, so equal requests always give equal
        // hash codes; keep both lists in step when a field is added.
        return Objects.hashCode(
                this.modelName,
                this.modelVersion,
                this.playerType,
                this.titleId,
                this.deviceTypeId,
                this.contentType,
                this.browserName,
                this.deviceId,
                this.browserVersion,
                this.sdkVersion,
                this.streamingType);
    }
    
    @Override
    public String toString() {
        // Optionals print through their own toString, so a present value shows as Optional.of(...)
        // and an absent field still appears as Optional.absent().
        return MoreObjects.toStringHelper(this)
                .add("modelName", this.modelName)
                .add("modelVersion", this.modelVersion)
                .add("playerType", this.playerType)
                .add("titleId", this.titleId)
                .add("deviceTypeId", this.deviceTypeId)
                .add("contentType", this.contentType)
                .add("browserName", this.browserName)
                .add("deviceId", this.deviceId)
                .add("browserVersion", this.browserVersion)
                .add("sdkVersion", this.sdkVersion)
                .add("streamingType", this.streamingType)
                .toString();
    }
    
    /**
     * Public mutable fields, set directly by callers or by the Parser, where null means not set.
     * Nothing is validated until build(), and one Builder can be built more than once, each call
     * producing a new instance from its current values.
     */
    public static class Builder {
    
        public String modelName;
        public String modelVersion;
        public String playerType;
        public String titleId;
        public String deviceTypeId;
        public contentType contentType;
        public String browserName;
        public String deviceId;
        public String browserVersion;
        public String sdkVersion;
        public streamingType streamingType;
        public BootstrapRequest build() {
            return new BootstrapRequest(this);
        }
        
    }
    
    /**
     * Offers two entry points that apply the same field rules: parse(JsonNode) for an already-read
     * tree and parse(JsonParser) for streaming input.
     */
    public static class Parser extends JacksonJsonParserBase<BootstrapRequest> {
    
        /**
         * The value parsers are created once per Parser instance and reused on every parse call.
         */
        private final EnumParser<contentType> mcontentTypeParser = 
                EnumParser.newParser(contentType.class);
        private final EnumParser<streamingType> mstreamingTypeParser = 
                EnumParser.newParser(streamingType.class);
        private final SimpleParsers.StringParser mstringParser = 
                SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper mapper_) {
            super(mapper_);
        }
        
        /**
         * Wraps parseInternal in a trace; endTrace sits in finally so the trace is closed whether
         * parsing returns normally or throws.
         */
        @Override
        @Nonnull
        public BootstrapRequest parse(@Nonnull final JsonNode node_) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy_ = ServiceTypesProxy.getInstance();
            final Object token_ = serviceTypesProxy_.beginTrace("BootstrapRequest:ParseTree");
            try {
                return parseInternal(node_);
            }
            finally {
                serviceTypesProxy_.endTrace(token_);
            }
        }
        
        /**
         * Same tracing as the tree overload, under its own trace label, for streaming input.
         */
        @Override
        @Nonnull
        public BootstrapRequest parse(@Nonnull final JsonParser parser_) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy_ = ServiceTypesProxy.getInstance();
            final Object token_ = serviceTypesProxy_.beginTrace("BootstrapRequest:Parse");
            try {
                return parseInternal(parser_);
            }
            finally {
                serviceTypesProxy_.endTrace(token_);
            }
        }
        
        @Nonnull
        private BootstrapRequest parseInternal(@Nonnull final JsonNode node_) throws IOException, JsonContractException {
            // Rejects anything other than a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node_, "BootstrapRequest");
            final BootstrapRequest.Builder LreturnBuilder_ = new BootstrapRequest.Builder();
            
            // Parse loop
            for (Iterator<String> it_ = node_.fieldNames(); it_.hasNext();) {
                // Get field value
                final String fieldName_ = it_.next();
                // node_.get returns a null node for an explicit JSON null rather than Java null,
                // which is why each case below tests isNull() before parsing.
                final JsonNode value_ = node_.get(fieldName_);
                
                // The try block wraps each field separately. A JsonContractException from one
                // value is reported and the loop moves on, leaving that builder field unchanged:
                // null, unless the same name appeared earlier in the object.
                try {
                    // The switch has no default branch, so unknown field names are ignored. When a
                    // name is duplicated, the last occurrence that parses successfully wins.
                    switch (fieldName_) {
                        case "modelName":
                            // A JSON null becomes null in the builder. That later turns into
                            // Optional.absent() for an optional field, or fails the required-field
                            // checks after the loop.
                            final String valuemodelName_ = value_.isNull() ? null : mstringParser.parse(value_);
                            LreturnBuilder_.modelName = valuemodelName_;
                            break;
                        case "modelVersion":
                            final String valuemodelVersion_ = value_.isNull() ? null : mstringParser.parse(value_);
                            LreturnBuilder_.modelVersion = valuemodelVersion_;
                            break;
                        case "playerType":
                            final String valueplayerType_ = value_.isNull() ? null : mstringParser.parse(value_);
                            LreturnBuilder_.playerType = valueplayerType_;
                            break;
                        case "titleId":
                            final String valuetitleId_ = value_.isNull() ? null : mstringParser.parse(value_);
                            LreturnBuilder_.titleId = valuetitleId_;
                            break;
                        case "deviceTypeId":
                            final String valuedeviceTypeId_ = value_.isNull() ? null : mstringParser.parse(value_);
                            LreturnBuilder_.deviceTypeId = valuedeviceTypeId_;
                            break;
                        case "contentType":
                            // Enum fields go through their EnumParser instead of the string
                            // parser; null handling is the same.
                            final contentType valuecontentType_ = value_.isNull() ? null : mcontentTypeParser.parse(value_);
                            LreturnBuilder_.contentType = valuecontentType_;
                            break;
                        case "browserName":
                            final String valuebrowserName_ = value_.isNull() ? null : mstringParser.parse(value_);
                            LreturnBuilder_.browserName = valuebrowserName_;
                            break;
                        case "deviceId":
                            final String valuedeviceId_ = value_.isNull() ? null : mstringParser.parse(value_);
                            LreturnBuilder_.deviceId = valuedeviceId_;
                            break;
                        case "browserVersion":
                            final String valuebrowserVersion_ = value_.isNull() ? null : mstringParser.parse(value_);
                            LreturnBuilder_.browserVersion = valuebrowserVersion_;
                            break;
                        case "sdkVersion":
                            final String valuesdkVersion_ = value_.isNull() ? null : mstringParser.parse(value_);
                            LreturnBuilder_.sdkVersion = valuesdkVersion_;
                            break;
                        case "streamingType":
                            final streamingType valuestreamingType_ = value_.isNull() ? null : mstreamingTypeParser.parse(value_);
                            LreturnBuilder_.streamingType = valuestreamingType_;
                            break;
                    }
                } catch(JsonContractException e_) {
                    // Reports the failure to ServiceTypesProxy with the field name and continues
                    // rather than rethrowing.
                    ServiceTypesProxy.getInstance().exception(
                            e_,
                            fieldName_ + " failed to parse when parsing BootstrapRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            
            // Required fields are checked only after every field has been read, so their position
            // in the input does not matter. A required field that was missing, null or failed to
            // parse is still null here, and it is passed with this parser and its name to
            // JsonParsingUtils.checkNotNull before build() is reached.
            JsonParsingUtils.checkNotNull(LreturnBuilder_.playerType, this, "playerType");
            JsonParsingUtils.checkNotNull(LreturnBuilder_.deviceTypeId, this, "deviceTypeId");
            JsonParsingUtils.checkNotNull(LreturnBuilder_.sdkVersion, this, "sdkVersion");
            
            // Example:
            // {"playerType":"p","deviceTypeId":"d","sdkVersion":"s","titleId":null,"extra":1} sets
            // the three required fields, leaves titleId absent, ignores extra and leaves every
            // other optional field absent.
            return LreturnBuilder_.build();
        }
        
        /**
         * Precondition: the parser must already be positioned on this object's START_OBJECT token,
         * which JsonValidator.checkEqual tests before the loop. Each turn of the loop advances the
         * parser by one token.
         */
        @Nonnull
        private BootstrapRequest parseInternal(@Nonnull final JsonParser correctParser_) throws IOException, JsonParseException, JsonContractException {
            final BootstrapRequest.Builder LreturnBuilder_ = new BootstrapRequest.Builder();
            
            // Parse loop
            JsonValidator.checkEqual(JsonToken.START_OBJECT,
                    correctParser_.getCurrentToken(), correctParser_);
            while (true) {
                final JsonToken token = correctParser_.nextToken();
                // Ends the loop once the validator reports that the token is no longer inside the
                // object.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                
                // Only a field name starts a field; any other token seen at this point is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                
                // Get field name
                final String fieldName_ = correctParser_.getCurrentName();
                
                // Get field value
                correctParser_.nextToken();
                // After nextToken the parser sits on the value, so VALUE_NULL can be detected
                // before the parser is handed to a value parser.
                final JsonToken value_ = correctParser_.getCurrentToken();
                
                try {
                    switch (fieldName_) {
                        case "modelName":
                            final String valuemodelName_ = value_ == JsonToken.VALUE_NULL ? null : mstringParser.parse(correctParser_);
                            LreturnBuilder_.modelName = valuemodelName_;
                            break;
                        case "modelVersion":
                            final String valuemodelVersion_ = value_ == JsonToken.VALUE_NULL ? null : mstringParser.parse(correctParser_);
                            LreturnBuilder_.modelVersion = valuemodelVersion_;
                            break;
                        case "playerType":
                            final String valueplayerType_ = value_ == JsonToken.VALUE_NULL ? null : mstringParser.parse(correctParser_);
                            LreturnBuilder_.playerType = valueplayerType_;
                            break;
                        case "titleId":
                            final String valuetitleId_ = value_ == JsonToken.VALUE_NULL ? null : mstringParser.parse(correctParser_);
                            LreturnBuilder_.titleId = valuetitleId_;
                            break;
                        case "deviceTypeId":
                            final String valuedeviceTypeId_ = value_ == JsonToken.VALUE_NULL ? null : mstringParser.parse(correctParser_);
                            LreturnBuilder_.deviceTypeId = valuedeviceTypeId_;
                            break;
                        case "contentType":
                            final contentType valuecontentType_ = value_ == JsonToken.VALUE_NULL ? null : mcontentTypeParser.parse(correctParser_);
                            LreturnBuilder_.contentType = valuecontentType_;
                            break;
                        case "browserName":
                            final String valuebrowserName_ = value_ == JsonToken.VALUE_NULL ? null : mstringParser.parse(correctParser_);
                            LreturnBuilder_.browserName = valuebrowserName_;
                            break;
                        case "deviceId":
                            final String valuedeviceId_ = value_ == JsonToken.VALUE_NULL ? null : mstringParser.parse(correctParser_);
                            LreturnBuilder_.deviceId = valuedeviceId_;
                            break;
                        case "browserVersion":
                            final String valuebrowserVersion_ = value_ == JsonToken.VALUE_NULL ? null : mstringParser.parse(correctParser_);
                            LreturnBuilder_.browserVersion = valuebrowserVersion_;
                            break;
                        case "sdkVersion":
                            final String valuesdkVersion_ = value_ == JsonToken.VALUE_NULL ? null : mstringParser.parse(correctParser_);
                            LreturnBuilder_.sdkVersion = valuesdkVersion_;
                            break;
                        case "streamingType":
                            final streamingType valuestreamingType_ = value_ == JsonToken.VALUE_NULL ? null : mstreamingTypeParser.parse(correctParser_);
                            LreturnBuilder_.streamingType = valuestreamingType_;
                            break;
                        default:
                            // Unlike the tree version, this switch needs a default, because an
                            // unknown field's value must still be consumed. skipChildren jumps
                            // past a nested object or array so the next nextToken lands after it;
                            // on a scalar value it does nothing, which is already enough.
                            correctParser_.skipChildren();
                    }
                } catch(JsonContractException e_) {
                    // Same handling as the tree version: the failure is reported and the loop goes
                    // on to the next token.
                    ServiceTypesProxy.getInstance().exception(
                            e_,
                            fieldName_ + " failed to parse when parsing BootstrapRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            
            // The same required-field checks as the tree version, run after the whole object has
            // been consumed.
            JsonParsingUtils.checkNotNull(LreturnBuilder_.playerType, this, "playerType");
            JsonParsingUtils.checkNotNull(LreturnBuilder_.deviceTypeId, this, "deviceTypeId");
            JsonParsingUtils.checkNotNull(LreturnBuilder_.sdkVersion, this, "sdkVersion");
            
            return LreturnBuilder_.build();
        }
        
    }
    
    /**
     * Writes a BootstrapRequest as a JSON object through Jackson's JsonGenerator. Its only state
     * is its value generators, which are created once per instance.
     */
    public static class Generator implements JacksonJsonGenerator<BootstrapRequest> {
    
        private final EnumGenerator<contentType> mcontentTypeGenerator = 
                EnumGenerator.newGenerator(contentType.class);
        private final EnumGenerator<streamingType> mstreamingTypeGenerator = 
                EnumGenerator.newGenerator(streamingType.class);
        private final SimpleGenerators.StringGenerator mstringGenerator = 
                SimpleGenerators.StringGenerator.INSTANCE;
        
        @Override
        public void generate(final BootstrapRequest object_, final JsonGenerator generator_) throws IOException {
            // generate adds the object's braces around writeFields. writeFields on its own writes
            // bare name/value pairs, so its caller must already have an object open.
            generator_.writeStartObject();
            writeFields(object_, generator_);
            generator_.writeEndObject();
        }
        
        /**
         * Fields are written in declaration order. Required fields are always written; optional
         * ones only when present, so nothing is ever written as JSON null. Example: a request with
         * only playerType, deviceTypeId and sdkVersion set produces an object holding just those
         * three names, in that order.
         */
        public void writeFields(final BootstrapRequest object_, final JsonGenerator generator_) throws IOException {
            if (object_.modelName.isPresent()){
                generator_.writeFieldName("modelName");
                mstringGenerator.generate(object_.modelName.get(), generator_);
            }
            if (object_.modelVersion.isPresent()){
                generator_.writeFieldName("modelVersion");
                mstringGenerator.generate(object_.modelVersion.get(), generator_);
            }
            // playerType is a plain String that can never be null after construction, so it needs
            // no presence check.
            generator_.writeFieldName("playerType");
            mstringGenerator.generate(object_.playerType, generator_);
            if (object_.titleId.isPresent()){
                generator_.writeFieldName("titleId");
                mstringGenerator.generate(object_.titleId.get(), generator_);
            }
            generator_.writeFieldName("deviceTypeId");
            mstringGenerator.generate(object_.deviceTypeId, generator_);
            if (object_.contentType.isPresent()){
                generator_.writeFieldName("contentType");
                // Enum values are written by the EnumGenerator built for contentType rather than
                // by the string generator.
                mcontentTypeGenerator.generate(object_.contentType.get(), generator_);
            }
            if (object_.browserName.isPresent()){
                generator_.writeFieldName("browserName");
                mstringGenerator.generate(object_.browserName.get(), generator_);
            }
            if (object_.deviceId.isPresent()){
                generator_.writeFieldName("deviceId");
                mstringGenerator.generate(object_.deviceId.get(), generator_);
            }
            if (object_.browserVersion.isPresent()){
                generator_.writeFieldName("browserVersion");
                mstringGenerator.generate(object_.browserVersion.get(), generator_);
            }
            generator_.writeFieldName("sdkVersion");
            mstringGenerator.generate(object_.sdkVersion, generator_);
            // This is the last field written. Adding a field means adding it here and also in the
            // Builder, the constructor, equals, hashCode, toString and both parse switches.
            if (object_.streamingType.isPresent()){
                generator_.writeFieldName("streamingType");
                mstreamingTypeGenerator.generate(object_.streamingType.get(), generator_);
            }
        }
        
    }
    
}
