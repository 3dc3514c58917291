/*
 * Holds two required strings and builds instances from a JSON object, either from an already-read
 * Jackson tree or from a streaming Jackson parser. Each public parse method opens a
 * ServiceTypesProxy trace and hands off to the matching private parseInternal. That method fills a
 * mutable Builder field by field, checks that both strings were found, and then calls build. The
 * private constructor repeats the null check with Guava Preconditions, so no instance exists with
 * either field null, whether it was parsed or built directly.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class NavigationalParams {
    @Nonnull
    public final String clientCacheKey;

    @Nonnull
    public final String gameTabWidgetId;

    /** @throws NullPointerException if any mandatory field is not set. */
    private NavigationalParams(final Builder builder) {
        // The checks run in field order, so a Builder missing both values fails on clientCacheKey
        // first with a NullPointerException that names that field.
        this.clientCacheKey = Preconditions.checkNotNull(builder.clientCacheKey,
                "Unexpected null field: clientCacheKey");

        this.gameTabWidgetId = Preconditions.checkNotNull(builder.gameTabWidgetId,
                "Unexpected null field: gameTabWidgetId");
    }

    /**
     * A mutable holder whose public fields may be set in any order, by the Parser or by callers;
     * nothing is checked until build, which throws through the constructor if either field is
     * still null.
     */
    public static class Builder {
        public String clientCacheKey;

        public String gameTabWidgetId;

        public NavigationalParams build() {
            return new NavigationalParams(this);
        }
    }

    @Override
    public boolean equals(final Object object) {
        // Fast reference equality check
        if (object == this) {
            return true;
        }
        if (!(object instanceof NavigationalParams)) {
            return false;
        }

        NavigationalParams that = (NavigationalParams)object;

        // Guava Objects.equal tolerates nulls, but the constructor already guarantees both fields
        // are non-null, so this is plain string equality on both fields.
        return Objects.equal(clientCacheKey, that.clientCacheKey) &&
                Objects.equal(gameTabWidgetId, that.gameTabWidgetId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(clientCacheKey, gameTabWidgetId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("clientCacheKey", clientCacheKey)
                .add("gameTabWidgetId", gameTabWidgetId)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<NavigationalParams> {
        /**
         * The parser's own field is the shared string parser; the ObjectMapper is passed to the
         * base class.
         */
        private final SimpleParsers.StringParser mStringValueParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public NavigationalParams parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object api =
                    serviceTypesProxy.beginTrace("NavigationalParams:ParseTree");
            // The finally block ends the trace with the token from beginTrace even when
            // parseInternal throws, so a failed parse still closes its trace.
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(api);
            }
        }

        @Nonnull
        @Override
        public NavigationalParams parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object api =
                    serviceTypesProxy.beginTrace("NavigationalParams:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(api);
            }
        }

        @Nonnull
        private NavigationalParams parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "NavigationalParams");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                // Names other than the two known ones reach the default case, which needs no work
                // because the tree is already fully read.
                final JsonNode tmpNode = jsonNode.get(fieldName);

                // Catch any JsonContractException encountered per field so that we ignore deserialization of fields which
                // are not required and to continue parsing of all other fields.
                try {
                    switch (fieldName) {
                        case "clientCacheKey":
                            // An explicit JSON null leaves the field null, so the required-field
                            // check below fails just as it would for a missing key; for example
                            // {"clientCacheKey":"k","gameTabWidgetId":null} stops at the
                            // gameTabWidgetId check.
                            builder.clientCacheKey = (tmpNode.isNull()) ? null : mStringValueParser.parse(tmpNode);

                            break;

                        case "gameTabWidgetId":
                            builder.gameTabWidgetId = (tmpNode.isNull()) ? null : mStringValueParser.parse(tmpNode);

                            break;


                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // A value that fails with JsonContractException leaves its builder field
                    // unchanged, normally null, so a bad required value is reported here and then
                    // fails the check after the loop. An IOException is not caught and ends the
                    // whole parse.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing NavigationalParams so we may drop this from the " +
                                    "response (if field was required). Will try to continue parsing.");
                }
            }
            // These checks come after the loop so the two fields may appear in any order, mixed
            // with any number of unknown fields.
            JsonParsingUtils.checkNotNull(builder.clientCacheKey, this, "clientCacheKey");

            JsonParsingUtils.checkNotNull(builder.gameTabWidgetId, this, "gameTabWidgetId");

            return builder.build();
        }

        @Nonnull
        private NavigationalParams parseInternal(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already be on the object's START_OBJECT token when parse is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken currentToken;
            // Tokens that are not field names are skipped, so the switch only ever sees a name
            // whose value is the next token.
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken())) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                currentToken = jsonParser.nextToken(); // Advances to the value, skipping the field

                // Catch any JsonContractException encountered per field so that we ignore deserialization of fields which
                // are not required and to continue parsing of all other fields.
                try {
                    switch (fieldName) {
                        case "clientCacheKey":
                            // The null test uses the value token that was just read, so JSON null
                            // is stored without calling the string parser. If a name appears
                            // twice, the later value overwrites the earlier one.
                            builder.clientCacheKey = (currentToken == JsonToken.VALUE_NULL) ? null : mStringValueParser.parse(jsonParser);

                            break;

                        case "gameTabWidgetId":
                            builder.gameTabWidgetId = (currentToken == JsonToken.VALUE_NULL) ? null : mStringValueParser.parse(jsonParser);

                            break;


                        default:
                            // Unknown fields must be skipped explicitly. skipChildren jumps past a
                            // nested object or array, so its inner names are not read as fields of
                            // this object; for a scalar value it does nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing NavigationalParams so we may drop this from the " +
                                    "response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.clientCacheKey, this, "clientCacheKey");

            JsonParsingUtils.checkNotNull(builder.gameTabWidgetId, this, "gameTabWidgetId");

            return builder.build();
        }
    }
}
