/*
 * Holds the result of a feedback submission as one optional Boolean and reads it from JSON. The
 * constructor wraps the builder's nullable value in Optional, so a missing or JSON-null
 * feedbackSubmitSucess becomes Optional.absent(). Parser offers a JsonNode path and a streaming
 * JsonParser path, and both fill a Builder and build it. No field is required, so an empty object
 * parses to a response with the flag absent. A value that fails to parse is logged and left absent
 * rather than failing the whole parse.
 */
package com.amazon.pvsonaractionservice;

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
import javax.annotation.Nullable;

/**
 * Response to a submitted customer feedback, telling whether the submission succeeded
 */
public class CustomerFeedbackResponse {
    /**
     * Absent is a separate case from false; callers must handle it on its own.
     */
    public final Optional<Boolean> feedbackSubmitSucess; 
    private CustomerFeedbackResponse(@Nonnull Builder builder) {
        feedbackSubmitSucess = Optional.fromNullable(builder.feedbackSubmitSucess);
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof CustomerFeedbackResponse)) {
            return false;
        }
        CustomerFeedbackResponse that = (CustomerFeedbackResponse)obj;
        // Equal when both flags are absent or both hold the same Boolean.
        return Objects.equal(feedbackSubmitSucess,  that.feedbackSubmitSucess);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(feedbackSubmitSucess);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("feedbackSubmitSucess", feedbackSubmitSucess)
            .toString();
    }

    /**
     * Mutable holder; build makes a new instance from its current value each time and can be
     * called repeatedly.
     */
    public static class Builder {
        @Nullable
        public Boolean feedbackSubmitSucess; 

        @Nonnull
        public CustomerFeedbackResponse build() {
            return new CustomerFeedbackResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<CustomerFeedbackResponse> {
        private final SimpleParsers.BooleanParser mbooleanParser =
                SimpleParsers.BooleanParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public CustomerFeedbackResponse parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes even when parsing throws.
            final Object trace = proxy.beginTrace("CustomerFeedbackResponse:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                 proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public CustomerFeedbackResponse parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("CustomerFeedbackResponse:Parse");
            try {
                return parseInternal(jp);
            } finally {
                 proxy.endTrace(trace);
            }
        }

        @Nonnull
        private CustomerFeedbackResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects non-object input before reading any field.
            JsonParsingUtils.throwIfNotObject(node, "CustomerFeedbackResponse");

            final Builder builder = new Builder();

            for (Iterator<String> it = node.fieldNames(); it.hasNext(); ) {
                final String field = it.next();
                final JsonNode child = node.get(field);
                try {
                    // Keys other than feedbackSubmitSucess match no case and are ignored.
                    switch (field) {
                        case "feedbackSubmitSucess":
                            // JSON null is checked first, so it never reaches the Boolean parser
                            // and leaves the flag absent.
                            builder.feedbackSubmitSucess = child.isNull() ? null : mbooleanParser.parse(child);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // If the Boolean parser rejects the value with JsonContractException, it is
                    // logged here and the flag stays absent; with no required fields, the parse
                    // still returns a response.
                    ServiceTypesProxy.getInstance().exception(ex, field + " failed to parse when parsing CustomerFeedbackResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private CustomerFeedbackResponse parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must sit on START_OBJECT when called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final JsonToken currentToken = jp.getCurrentToken();
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Moves from the field name to its value before the null test and the parse.
                    jp.nextToken();
                    final JsonToken t = jp.getCurrentToken();
                     try {
                        switch (fieldName) {
                            case "feedbackSubmitSucess":
                                builder.feedbackSubmitSucess = t == JsonToken.VALUE_NULL ? null : mbooleanParser.parse(jp);
                                break;
                            default:
                                // Skips an unknown field's value, including a nested object or
                                // array, so the loop resumes at the next name.
                                jp.skipChildren();
                        }
                    } catch (final JsonContractException ex) {
                        ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing CustomerFeedbackResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Unlike the CustomerFeedback parser, no required-field check comes before build, so
            // any input object yields a response.
            return builder.build();
        }
    }
}
