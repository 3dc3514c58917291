/*
 * Turns a JSON object into an immutable description of when a contract period ends and its
 * precedence, each value held as a Guava Optional. The Parser reads either a Jackson tree or a
 * streaming JsonParser into a mutable Builder, under a trace begun and ended through
 * ServiceTypesProxy. It maps the contract period type through an EnumParser and the two integer
 * values through a shared IntegerParser. A missing key, a JSON null, or a value rejected with
 * JsonContractException leaves that value absent, and the rest of the object is still parsed.
 * equals, hashCode and toString cover all four values.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition.ContractPeriodType;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Settings describing when a contract period ends and its precedence.
 */
public class Settings {
    /**
     * Absent when the key was missing, held null, or failed to parse, and the three cases look the
     * same to callers.
     */
    public final Optional<Integer> endsAfterNumberOfPeriod;
    public final Optional<Date> endsAfterDate;
    public final Optional<ContractPeriodType> contractPeriodType;
    public final Optional<Integer> precedence;

    /**
     * Optional.fromNullable makes each null Builder field absent, so the public fields themselves
     * are never null.
     */
    private Settings (final Builder builder) {
        this.endsAfterNumberOfPeriod = Optional.fromNullable(builder.endsAfterNumberOfPeriod);
        this.endsAfterDate = Optional.fromNullable(builder.endsAfterDate);
        this.contractPeriodType = Optional.fromNullable(builder.contractPeriodType);
        this.precedence = Optional.fromNullable(builder.precedence);
    }

    /**
     * Public mutable fields, where null means unset. Each build() call makes a separate instance
     * from the current values.
     */
    public static class Builder {

        public Integer endsAfterNumberOfPeriod;
        public Date endsAfterDate;
        public ContractPeriodType contractPeriodType;
        public Integer precedence;
        
        public Settings build() {
            return new Settings(this);
        }

    }
    
    /**
     * The EnumParser is built once per Parser for ContractPeriodType. The integer and date parsers
     * are shared INSTANCE objects.
     */
    public static class Parser extends JacksonJsonParserBase<Settings> {

        private final EnumParser<ContractPeriodType> mContractPeriodTypeParser = EnumParser.newParser(ContractPeriodType.class);
        private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.DateParser mDateTimeParser = SimpleParsers.DateParser.INSTANCE;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * The trace closes in finally, so it ends even when parseInternal throws.
         */
        @Nonnull
        @Override
        public Settings parse (@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("Settings:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public Settings parse (@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = serviceTypesProxy.beginTrace("Settings:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        /**
         * Tree form: a non-object root is rejected first. Each field's value node is then fetched
         * by name and handled through the switch.
         */
        @Nonnull
        private Settings parseInternal (@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(rootNode, "Settings");
            final Builder builder = new Builder();
            
            final Iterator<String> iter = rootNode.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode fieldNode = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "endsAfterNumberOfPeriod":
                            builder.endsAfterNumberOfPeriod = fieldNode.isNull() ? null : mIntegerParser.parse(fieldNode);
                            break;
                        case "endsAfterDate":
                            builder.endsAfterDate = fieldNode.isNull() ? null : mDateTimeParser.parse(fieldNode);
                            break;
                        case "contractPeriodType":
                            // A text that the EnumParser rejects with JsonContractException leaves
                            // contractPeriodType absent, while the other fields still parse.
                            builder.contractPeriodType = fieldNode.isNull() ? null : mContractPeriodTypeParser.parse(fieldNode);
                            break;
                        case "precedence":
                            builder.precedence = fieldNode.isNull() ? null : mIntegerParser.parse(fieldNode);
                            break;
                        // Unknown keys are ignored. Tree values are already fully read, so nothing
                        // needs skipping.
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex,
                                                              fieldName + " failed to parse when parsing Settings so we may drop this from the " +
                                                                    "response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        /**
         * Streaming form: checkEqual requires the parser to sit on START_OBJECT first. The loop
         * then runs until isInsideObject says the object has closed.
         */
        @Nonnull
        private Settings parseInternal (@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                
                // Tokens at this level that are not FIELD_NAME are passed over.
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Steps from the key to its value token, which both the null check and the helper
                // parsers read.
                parser.nextToken();
                final JsonToken fieldToken = parser.getCurrentToken();
                
                try {
                    switch (fieldName) {
                        case "endsAfterNumberOfPeriod":
                            builder.endsAfterNumberOfPeriod = (fieldToken == JsonToken.VALUE_NULL) ? null : mIntegerParser.parse(parser);
                            break;
                        case "endsAfterDate":
                            builder.endsAfterDate = (fieldToken == JsonToken.VALUE_NULL) ? null : mDateTimeParser.parse(parser);
                            break;
                        case "contractPeriodType":
                            builder.contractPeriodType = (fieldToken == JsonToken.VALUE_NULL) ? null : mContractPeriodTypeParser.parse(parser);
                            break;
                        case "precedence":
                            builder.precedence = (fieldToken == JsonToken.VALUE_NULL) ? null : mIntegerParser.parse(parser);
                            break;
                        default:
                            // Moves past a nested object or array under an unknown key, so its
                            // inner keys are not taken as keys of Settings. A scalar value is left
                            // as is.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Leaves a failing object or array value, so the loop resumes at the next key.
                    // For example, {"precedence": {"x": 1}, "endsAfterNumberOfPeriod": 3} should
                    // still yield endsAfterNumberOfPeriod 3 when the integer parser rejects the
                    // object.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex,
                                                              fieldName + " failed to parse when parsing Settings so we may drop this from the " +
                                                                      "response (if field was required). Will try to continue parsing.");
                }
            }
            
            // When a key repeats, the last value that parsed wins, because each occurrence
            // overwrites the Builder field.
            return builder.build();
        }
    }

    /**
     * Two instances are equal when all four Optionals match by content. Absent equals absent.
     */
    @Override
    public boolean equals (final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Settings)) {
            return false;
        }
        final Settings other = (Settings) obj;
        return Objects.equal(endsAfterNumberOfPeriod, other.endsAfterNumberOfPeriod)
            && Objects.equal(endsAfterDate, other.endsAfterDate)
            && Objects.equal(contractPeriodType, other.contractPeriodType)
            && Objects.equal(precedence, other.precedence);
    }

    /**
     * Uses the same four fields as equals, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(endsAfterNumberOfPeriod, endsAfterDate, contractPeriodType, precedence);
    }

    /**
     * Prints each Optional as is, so unset values show as Optional.absent().
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("endsAfterNumberOfPeriod", endsAfterNumberOfPeriod)
                .add("endsAfterDate", endsAfterDate)
                .add("contractPeriodType", contractPeriodType)
                .add("precedence", precedence)
                .toString();
    }
}
