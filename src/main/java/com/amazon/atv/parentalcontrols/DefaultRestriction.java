/*
 * Models an optional linear restriction paired with an optional rating and reads it from JSON,
 * either from a parsed tree or from a streaming parser. Each path fills a Builder, passing
 * restriction values to LinearRestriction.Parser and rating values to Rating.Parser, both built
 * from the shared ObjectMapper. Neither field is required: build wraps whatever the builder holds
 * in Guava Optional, so a missing, null or failed field becomes absent rather than an error. The
 * public parse methods time their work with a ServiceTypesProxy trace.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.atv.catalog.ratings.Rating;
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

public class DefaultRestriction {
    /**
     * Absent when the restriction was missing, JSON null, or failed to parse.
     */
    public final Optional<LinearRestriction> restriction;
    public final Optional<Rating> rating;

    private DefaultRestriction(Builder builder) {
        // fromNullable turns the builder's null into Optional.absent, so callers test isPresent
        // instead of checking for null.
        this.restriction = Optional.fromNullable(builder.restriction);
        this.rating = Optional.fromNullable(builder.rating);
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DefaultRestriction)) {
            return false;
        } else {
            DefaultRestriction other = (DefaultRestriction)o;
            return Objects.equal(this.restriction, other.restriction) && Objects.equal(this.rating, other.rating);
        }
    }

    public int hashCode() {
        // Guava hashes the two Optionals in order as 31*(31 + hash(restriction)) + hash(rating),
        // which stays consistent with equals comparing both fields.
        return Objects.hashCode(new Object[]{this.restriction, this.rating});
    }

    public String toString() {
        return MoreObjects.toStringHelper(this).add("restriction", this.restriction).add("rating", this.rating).toString();
    }

    public static class Builder {
        /**
         * Both builder fields may stay null; build accepts that.
         */
        public LinearRestriction restriction;
        public Rating rating;

        public DefaultRestriction build() {
            return new DefaultRestriction(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DefaultRestriction> {
        private final Rating.Parser mRatingParser;
        private final LinearRestriction.Parser mLinearRestrictionParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            this.mRatingParser = new Rating.Parser(mapper);
            this.mLinearRestrictionParser = new LinearRestriction.Parser(mapper);
        }

        @Nonnull
        public DefaultRestriction parse(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it closes whether parsing returns or throws.
            Object timer = stp.beginTrace("DefaultRestriction:ParseTree");

            DefaultRestriction result;
            try {
                result = this.parseInternal(tree);
            } finally {
                stp.endTrace(timer);
            }

            return result;
        }

        @Nonnull
        public DefaultRestriction parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            Object timer = stp.beginTrace("DefaultRestriction:Parse");

            DefaultRestriction result;
            try {
                result = this.parseInternal(parser);
            } finally {
                stp.endTrace(timer);
            }

            return result;
        }

        @Nonnull
        private DefaultRestriction parseInternal(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            // Rejects a node that is not an object before any field is read.
            JsonParsingUtils.throwIfNotObject(tree, "DefaultRestriction");
            Builder builder = new Builder();
            Iterator<String> fieldNamesIt = tree.fieldNames();

            while(fieldNamesIt.hasNext()) {
                String attributeName = fieldNamesIt.next();
                JsonNode attributeNode = tree.get(attributeName);

                try {
                    byte fieldIndex = -1;
                    // The hash narrows the name to a candidate and equals confirms it; a name
                    // matching neither case leaves fieldIndex at -1, so the second switch ignores
                    // it.
                    switch(attributeName.hashCode()) {
                        case -1561062452:
                            if (attributeName.equals("restriction")) {
                                fieldIndex = 0;
                            }
                            break;
                        case -938102371:
                            if (attributeName.equals("rating")) {
                                fieldIndex = 1;
                            }
                    }

                    switch(fieldIndex) {
                        case 0:
                            // JSON null stores null without calling the nested parser, and build
                            // later turns it into an absent Optional.
                            builder.restriction = attributeNode.isNull() ? null : this.mLinearRestrictionParser.parse(attributeNode);
                            break;
                        case 1:
                            builder.rating = attributeNode.isNull() ? null : this.mRatingParser.parse(attributeNode);
                    }
                } catch (JsonContractException e) {
                    // A contract failure in one field is logged and the loop continues, so the
                    // other field can still be read; the failed field keeps its earlier value, or
                    // null if it had none.
                    ServiceTypesProxy.getInstance().exception(e, attributeName + " failed to parse when parsing DefaultRestriction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No required-field check happens here, so {} yields both fields absent.
            return builder.build();
        }

        @Nonnull
        private DefaultRestriction parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Requires the parser to sit on START_OBJECT; parsing then consumes that object's
            // tokens up to its end.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while(true) {
                JsonToken attributeNameToken;
                JsonToken token;
                do {
                    // Returns once the next token is outside the object; any other token is
                    // stepped over until a field name appears.
                    if (!JsonValidator.isInsideObject(token = parser.nextToken())) {
                        return builder.build();
                    }
                } while(token != JsonToken.FIELD_NAME);

                String attributeName = parser.getCurrentName();
                // Steps onto the value, so attributeNameToken is the value's token type, which is
                // used to spot VALUE_NULL.
                parser.nextToken();
                attributeNameToken = parser.getCurrentToken();

                try {
                    byte fieldIndex = -1;
                    switch(attributeName.hashCode()) {
                        case -1561062452:
                            if (attributeName.equals("restriction")) {
                                fieldIndex = 0;
                            }
                            break;
                        case -938102371:
                            if (attributeName.equals("rating")) {
                                fieldIndex = 1;
                            }
                    }

                    switch(fieldIndex) {
                        case 0:
                            // The nested parsers start from the value token; a later duplicate of
                            // the same name overwrites the earlier result.
                            builder.restriction = attributeNameToken == JsonToken.VALUE_NULL ? null : this.mLinearRestrictionParser.parse(parser);
                            break;
                        case 1:
                            builder.rating = attributeNameToken == JsonToken.VALUE_NULL ? null : this.mRatingParser.parse(parser);
                            break;
                        default:
                            // Unknown fields are skipped: skipChildren passes over a nested object
                            // or array and leaves a scalar for the next nextToken to step past.
                            parser.skipChildren();
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, attributeName + " failed to parse when parsing DefaultRestriction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
        }
    }
}
