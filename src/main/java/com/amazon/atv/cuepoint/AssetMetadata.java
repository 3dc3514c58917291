/*
 * Turns a JSON object into an immutable AssetMetadata that holds an optional list of
 * MediaFileMetadata and an optional ad id string. Parser accepts either a JsonNode tree or a
 * streaming JsonParser. Each public parse wraps its matching parseInternal in a ServiceTypesProxy
 * trace, and both internals fill a fresh Builder key by key before calling build. Null builder
 * fields become Optional.absent(), so a missing key, a JSON null and a value that failed to parse
 * all come out absent. A JsonContractException on one key is passed to
 * ServiceTypesProxy.exception, and the loop moves on to the next key instead of failing the whole
 * object.
 */
package com.amazon.atv.cuepoint;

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

public class AssetMetadata
{
    /**
     * Absent when the key was missing, held null, or its list could not be parsed.
     */
    public final Optional<ImmutableList<MediaFileMetadata>> mediaFileMetadataList;
    public final Optional<String> adId;

    /**
     * Optional.fromNullable turns each null builder field into absent, so callers never see null
     * here.
     */
    private AssetMetadata(final Builder b)
    {
        this.mediaFileMetadataList = Optional.<ImmutableList<MediaFileMetadata>>fromNullable(b.mediaFileMetadataList);
        this.adId = Optional.<String>fromNullable(b.adId);
    }

    /**
     * Compares the two Optionals by their contents. hashCode uses the same two fields, so equal
     * instances always hash alike.
     */
    @Override
    public boolean equals(final Object o)
    {
        if (o == this) { return true; }
        if (!(o instanceof AssetMetadata))
        {
            return false;
        }
        final AssetMetadata other = (AssetMetadata) o;
        return
            Objects.equal(this.mediaFileMetadataList, other.mediaFileMetadataList) &&
            Objects.equal(this.adId, other.adId);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(
            mediaFileMetadataList,
            adId);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("mediaFileMetadataList", mediaFileMetadataList)
            .add("adId", adId)
            .toString();
    }

    public static class Builder
    {
        public ImmutableList<MediaFileMetadata> mediaFileMetadataList;
        public String adId;

        /**
         * Each call makes a new instance from the builder's current fields, so the builder can be
         * changed and built again without affecting earlier results.
         */
        public AssetMetadata build()
        {
            return new AssetMetadata(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<AssetMetadata>
    {
        private final SimpleParsers.StringParser mStringParser;
        private final ListParser<MediaFileMetadata> mMediaFileMetadataListParser;

        /**
         * The list parser wraps a MediaFileMetadata.Parser that shares this mapper. It is built
         * once and reused for every parse call.
         */
        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
            mMediaFileMetadataListParser = ListParser.newParser(new MediaFileMetadata.Parser(mapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Tree entry point. The handle from beginTrace is passed to endTrace in the finally block,
         * so the trace is closed even when parseInternal throws.
         */
        @Nonnull
        @Override
        public AssetMetadata parse(@Nonnull final JsonNode root) throws IOException, JsonContractException
        {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object handle = serviceTypesProxy.beginTrace("AssetMetadata:ParseTree");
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
         * Streaming entry point, traced under a separate label. The caller must leave the parser
         * on the object's START_OBJECT token.
         */
        @Nonnull
        @Override
        public AssetMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object handle = serviceTypesProxy.beginTrace("AssetMetadata:Parse");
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
        private AssetMetadata parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException
        {
            // Runs before the per-key try, so a root that is not an object makes the whole call
            // throw rather than being reported and skipped.
            JsonParsingUtils.throwIfNotObject(root, "AssetMetadata");
            final Builder b = new Builder();
            // Keys not matched below are ignored, and because the tree is already built, nothing
            // has to be skipped.
            final Iterator<String> fieldNames = root.fieldNames();
            while (fieldNames.hasNext())
            {
                final String fieldName = fieldNames.next();
                JsonNode node = root.get(fieldName);
                try {                    switch (fieldName)
                    {
                        case "mediaFileMetadataList":
                        {
                            // A JSON null sets the field to null explicitly, which build turns
                            // into Optional.absent(). That is the same result as leaving the key
                            // out.
                            b.mediaFileMetadataList =
                                node.isNull()
                                ? null
                                : mMediaFileMetadataListParser.parse(node);
                            break;
                        }
                        case "adId":
                        {
                            b.adId =
                                node.isNull()
                                ? null
                                : mStringParser.parse(node);
                            break;
                        }

                        default:
                        {
                            break;
                        }
                    }
               }
                catch (JsonContractException jce)
               {
                   // Only JsonContractException is caught, so an IOException still escapes. The
                   // failed field keeps whatever the builder held before, which is null unless an
                   // earlier key set it.
                   ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing AssetMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
               }
            }

            return b.build();
        }

        @Nonnull
        private AssetMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder b = new Builder();
            // Outside the per-key try, so a parser that is not on START_OBJECT fails the call
            // before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Reads one token per step and stops as soon as isInsideObject rejects the token just
            // read.
            while (JsonValidator.isInsideObject(token = parser.nextToken()))
            {
                // Only a FIELD_NAME token starts a field; any other token met here is passed over.
                if (token != JsonToken.FIELD_NAME)
                {
                    continue;
                }
                final String fname = parser.getCurrentName();
                // Moves onto the value, so the null check and the value parsers below start from
                // the value's first token. If a key repeats, the later value overwrites the
                // earlier one.
                token = parser.nextToken();

                try {                    switch (fname)
                    {
                        case "mediaFileMetadataList":
                        {
                            b.mediaFileMetadataList =
                                token == JsonToken.VALUE_NULL
                                ? null
                                : mMediaFileMetadataListParser.parse(parser);
                            break;
                        }
                        case "adId":
                        {
                            b.adId =
                                token == JsonToken.VALUE_NULL
                                ? null
                                : mStringParser.parse(parser);
                            break;
                        }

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
                    ServiceTypesProxy.getInstance().exception(jce, fname + " failed to parse when parsing AssetMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return b.build();
        }
    }
}
