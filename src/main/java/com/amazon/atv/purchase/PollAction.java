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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Description of how the client should check for order update.
 * 
 */
public class PollAction {
    /**
     * Duration of time in milliseconds than the client should wait before polling.
     */
    public final long sleepDurationMilliseconds;

    /**
     * Copies the primitive value as is. A builder whose field was never set gives 0.
     */
    private PollAction(Builder builder) {
        this.sleepDurationMilliseconds = builder.sleepDurationMilliseconds;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     * 
     * @param other 
     *            the reference object with which to compare.
     * @return <tt>true</tt> if this object is the same as the other
     *         argument; <tt>false</tt> otherwise.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof PollAction)) {
            return false;
        }
        
        PollAction castOther = (PollAction) other;
        // Both longs are boxed and compared by value, so 1500 equals 1500 even across separate
        // boxes.
        return Objects.equal(this.sleepDurationMilliseconds, castOther.sleepDurationMilliseconds);
    }

    /**
     * Returns the hash code for this instance.
     * 
     * @return the hash code.
     */
    @Override
    public int hashCode() {
        // Hashes the boxed value, matching the comparison in equals.
        return Objects.hashCode(sleepDurationMilliseconds);
    }
    
    /**
     * Returns a string representation of this instance.
     * 
     * @return a string representation of this instance.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sleepDurationMilliseconds", sleepDurationMilliseconds)
                .toString();
    }

    /**
     * Jackson-based parser class for the PollAction value type.
     */
    public static class Parser extends JacksonJsonParserBase<PollAction> {

        /**
         * Creates a new parser for PollAction types.
         * 
         * @param objectMapper
         *            The object mapper to use when parsing objects.
         */
        public Parser(final @Nonnull ObjectMapper objectMapper) {
            // No child parsers are needed, because the only field is a primitive long.
            super(objectMapper);
        }

        /**
         * Parses a PollAction object from a pre-mapped JSON tree.
         *
         * @param jsonNode JSON encoded PollAction.
         * @throws JsonContractException If unexpected JSON schema encountered.
         */
        @Override
        public @Nonnull PollAction parse(final @Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace is ended in finally, so it closes even when parsing throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("PollAction:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Parses a PollAction object stream from a JSON parser.
         *
         * @param jsonParser JSON parser over the bytes of the response.
         * @throws JsonParseException If unexpected JSON schema encountered.
         * @throws JsonContractException If unexpected JSON schema encountered.
         */
        @Override
        public @Nonnull PollAction parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("PollAction:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        private @Nonnull PollAction parseInternal(final @Nonnull JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Anything other than a JSON object throws here instead of yielding an instance with a
            // 0 sleep.
            JsonParsingUtils.throwIfNotObject(jsonNode, "PollAction");

            final PollAction.Builder builder = new PollAction.Builder();
            Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode node = jsonNode.get(fieldName);

                try {
                    switch(fieldName) {
                        // A missing key leaves the builder's default of 0, so absence and an
                        // explicit 0 build the same instance.
                        case "sleepDurationMilliseconds":
                            // A JSON null cannot be stored in a long. It is turned into a contract
                            // error, which the catch below logs, and the field keeps its prior
                            // value.
                            if (node.isNull()) throw new JsonContractException("primitive field sleepDurationMilliseconds can't be null");
                            builder.sleepDurationMilliseconds = com.amazon.avod.util.json.SimpleParsers.parsePrimitiveLong(node);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing PollAction so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }

            JsonParsingUtils.checkNotNull(builder.sleepDurationMilliseconds, this, "sleepDurationMilliseconds");

            return builder.build();
        }

        private @Nonnull PollAction parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final PollAction.Builder builder = new PollAction.Builder();

            // The caller must have the parser on the object's opening token. Otherwise this check
            // rejects the input before any field is read.
            com.amazon.avod.util.json.JsonValidator.checkEqual(com.fasterxml.jackson.core.JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            for(com.fasterxml.jackson.core.JsonToken jsonToken = jsonParser.nextToken(); com.amazon.avod.util.json.JsonValidator.isInsideObject(jsonToken);
                    jsonToken = jsonParser.nextToken()) {
                if (jsonToken == com.fasterxml.jackson.core.JsonToken.FIELD_NAME) {
                    final String fieldName = jsonParser.getCurrentName();
                    // Advance from the field name to its value, so the null test and
                    // parsePrimitiveLong both read the value token.
                    jsonParser.nextToken();
                    final com.fasterxml.jackson.core.JsonToken nextToken = jsonParser.getCurrentToken();
                    
                    try {
                        switch (fieldName) {
                            case "sleepDurationMilliseconds":
                                if (nextToken == com.fasterxml.jackson.core.JsonToken.VALUE_NULL) throw new JsonContractException("primitive field sleepDurationMilliseconds can't be null");
                                // If the key is repeated, the later value replaces the earlier
                                // one.
                                builder.sleepDurationMilliseconds = com.amazon.avod.util.json.SimpleParsers.parsePrimitiveLong(jsonParser);
                                break;
                            default:
                                // Skips the full value of any other field, nested structures
                                // included, so the loop resumes at the next field of this object.
                                jsonParser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e,
                                fieldName + " failed to parse when parsing PollAction so we may drop this from the response (if field was required). Will try to continue parsing."
                        );
                    }
                }
            }

            JsonParsingUtils.checkNotNull(builder.sleepDurationMilliseconds, this, "sleepDurationMilliseconds");

            return builder.build();
        }
    }

    /**
     * Builder class for a PollAction value type.
     */
    public static class Builder {
        /**
         * Duration of time in milliseconds than the client should wait before polling.
         */
        public long sleepDurationMilliseconds;

        /**
         * Returns a new instance of the PollAction class governed by the builder.
         * 
         * @return A new PollAction instance.
         */
        public PollAction build() {
            return new PollAction(this);
        }
    }
}
