/*
 * Carries the timing data for the X-Ray timeline: an optional reference Date and a required
 * TimeType. The Parser reads the two fields from either a JsonNode tree or a streaming JsonParser,
 * using a shared Date parser and an enum parser for TimeType. It logs any field that breaks the
 * contract through ServiceTypesProxy and keeps going. After reading, only type is required; a
 * missing or null referenceTime becomes an absent Optional.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains information needed to calculate the X-Ray timeline.
 */
public class TimingModel {
    /**
     * The reference timestamp of the X-Ray timeline, if any.
     */
    @Nonnull
    public final Optional<Date> referenceTime;
    
    /**
     * The type of timeline for this X-Ray model.
     */
    @Nonnull
    public final TimeType type;
    
    /**
     * A null referenceTime becomes Optional.absent(), while a null type throws
     * NullPointerException with the message shown.
     */
    private TimingModel(@Nonnull final Builder builder) {
        referenceTime = Optional.fromNullable(builder.referenceTime);
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof TimingModel)) {
            return false;
        }
        final TimingModel rhs = (TimingModel)obj;
        // An absent referenceTime equals only another absent one. The type is compared by its enum
        // constant.
        return Objects.equal(referenceTime, rhs.referenceTime)
            && Objects.equal(type, rhs.type);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances produce the same
        // hash.
        return Objects.hashCode(referenceTime, type);
    }
    
    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("referenceTime", referenceTime)
            .add("type", type)
            .toString();
    }
    
    /**
     * Holds public mutable fields with no checks until build, where only type must be non-null.
     */
    public static class Builder {
        @Nullable
        public Date referenceTime;
        @Nullable
        public TimeType type;
        
        public TimingModel build() {
            return new TimingModel(this);
        }
    }
    
    /**
     * Default Parser implementation for {@link TimingModel}
     */
    public static class Parser extends JacksonJsonParserBase<TimingModel> {
        /**
         * The Date parser is a shared INSTANCE, and the enum parser is created once per Parser
         * instance.
         */
        private final SimpleParsers.DateParser mTimestampParser = SimpleParsers.DateParser.INSTANCE;
        private final EnumParser<TimeType> mTimeTypeParser = EnumParser.newParser(TimeType.class);
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        
        @Nonnull
        @Override
        public TimingModel parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("TimingModel:ParseTree");
            // The finally block ends the trace even when parseInternal throws.
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }
        
        @Nonnull
        @Override
        public TimingModel parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("TimingModel:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }
        
        @Nonnull
        private TimingModel parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            // Runs before any field is read, and passes the type name for use in its message.
            JsonParsingUtils.throwIfNotObject(node, "TimingModel");
            final Builder builder = new Builder();
            
            final Iterator<String> fields = node.fieldNames();
            while (fields.hasNext()) {
                final String name = fields.next();
                final JsonNode attribute = node.get(name);
                try {
                    switch (name) {
                        case "referenceTime":
                            // A JSON null leaves referenceTime null, which the constructor turns
                            // into an absent Optional.
                            builder.referenceTime = attribute.isNull()
                                 ? null
                                 : mTimestampParser.parse(attribute);
                            break;
                        case "type":
                            builder.type = attribute.isNull()
                                 ? null
                                 : mTimeTypeParser.parse(attribute);
                            break;
                        // Field names other than referenceTime and type are ignored.
                        default:
                            break;
                    }
                } catch (final JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException, name
                        + " failed to parse when parsing TimingModel so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // type is still null here if it was missing, JSON null or failed to parse above.
            // referenceTime is optional and is not checked.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            
            return builder.build();
        }
        
        @Nonnull
        private TimingModel parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            
            // The parser must already be positioned on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String name = parser.getCurrentName();
                    // Moves onto the field's value so the null test and the sub-parsers read the
                    // value token.
                    parser.nextToken();
                    final JsonToken token = parser.getCurrentToken();
                    try {
                        switch (name) {
                            case "referenceTime":
                                builder.referenceTime = JsonToken.VALUE_NULL == token
                                     ? null
                                     : mTimestampParser.parse(parser);
                                break;
                            case "type":
                                builder.type = JsonToken.VALUE_NULL == token
                                     ? null
                                     : mTimeTypeParser.parse(parser);
                                break;
                            default:
                                // Skips the whole nested object or array under an unknown name so
                                // the loop resumes at the next field. On a scalar it does nothing.
                                parser.skipChildren();
                        }
                    } catch (final JsonContractException jsonContractException) {
                        // If the failed value's opening token is still current, this skips the
                        // rest of that value so parsing continues at the following field.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(jsonContractException, name
                            + " failed to parse when parsing TimingModel so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            
            return builder.build();
        }
    }
}
