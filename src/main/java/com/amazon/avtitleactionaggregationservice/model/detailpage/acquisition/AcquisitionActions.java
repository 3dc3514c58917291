/*
 * Turns a JSON object into an immutable value with up to three optional acquisition groups (prime,
 * svod and tvod), each parsed by its own nested parser. Parser offers two routes: one over an
 * already built JsonNode tree and one over a streaming JsonParser. Both routes fill a mutable
 * Builder field by field and then call build, which wraps each builder field in an Optional. A
 * field that is missing, is JSON null, or is rejected by its nested parser with
 * JsonContractException ends up absent instead of failing the whole object. equals, hashCode and
 * toString cover the same three fields.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.acquisition;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
 *   Represents all the way a customer can aquire an entitlement.
 */
public class AcquisitionActions {

    /**
     * <p>The set of actions that can be done on prime to acquire the content</p>
     */
    public final Optional<PrimeAcquisitions> primeAcquisitions;

    /**
     * Absent when the key was missing, held JSON null, or its value broke the nested parser's
     * contract; tvodAcquisitions below follows the same rule.
     */
    public final Optional<SvodAcquisitions> svodAcquisitions;

    public final Optional<TvodAcquisitions> tvodAcquisitions;

    /**
     * Reusable across calls: it keeps only the three child parsers made at construction and
     * creates a fresh Builder per parse, so no parse state carries over from one call to the next.
     */
    public static class Parser extends JacksonJsonParserBase<AcquisitionActions> {

        private final PrimeAcquisitions.Parser mPrimeAcquisitionsParser;
        private final SvodAcquisitions.Parser mSvodAcquisitionsParser;
        private final TvodAcquisitions.Parser mTvodAcquisitionsParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            mPrimeAcquisitionsParser = new PrimeAcquisitions.Parser(objectMapper);
            mSvodAcquisitionsParser = new SvodAcquisitions.Parser(objectMapper);
            mTvodAcquisitionsParser = new TvodAcquisitions.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public AcquisitionActions parse(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // The ticket from beginTrace is handed to endTrace in a finally block, so the trace is
            // closed even when parsing throws; the stream overload below does the same under its
            // own trace name.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceTicket = serviceTypesProxy.beginTrace("AcquisitionActions:ParseTree");
            try {
                return parseInternal(json);
            } finally {
                serviceTypesProxy.endTrace(traceTicket);
            }
        }

        @Override
        @Nonnull
        public AcquisitionActions parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceTicket = serviceTypesProxy.beginTrace("AcquisitionActions:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceTicket);
            }
        }

        @Nonnull
        private AcquisitionActions parseInternal(@Nonnull final JsonNode json) throws IOException, JsonContractException {
            // Runs before the field loop and outside its try, so a failure here reaches the caller
            // instead of being logged and skipped like a per-field error.
            JsonParsingUtils.throwIfNotObject(json, "AcquisitionActions");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = json.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Keys with no matching case fall through the switch with no effect; nothing has
                // to be skipped here because the tree is already fully read.
                final JsonNode fieldValue = json.get(fieldName);
                try {
                    switch (fieldName) {
                    case "primeAcquisitions":
                        {
                            // JSON null sets the builder field to null without calling the child
                            // parser, so {"primeAcquisitions": null} yields an absent
                            // primeAcquisitions.
                            final PrimeAcquisitions value = fieldValue.isNull() ?
                                null : mPrimeAcquisitionsParser.parse(fieldValue);
                            builder.primeAcquisitions = value;
                            break;
                        }
                    case "svodAcquisitions":
                        {
                            final SvodAcquisitions value = fieldValue.isNull() ?
                                null : mSvodAcquisitionsParser.parse(fieldValue);
                            builder.svodAcquisitions = value;
                            break;
                        }
                    case "tvodAcquisitions":
                        {
                            final TvodAcquisitions value = fieldValue.isNull() ?
                                null : mTvodAcquisitionsParser.parse(fieldValue);
                            builder.tvodAcquisitions = value;
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // Only contract errors are caught, one field at a time. The failing field
                    // keeps its earlier builder value (null if not yet set), the error goes to
                    // ServiceTypesProxy.exception, and the loop goes on; IOException still aborts
                    // the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, fieldName +
                            " failed to parse when parsing AcquisitionActions so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private AcquisitionActions parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on this object's START_OBJECT token; the loop then
            // reads tokens until isInsideObject returns false.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the field's value, so both the null test and the child parser see
                    // the value's first token rather than the field name.
                    parser.nextToken();
                    final JsonToken fieldValueToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "primeAcquisitions":
                            {
                                final PrimeAcquisitions value = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mPrimeAcquisitionsParser.parse(parser);
                                builder.primeAcquisitions = value;
                                break;
                            }
                        case "svodAcquisitions":
                            {
                                // Worked case: for {"svodAcquisitions": null, "extra": [1, 2]} the
                                // svod branch stores null without calling its parser and "extra"
                                // reaches the default branch, so the result has all three fields
                                // absent. A key repeated later in the stream overwrites the
                                // earlier value.
                                final SvodAcquisitions value = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mSvodAcquisitionsParser.parse(parser);
                                builder.svodAcquisitions = value;
                                break;
                            }
                        case "tvodAcquisitions":
                            {
                                final TvodAcquisitions value = fieldValueToken == JsonToken.VALUE_NULL ?
                                    null : mTvodAcquisitionsParser.parse(parser);
                                builder.tvodAcquisitions = value;
                                break;
                            }
                        // skipChildren jumps past a nested object or array in one step and leaves
                        // a scalar in place, so the next nextToken lands on the following field
                        // name.
                        default:
                            {
                                // If present and unknown field, ignore its value.
                                parser.skipChildren();
                            }
                        }
                    } catch (final JsonContractException e) {
                        // Moves past the rest of the failed value when the parser still stands on
                        // its opening token, so the loop can resume at the next field; the field
                        // keeps its earlier builder value.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName +
                                " failed to parse when parsing AcquisitionActions so we may " +
                                "drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }

    /**
     * Converts each nullable builder field to an Optional, so a field never assigned, or assigned
     * null, becomes absent; reassigning builder fields afterwards does not change this instance.
     */
    private AcquisitionActions(@Nonnull final Builder builder) {
        this.primeAcquisitions = Optional.fromNullable(builder.primeAcquisitions);
        this.svodAcquisitions = Optional.fromNullable(builder.svodAcquisitions);
        this.tvodAcquisitions = Optional.fromNullable(builder.tvodAcquisitions);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AcquisitionActions)) {
            return false;
        }

        final AcquisitionActions o = (AcquisitionActions) obj;
        // Compares the Optionals field by field, so two instances with every field absent are
        // equal; hashCode below hashes the same three fields to stay consistent.
        return Objects.equal(this.primeAcquisitions, o.primeAcquisitions) &&
                Objects.equal(this.svodAcquisitions, o.svodAcquisitions) &&
                Objects.equal(this.tvodAcquisitions, o.tvodAcquisitions);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.primeAcquisitions, this.svodAcquisitions, this.tvodAcquisitions);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("primeAcquisitions", this.primeAcquisitions)
                .add("svodAcquisitions", this.svodAcquisitions)
                .add("tvodAcquisitions", this.tvodAcquisitions).toString();
    }

    /**
     * The parsers fill this mutable holder one field at a time; each build call makes a new
     * instance from the current field values.
     */
    public static class Builder {
        public PrimeAcquisitions primeAcquisitions;
        public SvodAcquisitions svodAcquisitions;
        public TvodAcquisitions tvodAcquisitions;

        public AcquisitionActions build() {
            return new AcquisitionActions(this);
        }
    }
}
