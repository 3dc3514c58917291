/*
 * Holds an optional airing id and an optional list of Rating values, and builds them from JSON.
 * Parser creates one list parser around Rating.Parser with its own ObjectMapper, then offers a
 * tree path over JsonNode and a streaming path over JsonParser. Both paths fill a Builder, and
 * build() wraps each builder field in Optional.fromNullable. A key that is missing or JSON null
 * ends up absent rather than raising an error. A key whose value breaks its contract is reported
 * and left unset, and unknown keys are ignored.
 */
package com.amazon.atv.schedule.distribution;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Contains rating information of an airing.
 */
public class AiringRating {
    /**
     * Guava Optionals, never null themselves; each one is absent when no value was set on the
     * builder.
     */
    @Nonnull            public final Optional<ImmutableList<Rating>> ratings;
    @Nonnull            public final Optional<String>                airingId;

    private AiringRating(@Nonnull Builder builder) {
        // fromNullable turns each null builder field into Optional.absent(), which keeps the
        // public fields non-null.
        this.ratings      = Optional.fromNullable(builder.ratings);
        this.airingId     = Optional.fromNullable(builder.airingId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AiringRating)) {
            return false;
        }

        final AiringRating other = (AiringRating)obj;
        // Optional equality compares the wrapped values, so two absent ids match, and the rating
        // lists are compared element by element through Rating.equals.
        return Objects.equal(ratings, other.ratings) &&
            Objects.equal(airingId, other.airingId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(ratings, airingId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("ratings", ratings)
            .add("airingId", airingId)
            .toString();
    }

    
    public static class Parser extends JacksonJsonParserBase<AiringRating> {
        /**
         * Created once per Parser and reused for every call; each list element is handled by
         * Rating.Parser.
         */
        private final ListParser<Rating> mRatingListParser;
        private final SimpleParsers.StringParser mAiringIdParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mRatingListParser = ListParser.newParser(new Rating.Parser(objectMapper));
            mAiringIdParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public AiringRating parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes even when parseInternal throws.
            final Object token = proxy.beginTrace("AiringRating:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public AiringRating parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object token = proxy.beginTrace("AiringRating:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private AiringRating parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A node that is not an object fails at once, before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "AiringRating");

            final Builder builder = new Builder();

            final Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext()) {
                final String field = iterator.next();
                final JsonNode fieldToParse = jsonNode.get(field);

                try {
                    switch(field) {
                        case "ratings":
                            final ImmutableList<Rating> ratingsVal;
                            // JSON null skips the list parser and leaves ratings null, which
                            // build() turns into absent.
                            if (!fieldToParse.isNull()) {
                                ratingsVal = mRatingListParser.parse(fieldToParse);
                            } else {
                                ratingsVal = null;
                            }
                            builder.ratings = ratingsVal;
                            break;

                        case "airingId":
                            final String airingIdVal;
                            if (!fieldToParse.isNull()) {
                                airingIdVal = mAiringIdParser.parse(fieldToParse);
                            } else {
                                airingIdVal = null;
                            }
                            builder.airingId = airingIdVal;
                            break;

                        default:
                            break;
                    }
                } catch (JsonContractException jsonExcept) {
                    ServiceTypesProxy.getInstance().exception(jsonExcept, field + " failed to parse when parsing AiringRating so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private AiringRating parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonToken currentToken = jsonParser.getCurrentToken();
            // Precondition: the parser must be positioned on START_OBJECT; the loop runs until the
            // object closes.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, currentToken, jsonParser);
            while (JsonValidator.isInsideObject(currentToken = jsonParser.nextToken())) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();

                // Advances to the value token, so the null check below tests the value, not the
                // key.
                currentToken = jsonParser.nextToken();

                try {
                    switch(fieldName) {
                        case "ratings":
                            final ImmutableList<Rating> ratingsVal;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                // The list parser receives the parser on the value token; the
                                // outer loop's next nextToken call relies on the whole value
                                // having been consumed by then.
                                ratingsVal = mRatingListParser.parse(jsonParser);
                            } else {
                                ratingsVal = null;
                            }
                            builder.ratings = ratingsVal;
                            break;

                        case "airingId":
                            final String airingIdVal;
                            if (currentToken != JsonToken.VALUE_NULL) {
                                airingIdVal = mAiringIdParser.parse(jsonParser);
                            } else {
                                airingIdVal = null;
                            }
                            // A repeated key overwrites the earlier value, so the last occurrence
                            // wins.
                            builder.airingId = airingIdVal;
                            break;

                        default:
                            // Skips the whole nested value of an unknown key, so its inner keys
                            // are not matched as this object's fields; for a scalar it does
                            // nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (JsonContractException jsonExcept) {
                    ServiceTypesProxy.getInstance().exception(jsonExcept, fieldName + " failed to parse when parsing AiringRating so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    public static class Builder {
        /**
         * Plain mutable holder; any field left null becomes absent in the built object.
         */
        public ImmutableList<Rating> ratings;
        public String    airingId;

        public AiringRating build() {
            return new AiringRating(this);
        }
    }
}
