/*
 * Builds an immutable wrapper around one required CustomerFeedback value from JSON, either from an
 * already-read Jackson tree or by streaming tokens from a JsonParser. Each public parse call opens
 * a trace through ServiceTypesProxy, delegates to the matching parseInternal, and closes the trace
 * in a finally block. Both parse paths fill a mutable Builder field by field, check that feedback
 * was set, then build the final object. Equality, hashing and toString all depend only on that
 * single field.
 */
package com.amazon.video.sdk;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.pvsonaractionservice.CustomerFeedback;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Feedback from the customer to solve the issue.
 */
public class CustomerTroubleshootingFeedback {
    /**
     * Mutable holder filled by the parser; build() passes it to the private constructor, which
     * rejects a null feedback.
     */
    public static class Builder {
        public CustomerFeedback feedback;

        public CustomerTroubleshootingFeedback build() {
            return new CustomerTroubleshootingFeedback(this);
        }
    }

    /**
     * Stateless apart from its nested parser, so one instance can be reused across documents.
     */
    public static class Parser extends JacksonJsonParserBase<CustomerTroubleshootingFeedback> {

        @Nonnull
        private final CustomerFeedback.Parser mCustomerFeedbackParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // The nested parser is created once here and shares the same ObjectMapper, rather than
            // being built again for every field.
            this.mCustomerFeedbackParser = new CustomerFeedback.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public CustomerTroubleshootingFeedback parse(
                @Nonnull final JsonNode rootNode
        ) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The token from beginTrace is ended in the finally block, so the trace is closed even
            // when parsing throws.
            Object token = serviceTypes.beginTrace("CustomerTroubleshootingFeedback:ParseTree");
            try {
                return parseInternal(rootNode);
            } finally {
                serviceTypes.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public CustomerTroubleshootingFeedback parse(
                @Nonnull final JsonParser jp
        ) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            Object token = serviceTypes.beginTrace("CustomerTroubleshootingFeedback:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypes.endTrace(token);
            }
        }

        @Nonnull
        private CustomerTroubleshootingFeedback parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // Fails before any field is read if the root is not a JSON object, such as an array or
            // a string.
            JsonParsingUtils.throwIfNotObject(rootNode, "CustomerTroubleshootingFeedback");
            final Builder builder = new Builder();

            // Only "feedback" is acted on; any other field name falls through the switch and is
            // ignored.
            for (final Iterator<String> iterator = rootNode.fieldNames(); iterator.hasNext();) {
                final String currentName = iterator.next();
                final JsonNode currentValue = rootNode.get(currentName);

                try {
                    switch (currentName) {
                        case "feedback":
                            // A JSON null leaves feedback null, which the required-field check
                            // below then rejects.
                            builder.feedback = currentValue.isNull() ? null : this.mCustomerFeedbackParser.parse(currentValue);
                            break;
                    }
                } catch (JsonContractException jce) {
                    // A contract failure in one field is reported and the loop goes on, so
                    // feedback stays unset and the required check decides the result.
                    ServiceTypesProxy.getInstance().exception(
                            jce,
                            currentName + " failed to parse when parsing CustomerTroubleshootingFeedback so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                }
            }

            // Rejects the document here when feedback was missing, null, or failed to parse.
            JsonParsingUtils.checkNotNull(builder.feedback, this, "feedback");

            return builder.build();
        }

        @Nonnull
        private CustomerTroubleshootingFeedback parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Callers must leave the parser positioned on the object's opening brace before
            // calling parse.
            JsonValidator.checkEqual(
                JsonToken.START_OBJECT,
                jp.getCurrentToken(),
                jp
            );

            // Runs until the matching end of the object; tokens that are not field names are
            // passed over.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String currentName = jp.getCurrentName();
                // Moves onto the value token, so both the null test and the nested parser start at
                // the value, not at the name.
                jp.nextToken();
                final JsonToken currentValue = jp.getCurrentToken();

                try {
                    switch (currentName) {
                        case "feedback":
                            // If "feedback" appears twice in the stream, the later value
                            // overwrites the earlier one.
                            builder.feedback = currentValue == JsonToken.VALUE_NULL ? null : this.mCustomerFeedbackParser.parse(jp);
                            break;
                        default:
                            // Skips a whole nested object or array for an unknown field, so its
                            // inner field names are not mistaken for this object's own fields.
                            jp.skipChildren();
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(
                            jce,
                            currentName + " failed to parse when parsing CustomerTroubleshootingFeedback so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                }
            }

            JsonParsingUtils.checkNotNull(builder.feedback, this, "feedback");

            return builder.build();
        }
    }

    /**
     * Set of feedback for the customer to answer
     */
    public final CustomerFeedback feedback;

    private CustomerTroubleshootingFeedback(Builder builder) {
        // Guava's checkNotNull throws NullPointerException with this message, so an instance never
        // holds a null feedback.
        this.feedback = Preconditions.checkNotNull(builder.feedback, "Unexpected null field: feedback");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof CustomerTroubleshootingFeedback)) {
            return false;
        }

        final CustomerTroubleshootingFeedback other = (CustomerTroubleshootingFeedback)obj;

        // Two instances are equal exactly when their feedback values are equal, which matches
        // hashCode below.
        return (
            Objects.equal(this.feedback, other.feedback)
        );
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.feedback
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("feedback", this.feedback)
                          .toString();
    }
}
