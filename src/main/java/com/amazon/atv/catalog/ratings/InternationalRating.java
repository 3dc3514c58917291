/*
 * Maps a JSON object to an InternationalRating, a Rating that also carries an optional list of
 * territory strings. The Builder extends Rating.Builder, so the parser writes the inherited name
 * and type fields directly, and the constructor passes the builder up to Rating before it sets
 * territoriesList. Both parse entry points fill that one Builder, log and skip any field that
 * fails with JsonContractException, and check name and type once every field has been read.
 * InternationalProduct.Parser applies this parser, through a ListParser, to each element of
 * availableRatings.
 */
package com.amazon.atv.catalog.ratings;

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

public class InternationalRating extends Rating {
    /**
     * name and type come from Rating.Builder; territoriesList is the only field added here.
     */
    public static class Builder extends Rating.Builder {
        public ImmutableList<String> territoriesList;

        /**
         * A covariant override, so code that holds this Builder gets an InternationalRating back
         * rather than the base type.
         */
        @Override
        public InternationalRating build() {
            return new InternationalRating(this);
        }
    }

    /**
     * Extends JacksonJsonParserBase directly rather than Rating.Parser, so it reads name and type
     * itself.
     */
    public static class Parser extends JacksonJsonParserBase<InternationalRating> {
        /**
         * Territories are read as a JSON array of strings through a ListParser around the shared
         * string parser.
         */
        private final ListParser<String> mStringListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final SimpleParsers.StringParser mbasicStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public InternationalRating parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace token is closed in finally, so a parse failure still ends the trace.
            final Object metricEvent = proxy.beginTrace("InternationalRating:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(metricEvent);
            }
        }

        @Override
        @Nonnull
        public InternationalRating parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object metricEvent = proxy.beginTrace("InternationalRating:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(metricEvent);
            }
        }

        @Nonnull
        private InternationalRating parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {

        // Rejects a root that is not a JSON object before any field is read.
        JsonParsingUtils.throwIfNotObject(root, "InternationalRating");
        final InternationalRating.Builder builder = new InternationalRating.Builder();

        Iterator<String> childIt = root.fieldNames();
        while (childIt.hasNext()) {
            final String childName = childIt.next();
            final JsonNode childValue = root.get(childName);
            try {
            switch (childName) {
            case "name": {
                // name and type share one string parser; a null or missing value leaves them null
                // for the checks after the loop.
                builder.name = childValue.isNull() ? null : mbasicStringParser.parse(childValue);
                break;
            }
            case "territoriesList": {
                // A null or missing territoriesList stays null here and becomes Optional.absent()
                // in the constructor.
                builder.territoriesList = childValue.isNull() ? null :
                        mStringListParser.parse(childValue);
                break;
            }
            case "type": {
                builder.type = childValue.isNull() ? null : mbasicStringParser.parse(childValue);
                break;
            }
            default: {
                break;
            }
            }
            } catch (final JsonContractException exc) {
                // The failure is logged, the field keeps its earlier value and parsing moves to
                // the next field; a failed name or type then meets the checks below.
                ServiceTypesProxy.getInstance().exception(exc, childName + " failed to parse when parsing " +
                "InternationalRating so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
        }

        // name and type are checked only after the loop, so they may come in any order. Example:
        // {"territoriesList":["A"],"type":"T"} has no name, so the name check applies, and a
        // present territoriesList does not satisfy it.
        JsonParsingUtils.checkNotNull(builder.name, this, "name");
        JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }

        @Nonnull
        private InternationalRating parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
        final InternationalRating.Builder builder = new InternationalRating.Builder();

        // Precondition: the parser must be on this rating's START_OBJECT; the loop consumes tokens
        // through the matching end.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
        while (JsonValidator.isInsideObject(parser.nextToken())) {
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                continue;
            }

            final String childName = parser.getCurrentName();
            // Moves to the value token, which the null test and the child parsers then act on.
            parser.nextToken();
            final JsonToken childToken = parser.getCurrentToken();
            try {
            switch (childName) {
            case "name": {
                builder.name = childToken == JsonToken.VALUE_NULL ? null :
                        mbasicStringParser.parse(parser);
                break;
            }
            case "territoriesList": {
                // For a non-null value, the list parser receives the parser at the array's opening
                // token.
                builder.territoriesList = childToken == JsonToken.VALUE_NULL ? null :
                        mStringListParser.parse(parser);
                break;
            }
            case "type": {
                builder.type = childToken == JsonToken.VALUE_NULL ? null :
                        mbasicStringParser.parse(parser);
                break;
            }
            default: {
                // An unknown field is skipped whole: a nested object or array is passed to its
                // closing token, and a scalar needs no move.
                parser.skipChildren();
                break;
            }
            }
            } catch (final JsonContractException exc) {
                // If the failed value's opening token is still current, this skips its subtree so
                // the next pass lands on a field name.
                parser.skipChildren();
                ServiceTypesProxy.getInstance().exception(exc, childName + " failed to parse when parsing " +
                "InternationalRating so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
        }

        JsonParsingUtils.checkNotNull(builder.name, this, "name");
        JsonParsingUtils.checkNotNull(builder.type, this, "type");

            return builder.build();
        }
    }

    /**
     * Absent for a missing key or a JSON null.
     */
    public final Optional<ImmutableList<String>> territoriesList;

    private InternationalRating(final InternationalRating.Builder builder) {
        // Rating's constructor receives the same builder and sets the inherited name and type.
        super(builder);

        this.territoriesList = Optional.fromNullable(builder.territoriesList);
    }

    /**
     * @return true if the given object is equal to this object.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        // With this instanceof test, a plain Rating passed in is never equal to this object, even
        // with the same name and type.
        if (!(other instanceof InternationalRating)) {
            return false;
        }

        final InternationalRating otherInternationalRating = (InternationalRating)other;
        // super.equals compares the inherited Rating state first, and territoriesList must also
        // match.
        return super.equals(other)
                && Objects.equal(territoriesList, otherInternationalRating.territoriesList);
    }

    /**
     * @return the hash code for this object.
     */
    @Override
    public int hashCode() {
        // Folds the Rating hash together with territoriesList, in step with equals.
        return Objects.hashCode(super.hashCode(), territoriesList);
    }

    /**
     * @return a debug string representation.
     */
    @Override
    @Nonnull
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("territoriesList", territoriesList);
        return helper.toString();
    }
}
