/*
 * Holds one submitted answer as an immutable value: an option id, a question id and a nested
 * payload. It can be read from JSON either as a parsed tree or from a streaming token parser. Both
 * read paths fill a mutable Builder field by field and log and skip any field whose value throws
 * JsonContractException. They then check that all three fields are set before calling build(). The
 * constructor repeats the null checks, so a Builder filled by hand must also set every field. Each
 * Parser builds one payload parser from the ObjectMapper passed to it and reuses it and the shared
 * string parser on every call.
 */
package com.amazon.dv.xray.game.runtime.service.generated;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.dv.xray.game.runtime.service.shared.SubmitAnswerInputPayload;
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

public class SubmitAnswerInput {

    public final String selectedOptionId;

    public final SubmitAnswerInputPayload payload;

    public final String questionId;

    /**
     * Copies the builder's current values. Guava's checkNotNull throws NullPointerException with
     * the given message on the first null, in the order selectedOptionId, payload, questionId, so
     * an instance never holds a null field.
     */
    private SubmitAnswerInput(SubmitAnswerInput.Builder builder) {
        this.selectedOptionId = Preconditions.checkNotNull(builder.selectedOptionId, "Unexpected null field: selectedOptionId");
        this.payload = Preconditions.checkNotNull(builder.payload, "Unexpected null field: payload");
        this.questionId = Preconditions.checkNotNull(builder.questionId, "Unexpected null field: questionId");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SubmitAnswerInput)) {
            return false;
        }
        SubmitAnswerInput other = (SubmitAnswerInput) obj;
        return Objects.equal(this.selectedOptionId, other.selectedOptionId) &&
                Objects.equal(this.payload, other.payload) &&
                Objects.equal(this.questionId, other.questionId);
    }

    /**
     * Objects.hashCode hashes the three values as an array in this order, so the field order
     * matters to the result. It agrees with equals because both use the same three fields.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.selectedOptionId, this.payload, this.questionId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("selectedOptionId", this.selectedOptionId)
                .add("payload", this.payload)
                .add("questionId", this.questionId)
                .toString();
    }

    /**
     * Public mutable fields with no defaults. build() can be called more than once, and each call
     * creates a new instance from the values present at that moment.
     */
    public static class Builder {

        public String selectedOptionId;

        public SubmitAnswerInputPayload payload;

        public String questionId;

        public SubmitAnswerInput build() {
            return new SubmitAnswerInput(this);
        }

        public Builder() {
        }
    }

    public static class Parser extends JacksonJsonParserBase<SubmitAnswerInput> {

        private final SubmitAnswerInputPayload.Parser mSubmitAnswerInputPayloadParser;

        private final SimpleParsers.StringParser mStringValueParser;

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mSubmitAnswerInputPayloadParser = new SubmitAnswerInputPayload.Parser(objectMapper);
            this.mStringValueParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Wraps the tree read in a trace span. The finally block ends the span whether
         * parseInternal returns or throws.
         */
        @Nonnull
        public SubmitAnswerInput parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object handle = serviceTypesProxy.beginTrace("SubmitAnswerInput:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(handle);
            }
        }

        /**
         * Same tracing as the tree overload but under a different trace name, so the two read
         * paths show up separately in the traces.
         */
        @Nonnull
        public SubmitAnswerInput parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object handle = serviceTypesProxy.beginTrace("SubmitAnswerInput:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(handle);
            }
        }

        @Nonnull
        private SubmitAnswerInput parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "SubmitAnswerInput");
            Builder builder = new Builder();
            // Unknown names are simply ignored here. Unlike the streaming path, nothing needs
            // skipping because the tree is already fully built.
            Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                String currentName = iterator.next();
                JsonNode currentValue = jsonNode.get(currentName);
                // 65535 (Character.MAX_VALUE) marks no match. The hashCode switch is a quick
                // filter and equals confirms the name, so a different name that happens to share a
                // hash still ends at default.
                char field = 65535;
                try {
                    switch (currentName.hashCode()) {
                        case -410528725:
                            if (currentName.equals("selectedOptionId")) {
                                field = 2;
                                break;
                            }
                            break;
                        case 585294753:
                            if (currentName.equals("questionId")) {
                                field = 0;
                                break;
                            }
                            break;
                        case -786701938:
                            if (currentName.equals("payload")) {
                                field = 1;
                                break;
                            }
                            break;
                    }
                    // An explicit JSON null leaves the builder slot null, the same as an absent
                    // field, and the checks after the loop treat both alike.
                    switch (field) {
                        case 0:
                            builder.questionId = currentValue.isNull() ? null : this.mStringValueParser.parse(currentValue);
                            break;
                        case 1:
                            builder.payload = currentValue.isNull() ? null : this.mSubmitAnswerInputPayloadParser.parse(currentValue);
                            break;
                        case 2:
                            builder.selectedOptionId = currentValue.isNull() ? null : this.mStringValueParser.parse(currentValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, String.format("%s failed to parse when parsing SubmitAnswerInput so we may drop this from the response (if field was required). Will try to continue parsing.", currentName));
                }
            }
            // These checks run after the loop, so a field that was missing, null, or whose value
            // failed and was logged above still has a null slot here. For example,
            // {"questionId":"q1","payload":{...}} reaches this point with selectedOptionId still
            // null.
            JsonParsingUtils.checkNotNull(builder.selectedOptionId, this, "selectedOptionId");
            JsonParsingUtils.checkNotNull(builder.payload, this, "payload");
            JsonParsingUtils.checkNotNull(builder.questionId, this, "questionId");
            return builder.build();
        }

        @Nonnull
        private SubmitAnswerInput parseInternal(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Precondition: the caller has already advanced the parser onto this object's
            // START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each pass reads one token. The loop ends when isInsideObject rejects the token, and
            // tokens other than field names are passed over.
            while (true) {
                JsonToken currentToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(currentToken)) {
                    break;
                }
                if (JsonToken.FIELD_NAME != currentToken) {
                    continue;
                }
                String currentName = jsonParser.getCurrentName();
                // Moves onto the value token, so the VALUE_NULL test and the value parsers below
                // see the value rather than the name.
                jsonParser.nextToken();
                JsonToken innerCurrentToken = jsonParser.getCurrentToken();
                try {
                    char field = 65535;
                    switch (currentName.hashCode()) {
                        case -410528725:
                            if (currentName.equals("selectedOptionId")) {
                                field = 2;
                                break;
                            }
                            break;
                        case 585294753:
                            if (currentName.equals("questionId")) {
                                field = 0;
                                break;
                            }
                            break;
                        case -786701938:
                            if (currentName.equals("payload")) {
                                field = 1;
                                break;
                            }
                            break;
                    }
                    // If a field name appears twice in the stream, the later value overwrites the
                    // earlier one in the builder.
                    switch (field) {
                        case 0:
                            builder.questionId = innerCurrentToken == JsonToken.VALUE_NULL ? null : this.mStringValueParser.parse(jsonParser);
                            break;
                        case 1:
                            builder.payload = innerCurrentToken == JsonToken.VALUE_NULL ? null : this.mSubmitAnswerInputPayloadParser.parse(jsonParser);
                            break;
                        case 2:
                            builder.selectedOptionId = innerCurrentToken == JsonToken.VALUE_NULL ? null : this.mStringValueParser.parse(jsonParser);
                            break;
                        default:
                            // Skips the nested object or array of an unknown field so its inner
                            // field names are not read as fields of this object. On a scalar value
                            // it does nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, String.format("%s failed to parse when parsing SubmitAnswerInput so we may drop this from the response (if field was required). Will try to continue parsing.", currentName));
                }
            }
            // Same required-field checks as the tree path, applied once the loop has left the
            // object.
            JsonParsingUtils.checkNotNull(builder.selectedOptionId, this, "selectedOptionId");
            JsonParsingUtils.checkNotNull(builder.payload, this, "payload");
            JsonParsingUtils.checkNotNull(builder.questionId, this, "questionId");
            return builder.build();
        }
    }
}
