/*
 * Reads a JSON object into an immutable CuepointFulfillmentAsset with two long values, duration
 * and playhead, and two optional values, a CardType and a content id string. Parser offers a tree
 * entry point and a streaming entry point. Each opens a ServiceTypesProxy trace, calls the
 * matching parseInternal, and closes the trace in a finally block; both internals fill one Builder
 * and call build. The long fields have no absent state: a missing key leaves 0, and a null value
 * throws a JsonContractException that the per-key catch reports, which also leaves 0. The optional
 * fields come out absent when their key is missing, holds null or fails to parse, and parsing goes
 * on with the next key in every case.
 */
package com.amazon.atv.cuepoint;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

public class CuepointFulfillmentAsset
{
    /**
     * Stays 0 when the key is absent or its value could not be read, so a real 0 cannot be told
     * apart from a missing duration.
     */
    public final long duration;
    /**
     * Absent unless the cardType value was parsed into a CardType constant.
     */
    public final Optional<CardType> cardType;
    public final long playhead;
    public final Optional<String> contentId;

    /**
     * The longs are copied straight across. The two reference fields go through
     * Optional.fromNullable, so a null builder field becomes absent.
     */
    private CuepointFulfillmentAsset(final Builder b)
    {
        this.duration = b.duration;
        this.cardType = Optional.<CardType>fromNullable(b.cardType);
        this.playhead = b.playhead;
        this.contentId = Optional.<String>fromNullable(b.contentId);
    }

    /**
     * Objects.equal boxes both long fields and compares the boxed values, so 5000 matches 5000.
     * The Optionals compare by their contents.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o == this) { return true; }
        if (!(o instanceof CuepointFulfillmentAsset))
        {
            return false;
        }
        final CuepointFulfillmentAsset other = (CuepointFulfillmentAsset) o;
        return
            Objects.equal(this.duration, other.duration) &&
            Objects.equal(this.cardType, other.cardType) &&
            Objects.equal(this.playhead, other.playhead) &&
            Objects.equal(this.contentId, other.contentId);
    }

    /**
     * Hashes the same four fields that equals compares, which keeps equal objects at equal hash
     * codes.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(
            duration,
            cardType,
            playhead,
            contentId);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("duration", duration)
            .add("cardType", cardType)
            .add("playhead", playhead)
            .add("contentId", contentId)
            .toString();
    }

    /**
     * The fields are public and start at 0 or null, and that is what the result carries for any
     * key the parser never assigns.
     */
    public static class Builder
    {
        public long duration;
        public CardType cardType;
        public long playhead;
        public String contentId;

        /**
         * Each call creates a new instance from the current field values, so the builder can be
         * reused.
         */
        public CuepointFulfillmentAsset build()
        {
            return new CuepointFulfillmentAsset(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<CuepointFulfillmentAsset>
    {
        /**
         * Built once from the CardType class and reused for every cardType value, on both the tree
         * path and the streaming path.
         */
        private final EnumParser<CardType> mCardTypeParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
            mCardTypeParser = EnumParser.newParser(CardType.class);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * The trace is labelled ParseTree here and Parse on the streaming path. endTrace runs even
         * when parseInternal throws.
         */
        @Nonnull
        @Override
        public CuepointFulfillmentAsset parse(@Nonnull final JsonNode root) throws IOException, JsonContractException
        {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object handle = serviceTypesProxy.beginTrace("CuepointFulfillmentAsset:ParseTree");
            try
            {
                return parseInternal(root);
            }
            finally
            {
                serviceTypesProxy.endTrace(handle);
            }
        }

        /**
         * The caller must leave the parser positioned on the object's START_OBJECT token before
         * calling this.
         */
        @Nonnull
        @Override
        public CuepointFulfillmentAsset parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object handle = serviceTypesProxy.beginTrace("CuepointFulfillmentAsset:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                serviceTypesProxy.endTrace(handle);
            }
        }

        @Nonnull
        private CuepointFulfillmentAsset parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException
        {
            // Outside the per-key try, so a root that is not an object fails the whole call
            // instead of being reported per field.
            JsonParsingUtils.throwIfNotObject(root, "CuepointFulfillmentAsset");
            final Builder b = new Builder();
            final Iterator<String> fieldNames = root.fieldNames();
            while (fieldNames.hasNext())
            {
                final String fieldName = fieldNames.next();
                JsonNode node = root.get(fieldName);
                try {                    switch (fieldName)
                    {
                        case "duration":
                        {
                            // The null check comes before parsePrimitiveLong because a long cannot
                            // hold null. For example, with {"duration": null, "playhead": 5000}
                            // this throw is caught below, duration stays 0 and playhead becomes
                            // 5000.
                            if (node.isNull())
                            {
                                throw new JsonContractException("primitive field duration can't be null");
                            }
                            b.duration = SimpleParsers.parsePrimitiveLong(node);
                            break;
                        }
                        case "cardType":
                        {
                            // A null value gives a null builder field and so Optional.absent();
                            // any other value goes to the enum parser.
                            b.cardType =
                                node.isNull()
                                ? null
                                : mCardTypeParser.parse(node);
                            break;
                        }
                        case "playhead":
                        {
                            if (node.isNull())
                            {
                                throw new JsonContractException("primitive field playhead can't be null");
                            }
                            b.playhead = SimpleParsers.parsePrimitiveLong(node);
                            break;
                        }
                        case "contentId":
                        {
                            b.contentId =
                                node.isNull()
                                ? null
                                : mStringParser.parse(node);
                            break;
                        }

                        // Unknown keys are ignored; the tree is already fully read, so nothing
                        // needs skipping.
                        default:
                        {
                            break;
                        }
                    }
               }
                catch (JsonContractException jce)
               {
                   // Reports the failure and continues with the next key. The builder field keeps
                   // its earlier value, so a long field that failed stays 0 unless an earlier key
                   // set it.
                   ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing CuepointFulfillmentAsset so we may drop this from the response (if field was required). Will try to continue parsing.");
               }
            }

            return b.build();
        }

        @Nonnull
        private CuepointFulfillmentAsset parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder b = new Builder();
            // The parser must sit on START_OBJECT. This check is outside the per-key try, so a
            // failure here escapes the method.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Reads one token per step and stops when isInsideObject rejects the token just read.
            // Any token that is not FIELD_NAME is passed over.
            while (JsonValidator.isInsideObject(token = parser.nextToken()))
            {
                if (token != JsonToken.FIELD_NAME)
                {
                    continue;
                }
                final String fname = parser.getCurrentName();
                // Advances to the value token, which both the null checks and the value parsers
                // read from. If a key repeats, the last value read wins.
                token = parser.nextToken();

                try {                    switch (fname)
                    {
                        case "duration":
                        {
                            // Follows the same rule as the tree path: a VALUE_NULL token throws,
                            // the catch reports it, and duration keeps its previous value.
                            if (token == JsonToken.VALUE_NULL)
                            {
                                throw new JsonContractException("primitive field duration can't be null");
                            }
                            b.duration = SimpleParsers.parsePrimitiveLong(parser);
                            break;
                        }
                        case "cardType":
                        {
                            b.cardType =
                                token == JsonToken.VALUE_NULL
                                ? null
                                : mCardTypeParser.parse(parser);
                            break;
                        }
                        case "playhead":
                        {
                            if (token == JsonToken.VALUE_NULL)
                            {
                                throw new JsonContractException("primitive field playhead can't be null");
                            }
                            b.playhead = SimpleParsers.parsePrimitiveLong(parser);
                            break;
                        }
                        case "contentId":
                        {
                            b.contentId =
                                token == JsonToken.VALUE_NULL
                                ? null
                                : mStringParser.parse(parser);
                            break;
                        }

                        // For an object or array value, skipChildren moves to the matching end
                        // token; for a scalar it does nothing. Either way, the next nextToken
                        // reads the following key.
                        default:
                        {
                            // Skip unrecognized values, without checking them for validity.
                            parser.skipChildren();
                            break;
                        }
                    }
                }
                catch (JsonContractException jce)
                {
                    // Only JsonContractException is caught; IOException and JsonParseException
                    // from the parser still propagate to the caller.
                    ServiceTypesProxy.getInstance().exception(jce, fname + " failed to parse when parsing CuepointFulfillmentAsset so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return b.build();
        }
    }
}
