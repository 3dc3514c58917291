package com.amazon.pv.liveexplore;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Header consisting of a single label
 */
public class SingleLabelHeader {

    /**
     * Label text of the header.
     */
    @Nonnull
    public final String label;

    /**
     * (Optional) contentGroupId associated with the header.
     */
    @Nonnull
    public final Optional<String> contentGroupId;

    /**
     * Only label is required and fails with a NullPointerException when null. contentGroupId may
     * be null and becomes an absent Optional. For example, a Builder with label "Live" and nothing
     * else builds a header whose contentGroupId is absent.
     */
    private SingleLabelHeader(@Nonnull final Builder builder) {
        label = Preconditions.checkNotNull(builder.label, "Unexpected null field: label");
        contentGroupId = Optional.fromNullable(builder.contentGroupId);
    }

    /**
     * contentGroupId is compared as an Optional, so two headers with the same label that both lack
     * it are equal. hashCode covers the same two fields, which keeps the two methods consistent.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SingleLabelHeader)) {
            return false;
        }
        final SingleLabelHeader other = (SingleLabelHeader) obj;
        return Objects.equal(label, other.label)
                && Objects.equal(contentGroupId, other.contentGroupId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(label, contentGroupId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("label", label)
                .add("contentGroupId", contentGroupId)
                .toString();
    }

    /**
     * A factory to create new {@link SingleLabelHeader} objects.
     */
    public static class Builder {

        /**
         * Label text of the header.
         */
        public String label;

        /**
         * (Optional) contentGroupId associated with the header.
         */
        public String contentGroupId;

        /**
         * Instantiates a new SingleLabelHeader.
         */
        @Nonnull
        public SingleLabelHeader build() {
            return new SingleLabelHeader(this);
        }
    }

    /**
     * The Parser that creates {@link SingleLabelHeader} from a JSON representation of the desired object.
     */
    public static class Parser extends JacksonJsonParserBase<SingleLabelHeader> {

        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public SingleLabelHeader parse(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException {
            // Log time spent to parse
            ServiceTypesProxy svc = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace is closed whether parsing returns or throws.
            Object token = svc.beginTrace("SingleLabelHeader:ParseTree");
            try {
                return parseInternal(objectNode);
            } finally {
                svc.endTrace(token);
            }
        } // End parse(JsonNode)

        @Nonnull
        @Override
        public SingleLabelHeader parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            // Log time spent to parse
            ServiceTypesProxy svc = ServiceTypesProxy.getInstance();
            // As in parse(JsonNode), the trace is closed in finally on both success and failure.
            Object token = svc.beginTrace("SingleLabelHeader:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                svc.endTrace(token);
            }
        } // End parse(JsonParser)

        @Nonnull
        private SingleLabelHeader parseInternal(@Nonnull final JsonNode objectNode)
            throws IOException, JsonContractException {
            // Make sure the object node is actually an object node
            JsonParsingUtils.throwIfNotObject(objectNode, "SingleLabelHeader");

            // Create an instance of the builder
            final Builder builder = new Builder();

            // Iterate the fields in this object node
            Iterator<String> itr = objectNode.fieldNames();
            // Field names are unique in an object node, so each field is seen once and names not
            // matched below are ignored. A value that throws JsonContractException is logged and
            // skipped, leaving its builder field null.
            while (itr.hasNext()) {
                // Get the field name
                final String fieldName = itr.next();

                // Get the node associated with the field name
                final JsonNode fieldValueNode = objectNode.get(fieldName);

                // Placing in a try block because we will try to continue parsing upon JsonContractException
                try {
                    // Based on the field name, narrow the value and then set the builder property
                    switch (fieldName) {
                        case "label":
                            builder.label = fieldValueNode.isNull() ?
                                null : mStringParser.parse(fieldValueNode);
                            break;
                        case "contentGroupId":
                            // A null, missing or unparsable contentGroupId only leaves it absent.
                            // Building still needs nothing but label.
                            builder.contentGroupId = fieldValueNode.isNull() ?
                                null : mStringParser.parse(fieldValueNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jpe) {
                    // Log error and continue to try parsing the next field
                    ServiceTypesProxy.getInstance().exception(jpe, fieldName
                        + " failed to parse when parsing SingleLabelHeader so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Make sure that non-optional fields are in the object node before we attempt to build.
            JsonParsingUtils.checkNotNull(builder.label, this, "label");

            return builder.build();
        } // End parseInternal(JsonNode)

        @Nonnull
        private SingleLabelHeader parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            // The caller must leave the parser on the object's opening '{' token. Any other
            // current token is rejected before a field is read.
            final Builder builder = new Builder();

            // Verify that the current token is '{'
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            while (true) {
                // Get the next token, break if no more tokens
                final JsonToken nextToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(nextToken)) {
                    break;
                }

                // Otherwise, we have the field name, so parse
                if (nextToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // This moves from the field name onto its value, so currentToken and the
                    // string parser see the value itself.
                    jsonParser.nextToken();

                    // Placing in a try block because we will try to continue parsing upon
                    // JsonContractException
                    JsonToken currentToken = jsonParser.getCurrentToken();
                    try {
                        // Based on the field name, narrow the value and then set the builder
                        // property
                        switch (fieldName) {
                            case "label":
                                // Duplicate keys are not rejected. The last occurrence wins, and a
                                // trailing "label": null clears an earlier label, which then fails
                                // the required check.
                                builder.label = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            case "contentGroupId":
                                builder.contentGroupId = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                break;

                            default:
                                // skipChildren passes over an unknown field's nested object or
                                // array so the loop resumes at the next field name. For a scalar
                                // it does nothing.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException jpe) {
                        jsonParser.skipChildren();
                        // Log error and continue to try parsing the next field
                        ServiceTypesProxy.getInstance().exception(jpe, fieldName
                            + " failed to parse when parsing SingleLabelHeader so we may drop this " +
                            "from the response (if field was required). Will try to continue " +
                            "parsing."
                        );
                    }
                }
            }

            // Make sure that non-optional fields are in the object node before we attempt to build.
            JsonParsingUtils.checkNotNull(builder.label, this, "label");

            return builder.build();
        } // End parseInternal(JsonParser)

    } // End nested class Parser

} // End class SingleLabelHeader
