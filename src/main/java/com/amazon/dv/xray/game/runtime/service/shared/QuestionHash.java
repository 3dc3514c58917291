/*
 * Holds two optional strings, a hash and a question id, and reads them from a JSON object through
 * either a Jackson tree or a streaming parser. Each public parse method opens a ServiceTypesProxy
 * trace, delegates to the matching parseInternal, and ends the trace in a finally block. Both
 * parseInternal versions copy the two known string fields into a Builder and ignore other names.
 * They then build without a required-field check, so a field that is missing, null or fails to
 * parse becomes an absent Optional. PublishedUserState.Parser uses this parser for the values of
 * its question map.
 */
package com.amazon.dv.xray.game.runtime.service.shared;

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

public class QuestionHash {
    @Nonnull
    public final Optional<String> hash;

    @Nonnull
    public final Optional<String> questionId;

    /**
     * Optional.fromNullable makes a null builder field absent; for example {"hash":"h"} gives hash
     * present and questionId absent.
     */
    private QuestionHash(final Builder builder) {
        this.hash = Optional.fromNullable(builder.hash);

        this.questionId = Optional.fromNullable(builder.questionId);
    }

    /**
     * Neither field is required, so build always succeeds, even with both fields null.
     */
    public static class Builder {
        public String hash;

        public String questionId;

        public QuestionHash build() {
            return new QuestionHash(this);
        }
    }

    @Override
    public boolean equals(final Object object) {
        // Fast reference equality check
        if (object == this) {
            return true;
        }
        if (!(object instanceof QuestionHash)) {
            return false;
        }

        QuestionHash that = (QuestionHash)object;

        // Two absent Optionals are equal, so two instances built from {} compare equal and share a
        // hash code.
        return Objects.equal(hash, that.hash) &&
                Objects.equal(questionId, that.questionId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(hash, questionId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("hash", hash)
                .add("questionId", questionId)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<QuestionHash> {
        private final SimpleParsers.StringParser mStringValueParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public QuestionHash parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object api =
                    serviceTypesProxy.beginTrace("QuestionHash:ParseTree");
            try {
                // The finally block ends the trace with the token from beginTrace even when
                // parseInternal throws.
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(api);
            }
        }

        @Nonnull
        @Override
        public QuestionHash parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object api =
                    serviceTypesProxy.beginTrace("QuestionHash:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(api);
            }
        }

        @Nonnull
        private QuestionHash parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "QuestionHash");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Unknown names fall to the default case, which does nothing because the tree is
                // already read.
                final JsonNode tmpNode = jsonNode.get(fieldName);

                // Catch any JsonContractException encountered per field so that we ignore deserialization of fields which
                // are not required and to continue parsing of all other fields.
                try {
                    switch (fieldName) {
                        case "hash":
                            // JSON null stores null, which the constructor turns into absent, the
                            // same as a missing key.
                            builder.hash = (tmpNode.isNull()) ? null : mStringValueParser.parse(tmpNode);

                            break;

                        case "questionId":
                            builder.questionId = (tmpNode.isNull()) ? null : mStringValueParser.parse(tmpNode);

                            break;


                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // A JsonContractException leaves only this field null, and therefore absent,
                    // while later fields are still read. An IOException is not caught and ends the
                    // parse.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing QuestionHash so we may drop this from the " +
                                    "response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private QuestionHash parseInternal(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The streaming parser must be on the object's START_OBJECT token when parse is
            // called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken currentToken;
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken())) {
                // Tokens that are not field names are skipped, so the switch only sees a name
                // whose value is the next token.
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                currentToken = jsonParser.nextToken(); // Advances to the value, skipping the field

                // Catch any JsonContractException encountered per field so that we ignore deserialization of fields which
                // are not required and to continue parsing of all other fields.
                try {
                    switch (fieldName) {
                        case "hash":
                            // The null test uses the value token that was just read, so JSON null
                            // never reaches the string parser. A repeated name lets its later
                            // value win.
                            builder.hash = (currentToken == JsonToken.VALUE_NULL) ? null : mStringValueParser.parse(jsonParser);

                            break;

                        case "questionId":
                            builder.questionId = (currentToken == JsonToken.VALUE_NULL) ? null : mStringValueParser.parse(jsonParser);

                            break;

                        default:
                            // skipChildren jumps past an unknown field's nested object or array so
                            // that its inner names are not read as hash or questionId; for a
                            // scalar value it does nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing QuestionHash so we may drop this from the " +
                                    "response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
}
