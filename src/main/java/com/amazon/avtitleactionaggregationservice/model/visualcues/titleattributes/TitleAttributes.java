/*
 * Models a title's attributes as two optional parts, an EntityType and a SeasonTitleFragment, and
 * reads them from JSON. The nested Parser composes two child parsers built once in its
 * constructor: an EnumParser for EntityType and a SeasonTitleFragment.Parser that shares the same
 * ObjectMapper. Each public parse wraps a private parseInternal in a trace span. The tree form
 * walks the node's field names. The streaming form advances token by token and hands the parser,
 * positioned on the value, to the matching child parser. A contract error in either member is
 * logged and leaves that member absent, while the other member can still be filled.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.titleattributes;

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
     * Absent for a missing key, a JSON null, or a value the enum parser rejects with a
     * JsonContractException.
     */
    public final Optional<EntityType> entityType;
    public final Optional<SeasonTitleFragment> seasonTitleFragment;

    private TitleAttributes(Builder builder){
        // Each builder field is wrapped on its own, so one part may be present while the other is
        // absent.
        this.entityType = Optional.fromNullable(builder.entityType);
        this.seasonTitleFragment = Optional.fromNullable(builder.seasonTitleFragment);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof TitleAttributes)) {
            return false;
        }
        final TitleAttributes rhs = (TitleAttributes) obj;

        // Both parts must match, and the fragment comparison uses SeasonTitleFragment's own equals
        // on its nested value.
        return Objects.equal(this.entityType, rhs.entityType)
                && Objects.equal(this.seasonTitleFragment, rhs.seasonTitleFragment);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two consistent.
        return Objects.hashCode(this.entityType, this.seasonTitleFragment);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("entityType", this.entityType)
                .add("seasonTitleFragment", this.seasonTitleFragment)
                .toString();
    }

    public static class Builder {
        public EntityType entityType;
        /**
         * Both builder fields default to null, and build turns a null into an absent Optional.
         */
        public SeasonTitleFragment seasonTitleFragment;

        public TitleAttributes build() {
            return new TitleAttributes(this);
        }
    }
    public static class Parser extends JacksonJsonParserBase<TitleAttributes>{
        private final SeasonTitleFragment.Parser mSeasonTitleFragmentParser;

        private final EnumParser<EntityType> mEntityTypeParser;

        /**
         * Creates a parser for TitleAttributes objects
         * @param objectMapper : object mapper
         */
        public Parser(@Nonnull ObjectMapper objectMapper){
            super(objectMapper);
            // The child parser shares this ObjectMapper and is reused across every parse call.
            this.mSeasonTitleFragmentParser = new SeasonTitleFragment.Parser(objectMapper);
            // Converts entity type values into EntityType constants; the mapping rules belong to
            // EnumParser.
            this.mEntityTypeParser = EnumParser.newParser(EntityType.class);
        }

        /**
         * Parses the Json node to TitleAttributes Object
         * @param node : Json nodes
         * @return the parsed TitleAttributes
         * @throws IOException : If there is an error when parsing
         * @throws JsonContractException : If there is no available jsonContract for JSonNodes
         */
        @Nonnull
        @Override
        public TitleAttributes parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            // The ParseTree label marks the tree path, and the span is ended in finally whatever
            // parseInternal does.
            final Object trace = tracer.beginTrace("TitleAttributes:ParseTree");

            try{
                return this.parseInternal(node);
            }finally {
                tracer.endTrace(trace);
            }
        }

        /**
         * Parses the JsonParser to TitleAttributes Object
         * @param parser : JSon Parser
         * @return the parsed TitleAttributes
         * @throws IOException : If there is an error when parsing
         * @throws JsonParseException if input is malformed
         * @throws JsonContractException : If there is no available jsonContract for JSonNodes
         */
        @Nonnull
        @Override
        public TitleAttributes parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object trace = tracer.beginTrace("TitleAttributes:Parse");

            try {
                return this.parseInternal(parser);
            }finally {
                tracer.endTrace(trace);
            }
        }

        @Nonnull
        private TitleAttributes parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // The guard runs before the builder exists, so non-object input fails here instead of
            // producing an empty TitleAttributes.
            JsonParsingUtils.throwIfNotObject(node, "TitleAttributes");

            final TitleAttributes.Builder builder = new TitleAttributes.Builder();
            for (final Iterator<String> fieldNamesIterator = node.fieldNames(); fieldNamesIterator.hasNext(); ) {
                final String fieldName = fieldNamesIterator.next();
                final JsonNode fieldValue = node.get(fieldName);

                try{
                    switch (fieldName) {
                        case "entityType":
                            // Null is checked first, so the enum parser only ever sees non-null
                            // values.
                            builder.entityType = fieldValue.isNull() ? null : this.mEntityTypeParser.parse(fieldValue);
                            break;
                        case "seasonTitleFragment":
                            // The nested node goes through SeasonTitleFragment's tree entry, which
                            // opens its own trace span and logs its own field errors.
                            builder.seasonTitleFragment = fieldValue.isNull() ? null : this.mSeasonTitleFragmentParser.parse(fieldValue);
                            break;
                        // continue goes straight to the next key, because the tree needs no
                        // skipping of nested values.
                        default:
                            // Ignore extra fields.
                            continue;
                    }
                } catch (JsonContractException e) {
                    // Logging here means an invalid entityType does not discard a valid
                    // seasonTitleFragment, and the same holds the other way round.
                    ServiceTypesProxy.getInstance().exception(e, fieldName+ " failed to parse when parsing "+TitleAttributes.class.getSimpleName()+" so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private TitleAttributes parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the current token must be this object's START_OBJECT, or checkEqual
            // rejects the input.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for(;;){
                final JsonToken nextToken = parser.nextToken();
                if(!JsonValidator.isInsideObject(nextToken)){
                    break;
                }

                if(nextToken != JsonToken.FIELD_NAME){
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // After this call the current token is the value's first token, where the child
                // parsers expect to start; SeasonTitleFragment's own checkEqual needs START_OBJECT
                // at this point.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "entityType":
                            // Example: {"entityType": null, "seasonTitleFragment":
                            // {"firstEpisodeFree": true}} leaves entityType null, so it becomes
                            // absent, and fills the fragment with a present true.
                            builder.entityType = valueToken == JsonToken.VALUE_NULL ? null : this.mEntityTypeParser.parse(parser);
                            break;
                        case "seasonTitleFragment":
                            builder.seasonTitleFragment = valueToken == JsonToken.VALUE_NULL ? null : this.mSeasonTitleFragmentParser.parse(parser);
                            break;
                        // skipChildren steps over a nested object or array under an unknown key,
                        // so its inner field names are not taken as members here.
                        default:
                            // Ignore extra fields.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing "+TitleAttributes.class.getSimpleName()+" so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Repeated keys overwrite the builder, so for each key the last value seen is the one
            // that gets built.
            return builder.build();
        }


    }
}
