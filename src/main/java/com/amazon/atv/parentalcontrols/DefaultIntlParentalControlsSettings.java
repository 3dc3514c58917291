/*
 * Holds a single required maximum allowed rating and builds it from JSON, either from a parsed
 * tree or from a streaming token parser. Both paths fill a mutable Builder field by field, check
 * that maxAllowedRating ended up set, and call build. The constructor rejects a null rating with a
 * NullPointerException. The rating itself is read by a Rating.Parser made from the same
 * ObjectMapper, and each public parse is timed with a trace begun and ended through
 * ServiceTypesProxy.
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Immutable value whose equality, hash and string form all rest on maxAllowedRating alone, so two
 * instances with equal ratings are interchangeable.
 */
public class DefaultIntlParentalControlsSettings {
    public final Rating maxAllowedRating;

    private DefaultIntlParentalControlsSettings(Builder builder) {
        // Non-null is enforced here as well as in the parsers, so a Builder built directly without
        // setting maxAllowedRating fails at build with a NullPointerException carrying this
        // message.
        this.maxAllowedRating = Preconditions.checkNotNull(builder.maxAllowedRating, "Unexpected null field: maxAllowedRating");
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof DefaultIntlParentalControlsSettings)) {
            return false;
        } else {
            DefaultIntlParentalControlsSettings other = (DefaultIntlParentalControlsSettings)o;
            return Objects.equal(this.maxAllowedRating, other.maxAllowedRating);
        }
    }

    public int hashCode() {
        return Objects.hashCode(this.maxAllowedRating);
    }

    public String toString() {
        return MoreObjects.toStringHelper(this).add("maxAllowedRating", this.maxAllowedRating).toString();
    }

    public static class Builder {
        /**
         * Stays null until set; build throws if it is still null.
         */
        public Rating maxAllowedRating;

        public DefaultIntlParentalControlsSettings build() {
            return new DefaultIntlParentalControlsSettings(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<DefaultIntlParentalControlsSettings> {
        /**
         * Created once per Parser and reused for every rating field it reads.
         */
        private final Rating.Parser mRatingParser;

        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
            this.mRatingParser = new Rating.Parser(mapper);
        }

        @Nonnull
        public DefaultIntlParentalControlsSettings parse(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            // The timer returned here must be handed back to endTrace; the finally block ends the
            // trace even when parsing throws.
            Object timer = stp.beginTrace("DefaultIntlParentalControlsSettings:ParseTree");

            DefaultIntlParentalControlsSettings result;
            try {
                result = this.parseInternal(tree);
            } finally {
                stp.endTrace(timer);
            }

            return result;
        }

        @Nonnull
        public DefaultIntlParentalControlsSettings parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
            Object timer = stp.beginTrace("DefaultIntlParentalControlsSettings:Parse");

            DefaultIntlParentalControlsSettings result;
            try {
                result = this.parseInternal(parser);
            } finally {
                stp.endTrace(timer);
            }

            return result;
        }

        @Nonnull
        private DefaultIntlParentalControlsSettings parseInternal(@Nonnull JsonNode tree) throws IOException, JsonContractException {
            // The tree must be a JSON object; its field names are then walked in the order the
            // tree gives them.
            JsonParsingUtils.throwIfNotObject(tree, "DefaultIntlParentalControlsSettings");
            Builder builder = new Builder();
            Iterator<String> fieldNamesIt = tree.fieldNames();

            while(fieldNamesIt.hasNext()) {
                String attributeName = fieldNamesIt.next();
                JsonNode attributeNode = tree.get(attributeName);

                try {
                    byte fieldIndex = -1;
                    // Switching on the name's hash narrows the match and equals confirms it, since
                    // different strings can share a hash; an unmatched name keeps fieldIndex at -1
                    // and the inner switch does nothing, so unknown fields are ignored.
                    switch(attributeName.hashCode()) {
                        case -1529926047:
                            if (attributeName.equals("maxAllowedRating")) {
                                fieldIndex = 0;
                            }
                        default:
                            switch(fieldIndex) {
                                case 0:
                                    // An explicit JSON null leaves the field null, which the check
                                    // after the loop treats the same as a missing field.
                                    builder.maxAllowedRating = attributeNode.isNull() ? null : this.mRatingParser.parse(attributeNode);
                            }
                    }
                } catch (JsonContractException e) {
                    // A contract failure inside the rating is logged and the loop moves on to the
                    // next field, so the builder keeps whatever it held before, which is null if
                    // nothing was set yet.
                    ServiceTypesProxy.getInstance().exception(e, attributeName + " failed to parse when parsing DefaultIntlParentalControlsSettings so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs only after every field has been seen, so the rating may appear anywhere in the
            // object; for {"other":1} the rating is still null at this point.
            JsonParsingUtils.checkNotNull(builder.maxAllowedRating, this, "maxAllowedRating");
            return builder.build();
        }

        @Nonnull
        private DefaultIntlParentalControlsSettings parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token; this method
            // then consumes tokens up to the end of that object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while(true) {
                JsonToken attributeNameToken;
                JsonToken token;
                do {
                    // Advances to the next field name; once the token is no longer inside the
                    // object, the builder is checked and built.
                    if (!JsonValidator.isInsideObject(token = parser.nextToken())) {
                        JsonParsingUtils.checkNotNull(builder.maxAllowedRating, this, "maxAllowedRating");
                        return builder.build();
                    }
                } while(token != JsonToken.FIELD_NAME);

                String attributeName = parser.getCurrentName();
                // Moves from the field name onto its value, so attributeNameToken holds the
                // value's token type, not the name's.
                parser.nextToken();
                attributeNameToken = parser.getCurrentToken();

                try {
                    byte fieldIndex = -1;
                    switch(attributeName.hashCode()) {
                        case -1529926047:
                            if (attributeName.equals("maxAllowedRating")) {
                                fieldIndex = 0;
                            }
                        default:
                            switch(fieldIndex) {
                                case 0:
                                    // A VALUE_NULL token stores null without calling the rating
                                    // parser; otherwise Rating.Parser reads from the parser
                                    // starting at the value's token, and a repeated field
                                    // overwrites the earlier value.
                                    builder.maxAllowedRating = attributeNameToken == JsonToken.VALUE_NULL ? null : this.mRatingParser.parse(parser);
                                    break;
                                default:
                                    // Unknown fields are skipped: skipChildren jumps past a nested
                                    // object or array and does nothing for a scalar, which the
                                    // next nextToken then steps over.
                                    parser.skipChildren();
                            }
                            // Goes straight to the next field; the catch below is reached only
                            // when parsing the value throws.
                            continue;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, attributeName + " failed to parse when parsing DefaultIntlParentalControlsSettings so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
        }
    }
}
