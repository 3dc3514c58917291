/*
 * Records whether the title named by titleId is on the watchlist, as an immutable value read from
 * JSON. The nested Parser accepts either a JsonNode tree or a streaming JsonParser, fills a
 * mutable Builder, and calls build(), which hands the Builder to the private constructor. titleId
 * is required. isInWatchlist is a primitive that defaults to false when its member is missing,
 * null or unparseable. A field that fails to parse is reported through ServiceTypesProxy and
 * parsing continues with the next field.
 */
package com.amazon.avod.xray;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class WatchlistLink {
    /**
     * False unless the JSON set it to true; a missing or rejected value leaves the Builder
     * default.
     */
    public final boolean isInWatchlist;
    public final @Nonnull String titleId;

    private WatchlistLink(final @Nonnull Builder builder) {
        this.isInWatchlist = builder.isInWatchlist;
        // Throws NullPointerException with this message if titleId was never set, including when a
        // Builder is filled by hand.
        this.titleId = Preconditions.checkNotNull(builder.titleId, "Unexpected null field: titleId");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof WatchlistLink)) {
            return false;
        }

        final WatchlistLink other = (WatchlistLink)obj;
        // isInWatchlist is autoboxed for Objects.equal; the comparison is plain value equality,
        // matching the fields used in hashCode.
        return Objects.equal(this.isInWatchlist, other.isInWatchlist) &&
               Objects.equal(this.titleId, other.titleId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(isInWatchlist, titleId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                           .add("isInWatchlist", isInWatchlist)
                           .add("titleId", titleId)
                           .toString();
    }

    /** Parser. */
    public static class Parser extends JacksonJsonParserBase<WatchlistLink> {
        private final @Nonnull SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(final @Nonnull ObjectMapper objectMapper) { super(objectMapper); }

        @Nonnull
        @Override
        public WatchlistLink parse(final @Nonnull JsonNode node)
        throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends even when parsing throws; the streaming
            // overload does the same under its own name.
            final Object traceObject = serviceTypesProxy.beginTrace("WatchlistLink:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Nonnull
        @Override
        public WatchlistLink parse(final @Nonnull JsonParser jsonParser)
        throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceTypesProxy.beginTrace("WatchlistLink:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Nonnull
        private WatchlistLink parseInternal(final @Nonnull JsonNode node)
        throws IOException, JsonContractException {
            // Stops arrays and scalars, which would otherwise yield no field names and reach the
            // titleId check with nothing read.
            JsonParsingUtils.throwIfNotObject(node, "WatchlistLink");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                    case "isInWatchlist":
                        // A null cannot be stored in a boolean, so it is turned into a
                        // JsonContractException. The catch below logs it and leaves isInWatchlist
                        // at false; for example {"isInWatchlist":null,"titleId":"t"} yields false
                        // for "t".
                        if (fieldNode.isNull()) throw new JsonContractException("primitive field isInWatchlist can't be null");
                        builder.isInWatchlist = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                        break;
                    case "titleId":
                        // A null titleId is stored as null and then fails the required check after
                        // the loop.
                        builder.titleId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    default:
                        // ignore unknown field
                    }
                } catch (final JsonContractException e) {
                    // The error is reported under the failing field's name and swallowed, so the
                    // remaining fields are still read.
                    final String errorMsg = fieldName + " failed to parse when parsing WatchlistLink "
                                          + "so we may drop this from the response (if field was required)."
                                          + " Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMsg);
                }

            }

            // Required properties
            JsonParsingUtils.checkNotNull(builder.titleId, this, "titleId");

            return builder.build();
        }

        @Nonnull
        private WatchlistLink parseInternal(final @Nonnull JsonParser jsonParser)
        throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser must already be on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            JsonToken token;
            while (JsonValidator.isInsideObject(token = jsonParser.nextToken())) {

                // Each value is consumed right after its name, so only field names start a step of
                // the loop.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves onto the value; valueToken detects a JSON null before any value parser
                // runs.
                jsonParser.nextToken();
                final JsonToken valueToken = jsonParser.getCurrentToken();
                try {
                    // The last occurrence of a repeated member wins. skipChildren passes over a
                    // whole object or array value of an unknown member, so the loop stays on field
                    // boundaries.
                    switch (fieldName) {
                    case "isInWatchlist":
                        if (valueToken == JsonToken.VALUE_NULL) throw new JsonContractException("primitive field isInWatchlist can't be null");
                        builder.isInWatchlist = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                        break;
                    case "titleId":
                        builder.titleId = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                        break;
                    default:
                        // Skip value for unknown field
                        jsonParser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Skips the rest of a failed object or array value so its members are not read
                    // as fields of this object; for a scalar such as the rejected null above it
                    // does nothing.
                    jsonParser.skipChildren();
                    final String errorMsg = fieldName + " failed to parse when parsing WatchlistLink "
                                          + "so we may drop this from the response (if field was required)."
                                          + " Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(e, errorMsg);
                }

            }

            // Required properties
            JsonParsingUtils.checkNotNull(builder.titleId, this, "titleId");

            return builder.build();
        }
    }

    /** Builder. */
    public static class Builder {
        public boolean isInWatchlist;
        public String titleId;
        public WatchlistLink build() {
            return new WatchlistLink(this);
        }
    }
}
