/*
 * Holds the assets part of a live playback URL response's metadata: a list of selected assets, a
 * matchingAssetProperties string, and a list of attempted asset properties. It reads this data
 * from JSON either as a JsonNode tree or as a JsonParser token stream. Both parse paths fill a
 * mutable Builder one key at a time, and build() then wraps each value in an Optional, so a key
 * that is missing, null or fails to parse ends up absent. Selected-asset entries are handed to
 * LivePlaybackUrlsV2SelectedAssetMetadata.Parser through a ListParser. Each public parse call runs
 * inside a trace begun and ended through ServiceTypesProxy.
 */
package com.amazon.urlvending;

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

public class LivePlaybackUrlsV2ResponseMetadataAssets
{
    /**
     * Absent when the JSON key was missing, was explicitly null, or its list failed with a
     * JsonContractException. When present, the elements were read by the nested selected-asset
     * parser.
     */
    public final Optional<ImmutableList<LivePlaybackUrlsV2SelectedAssetMetadata>> selectedAssets;

    public final Optional<String> matchingAssetProperties;

    public final Optional<ImmutableList<LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata>> attemptedAssetProperties;

    /**
     * Wraps each Builder value with Optional.fromNullable, so a null builder field becomes an
     * absent Optional rather than a null reference. The builder's values are read at the moment
     * build() runs.
     */
    private LivePlaybackUrlsV2ResponseMetadataAssets(final Builder builder)
    {
        this.selectedAssets = Optional.fromNullable(builder.selectedAssets);
        this.matchingAssetProperties = Optional.fromNullable(builder.matchingAssetProperties);
        this.attemptedAssetProperties = Optional.fromNullable(builder.attemptedAssetProperties);
    }

    @Override
    public boolean equals(final Object that)
    {
        if (that == this)
        {
            return true;
        }

        if (!(that instanceof LivePlaybackUrlsV2ResponseMetadataAssets))
        {
            return false;
        }

        final LivePlaybackUrlsV2ResponseMetadataAssets thatResponse =
                (LivePlaybackUrlsV2ResponseMetadataAssets) that;
        // Two instances match only when each of the three Optionals is absent in both or present
        // with equal contents. The lists compare element by element, in order, as List equality
        // requires.
        return Objects.equal(this.selectedAssets, thatResponse.selectedAssets)
                && Objects.equal(this.matchingAssetProperties, thatResponse.matchingAssetProperties)
                && Objects.equal(this.attemptedAssetProperties, thatResponse.attemptedAssetProperties);
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the three fields that equals compares, so equal instances always hash
        // alike.
        return Objects.hashCode(this.selectedAssets, this.matchingAssetProperties, this.attemptedAssetProperties);
    }

    @Nonnull
    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("selectedAssets", this.selectedAssets)
                .add("matchingAssetProperties", this.matchingAssetProperties)
                .add("attemptedAssetProperties", this.attemptedAssetProperties)
                .toString();
    }

    /**
     * Builder used to create an immutable LivePlaybackUrlsV2ResponseMetadataAssets.
     */
    public static class Builder
    {
        /**
         * Public, mutable slots that the parser assigns directly. Any slot left null becomes an
         * absent Optional in the built object.
         */
        public ImmutableList<LivePlaybackUrlsV2SelectedAssetMetadata> selectedAssets;
        public String matchingAssetProperties;
        public ImmutableList<LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata> attemptedAssetProperties;

        /**
         * Each call makes a new instance from the builder's current values, so later reassignments
         * on the builder do not change objects already built.
         */
        public LivePlaybackUrlsV2ResponseMetadataAssets build()
        {
            return new LivePlaybackUrlsV2ResponseMetadataAssets(this);
        }
    }

    /**
     * Parses an LivePlaybackUrlsV2ResponseMetadataAssets object.
     */
    public static class Parser extends JacksonJsonParserBase<LivePlaybackUrlsV2ResponseMetadataAssets>
    {
        /**
         * Reads a JSON array whose elements are each parsed by
         * LivePlaybackUrlsV2SelectedAssetMetadata.Parser. It is created once per Parser and reused
         * by every parse call.
         */
        private final ListParser<LivePlaybackUrlsV2SelectedAssetMetadata>
                mLivePlaybackUrlsV2ResponseMetadataMatchedAssetsListParser;
        private final ListParser<LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata>
                mLivePlaybackUrlsV2AttemptedAssetPropertiesMetadataListParser;
        /**
         * Reads matchingAssetProperties as a plain string using the shared StringParser.INSTANCE.
         */
        private final SimpleParsers.StringParser mLivePlaybackUrlsV2DesiredAssetPropertiesParser;
        /**
         * Constructs a new Parser.
         * 
         * @param mapper The ObjectMapper to use.
         */
        public Parser(@Nonnull final ObjectMapper mapper)
        {
            // The nested element parsers are given the same ObjectMapper that this parser
            // receives.
            super(mapper);

            this.mLivePlaybackUrlsV2ResponseMetadataMatchedAssetsListParser =
                    ListParser.newParser(new LivePlaybackUrlsV2SelectedAssetMetadata.Parser(mapper));

            this.mLivePlaybackUrlsV2AttemptedAssetPropertiesMetadataListParser =
                    ListParser.newParser(new LivePlaybackUrlsV2AttemptedAssetPropertiesMetadata.Parser(mapper));

            this.mLivePlaybackUrlsV2DesiredAssetPropertiesParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public LivePlaybackUrlsV2ResponseMetadataAssets parse(@Nonnull final JsonNode startNode)
                throws IOException, JsonContractException
        {
            // Tree-mode entry point. The trace is ended in finally, so it closes even when
            // parseInternal throws an IOException or JsonContractException.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object t = proxy.beginTrace("LivePlaybackUrlsV2ResponseMetadataAssets:ParseTree");
            try
            {
                return parseInternal(startNode);
            }
            finally
            {
                proxy.endTrace(t);
            }
        }

        @Nonnull
        @Override
        public LivePlaybackUrlsV2ResponseMetadataAssets parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException
        {
            // Streaming entry point, with the same trace handling as the tree overload but its own
            // trace name.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object t = proxy.beginTrace("LivePlaybackUrlsV2ResponseMetadataAssets:Parse");
            try
            {
                return parseInternal(jp);
            }
            finally
            {
                proxy.endTrace(t);
            }
        }
        
        @Nonnull
        private LivePlaybackUrlsV2ResponseMetadataAssets parseInternal(@Nonnull final JsonNode startNode)
                throws IOException, JsonContractException
        {
            // Make sure our start node is a readable object.
            JsonParsingUtils.throwIfNotObject(startNode, "LivePlaybackUrlsV2ResponseMetadataAssets");

            // Iterate over all the fields in the start node, populating our Builder with the relevant fields.
            final Builder builder = new Builder();
            // Only the three known keys are read and every other key is ignored. Because the whole
            // value is already in the tree, nothing has to be skipped.
            final Iterator<String> it = startNode.fieldNames();
            while (it.hasNext())
            {
                final String name = it.next();
                final JsonNode node = startNode.get(name);
                try
                {
                    switch (name)
                    {
                        case "selectedAssets":
                            // Example: {"selectedAssets":[...],"matchingAssetProperties":null}
                            // gives a present selectedAssets, an absent matchingAssetProperties
                            // (null branch, no sub-parser call) and an absent
                            // attemptedAssetProperties (key missing).
                            builder.selectedAssets = (!node.isNull() ? this.mLivePlaybackUrlsV2ResponseMetadataMatchedAssetsListParser.parse(node) : null);
                            break;
                        case "matchingAssetProperties":
                            builder.matchingAssetProperties = (!node.isNull() ? this.mLivePlaybackUrlsV2DesiredAssetPropertiesParser.parse(node) : null);
                            break;
                        case "attemptedAssetProperties":
                            builder.attemptedAssetProperties = (!node.isNull() ? this.mLivePlaybackUrlsV2AttemptedAssetPropertiesMetadataListParser.parse(node) : null);
                            break;
                        default:
                            break;
                    }
                }
                catch (final JsonContractException e)
                {
                    // Only a JsonContractException from one field's sub-parser is caught. It is
                    // reported through the proxy with the key name, that field stays unset, and
                    // the remaining keys still parse. An IOException still propagates to the
                    // caller.
                    final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
                    servicetypesProxy.exception(e, name + " failed to parse when parsing LivePlaybackUrlsV2ResponseMetadataAssets so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The object is built even for {} or when every field failed, in which case all three
            // Optionals are absent.
            return builder.build();
        }

        @Nonnull
        private LivePlaybackUrlsV2ResponseMetadataAssets parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // The parser must already sit on START_OBJECT. This check runs outside the per-field
            // try, so whatever it throws reaches the caller instead of being logged.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Each pass advances one token, and the loop runs while JsonValidator.isInsideObject
            // accepts that token. Tokens other than FIELD_NAME are passed over, so only key/value
            // pairs reach the switch.
            while (JsonValidator.isInsideObject(jp.nextToken()))
            {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME)
                {
                    continue;
                }
                final String name = jp.getCurrentName();
                // Steps from the key onto its value, so t holds the value's first token and each
                // sub-parser starts on the value itself.
                jp.nextToken();
                final JsonToken t = jp.getCurrentToken();
                try
                {
                    switch (name)
                    {
                        case "selectedAssets":
                            // Unlike the tree path, a repeated key is parsed again here, and its
                            // later value, or null, overwrites the earlier one in the builder.
                            builder.selectedAssets = (t != JsonToken.VALUE_NULL ? this.mLivePlaybackUrlsV2ResponseMetadataMatchedAssetsListParser.parse(jp) : null);
                            break;
                        case "matchingAssetProperties":
                            builder.matchingAssetProperties = (t != JsonToken.VALUE_NULL ? this.mLivePlaybackUrlsV2DesiredAssetPropertiesParser.parse(jp) : null);
                            break;
                        case "attemptedAssetProperties":
                            builder.attemptedAssetProperties = (t != JsonToken.VALUE_NULL ? this.mLivePlaybackUrlsV2AttemptedAssetPropertiesMetadataListParser.parse(jp) : null);
                            break;
                        default:
                            // An unknown key's value must be consumed before the next nextToken.
                            // skipChildren jumps past a whole object or array so its inner keys
                            // are not read as this object's keys, and it leaves a scalar value in
                            // place.
                            jp.skipChildren();
                            break;
                    }
                }
                catch (final JsonContractException e)
                {
                    // Applies the same per-field recovery as the tree path. If the failing key
                    // repeats an earlier one, the value set by the earlier occurrence stays in the
                    // builder.
                    final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
                    servicetypesProxy.exception(e, name + " failed to parse when parsing LivePlaybackUrlsV2ResponseMetadataAssets so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
}
