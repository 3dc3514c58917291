/*
 * Holds four optional string settings (ip, geoToken, identityContext and preferredLanguage) as an
 * immutable object whose fields are all Optional. A mutable Builder is filled by callers or by the
 * nested Parser, and build() copies it into a new instance, mapping nulls to absent Optionals. The
 * Parser accepts either a Jackson tree node or a streaming JsonParser, traces each entry point,
 * and reads every known field as a string, with JSON null meaning absent. A field that fails to
 * parse is logged and left absent while the rest of the object is still read.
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

public class GetLivePlaybackUrlsV2CustomerInfo
{

    /**
     * Like the other three fields, absent when the input omits the key, sends JSON null, or its
     * value fails to parse.
     */
    public final Optional<String> ip;

    public final Optional<String> geoToken;

    public final Optional<String> identityContext;

    public final Optional<String> preferredLanguage;

    private GetLivePlaybackUrlsV2CustomerInfo(Builder builder)
    {
        // fromNullable turns each null builder field into Optional.absent(), so none of these
        // fields is ever null.
        this.ip = Optional.fromNullable(builder.ip);
        this.geoToken = Optional.fromNullable(builder.geoToken);
        this.identityContext = Optional.fromNullable(builder.identityContext);
        this.preferredLanguage = Optional.fromNullable(builder.preferredLanguage);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this) return true;
        if (!(obj instanceof GetLivePlaybackUrlsV2CustomerInfo)) return false;
        GetLivePlaybackUrlsV2CustomerInfo other = (GetLivePlaybackUrlsV2CustomerInfo)obj;
        // Compares all four Optionals by content, so instances built from equal strings are equal
        // regardless of identity.
        return Objects.equal(this.ip, other.ip) && Objects.equal(this.geoToken, other.geoToken) && Objects.equal(this.identityContext, other.identityContext) && Objects.equal(this.preferredLanguage, other.preferredLanguage);
    }

    @Override
    public int hashCode()
    {
        // Uses exactly the fields equals compares, keeping hash codes consistent with equality.
        return Objects.hashCode(new Object[]{this.ip, this.geoToken, this.identityContext, this.preferredLanguage});
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("ip", this.ip).add("geoToken", this.geoToken).add("identityContext", this.identityContext).add("preferredLanguage", this.preferredLanguage).toString();
    }

    /**
     * Performs no validation; strings are stored as given, and build() may be called repeatedly,
     * each time producing a new instance from the current values.
     */
    public static class Builder
    {
        public String ip;

        public String geoToken;

        public String identityContext;

        public String preferredLanguage;

        public GetLivePlaybackUrlsV2CustomerInfo build()
        {
            return new GetLivePlaybackUrlsV2CustomerInfo(this);
        }
    }

    public static class Parser
    extends JacksonJsonParserBase<GetLivePlaybackUrlsV2CustomerInfo>
    {
        /**
         * Both fields hold the same StringParser singleton, so ip is parsed exactly like the other
         * three strings.
         */
        private final SimpleParsers.StringParser mIpAddressParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull ObjectMapper objectMapper)
        {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public GetLivePlaybackUrlsV2CustomerInfo parse(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The handle from beginTrace is returned to endTrace in finally, so the trace ends
            // even when parseInternal throws.
            Object trace = proxy.beginTrace("GetLivePlaybackUrlsV2CustomerInfo:ParseTree");
            try
            {
                GetLivePlaybackUrlsV2CustomerInfo getLivePlaybackUrlsV2CustomerInfo = this.parseInternal(jsonNode);
                return getLivePlaybackUrlsV2CustomerInfo;
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public GetLivePlaybackUrlsV2CustomerInfo parse(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same tracing as the tree overload, but under its own trace name.
            Object trace = proxy.beginTrace("GetLivePlaybackUrlsV2CustomerInfo:Parse");
            try
            {
                GetLivePlaybackUrlsV2CustomerInfo getLivePlaybackUrlsV2CustomerInfo = this.parseInternal(jsonParser);
                return getLivePlaybackUrlsV2CustomerInfo;
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetLivePlaybackUrlsV2CustomerInfo parseInternal(@Nonnull JsonNode jsonNode) throws IOException, JsonContractException
        {
            // Outside the per-field try, so a non-object input propagates to the caller rather
            // than being logged and skipped.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetLivePlaybackUrlsV2CustomerInfo");
            Builder builder = new Builder();
            Iterator<String> iterator = jsonNode.fieldNames();
            while (iterator.hasNext())
            {
                String fieldName = iterator.next();
                JsonNode fieldNode = jsonNode.get(fieldName);
                try
                {
                    // Cases are chosen by the name's String.hashCode and confirmed with equals,
                    // since different names can share a hash; unmatched names are silently
                    // ignored.
                    switch (fieldName.hashCode())
                    {
                        case 3367:
                        {
                            if (!fieldName.equals("ip")) break;
                            // A JSON null leaves the field null; any other value goes through the
                            // string parser, and if that throws a JsonContractException the catch
                            // below leaves ip absent.
                            builder.ip = fieldNode.isNull() ? null : this.mIpAddressParser.parse(fieldNode);
                            break;
                        }
                        case 1823221032:
                        {
                            if (!fieldName.equals("geoToken")) break;
                            builder.geoToken = fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode);
                            break;
                        }
                        case 197700369:
                        {
                            if (!fieldName.equals("identityContext")) break;
                            builder.identityContext = fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode);
                            break;
                        }
                        case -214174983:
                        {
                            if (!fieldName.equals("preferredLanguage")) break;
                            // The last case has no break, but nothing follows it in the switch, so
                            // control leaves the switch just as with a break.
                            builder.preferredLanguage = fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode);
                        }
                    }
                }
                catch (JsonContractException jsonContractException)
                {
                    // Logging and continuing lets one bad field drop out alone; for example, if
                    // geoToken fails, ip, identityContext and preferredLanguage are still filled
                    // while geoToken ends up absent.
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing GetLivePlaybackUrlsV2CustomerInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private GetLivePlaybackUrlsV2CustomerInfo parseInternal(@Nonnull JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException
        {
            Builder builder = new Builder();
            // Requires the current token to be the object's START_OBJECT, so callers must have
            // advanced onto it before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            // Advances one token per pass, ignores anything but field names, and stops once
            // JsonValidator.isInsideObject reports the object has ended.
            while (JsonValidator.isInsideObject(jsonParser.nextToken()))
            {
                if (JsonToken.FIELD_NAME != jsonParser.getCurrentToken())
                {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Steps from the field name onto its value so the VALUE_NULL checks and string
                // parsers below read the value itself.
                jsonParser.nextToken();
                JsonToken jsonToken = jsonParser.getCurrentToken();
                try
                {
                    // Values of unknown fields are skipped.
                    switch (fieldName.hashCode())
                    {
                        case 3367:
                        {
                            if (!fieldName.equals("ip"))
                            {
                                // A name sharing only a hash with a known field is skipped;
                                // skipChildren passes over a nested object or array and leaves a
                                // scalar as is, so the next pass starts at the following field
                                // name.
                                jsonParser.skipChildren();
                                break;
                            }
                            builder.ip = jsonToken == JsonToken.VALUE_NULL ? null : this.mIpAddressParser.parse(jsonParser);
                            break;
                        }
                        case 1823221032:
                        {
                            if (!fieldName.equals("geoToken"))
                            {
                                jsonParser.skipChildren();
                                break;
                            }
                            builder.geoToken = jsonToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                            break;
                        }
                        case 197700369:
                        {
                            if (!fieldName.equals("identityContext"))
                            {
                                jsonParser.skipChildren();
                                break;
                            }
                            builder.identityContext = jsonToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                            break;
                        }
                        case -214174983:
                        {
                            if (!fieldName.equals("preferredLanguage"))
                            {
                                jsonParser.skipChildren();
                                break;
                            }
                            builder.preferredLanguage = jsonToken == JsonToken.VALUE_NULL ? null : this.mStringParser.parse(jsonParser);
                            break;
                        }
                        default:
                        {
                            // Any other field's value, including a nested object or array, is
                            // consumed here so the loop stays aligned on field names.
                            jsonParser.skipChildren();
                            break;
                        }
                    }
                }
                catch (JsonContractException jsonContractException)
                {
                    ServiceTypesProxy.getInstance().exception(jsonContractException, fieldName + " failed to parse when parsing GetLivePlaybackUrlsV2CustomerInfo so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Nothing is required, so an empty object {} yields an instance with all four
            // Optionals absent.
            return builder.build();
        }
    }

}
