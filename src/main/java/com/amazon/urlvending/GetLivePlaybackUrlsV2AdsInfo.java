/*
 * Holds three request settings (a primitive optOutAdTracking flag, an optional passthroughAdParams
 * string and an optional Gdpr value) as an immutable object whose optional fields are wrapped in
 * Optional. Callers or the nested Parser fill a mutable Builder, and build() copies its fields
 * into a new instance, turning nulls into absent Optionals. The Parser reads the same three fields
 * from either a Jackson tree node or a streaming JsonParser, wraps each entry point in a trace,
 * and hands nested gdpr values to Gdpr.Parser. A field that breaks its contract is logged and left
 * at its default instead of aborting the whole object.
 */
package com.amazon.urlvending;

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

public class GetLivePlaybackUrlsV2AdsInfo
{

    /**
     * Primitive, so it is false whenever the input omits it or its value fails to parse; unlike
     * the Optional fields it has no absent state.
     */
    public final boolean optOutAdTracking;

    public final Optional<String> passthroughAdParams;

    public final Optional<Gdpr> gdpr;

    private GetLivePlaybackUrlsV2AdsInfo(Builder builder)
    {
        this.optOutAdTracking = builder.optOutAdTracking;
        // Optional.fromNullable maps a null builder field (from a missing or JSON-null value) to
        // Optional.absent(), so these fields themselves are never null.
        this.passthroughAdParams = Optional.fromNullable(builder.passthroughAdParams);
        this.gdpr = Optional.fromNullable(builder.gdpr);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (!(obj instanceof GetLivePlaybackUrlsV2AdsInfo)) return false;
        GetLivePlaybackUrlsV2AdsInfo other = (GetLivePlaybackUrlsV2AdsInfo)obj;
        // Compares all three fields; the boolean is boxed for Objects.equal, and Optional compares
        // by content, so two instances built from equal values are equal.
        return Objects.equal(this.optOutAdTracking, other.optOutAdTracking) && Objects.equal(this.passthroughAdParams, other.passthroughAdParams) && Objects.equal(this.gdpr, other.gdpr);
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the fields equals compares, so equal instances get equal hash codes.
        return Objects.hashCode(new Object[]{this.optOutAdTracking, this.passthroughAdParams, this.gdpr});
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("optOutAdTracking", this.optOutAdTracking).add("passthroughAdParams", this.passthroughAdParams).add("gdpr", this.gdpr).toString();
    }

    /**
     * Mutable holder with public fields and no checks; unset fields stay false or null, and each
     * build() call creates a new instance from the current field values.
     */
    public static class Builder
    {
        public boolean optOutAdTracking;

        public String passthroughAdParams;

        public Gdpr gdpr;

        public GetLivePlaybackUrlsV2AdsInfo build()
        {
            return new GetLivePlaybackUrlsV2AdsInfo(this);
        }
    }

    public static class Parser
    extends JacksonJsonParserBase<GetLivePlaybackUrlsV2AdsInfo>
    {
        /**
         * Created once per Parser with the same ObjectMapper and reused for every gdpr value this
         * Parser reads.
         */
        private final Gdpr.Parser mGdprParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull ObjectMapper objectMapper)
        {
            super(objectMapper);
            this.mGdprParser = new Gdpr.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public GetLivePlaybackUrlsV2AdsInfo parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The handle returned here is passed back to endTrace in finally, so the trace is
            // closed whether parseInternal returns or throws.
            Object trace = proxy.beginTrace("GetLivePlaybackUrlsV2AdsInfo:ParseTree");
            try
            {
                GetLivePlaybackUrlsV2AdsInfo getLivePlaybackUrlsV2AdsInfo = this.parseInternal(jsonNode);
                return getLivePlaybackUrlsV2AdsInfo;
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public GetLivePlaybackUrlsV2AdsInfo parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("GetLivePlaybackUrlsV2AdsInfo:Parse");
            try
            {
                GetLivePlaybackUrlsV2AdsInfo getLivePlaybackUrlsV2AdsInfo = this.parseInternal(jsonParser);
                return getLivePlaybackUrlsV2AdsInfo;
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetLivePlaybackUrlsV2AdsInfo parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException
        {
            // Sits outside the per-field try, so a failure here propagates to the caller instead
            // of being logged.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetLivePlaybackUrlsV2AdsInfo");
            Builder builder = new Builder();
            Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext())
            {
                String fieldName = iterator.next();
                JsonNode fieldNode = jsonNode.get(fieldName);
                try
                {
                    // The name's String.hashCode selects a candidate case, and each case confirms
                    // with equals because different names can share a hash; names matching no
                    // case, or failing that equals check, are ignored.
                    switch (fieldName.hashCode())
                    {
                        case 915881277:
                        {
                            if (!fieldName.equals("passthroughAdParams")) break;
                            builder.passthroughAdParams = fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode);
                            break;
                        }
                        case 1307785717:
                        {
                            if (!fieldName.equals("optOutAdTracking")) break;
                            if (fieldNode.isNull())
                            {
                                // A JSON null counts as a contract failure: the catch below logs
                                // it and the builder keeps false, so {"optOutAdTracking": null,
                                // "passthroughAdParams": "x"} still yields passthroughAdParams
                                // present with optOutAdTracking false.
                                throw new JsonContractException("primitive field optOutAdTracking can't be null");
                            }
                            builder.optOutAdTracking = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                            break;
                        }
                        case 3168159:
                        {
                            if (!fieldName.equals("gdpr")) break;
                            builder.gdpr = fieldNode.isNull() ? null : this.mGdprParser.parse(fieldNode);
                        }
                    }
                }
                catch (JsonContractException jsonContractException)
                {
                    // Catching per field lets later fields still be read; the failed field keeps
                    // its builder default, false or null, which build() turns into false or
                    // Optional.absent().
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing GetLivePlaybackUrlsV2AdsInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private GetLivePlaybackUrlsV2AdsInfo parseInternal(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            Builder builder = new Builder();
            // Requires the parser to already sit on the object's START_OBJECT token, so callers
            // must advance to it before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Each pass moves one token; tokens other than FIELD_NAME are passed over, and the
            // loop stops once JsonValidator.isInsideObject reports the object has ended.
            while (JsonValidator.isInsideObject(jsonParser.nextToken()))
            {
                if (JsonToken.FIELD_NAME != jsonParser.getCurrentToken())
                {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Moves from the name to its value, so the null checks and value parsers below all
                // start on the value token.
                jsonParser.nextToken();
                JsonToken jsonToken = jsonParser.getCurrentToken();
                try
                {
                    // Values of unknown fields are skipped.
                    switch (fieldName.hashCode())
                    {
                        case 915881277:
                        {
                            if (!fieldName.equals("passthroughAdParams"))
                            {
                                // Handles a name that only shares a hash with a known field: for
                                // an object or array skipChildren moves to its closing token so
                                // the next pass lands on the next field name, and for a scalar it
                                // does nothing.
                                jsonParser.skipChildren();
                                break;
                            }
                            builder.passthroughAdParams = jsonToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                            break;
                        }
                        case 1307785717:
                        {
                            if (!fieldName.equals("optOutAdTracking"))
                            {
                                jsonParser.skipChildren();
                                break;
                            }
                            if (jsonToken == JsonToken.VALUE_NULL)
                            {
                                throw new JsonContractException("primitive field optOutAdTracking can't be null");
                            }
                            builder.optOutAdTracking = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                            break;
                        }
                        case 3168159:
                        {
                            if (!fieldName.equals("gdpr"))
                            {
                                jsonParser.skipChildren();
                                break;
                            }
                            builder.gdpr = jsonToken == JsonToken.VALUE_NULL ? null : this.mGdprParser.parse(jsonParser);
                            break;
                        }
                        default:
                        {
                            // Any other field's value, nested or not, is consumed here the same
                            // way, keeping the loop aligned on field names.
                            jsonParser.skipChildren();
                            break;
                        }
                    }
                }
                catch (JsonContractException jsonContractException)
                {
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing GetLivePlaybackUrlsV2AdsInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }

}
