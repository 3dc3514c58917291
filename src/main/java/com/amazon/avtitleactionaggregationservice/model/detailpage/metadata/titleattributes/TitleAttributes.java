/*
 * Holds an optional entity type and an optional SeasonTitleFragment, parsed from JSON by a
 * tree-based path (JsonNode) and a streaming path (JsonParser) that both populate a mutable
 * Builder before build wraps each field in an Optional. The Parser owns one
 * SeasonTitleFragment.Parser and one EnumParser for EntityType, created once in its constructor
 * and reused for every call, and hands each matching field's value to the right one. Failures of a
 * single field raised as JsonContractException are reported through ServiceTypesProxy and parsing
 * continues with the next field, so the result can be partially filled. Equality, hashing and
 * toString cover both Optional fields.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.metadata.titleattributes;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class TitleAttributes {

    /**
     * @see com.amazon.avtitleactionaggregationservice.model.detailpage.metadata.titleattributes.TitleAttributes.Builder#entityType
     *
     */
    public final Optional<EntityType> entityType;

    /**
     * @see com.amazon.avtitleactionaggregationservice.model.detailpage.metadata.titleattributes.TitleAttributes.Builder#seasonTitleFragment
     *
     */
    public final Optional<SeasonTitleFragment> seasonTitleFragment;
    /**
     * Each null Builder field becomes Optional.absent(); a JSON object with only "entityType"
     * yields an absent seasonTitleFragment, and the same happens when that field is present but
     * null.
     */
    private TitleAttributes(final Builder builder)
    {
        this.entityType = Optional.fromNullable(builder.entityType);
        this.seasonTitleFragment = Optional.fromNullable(builder.seasonTitleFragment);

    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // The instanceof test also returns false for null, so no separate null check is needed.
        if (!(obj instanceof TitleAttributes)) {
            return false;
        }

        final TitleAttributes rhs = (TitleAttributes) obj;
        return
            Objects.equal(entityType, rhs.entityType)
                &&
            Objects.equal(seasonTitleFragment, rhs.seasonTitleFragment)

        ;
    }

    @Override
    public int hashCode() {
        // Hashes the same two Optionals that equals compares, keeping hashCode consistent with
        // equals.
        return
            Objects.hashCode(entityType, seasonTitleFragment)

        ;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("entityType", entityType)
                .add("seasonTitleFragment", seasonTitleFragment)
                .toString();
    }

    /* Builder section */

    public static class Builder
    {
        /**
         * Public mutable fields let the parsers assign directly; leaving either null makes that
         * field absent after build.
         */
        public EntityType entityType;
        public SeasonTitleFragment seasonTitleFragment;

        public TitleAttributes build()
        {
            return new TitleAttributes(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<TitleAttributes> {
        private final SeasonTitleFragment.Parser mSeasonTitleFragmentParser;

        private final EnumParser<EntityType> mEntityTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
         super(objectMapper);
       
        // The nested parser shares this parser's ObjectMapper and is built once here rather than
        // per parse call.
        mSeasonTitleFragmentParser = new SeasonTitleFragment.Parser(objectMapper);
        
        // Built once from the EntityType class and reused for every entityType value this Parser
        // reads.
        mEntityTypeParser = EnumParser.newParser(EntityType.class);
        }

        @Override
        @Nonnull
        public TitleAttributes parse(@Nonnull final JsonNode jsonObject) throws IOException, JsonContractException {
            final ServiceTypesProxy functor = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends even when parseInternal throws; nested
            // fragment parsing opens its own trace inside this one.
            final Object token = functor.beginTrace("TitleAttributes:ParseTree");
            try {
                return parseInternal(jsonObject);
            } finally {
                functor.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public TitleAttributes parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy functor = ServiceTypesProxy.getInstance();
            final Object token = functor.beginTrace("TitleAttributes:Parse");
            try {
                return parseInternal(parser);
            } finally {
                functor.endTrace(token);
            }
        }

        @Nonnull
        private TitleAttributes parseInternal(@Nonnull final JsonNode jsonObject) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read, naming TitleAttributes in the
            // failure.
            JsonParsingUtils.throwIfNotObject(jsonObject, "TitleAttributes");

            final Builder b = new TitleAttributes.Builder();
            final Iterator<String> iter = jsonObject.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode node = jsonObject.get(fieldName);
                try {

                    // No default branch: unknown fields are ignored, which needs no skipping
                    // because the whole tree is already in memory.
                    switch(fieldName) {

                        case "seasonTitleFragment": {

                            // Delegates to the nested parser's public tree parse; a JSON null is
                            // stored as null so the built Optional is absent rather than holding
                            // an empty fragment.
                            b.seasonTitleFragment = node.isNull() ? null : mSeasonTitleFragmentParser.parse(node);
                            break;
                        }

                        case "entityType": {

                            // A JSON null skips the enum parser entirely and leaves entityType
                            // absent; any other value is turned into an EntityType by
                            // mEntityTypeParser.
                            b.entityType = node.isNull() ? null : mEntityTypeParser.parse(node);
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // A JsonContractException from either delegate leaves that field at its
                    // earlier value and the loop continues with the next field name; IOException
                    // is not caught and ends the whole parse.
                    final String message = fieldName + " failed to parse when parsing TitleAttributes so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, message);
                }
            }
            return b.build();
        }

        /**
         * Deserialize an {@link TitleAttributes} from the JSON stream.
         *
         * The method is called when the JsonParser current token is START_OBJECT. The method will advance the parser to the END_OBJECT.
         *
         * @param parser The stream for a JSON text containing an object.
         * @return An TitleAttributes.
         * @throws JsonParseException Thrown by Jackson when JSON parsing fails.
         * @throws IOException Thrown by Jackson when a read-level failure occurs due to invalid JSON data.
         * @throws JsonContractException Thrown if parsing fails.
         */
        @Nonnull
        private TitleAttributes parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder b = new Builder();
            // The stream must sit on this object's START_OBJECT; when called for a nested value,
            // the caller has already advanced onto it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                final JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Advances onto the value, so for "seasonTitleFragment": {...} the nested parser
                // starts on its START_OBJECT as its own check requires.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {

                        case "seasonTitleFragment": {
                            // The nested parser consumes the fragment through its END_OBJECT, so
                            // the next nextToken here returns the following field name or this
                            // object's END_OBJECT.
                            b.seasonTitleFragment = currentToken == JsonToken.VALUE_NULL ? null : mSeasonTitleFragmentParser.parse(parser);
                            break;
                        }
                        case "entityType": {
                            // The enum parser reads the value at the current token; a JSON null is
                            // stored as null without calling it.
                            b.entityType = currentToken == JsonToken.VALUE_NULL ? null : mEntityTypeParser.parse(parser);
                            break;
                        }
                        default: {
                            // Unknown fields are stepped over whole: for "extra": [1, 2] the
                            // entire array is consumed so its elements are never read as tokens of
                            // this object.
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // Skips any remaining nested content of the failed value while the parser is
                    // still on its opening token, so the loop resumes at the next field rather
                    // than inside that value.
                    parser.skipChildren();
                    final String message = fieldName + " failed to parse when parsing TitleAttributes so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, message);
                }
            }
            // Returns whatever fields were parsed successfully, so a failed field shows up only as
            // an absent Optional.
            return b.build();
        }
    }
}
