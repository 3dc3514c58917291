/*
 * Parses a biography, an optional short description and an optional see-more Action, from a
 * Jackson tree or a streaming token parser. Both public parse methods wrap a private parseInternal
 * in a named trace that is closed in finally. Each field goes into a mutable Builder; a contract
 * failure on one field is logged and parsing continues. Neither field is required, so any JSON
 * object, even an empty one, yields a Biography.
 */
package com.amazon.atv.xrayv2;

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

public class Biography {

    /**
     * Never null themselves: the constructor wraps absent or JSON-null values as
     * Optional.absent().
     */
    public final Optional<String> shortDescription;
    public final Optional<Action> seeMore;

    private Biography(final Builder builder) {
        // fromNullable makes a missing field and an explicit null look the same afterwards, both
        // as an absent Optional.
        this.shortDescription = Optional.fromNullable(builder.shortDescription);
        this.seeMore = Optional.fromNullable(builder.seeMore);
    }

    public static class Builder {
        public String shortDescription;
        public Action seeMore;

        public Builder() {}

        public Biography build() {
            return new Biography(this);
        }
    }

    /**
     * Both Optionals are compared by value, so two biographies that are each missing seeMore and
     * share the same description are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof Biography)) {
            return false;
        } else {
            final Biography other = (Biography)obj;
            return Objects.equal(shortDescription, other.shortDescription) && Objects.equal(seeMore, other.seeMore);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(shortDescription, seeMore);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("shortDescription", shortDescription)
                .add("seeMore", seeMore)
                .toString();
    }

    /**
     * Reads only shortDescription and seeMore; the Action parser is built once here and reused for
     * every biography.
     */
    public static class Parser extends JacksonJsonParserBase<Biography> {

        private final Action.Parser mActionParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mActionParser = new Action.Parser(mapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public Biography parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object timerId = serviceTypes.beginTrace("Biography:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypes.endTrace(timerId);
            }
        }

        @Nonnull
        @Override
        public Biography parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object timerId = serviceTypes.beginTrace("Biography:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypes.endTrace(timerId);
            }
        }

        @Nonnull
        private Biography parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(tree, "Biography");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = tree.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldTree = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "shortDescription":
                            builder.shortDescription = fieldTree.isNull() ? null : mStringParser.parse(fieldTree);
                            break;
                        case "seeMore":
                            builder.seeMore = fieldTree.isNull() ? null : mActionParser.parse(fieldTree);
                            break;
                        // Fields other than the two known names are silently ignored.
                        default:
                            break;
                    }
                } catch (final JsonContractException exe) {
                    // The error is logged and the field stays null in the builder, which build
                    // turns into an absent Optional.
                    ServiceTypesProxy.getInstance().exception(exe, fieldName + " failed to parse when parsing Biography "
                            + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No required-field checks follow, unlike parsers with mandatory fields, so {} gives a
            // Biography with both values absent.
            return builder.build();
        }

        @Nonnull
        private Biography parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token; the loop stops
            // once nextToken moves past the matching end.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (JsonToken.FIELD_NAME == parser.getCurrentToken()) {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value token so the child parser, or the null test, sees the
                    // value and not the field name.
                    parser.nextToken();
                    final JsonToken fieldTok = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "shortDescription":
                                builder.shortDescription = fieldTok == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                break;
                            case "seeMore":
                                builder.seeMore = fieldTok == JsonToken.VALUE_NULL ? null : mActionParser.parse(parser);
                                break;
                            default:
                                // Skips a nested object or array under an unknown name so the loop
                                // resumes at the next field name.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException exe) {
                        // Steps over the rest of the failed value when the parser still sits on
                        // its opening token, then logs and continues with the next field.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(exe, fieldName + " failed to parse when parsing Biography "
                                + "so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Fields that never appeared or failed to parse stay null here and become absent
            // Optionals in the built object.
            return builder.build();
        }
    }
}
