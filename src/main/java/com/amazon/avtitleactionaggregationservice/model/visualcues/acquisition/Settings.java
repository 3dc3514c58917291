/*
 * Holds four optional settings values (an end date, a precedence, a number of periods and a
 * ContractPeriodType) and builds them from JSON. The tree path walks the object's keys. The
 * streaming path walks tokens from START_OBJECT to the end of the object. Both write into a
 * mutable Builder whose build wraps each field in a Guava Optional. Each field is parsed inside
 * its own try, so a JsonContractException on one key is reported through ServiceTypesProxy and
 * leaves only that field absent while the others still parse. The public parse methods only add
 * tracing around the private parseInternal overloads.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.acquisition;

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

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Every field is final and assigned only once, in the constructor from a Builder.
 */
public class Settings {
    /**
     * Each of the four fields is absent when its key was missing, null, or failed with a
     * JsonContractException. Nothing in this class checks the range or sign of the integers.
     */
    @Nonnull public final Optional<Date> endsAfterDate;
    @Nonnull public final Optional<Integer> precedence;
    @Nonnull public final Optional<Integer> endsAfterNumberOfPeriod;
    @Nonnull public final Optional<ContractPeriodType> contractPeriodType;

    private Settings(@Nonnull final Builder builder) {
        // fromNullable maps each builder field that was never set to Optional.absent().
        endsAfterDate = Optional.fromNullable(builder.endsAfterDate);
        precedence = Optional.fromNullable(builder.precedence);
        endsAfterNumberOfPeriod = Optional.fromNullable(builder.endsAfterNumberOfPeriod);
        contractPeriodType = Optional.fromNullable(builder.contractPeriodType);
    }

    @Override
    public boolean equals(final Object rhs) {
        if (rhs == this) {
            return true;
        }
        if (!(rhs  instanceof Settings)) {
            return false;
        }
        final Settings other = (Settings) rhs;
        // All four fields must match under Optional equality. Absent equals absent, and two
        // present dates compare through Date.equals.
        return Objects.equal(endsAfterDate, other.endsAfterDate)
            && Objects.equal(precedence, other.precedence)
            && Objects.equal(endsAfterNumberOfPeriod, other.endsAfterNumberOfPeriod)
            && Objects.equal(contractPeriodType, other.contractPeriodType);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal Settings hash alike.
        return Objects.hashCode(endsAfterDate, precedence, endsAfterNumberOfPeriod, contractPeriodType);
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("endsAfterDate", endsAfterDate)
                .add("precedence", precedence)
                .add("endsAfterNumberOfPeriod", endsAfterNumberOfPeriod)
                .add("contractPeriodType", contractPeriodType)
                .toString();
    }

    /**
     * A JSON parser for creating instances of {@link Settings} from a JSON stream or object tree.
     */
    public static class Parser extends JacksonJsonParserBase<Settings> {

        /**
         * Shared INSTANCE parsers. The integer parser serves both precedence and
         * endsAfterNumberOfPeriod.
         */
        private final SimpleParsers.IntegerParser mIntegerParser = SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.DateParser mDateTimeParser = SimpleParsers.DateParser.INSTANCE;

        /**
         * If this enum parser rejects a value with a JsonContractException, the per-field catch
         * leaves contractPeriodType absent and the other fields still parse.
         */
        private final EnumParser<ContractPeriodType> mContractPeriodTypeParser = EnumParser.newParser(ContractPeriodType.class);

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public Settings parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token must be passed back to endTrace. The finally block does this even when
            // parseInternal throws.
            final Object token = serviceTypesProxy.beginTrace("Settings:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public Settings parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("Settings:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private Settings parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            // This check sits outside the per-field try, so anything it throws is not caught below
            // and ends the whole parse.
            JsonParsingUtils.throwIfNotObject(tree, "Settings");
            final Settings.Builder builder = new Settings.Builder();
            final Iterator<String> iter = tree.fieldNames();
            while (iter.hasNext()) {
                final String key = iter.next();
                // Keys matching none of the four cases fall to the empty default and are ignored,
                // with no logging.
                final JsonNode subTree = tree.get(key);
                try {
                    switch (key) {
                        case "endsAfterDate":
                            // A JSON null skips the date parser and leaves the builder field null.
                            // So {"endsAfterDate": null} and a missing key both end with
                            // endsAfterDate absent.
                            builder.endsAfterDate = subTree.isNull() ?
                                                    null : mDateTimeParser.parse(subTree);
                            break;
                        case "precedence":
                            // precedence and endsAfterNumberOfPeriod share one integer parser but
                            // land in separate builder fields. For {"precedence": 2,
                            // "endsAfterNumberOfPeriod": 6}, the result has precedence 2 and
                            // endsAfterNumberOfPeriod 6.
                            builder.precedence = subTree.isNull() ?
                                                 null : mIntegerParser.parse(subTree);
                            break;
                        case "endsAfterNumberOfPeriod":
                            builder.endsAfterNumberOfPeriod = subTree.isNull() ?
                                                              null : mIntegerParser.parse(subTree);
                            break;
                        case "contractPeriodType":
                            builder.contractPeriodType = subTree.isNull() ?
                                                         null : mContractPeriodTypeParser.parse(subTree);
                            break;
                        default:
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught. The failing field keeps its earlier
                    // builder value, and the loop goes on to the next key. An IOException
                    // propagates out of the parse.
                    ServiceTypesProxy.getInstance().exception(e, key +
                            " failed to parse when parsing Settings so we may drop this from the response" +
                            " (if field was required). Will try to continue parsing.");
                }
            }

            // Worked example: {"precedence": 3, "contractPeriodType": null, "extra": {"a": 1}}
            // yields precedence 3. contractPeriodType, endsAfterDate and endsAfterNumberOfPeriod
            // are absent, and extra is ignored.
            return builder.build();
        }

        @Nonnull
        private Settings parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Settings.Builder builder = new Settings.Builder();

            // The parser must already sit on this object's START_OBJECT token when parseInternal
            // is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token = parser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                switch (token) {
                    case FIELD_NAME:
                        final String fieldName = parser.getCurrentName();
                        // Moves from the field name onto the value's first token, which the null
                        // checks and field parsers below read.
                        token = parser.nextToken();
                        final JsonToken currentToken = parser.getCurrentToken();
                        try {
                            switch (fieldName) {
                                case "endsAfterDate":
                                    // A VALUE_NULL token is never handed to a field parser. The
                                    // field is set to null, and the nextToken after the switch
                                    // steps past the null.
                                    builder.endsAfterDate = currentToken == JsonToken.VALUE_NULL ?
                                                           null : mDateTimeParser.parse(parser);
                                    break;
                                case "precedence":
                                    builder.precedence = currentToken == JsonToken.VALUE_NULL ?
                                                         null : mIntegerParser.parse(parser);
                                    break;
                                case "endsAfterNumberOfPeriod":
                                    builder.endsAfterNumberOfPeriod = currentToken == JsonToken.VALUE_NULL ?
                                                                      null : mIntegerParser.parse(parser);
                                    break;
                                case "contractPeriodType":
                                    builder.contractPeriodType = currentToken == JsonToken.VALUE_NULL ?
                                                                 null : mContractPeriodTypeParser.parse(parser);
                                    break;
                                default:
                                    // For an unknown key, skipChildren jumps over a nested object
                                    // or array; on a scalar it does nothing. Either way, the
                                    // following nextToken moves past the value, just as in the
                                    // tree path where the key is ignored.
                                    parser.skipChildren();
                            }
                        } catch (final JsonContractException e) {
                            // Skips the children of whatever token the failed parser stopped on
                            // before logging, so the loop can carry on with the following tokens.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e, fieldName +
                                    " failed to parse when parsing Settings so we may drop this from the response" +
                                    " (if field was required). Will try to continue parsing.");
                        }
                        // Steps off the value just handled, onto the next FIELD_NAME or the
                        // END_OBJECT that ends the loop.
                        token = parser.nextToken();
                        break;
                    default:
                        token = parser.nextToken();
                }
            }
            // Fields that were never reached or that failed come out absent, so an object with no
            // known keys still yields a Settings with all four fields absent.
            return builder.build();
        }
    }

    /**
     * Builder for creating {@link Settings} instances.
     */
    public static class Builder {

        /**
         * Public, mutable and unvalidated. A Builder can be built more than once, and each build
         * makes a new Settings from the field values at that moment.
         */
        public ContractPeriodType contractPeriodType;
        public Date endsAfterDate;
        public Integer endsAfterNumberOfPeriod;
        public Integer precedence;

        public Settings build() {
            return new Settings(this);
        }
    }

}
