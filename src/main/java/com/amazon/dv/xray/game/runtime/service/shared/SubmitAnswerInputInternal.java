/*
 * Parses a JSON object into an immutable SubmitAnswerInputInternal that holds one required
 * SubmitAnswerInputPayload. Parsing works from either a Jackson tree (JsonNode) or a streaming
 * JsonParser, and both routes fill a mutable Builder field by field before build() produces the
 * object. The value of the "payload" field is handed to a SubmitAnswerInputPayload.Parser made
 * once per Parser. A contract failure on one field is logged and parsing continues. A final check
 * then insists that payload was set, and the constructor rejects a null payload a second time.
 */
package com.amazon.dv.xray.game.runtime.service.shared;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SubmitAnswerInputInternal {
    /**
     * Never null once constructed, because the constructor rejects a null builder value.
     */
    public final SubmitAnswerInputPayload payload;

    private SubmitAnswerInputInternal(SubmitAnswerInputInternal.Builder builder) {
        // Guava's checkNotNull throws NullPointerException with the message "Unexpected null
        // field: payload" when the Builder's payload is null, so build() on an unfilled Builder
        // fails here.
        this.payload = Preconditions.checkNotNull(builder.payload, "Unexpected null field: %s", "payload");
    }

    public boolean equals(Object obj) {
        if(obj == this) {
            return true;
        } else if(!(obj instanceof SubmitAnswerInputInternal)) {
            return false;
        } else {
            SubmitAnswerInputInternal other = (SubmitAnswerInputInternal)obj;
            // Equality and the hash code depend only on payload, so two instances built from
            // payloads that are equal to each other are interchangeable as map keys.
            return Objects.equal(this.payload, other.payload);
        }
    }

    public int hashCode() {
        return Objects.hashCode(this.payload);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this).add("payload", this.payload).toString();
    }

    /**
     * Mutable holder that the parsers fill one field at a time. Each build() call creates a new
     * instance from whatever payload holds at that moment.
     */
    public static class Builder {
        public SubmitAnswerInputPayload payload;

        public Builder() {
        }

        public SubmitAnswerInputInternal build() {
            return new SubmitAnswerInputInternal(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SubmitAnswerInputInternal> {
        /**
         * Created once in the constructor with the same ObjectMapper, then reused for every
         * "payload" value this Parser meets.
         */
        private final SubmitAnswerInputPayload.Parser mSubmitAnswerInputPayloadParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            this.mSubmitAnswerInputPayloadParser = new SubmitAnswerInputPayload.Parser(mapper);
        }

        @Nonnull
        public SubmitAnswerInputInternal parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy traceHandle = ServiceTypesProxy.getInstance();
            Object cookie = traceHandle.beginTrace("SubmitAnswerInputInternal:ParseTree");

            SubmitAnswerInputInternal result;
            try {
                result = this.parseInternal(jsonNode);
            } finally {
                // The trace is ended in finally, so it closes even when parsing throws.
                traceHandle.endTrace(cookie);
            }

            return result;
        }

        @Nonnull
        public SubmitAnswerInputInternal parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy traceHandle = ServiceTypesProxy.getInstance();
            Object cookie = traceHandle.beginTrace("SubmitAnswerInputInternal:Parse");

            SubmitAnswerInputInternal result;
            try {
                result = this.parseInternal(parser);
            } finally {
                traceHandle.endTrace(cookie);
            }

            return result;
        }

        @Nonnull
        private SubmitAnswerInputInternal parseInternal(@Nonnull JsonNode root) throws IOException, JsonContractException {
            // Rejects a non-object root before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "SubmitAnswerInputInternal");
            SubmitAnswerInputInternal.Builder objectBuilder = new SubmitAnswerInputInternal.Builder();
            Iterator<String> rootFieldNames = root.fieldNames();

            // Visits every field of the root. A name other than "payload" leaves fieldIndex at -1,
            // and no case handles it, so the field is ignored.
            while(rootFieldNames.hasNext()) {
                String fieldName = rootFieldNames.next();
                JsonNode fieldValue = root.get(fieldName);

                try {
                    byte fieldIndex = -1;
                    // The switch on the name's hash picks a candidate, and equals then confirms
                    // the exact name, so a different name with the same hash is not taken for
                    // "payload".
                    switch(fieldName.hashCode()) {
                        case -786701938:
                            if(fieldName.equals("payload")) {
                                fieldIndex = 0;
                            }
                    }

                    switch(fieldIndex) {
                        case 0:
                            // An explicit JSON null stores null rather than calling the nested
                            // parser. For example, {"payload": null, "x": 1} leaves payload null
                            // and ignores x, and the check after the loop then sees null.
                            objectBuilder.payload = fieldValue.isNull()?null:this.mSubmitAnswerInputPayloadParser.parse(fieldValue);
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(e, fieldName + " failed to parse when parsing SubmitAnswerInputInternal so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs after all fields are read. Payload is still null here if the field was absent,
            // was JSON null, or failed to parse and was logged.
            JsonParsingUtils.checkNotNull(objectBuilder.payload, this, "payload");
            return objectBuilder.build();
        }

        @Nonnull
        private SubmitAnswerInputInternal parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            SubmitAnswerInputInternal.Builder objectBuilder = new SubmitAnswerInputInternal.Builder();
            // Checks the precondition that the current token is START_OBJECT before advancing.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Each nextToken moves past the value handled on the previous pass.
            // JsonValidator.isInsideObject decides when the object's end is reached.
            while(JsonValidator.isInsideObject(parser.nextToken())) {
                if(parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    String fieldName = parser.getCurrentName();
                    // Steps from the field name onto the value's first token, which is where the
                    // nested parser or skipChildren expects to start.
                    parser.nextToken();
                    JsonToken valueToken = parser.getCurrentToken();

                    try {
                        byte fieldIndex = -1;
                        switch(fieldName.hashCode()) {
                            case -786701938:
                                if(fieldName.equals("payload")) {
                                    fieldIndex = 0;
                                }
                        }

                        switch(fieldIndex) {
                            case 0:
                                // The nested parser receives the stream positioned on the value's
                                // START_OBJECT token. A VALUE_NULL token is a single token that is
                                // already consumed, so nothing else needs skipping.
                                objectBuilder.payload = valueToken == JsonToken.VALUE_NULL?null:this.mSubmitAnswerInputPayloadParser.parse(parser);
                                break;
                            default:
                                // Unknown fields are skipped. skipChildren moves past a whole
                                // object or array to its matching end token and does nothing for a
                                // scalar, so the next loop iteration lands on the following field
                                // name.
                                parser.skipChildren();
                        }
                    } catch (JsonContractException e) {
                        ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        proxy.exception(e, fieldName + " failed to parse when parsing SubmitAnswerInputInternal so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            JsonParsingUtils.checkNotNull(objectBuilder.payload, this, "payload");
            return objectBuilder.build();
        }
    }
}
