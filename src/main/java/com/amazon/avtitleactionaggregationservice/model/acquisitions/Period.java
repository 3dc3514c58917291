/*
 * Holds a period as an optional unit string and an optional integer duration, and reads it from
 * JSON. Parser accepts a Jackson tree node or a streaming JsonParser, wraps each call in a
 * ServiceTypesProxy trace, and hands the two known keys to the shared string and integer parsers.
 * The results collect in a Builder, and build wraps each one in an Optional. A missing key, a JSON
 * null, or a value that fails its contract leaves the field absent, while the other field is still
 * read.
 */
package com.amazon.avtitleactionaggregationservice.model.acquisitions;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Period {
    /** defines what represent duration */
    public final Optional<String> unit;

    /** number of units a period entity should be active */
    public final Optional<Integer> duration;

    /**
     * Captures the Builder's two fields at construction; a null one becomes Optional.absent(), and
     * later Builder edits do not affect this Period.
     */
    private Period(Builder builder) {
        this.unit = Optional.fromNullable(builder.unit);
        this.duration = Optional.fromNullable(builder.duration);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Period)) {
            return false;
        }

        final Period that = (Period)obj;
        // Compares both Optionals by content, so {"unit": null} and {} parse to equal periods,
        // since both have every field absent.
        return Objects.equal(this.unit, that.unit) &&
                Objects.equal(this.duration, that.duration);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(unit, duration);
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this).
                add("unit", unit).
                add("duration", duration).
                toString();
    }

    public static class Parser extends JacksonJsonParserBase<Period> {
        /**
         * Both value parsers are the shared INSTANCE singletons rather than objects created per
         * Parser; the ObjectMapper only goes to the base class.
         */
        private final SimpleParsers.IntegerParser mIntegerParser =
                SimpleParsers.IntegerParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser =
                SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public Period parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace opened here is always closed in finally, whether parseInternal returns or
            // throws.
            final Object timer = proxy.beginTrace("Period:ParseTree");
            try {
                return parseInternal(node);
            }  finally {
                proxy.endTrace(timer);
            }
        }

        @Nonnull
        @Override
        public Period parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timer = proxy.beginTrace("Period:Parse");
            try {
                return parseInternal(parser);
            }  finally {
                proxy.endTrace(timer);
            }
        }

        @Nonnull
        private Period parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Non-object input fails before any field is read; keys other than "duration" and
            // "unit" hit the empty default branch and are ignored.
            JsonParsingUtils.throwIfNotObject(node, "Period");
            final Builder builder = new Builder();
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode currentNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "duration":
                            // A JSON null stores null and so an absent duration; for example,
                            // {"duration": 30, "unit": null} gives duration 30 with the unit
                            // absent.
                            builder.duration = currentNode.isNull() ? null :
                                    this.mIntegerParser.parse(currentNode);
                            break;
                        case "unit":
                            builder.unit = currentNode.isNull() ? null :
                                    this.mStringParser.parse(currentNode);
                            break;
                        default:
                    }
                } catch (JsonContractException ex) {
                    // A JsonContractException from either field is reported with the field name
                    // and parsing continues, leaving that field at its earlier value (null unless
                    // set before).
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing " +
                            "Period so we may drop this from the response (if field was required). Will try to " +
                            "continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private Period parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The parser must be positioned on START_OBJECT when called; the loop advances one
            // token per turn and exits when JsonValidator says the token is no longer inside the
            // object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (;;) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break; // we are done
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advances from the field name to its value, which is where the value parsers and
                // skipChildren expect to start.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "duration":
                            // VALUE_NULL is a lone token, so the next loop turn steps past it
                            // without any extra skip; a repeated key overwrites the earlier value.
                            builder.duration = (valueToken == JsonToken.VALUE_NULL) ? null :
                                    this.mIntegerParser.parse(parser);
                            break;
                        case "unit":
                            builder.unit = (valueToken == JsonToken.VALUE_NULL) ? null :
                                    this.mStringParser.parse(parser);
                            break;
                        default:
                            // skipChildren passes over an unknown field's nested object or array
                            // in one step; without it, the loop would treat the nested field names
                            // as Period fields and stop at the nested END_OBJECT.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing " +
                            "Period so we may drop this from the response (if field was required). Will try to " +
                            "continue parsing.");
                }
            }
            return builder.build();
        }
    }

    /**
     * Mutable holder filled by both parse paths; null fields become absent on build, and each
     * build returns a new Period.
     */
    public static class Builder {
        public String unit;
        public Integer duration;

        public Period build() {
            return new Period(this);
        }
    }
}
