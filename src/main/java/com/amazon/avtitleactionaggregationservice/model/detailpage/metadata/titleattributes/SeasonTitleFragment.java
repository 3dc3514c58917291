/*
 * Holds one optional flag, firstEpisodeFree, read from JSON either from an already parsed tree
 * (JsonNode) or from a streaming JsonParser. Both Parser paths fill a mutable Builder field by
 * field and then call build, which wraps the Boolean in an Optional, so a missing field and an
 * explicit JSON null both end up absent. Each public parse call wraps its private parseInternal in
 * a trace begun and ended through ServiceTypesProxy. A field that throws JsonContractException is
 * reported and skipped rather than failing the whole object, and equals, hashCode and toString all
 * work on the single Optional field.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.metadata.titleattributes;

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
     * @see com.amazon.avtitleactionaggregationservice.model.detailpage.metadata.titleattributes.SeasonTitleFragment.Builder#firstEpisodeFree
     *
     */
    public final Optional<Boolean> firstEpisodeFree;
    /**
     * A null Builder value becomes Optional.absent() and a set value becomes Optional.of(value);
     * for example a Builder with firstEpisodeFree = true yields Optional.of(true). Because absent
     * covers both "never set" and "set to null", instances parsed from {} and from
     * {"firstEpisodeFree": null} compare equal.
     */
    private SeasonTitleFragment(final Builder builder)
    {
        this.firstEpisodeFree = Optional.fromNullable(builder.firstEpisodeFree);

    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        // The instanceof test also rejects null, so equals(null) returns false without a separate
        // null check.
        if (!(obj instanceof SeasonTitleFragment)) {
            return false;
        }

        final SeasonTitleFragment rhs = (SeasonTitleFragment) obj;
        return
            Objects.equal(firstEpisodeFree, rhs.firstEpisodeFree)

        ;
    }

    /**
     * Hashes the same Optional that equals compares, so equal instances always get equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return
            Objects.hashCode(firstEpisodeFree)

        ;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("firstEpisodeFree", firstEpisodeFree)
                .toString();
    }

    /* Builder section */

    public static class Builder
    {
        /**
         * Public and mutable so both parsers can assign it directly; leaving it null means absent
         * in the built object. Changing the Builder after build affects only instances built
         * later.
         */
        public Boolean firstEpisodeFree;

        public SeasonTitleFragment build()
        {
            return new SeasonTitleFragment(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SeasonTitleFragment> {
        private final SimpleParsers.BooleanParser mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
         super(objectMapper);
        }

        @Override
        @Nonnull
        public SeasonTitleFragment parse(@Nonnull final JsonNode jsonObject) throws IOException, JsonContractException {
            // The trace is ended in finally so it is closed both on a normal return and when
            // parseInternal throws.
            final ServiceTypesProxy functor = ServiceTypesProxy.getInstance();
            final Object token = functor.beginTrace("SeasonTitleFragment:ParseTree");
            try {
                return parseInternal(jsonObject);
            } finally {
                functor.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public SeasonTitleFragment parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy functor = ServiceTypesProxy.getInstance();
            final Object token = functor.beginTrace("SeasonTitleFragment:Parse");
            try {
                return parseInternal(parser);
            } finally {
                functor.endTrace(token);
            }
        }

        @Nonnull
        private SeasonTitleFragment parseInternal(@Nonnull final JsonNode jsonObject) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before any field is read, naming
            // SeasonTitleFragment in the failure.
            JsonParsingUtils.throwIfNotObject(jsonObject, "SeasonTitleFragment");

            final Builder b = new SeasonTitleFragment.Builder();
            final Iterator<String> iter = jsonObject.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode node = jsonObject.get(fieldName);
                try {

                    // There is no default branch, so unknown field names are simply ignored;
                    // nothing needs skipping because the tree is already fully read.
                    switch(fieldName) {

                        case "firstEpisodeFree": {

                            // A JSON null is stored as null instead of being handed to the Boolean
                            // parser, so the built Optional is absent.
                            b.firstEpisodeFree = node.isNull() ? null : mBooleanParser.parse(node);
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught: the field keeps its earlier value
                    // (null unless set before) and the loop goes on to the next field, while
                    // IOException still propagates to the caller.
                    final String message = fieldName + " failed to parse when parsing SeasonTitleFragment so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, message);
                }
            }
            return b.build();
        }

        /**
         * Deserialize an {@link SeasonTitleFragment} from the JSON stream.
         *
         * The method is called when the JsonParser current token is START_OBJECT. The method will advance the parser to the END_OBJECT.
         *
         * @param parser The stream for a JSON text containing an object.
         * @return An SeasonTitleFragment.
         * @throws JsonParseException Thrown by Jackson when JSON parsing fails.
         * @throws IOException Thrown by Jackson when a read-level failure occurs due to invalid JSON data.
         * @throws JsonContractException Thrown if parsing fails.
         */
        @Nonnull
        private SeasonTitleFragment parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder b = new Builder();
            // The stream must be positioned on the object's START_OBJECT before the loop starts
            // reading field names.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                final JsonToken token = parser.nextToken();
                // Stops on the token that closes this object, leaving the parser on END_OBJECT as
                // the Javadoc describes.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves onto the value so currentToken is its first token and the value parser
                // starts positioned on it.
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {

                        case "firstEpisodeFree": {
                            b.firstEpisodeFree = currentToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(parser);
                            break;
                        }
                        default: {
                            // Skipping unknown values keeps the loop aligned: for "x": {"a": 1}
                            // the whole nested object is consumed, so the next nextToken returns
                            // the following field name or END_OBJECT; for a scalar value
                            // skipChildren does nothing.
                            parser.skipChildren();
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // Skips the remainder of the failed value when the parser still sits on its
                    // opening token, so the value's contents are not misread as fields of this
                    // object.
                    parser.skipChildren();
                    final String message = fieldName + " failed to parse when parsing SeasonTitleFragment so we may drop this from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, message);
                }
            }
            return b.build();
        }
    }
}
