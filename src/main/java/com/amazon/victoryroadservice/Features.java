/*
 * Holds an optional personalized betting payload and builds it from JSON in one of two ways: from
 * a JsonNode tree or by streaming through a JsonParser. Each public parse method opens a trace,
 * delegates to the matching parseInternal, and closes the trace in a finally block. Each
 * parseInternal fills a mutable Builder field by field and hands the betting value to a
 * PersonalizedBetsData.Parser that shares the same ObjectMapper. It then calls build(), which
 * stores a missing or null value as an absent Optional. A field that breaks its contract is logged
 * and left unset, and the rest of the object still parses.
 */
package com.amazon.victoryroadservice;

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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Features {
    /** 
     * Personalized Betting Data.
     */
    public final Optional<PersonalizedBetsData> betting;

    private Features(@Nonnull Builder builder) {
        // Reads builder.betting once, so reassigning the builder field afterwards does not change
        // this object; a null becomes Optional.absent().
        betting = Optional.fromNullable(builder.betting);
    }

    @java.lang.Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Features)) {
            return false;
        } else {
            final Features that = (Features)obj;
            // Guava Optional equality compares the wrapped values, so two instances with absent
            // betting are equal, and two with equal PersonalizedBetsData are equal.
            return Objects.equal(this.betting, that.betting);
        }
    }

    @java.lang.Override
    public int hashCode() {
        return Objects.hashCode(betting);
    }

    @java.lang.Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("betting", betting)
            .toString();
    }

    /**
     * Mutable, unchecked holder that the parsers fill; its one field may stay null because betting
     * is optional.
     */
    public static class Builder {
        public PersonalizedBetsData betting;

        public Builder() {
        }

        public Features build() {
            return new Features(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Features> {
        /**
         * Created once per Parser and reused for every betting value.
         */
        private final PersonalizedBetsData.Parser mPersonalizedBetsDataParser;
    
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mPersonalizedBetsDataParser = new PersonalizedBetsData.Parser(mapper);
        }
    
        /**
         * Parses the supplied JsonNode into the java object
         *
         * @param node the json object to parse
         * @return lower object structure as java type
         * @throws JsonContractException if there's an error in the structure of the passed in json
         */
        @Override
        public @Nonnull Features parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace must be passed back to endTrace; the finally block closes
            // the trace even when parsing throws.
            final Object traceToken = proxy.beginTrace("Features:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceToken);
            }
        }
    
        /**
         * Parses the supplied JsonParser into the java object parsing
         * @param parser the json object to parse
         * @return lower object structure as java type
         * @throws JsonContractException if there's an error in the structure of the passed in json
         */
        @Override
        public @Nonnull Features parse(final @Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("Features:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }
    
        @Nonnull
        private Features parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // Checks that the input node is a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "Features");
    
            final Builder builder = new Builder();
    
            for (final Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String name = it.next();
                final JsonNode field = node.get(name);
                try {
                    // Only "betting" is recognised; other names have no case and are ignored. An
                    // explicit JSON null stores null, which build() turns into an absent Optional.
                    switch (name) {
                        case "betting":
                            builder.betting = field.isNull() ? null : mPersonalizedBetsDataParser.parse(field);
                            break;
                    }
                } catch (JsonContractException ex) {
                    // A contract failure in this field is logged and the loop moves on, so betting
                    // stays null and the object still builds.
                    ServiceTypesProxy.getInstance().exception(ex, name + " failed to parse when parsing Features so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
    
            return builder.build();
        }
    
        @Nonnull
        private Features parseInternal(final @Nonnull JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The streaming route requires the caller to have already moved the parser onto the
            // object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
    
            // Tokens that are not field names are passed over; after a name the parser advances
            // once more onto its value, so the value parser starts on the value's first token.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                parser.nextToken();
                final JsonToken fieldValue = parser.getCurrentToken();
                
                try {
                    switch (fieldName) {
                        case "betting":
                            // The nested parser consumes the value. The loop's next nextToken
                            // continues from where it stopped, so it must stop on the value's last
                            // token.
                            builder.betting = fieldValue == JsonToken.VALUE_NULL
                                ? null
                                : mPersonalizedBetsDataParser.parse(parser);
                            break;
                        default:
                            // Unknown fields are skipped whole: skipChildren jumps past a nested
                            // object or array and does nothing for a scalar, which keeps the loop
                            // aligned on the next field name. If "betting" appears twice, the last
                            // successful parse wins.
                            parser.skipChildren();
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Features so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
    
            return builder.build();
        }
    
    }    
}
