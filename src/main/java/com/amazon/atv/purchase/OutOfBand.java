package com.amazon.atv.purchase;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * User facing error details that do not require action.
 * 
 */
public class OutOfBand {
    /**
     * The message to display in the out of band error view.
     */
    public final Optional<LocalizedMessage> message;

    /**
     * The title of the out of band error message.
     */
    public final Optional<LocalizedMessage> title;

    /**
     * Both builder fields may be null and become absent Optionals. An empty JSON object therefore
     * yields an instance with neither message nor title.
     */
    private OutOfBand(final Builder builder) {
        this.message = Optional.fromNullable(builder.message);
        this.title = Optional.fromNullable(builder.title);
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * 
     * @param other
     *            the reference object with which to compare.
     * @return <tt>true</tt> if this object is the same as the other argument; <tt>false</tt> otherwise.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof OutOfBand)) {
            return false;
        }

        final OutOfBand castOther = (OutOfBand)other;
        // Equal only when both message and title match. Absent compares equal to absent.
        return Objects.equal(this.message, castOther.message)
                && Objects.equal(this.title, castOther.title);
    }

    /**
     * Returns the hash code for this instance.
     * 
     * @return the hash code.
     */
    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances hash alike.
        return Objects.hashCode(message, title);
    }

    /**
     * Returns a string representation of this instance.
     * 
     * @return a string representation of this instance.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("message", message)
                .add("title", title)
                .toString();
    }

    /**
     * Jackson-based parser class for the OutOfBand value type.
     */
    public static class Parser extends JacksonJsonParserBase<OutOfBand> {
        private final LocalizedMessage.Parser mLocalizedMessageParser;

        /**
         * Creates a new parser for OutOfBand types.
         * 
         * @param objectMapper
         *            The object mapper to use when parsing objects.
         */
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            // One LocalizedMessage parser, built from this parser's ObjectMapper, serves both the
            // message and title fields.
            mLocalizedMessageParser = new LocalizedMessage.Parser(objectMapper);
        }

        /**
         * Parses a OutOfBand object from a pre-mapped JSON tree.
         *
         * @param jsonNode JSON encoded OutOfBand.
         * @throws JsonContractException If unexpected JSON schema encountered.
         */
        @Override
        public @Nonnull OutOfBand parse(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so a failed parse still closes it.
            final Object trace = proxy.beginTrace("OutOfBand:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Parses a OutOfBand object stream from a JSON parser.
         *
         * @param jsonParser JSON parser over the bytes of the response.
         * @throws JsonParseException If unexpected JSON schema encountered.
         * @throws JsonContractException If unexpected JSON schema encountered.
         */
        @Override
        public @Nonnull OutOfBand parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("OutOfBand:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        private @Nonnull OutOfBand parseInternal(final @Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Non-object input throws here rather than returning an instance with both fields
            // absent.
            JsonParsingUtils.throwIfNotObject(jsonNode, "OutOfBand");

            final OutOfBand.Builder builder = new OutOfBand.Builder();
            // Fields other than message and title are ignored. Because the tree is already built,
            // nothing needs skipping.
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode node = jsonNode.get(fieldName);

                try {
                    switch(fieldName) {
                        case "message":
                            // For both fields, a JSON null and a missing key alike leave the
                            // builder field null.
                            builder.message = (node.isNull() ? null : mLocalizedMessageParser.parse(node));
                            break;
                        case "title":
                            builder.title = (node.isNull() ? null : mLocalizedMessageParser.parse(node));
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing OutOfBand so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }

            return builder.build();
        }

        private @Nonnull OutOfBand parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final OutOfBand.Builder builder = new OutOfBand.Builder();

            // The parser must be positioned on the object's opening token before this call.
            com.amazon.avod.util.json.JsonValidator.checkEqual(com.fasterxml.jackson.core.JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            for(com.fasterxml.jackson.core.JsonToken jsonToken = jsonParser.nextToken(); com.amazon.avod.util.json.JsonValidator.isInsideObject(jsonToken);
                    jsonToken = jsonParser.nextToken()) {
                if (jsonToken == com.fasterxml.jackson.core.JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Step from the field name onto its value token, so the null check below
                    // inspects the value itself.
                    jsonParser.nextToken();
                    final com.fasterxml.jackson.core.JsonToken nextToken = jsonParser.getCurrentToken();
                    
                    try {
                        switch (fieldName) {
                            case "message":
                                // The nested parser consumes the value from the current token. A
                                // repeated key overwrites the earlier result.
                                builder.message = (nextToken == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : mLocalizedMessageParser.parse(jsonParser));
                                break;
                            case "title":
                                builder.title = (nextToken == com.fasterxml.jackson.core.JsonToken.VALUE_NULL ? null : mLocalizedMessageParser.parse(jsonParser));
                                break;
                            default:
                                // Consumes the whole value of an unrecognised field, so any nested
                                // objects or arrays are not mistaken for fields of this object.
                                jsonParser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e,
                                fieldName + " failed to parse when parsing OutOfBand so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }

            return builder.build();
        }
    }

    /**
     * Builder class for a OutOfBand value type.
     */
    public static class Builder {
        /**
         * The message to display in the out of band error view.
         */
        public LocalizedMessage message;

        /**
         * The title of the out of band error message.
         */
        public LocalizedMessage title;

        /**
         * Returns a new instance of the OutOfBand class governed by the builder.
         * 
         * @return A new OutOfBand instance.
         */
        public OutOfBand build() {
            return new OutOfBand(this);
        }
    }
}
