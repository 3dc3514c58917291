/*
 * Holds a single optional benefit identifier, built through a mutable Builder and read from JSON
 * by the nested Parser. The Parser accepts either a Jackson tree or a streaming JsonParser, traces
 * each call, ignores unknown fields, and on a per-field contract error logs it and leaves
 * benefitId absent. equals, hashCode and toString depend only on benefitId.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage;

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

/**
 * Entitlement benefit.
 *
 */
public class Benefit {
    public final Optional<String> benefitId;

    private Benefit(Builder builder) {
        // A null builder value, from an unset field or a JSON null, becomes Optional.absent(), so
        // benefitId itself is never null.
        benefitId = Optional.fromNullable(builder.benefitId);
    }

    public static class Builder {
        public String benefitId;

        /**
         * The builder starts with benefitId null, and build() applies no validation.
         */
        public Builder() {}

        public Benefit build() {
            return new Benefit(this);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Benefit)) {
            return false;
        }
        final Benefit rhs = (Benefit) obj;
        // Two Benefits are equal when both ids are absent or both hold equal strings.
        return Objects.equal(this.benefitId, rhs.benefitId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(benefitId);
    }

    @Override
    public String toString() {
        // Prints the Optional wrapper, for example Optional.absent() when no id was parsed.
        return MoreObjects.toStringHelper(this)
            .add("benefitId", benefitId).toString();
    }

    /**
     * JSON parser for Benefit Entity
     */
    public static class Parser extends JacksonJsonParserBase<Benefit> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public Benefit parse(@Nonnull final JsonNode parseTree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Trace names differ between the tree and streaming entry points so the two paths can
            // be told apart, and the finally block always closes the trace.
            final Object traceHandle = serviceTypesProxy.beginTrace("Benefit:ParseTree");
            try {
                return parseInternal(parseTree);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Override
        @Nonnull
        public Benefit parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = serviceTypesProxy.beginTrace("Benefit:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private Benefit parseInternal(@Nonnull final JsonNode parseTree) throws IOException, JsonContractException {
            // A non-object root fails the whole parse, while a bad benefitId value is only logged.
            JsonParsingUtils.throwIfNotObject(parseTree, "Benefit");
            final Benefit.Builder builder = new Benefit.Builder();

            final Iterator<String> fieldNameIter = parseTree.fieldNames();
            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                final JsonNode jsonNode = parseTree.get(fieldName);

                try {
                    switch (fieldName) {
                        case "benefitId":
                            // A non-null value goes through StringParser, which may throw
                            // JsonContractException and leave the id unset.
                            builder.benefitId = jsonNode.isNull() ? null : mStringParser.parse(jsonNode);
                            break;
                        default:
                    }
                } catch (final JsonContractException ex) {
                    // The caught error leaves benefitId null, so the built Benefit has an absent
                    // id rather than failing.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Benefit so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private Benefit parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Benefit.Builder builder = new Benefit.Builder();
            // The parser must already be on the START_OBJECT token of this Benefit.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                final JsonToken jsonToken = jsonParser.getCurrentToken();
                if (jsonToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Steps onto the value so the null check and StringParser read the value token
                    // rather than the field name.
                    jsonParser.nextToken();
                    final JsonToken nextToken = jsonParser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "benefitId":
                                builder.benefitId = (nextToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                                break;
                            default:
                                // Skips a nested value under any unknown field name so the next
                                // iteration starts at the following field.
                                jsonParser.skipChildren();
                        }
                    } catch (final JsonContractException ex) {
                        // Moves past any remaining structured value of the failed field before
                        // logging, keeping the stream aligned for the loop.
                        jsonParser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Benefit so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            return builder.build();
        }
    }
}
