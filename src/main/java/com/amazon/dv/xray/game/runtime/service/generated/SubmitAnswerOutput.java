/*
 * Holds the single long timestamp returned after an answer is submitted, and reads it from a JSON
 * tree or a streaming token parser. Both read paths fill a Builder and log and skip a field that
 * fails. They end in build() with no required-field check. Because the field is a primitive long,
 * an absent or rejected value leaves it at 0 rather than failing the parse.
 */
package com.amazon.dv.xray.game.runtime.service.generated;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SubmitAnswerOutput {

    public final long lastUserUpdatedTimestamp;

    /**
     * A primitive cannot be null, so whatever the builder holds is copied as is, 0 by default.
     */
    private SubmitAnswerOutput(SubmitAnswerOutput.Builder builder) {
        this.lastUserUpdatedTimestamp = builder.lastUserUpdatedTimestamp;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SubmitAnswerOutput)) {
            return false;
        }
        SubmitAnswerOutput other = (SubmitAnswerOutput) obj;
        return Objects.equal(this.lastUserUpdatedTimestamp, other.lastUserUpdatedTimestamp);
    }

    @Override
    public int hashCode() {
        // The long is boxed and hashed as a one-element array. For a timestamp of 5 the result is
        // 31 * 1 + 5 = 36.
        return Objects.hashCode(this.lastUserUpdatedTimestamp);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("lastUserUpdatedTimestamp", this.lastUserUpdatedTimestamp)
                .toString();
    }

    public static class Builder {

        /**
         * Defaults to 0, which is also what a parse yields when the field is absent or its value
         * was rejected.
         */
        public long lastUserUpdatedTimestamp;

        public SubmitAnswerOutput build() {
            return new SubmitAnswerOutput(this);
        }

        public Builder() {
        }
    }

    public static class Parser extends JacksonJsonParserBase<SubmitAnswerOutput> {

        public Parser(@Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        public SubmitAnswerOutput parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object handle = serviceTypesProxy.beginTrace("SubmitAnswerOutput:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(handle);
            }
        }

        @Nonnull
        public SubmitAnswerOutput parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object handle = serviceTypesProxy.beginTrace("SubmitAnswerOutput:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(handle);
            }
        }

        @Nonnull
        private SubmitAnswerOutput parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(jsonNode, "SubmitAnswerOutput");
            Builder builder = new Builder();
            Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                String currentName = iterator.next();
                JsonNode currentValue = jsonNode.get(currentName);
                try {
                    // The hash comparison is a quick filter and equals confirms the name. Any
                    // other field name is ignored without being read.
                    if ((currentName.hashCode() == 1210639420) && currentName.equals("lastUserUpdatedTimestamp")) {
                        // JSON null is rejected because a long has no null. The exception is
                        // caught just below, so {"lastUserUpdatedTimestamp": null} logs an error
                        // and yields a timestamp of 0.
                        if (currentValue.isNull()) {
                            throw new JsonContractException("primitive field lastUserUpdatedTimestamp can't be null");
                        }
                        builder.lastUserUpdatedTimestamp = SimpleParsers.parsePrimitiveLong(currentValue);
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, String.format("%s failed to parse when parsing SubmitAnswerOutput so we may drop this from the response (if field was required). Will try to continue parsing.", currentName));
                }
            }
            // No required-field check, so an empty object {} builds an instance with timestamp 0.
            return builder.build();
        }

        @Nonnull
        private SubmitAnswerOutput parseInternal(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Precondition: the caller has already advanced the parser onto this object's
            // START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken currentToken = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(currentToken)) {
                    break;
                }
                if (JsonToken.FIELD_NAME != currentToken) {
                    continue;
                }
                String currentName = jsonParser.getCurrentName();
                // Steps onto the value token so the null test and parsePrimitiveLong read the
                // value, not the name.
                jsonParser.nextToken();
                JsonToken innerCurrentToken = jsonParser.getCurrentToken();
                try {
                    if (!((currentName.hashCode() == 1210639420) && currentName.equals("lastUserUpdatedTimestamp"))) {
                        // Skips an unknown field's nested object or array so its contents are not
                        // read as fields of this object.
                        jsonParser.skipChildren();
                    } else {
                        // A null token is a scalar, so throwing here leaves nothing to skip, and
                        // the next nextToken continues with the following field. The field keeps
                        // its earlier value, 0 if it was never set.
                        if (innerCurrentToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field lastUserUpdatedTimestamp can't be null");
                        }
                        // A repeated name overwrites the earlier value, so the last occurrence
                        // wins.
                        builder.lastUserUpdatedTimestamp = SimpleParsers.parsePrimitiveLong(jsonParser);
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, String.format("%s failed to parse when parsing SubmitAnswerOutput so we may drop this from the response (if field was required). Will try to continue parsing.", currentName));
                }
            }
            return builder.build();
        }
    }
}
