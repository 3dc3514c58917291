/*
 * Holds a send-to-phone action made of four required strings and reads it from JSON, either from a
 * Jackson tree node or from a streaming parser. Both paths fill a Builder by field name using the
 * shared string parser, report and skip a field whose value breaks its contract, then check that
 * redirectSuffix, emailId, notificationId and type are all set before building. No field here has
 * an absent state. A missing or null value in any of the four is rejected by the parse checks and,
 * failing those, by the constructor.
 */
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SendToPhoneAction {

    /**
     * All four fields are required and never null once built. A JSON null is treated like a
     * missing field.
     */
    public final String redirectSuffix;
    public final String emailId;
    public final String notificationId;
    public final String type;

    /**
     * Every instance comes from Builder.build, so these checks guard every construction. When
     * several fields are null, the first in this order is the one named in the
     * NullPointerException.
     */
    private SendToPhoneAction(Builder builder) {
        this.redirectSuffix = Preconditions.checkNotNull(builder.redirectSuffix, "Unexpected null field: redirectSuffix");
        this.emailId = Preconditions.checkNotNull(builder.emailId, "Unexpected null field: emailId");
        this.notificationId = Preconditions.checkNotNull(builder.notificationId, "Unexpected null field: notificationId");
        this.type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof SendToPhoneAction)) {
            return false;
        }
        
        SendToPhoneAction that = (SendToPhoneAction)object;
        
        // Compares all four strings by value, the same set of fields that hashCode uses.
        return Objects.equal(this.redirectSuffix, that.redirectSuffix)
            && Objects.equal(this.emailId, that.emailId)
            && Objects.equal(this.notificationId, that.notificationId)
            && Objects.equal(this.type, that.type);
    }

    /**
     * Returns a hash code value for the object.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.redirectSuffix,
            this.emailId,
            this.notificationId,
            this.type);
    }

    /**
     * Returns a string representation of the object.
     */
    @Override
    public String toString() {
        // Prints all four values as they are, emailId included.
        return MoreObjects.toStringHelper(this)
            .add("redirectSuffix", this.redirectSuffix)
            .add("emailId", this.emailId)
            .add("notificationId", this.notificationId)
            .add("type", this.type)
            .toString();
    }

    public static class Builder {
        /**
         * Public slots filled directly by the parsers; each stays null until assigned.
         */
        public String redirectSuffix;
        public String emailId;
        public String notificationId;
        public String type;

        /**
         * Throws NullPointerException if any of the four fields is still null.
         */
        public SendToPhoneAction build() {
            return new SendToPhoneAction(this);
        }

    }

    public static class Parser extends JacksonJsonParserBase<SendToPhoneAction> {

        /**
         * The only value parser needed, since every field is a string.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper jackson) {
            super(jackson);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Parse the object structure from a previously created JsonNode tree.
         */
        @Nonnull
        @Override
        public SendToPhoneAction parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block, also when parseInternal throws.
            Object traceObj = typesProxy.beginTrace("SendToPhoneAction:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                typesProxy.endTrace(traceObj);
            }
        }

        /**
         * Parse directly from a stream with the given parser.
         */
        @Nonnull
        @Override
        public SendToPhoneAction parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            Object traceObj = typesProxy.beginTrace("SendToPhoneAction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                typesProxy.endTrace(traceObj);
            }
        }

        @Nonnull
        private SendToPhoneAction parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Non-object nodes are rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "SendToPhoneAction");
            Builder builder = new Builder();

            // Field names the switch does not list are ignored by the default branch.
            Iterator<String> fieldNameIter = node.fieldNames();
            while (fieldNameIter.hasNext()) {
                String fieldName = fieldNameIter.next();
                JsonNode nextNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "redirectSuffix": {
                            // JSON null stores null here, which the required checks after the loop
                            // then catch.
                            builder.redirectSuffix = nextNode.isNull()? null : mStringParser.parse(nextNode);
                            break;
                        }
                        case "emailId": {
                            builder.emailId = nextNode.isNull()? null : mStringParser.parse(nextNode);
                            break;
                        }
                        case "notificationId": {
                            builder.notificationId = nextNode.isNull()? null : mStringParser.parse(nextNode);
                            break;
                        }
                        case "type": {
                            builder.type = nextNode.isNull()? null : mStringParser.parse(nextNode);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // A failing field is reported and skipped, and the loop continues. Every field
                    // is required, so such a failure comes up again at its check below. For
                    // example, an emailId the string parser rejects leaves emailId null, unless an
                    // earlier duplicate set it, and the emailId check then handles it.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SendToPhoneAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Checks run in declaration order before build, so with several fields missing,
            // redirectSuffix is checked first.
            JsonParsingUtils.checkNotNull(builder.redirectSuffix, this, "redirectSuffix");
            JsonParsingUtils.checkNotNull(builder.emailId, this, "emailId");
            JsonParsingUtils.checkNotNull(builder.notificationId, this, "notificationId");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }

        @Nonnull
        private SendToPhoneAction parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();

            // Requires the parser to be positioned on this object's START_OBJECT already.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken curToken;
            // Stops at the end of this object. Only FIELD_NAME tokens start a field; other tokens
            // are passed over.
            while (JsonValidator.isInsideObject(curToken = parser.nextToken())) {
                if (curToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();

                // Advance from the name to its value, so the null test looks at the value token.
                parser.nextToken();

                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "redirectSuffix": {
                            // A repeated name overwrites the earlier value, so the last occurrence
                            // wins, including a later null.
                            builder.redirectSuffix = (nextToken == JsonToken.VALUE_NULL)? null : mStringParser.parse(parser);
                            break;
                        }
                        case "emailId": {
                            builder.emailId = (nextToken == JsonToken.VALUE_NULL)? null : mStringParser.parse(parser);
                            break;
                        }
                        case "notificationId": {
                            builder.notificationId = (nextToken == JsonToken.VALUE_NULL)? null : mStringParser.parse(parser);
                            break;
                        }
                        case "type": {
                            builder.type = (nextToken == JsonToken.VALUE_NULL)? null : mStringParser.parse(parser);
                            break;
                        }
                        default: {
                            // For unknown fields, skipChildren passes over a nested object or
                            // array, so their inner tokens are not read as this action's fields. A
                            // scalar value is left as it is.
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing SendToPhoneAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The same four checks as the tree path, run after the whole object has been read.
            JsonParsingUtils.checkNotNull(builder.redirectSuffix, this, "redirectSuffix");
            JsonParsingUtils.checkNotNull(builder.emailId, this, "emailId");
            JsonParsingUtils.checkNotNull(builder.notificationId, this, "notificationId");
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }
    }
}
