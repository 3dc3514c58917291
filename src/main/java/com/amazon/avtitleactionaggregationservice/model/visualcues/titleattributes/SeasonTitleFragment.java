/*
 * Models the season-level part of title attributes as a single optional Boolean read from the
 * "firstEpisodeFree" key. The nested Parser offers a tree entry and a streaming entry, and each
 * opens a trace span around a private parseInternal. Both fill a Builder, and the private
 * constructor wraps the builder's nullable Boolean in Optional. The value is read with the shared
 * BooleanParser instance. Unknown keys are ignored, and a contract error on the value is logged
 * rather than thrown. TitleAttributes uses this parser for its seasonTitleFragment member.
 */
package com.amazon.avtitleactionaggregationservice.model.visualcues.titleattributes;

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

public class SeasonTitleFragment {

    /**
     * JSON true or false gives a present value; a missing key, an explicit null, or a value the
     * boolean parser rejects all give absent.
     */
    public final Optional<Boolean> firstEpisodeFree;

    private SeasonTitleFragment(Builder builder){
        // The builder's value is read at construction, so later edits to the Builder do not change
        // a fragment that is already built.
        this.firstEpisodeFree = Optional.fromNullable(builder.firstEpisodeFree);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SeasonTitleFragment)) {
            return false;
        }

        final SeasonTitleFragment rhs = (SeasonTitleFragment) obj;

        // Equality and the hash below depend only on this Optional, so fragments parsed from {}
        // and from {"firstEpisodeFree": null} compare equal.
        return Objects.equal(this.firstEpisodeFree, rhs.firstEpisodeFree);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.firstEpisodeFree);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("firstEpisodeFree", this.firstEpisodeFree)
                .toString();
    }

    public static class Builder {
        /**
         * Boxed so that null can mean not set.
         */
        public Boolean firstEpisodeFree;

        public SeasonTitleFragment build(){
            return new SeasonTitleFragment(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SeasonTitleFragment>{
        private final SimpleParsers.BooleanParser mBooleanParser;

        public Parser(@Nonnull ObjectMapper objectMapper){
            super(objectMapper);
            // A singleton from SimpleParsers, shared rather than created for each Parser.
            this.mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        }

        /**
         * Parses JsonNode into SeasonTitleFragment object
         * @param node : JsonNode
         * @return the parsed SeasonTitleFragment
         * @throws IOException : If there is an error.
         * @throws JsonContractException : If there is no jsonContract for JSon nodes.
         */
        @Nonnull
        @Override
        public SeasonTitleFragment parse(@Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            // The span is named ParseTree here and Parse for the streaming entry, which keeps the
            // two paths apart in traces; finally ends it on every exit.
            final Object trace = tracer.beginTrace( "SeasonTitleFragment:ParseTree" );

            try {
                return this.parseInternal(node);
            }finally {
                tracer.endTrace( trace );
            }
        }

        /**
         * Parses JsonParser into SeasonTitleFragment object
         * @param parser : JsonParser
         * @return the parsed SeasonTitleFragment
         * @throws IOException : If there is an error.
         * @throws JsonContractException : If there is no jsonContract for JSon nodes.
         */
        @Nonnull
        @Override
        public SeasonTitleFragment parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object trace = tracer.beginTrace( "SeasonTitleFragment:Parse" );

            try {
                return this.parseInternal(parser);
            } finally {
                tracer.endTrace( trace );
            }
        }

        @Nonnull
        private SeasonTitleFragment parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Rejects non-object input before any field is read, using the class's simple name to
            // label the failure.
            JsonParsingUtils.throwIfNotObject(node, SeasonTitleFragment.class.getSimpleName());

            final SeasonTitleFragment.Builder builder = new SeasonTitleFragment.Builder();
            for (final Iterator<String> fieldNamesIterator = node.fieldNames(); fieldNamesIterator.hasNext(); ) {
                final String fieldName = fieldNamesIterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "firstEpisodeFree":
                            // Null is tested before the boolean parser runs, so a JSON null never
                            // reaches it and yields absent.
                            builder.firstEpisodeFree = fieldValue.isNull() ? null : this.mBooleanParser.parse(fieldValue);
                            break;
                        default:
                            // Ignore extra fields.
                            continue;
                    }
                } catch (JsonContractException e) {
                    // The error is logged instead of thrown so that one bad value does not discard
                    // the object; the builder field stays as it was.
                    ServiceTypesProxy.getInstance().exception(e, fieldName+" failed to parse when parsing "+SeasonTitleFragment.class.getSimpleName()+" so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private SeasonTitleFragment parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final SeasonTitleFragment.Builder builder = new SeasonTitleFragment.Builder();
            // The streaming form needs the parser to be on START_OBJECT already, as it is when a
            // parent parser has just advanced onto this value.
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
                // Moving onto the value token first lets the null check and the boolean parser
                // read the same current token.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();
                try{
                    switch (fieldName) {
                        case "firstEpisodeFree":
                            // Repeated keys overwrite one another, so {"firstEpisodeFree": true,
                            // "firstEpisodeFree": false} ends with false.
                            builder.firstEpisodeFree = valueToken == JsonToken.VALUE_NULL ? null : this.mBooleanParser.parse(parser);
                            break;
                        // skipChildren consumes a nested object or array under an unknown key,
                        // which keeps the loop reading only this object's own member names.
                        default:
                            // Ignore extra fields.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName+" failed to parse when parsing "+SeasonTitleFragment.class.getSimpleName()+" so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Reached once isInsideObject rejects a token, which ends the scan; the builder may
            // still be empty, which gives an absent value.
            return builder.build();
        }

    }
}
