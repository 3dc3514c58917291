/*
 * Parses a JSON object whose one recognised key, cuepointFulfillmentAssetList, is handed to a
 * ListParser and stored as an ImmutableList of CuepointFulfillmentAsset. The Parser constructor
 * builds that ListParser once around a CuepointFulfillmentAsset.Parser, so each element goes
 * through that class's own key-by-key parsing. Both the tree path and the streaming path fill a
 * Builder and call build. A null or missing list, or one whose parse throws JsonContractException,
 * ends up absent, and the error is reported while the remaining keys are still read.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

public class CuepointFulfillmentMetadata {

    /**
     * When present, equality depends on the list's element order, because ImmutableList compares
     * elements position by position using CuepointFulfillmentAsset.equals.
     */
    public final Optional<ImmutableList<CuepointFulfillmentAsset>> cuepointFulfillmentAssetList;

    private CuepointFulfillmentMetadata(final Builder builder) {
        // Null from the builder becomes Optional.absent(); the list itself is stored as given,
        // with no copy made here.
        cuepointFulfillmentAssetList = Optional.fromNullable(builder.cuepointFulfillmentAssetList);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CuepointFulfillmentMetadata)) {
            return false;
        }
        final CuepointFulfillmentMetadata that = (CuepointFulfillmentMetadata)other;
        return (Objects.equal(this.cuepointFulfillmentAssetList, that.cuepointFulfillmentAssetList));
    }

    @Override
    public int hashCode() {
        // Hashes the single Optional, matching the one field equals compares.
        return Objects.hashCode(this.cuepointFulfillmentAssetList);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cuepointFulfillmentAssetList", this.cuepointFulfillmentAssetList)
                .toString();
    }
    public static class Builder {

        /**
         * Stays null until a parse path assigns it, so an object without the key builds with an
         * absent list.
         */
        public ImmutableList<CuepointFulfillmentAsset> cuepointFulfillmentAssetList;

        public CuepointFulfillmentMetadata build()  {
            return new CuepointFulfillmentMetadata(this);
        }

    }
    /**
     * Extends JacksonJsonParserBase with the same two entry points as the asset parser, delegating
     * element parsing to the list parser built below.
     */
    public static class Parser extends JacksonJsonParserBase<CuepointFulfillmentMetadata> {

        /**
         * Created once per Parser instance and reused by both parse paths on every call.
         */
        private final ListParser<CuepointFulfillmentAsset> mCuepointFulfillmentAssetListParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // The nested asset parser receives the same ObjectMapper that was passed to this
            // parser.
            mCuepointFulfillmentAssetListParser = ListParser.newParser(new CuepointFulfillmentAsset.Parser(mapper));
        }

        @Override
        @Nonnull
        public CuepointFulfillmentMetadata parse(@Nonnull final JsonNode root) throws IOException, JsonContractException  {
            final ServiceTypesProxy profiler = ServiceTypesProxy.getInstance();
            final Object traceToken = profiler.beginTrace("CuepointFulfillmentMetadata:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                profiler.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public CuepointFulfillmentMetadata parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy profiler = ServiceTypesProxy.getInstance();
            final Object traceToken = profiler.beginTrace("CuepointFulfillmentMetadata:Parse");
            try {
                return parseInternal(parser);
            } finally {
                profiler.endTrace(traceToken);
            }
        }

        @Nonnull
        private CuepointFulfillmentMetadata parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Runs before any key is examined, so a non-object root never reaches the field loop
            // or its catch.
            JsonParsingUtils.throwIfNotObject(node, "CuepointFulfillmentMetadata");
            final Builder builder = new Builder();
            for (final Iterator<String> iter = node.fieldNames(); iter.hasNext();) {
                final String field = iter.next();
                final JsonNode value = node.get(field);
                // Limits error handling to one key: a JsonContractException from the list parser
                // is reported and the list field keeps its previous value.
                try {
                    switch(field) {
                        case "cuepointFulfillmentAssetList":
                        // JSON null skips the list parser entirely, so the result is an absent
                        // Optional, the same as when the key is missing.
                        builder.cuepointFulfillmentAssetList = (value.isNull()) ? null : mCuepointFulfillmentAssetListParser.parse(value);
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // Report the bad field and keep parsing the rest
                    ServiceTypesProxy.getInstance().exception(jce, field + " failed to parse " +
                            "when parsing CuepointFulfillmentMetadata so we may drop this from the response " +
                            "(if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private CuepointFulfillmentMetadata parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The current token must already be START_OBJECT; the check does not advance the
            // parser, so the caller positions it first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String field = parser.getCurrentName();
                    // Moves onto the value token, so the null test and the list parser both start
                    // from the value and not from the field name.
                    token = parser.nextToken();
                    try {
                        switch(field) {
                            case "cuepointFulfillmentAssetList":
                            // A VALUE_NULL token gives null without calling the list parser; any
                            // other token hands the parser, positioned on the value, to the list
                            // parser.
                            builder.cuepointFulfillmentAssetList = (token == JsonToken.VALUE_NULL) ? null : mCuepointFulfillmentAssetListParser.parse(parser);
                            break;
                            default:
                                // Values of unknown keys are skipped whole when they are objects
                                // or arrays, and left for the next nextToken when they are
                                // scalars.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException jce) {
                    // Skips what remains of a failed value when the parser is still on its opening
                    // token, so the loop goes on with this object's next key.
                    parser.skipChildren();
                    // Report the bad field and keep parsing the rest
                        ServiceTypesProxy.getInstance().exception(jce, field + " failed to parse " +
                                "when parsing CuepointFulfillmentMetadata so we may drop this from the response " +
                                "(if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Returns even when the list failed to parse; callers see that case as an absent
            // cuepointFulfillmentAssetList.
            return builder.build();
        }
    }
}
