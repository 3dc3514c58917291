/*
 * Models a download refresh status with three optional values (status text, notification and error
 * code) and parses it from a Jackson tree node or a token stream. The Builder gathers nullable
 * values that the private constructor wraps in Optionals, so an absent key, a JSON null and a
 * value dropped after a failed parse all look the same to callers. The Parser's public parse
 * methods wrap the matching parseInternal in a trace that is closed in finally. Per-field
 * JsonContractExceptions are reported and skipped, while IOException and a non-object input abort
 * the parse.
 */
package com.amazon.av.clientdownloadservice;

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

/**
 * Instances are immutable; each public field is a non-null Optional that may be absent.
 */
public class DownloadRefreshStatus
{
    public final Optional< String > status;
    public final Optional< String > notification;
    public final Optional< ErrorCodeType > errorCode;

    /**
     * Copies the builder's values at construction time, so an instance never changes when its
     * builder is reused.
     */
    private DownloadRefreshStatus(final Builder builder)
    {
        status = Optional.fromNullable(builder.status);
        notification = Optional.fromNullable(builder.notification);
        errorCode = Optional.fromNullable(builder.errorCode);
    }

    /**
     * Compares all three Optionals by content, so two statuses parsed from differently ordered
     * JSON with the same values are equal.
     */
    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (!(object instanceof DownloadRefreshStatus))
        {
            return false;
        }
        final DownloadRefreshStatus obj = (DownloadRefreshStatus) object;
        return Objects.equal(this.status, obj.status) && Objects.equal(this.notification, obj.notification) &&
               Objects.equal(this.errorCode, obj.errorCode);
    }

    /**
     * Combines the same three fields that equals uses, so equal instances hash alike.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(status, notification, errorCode);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("status", this.status)
            .add("notification", this.notification)
            .add("errorCode", this.errorCode)
            .toString();
    }

    /**
     * Mutable staging object filled by the parsers; unset fields stay null and map to absent in
     * build().
     */
    public static class Builder
    {
        public String status;
        public String notification;
        public ErrorCodeType errorCode;

        public DownloadRefreshStatus build()
        {
            return new DownloadRefreshStatus(this);
        }
    }

    /**
     * The enum and string parsers are created once per Parser and shared by both parsing paths.
     */
    public static class Parser extends JacksonJsonParserBase< DownloadRefreshStatus >
    {
        private final EnumParser< ErrorCodeType > merrorCodeTypeParser = EnumParser.newParser(ErrorCodeType.class);
        private final SimpleParsers.StringParser mstringTypeParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
        }

        /**
         * endTrace runs in finally, so the trace is closed whether the parse returns or throws.
         */
        @Override
        @Nonnull
        public DownloadRefreshStatus parse(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("DownloadRefreshStatus:ParseTree");
            try
            {
                return parseInternal(node);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        /**
         * Uses a separate trace label from the tree variant so the two entry points can be
         * distinguished.
         */
        @Override
        @Nonnull
        public DownloadRefreshStatus parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                                                                             JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("DownloadRefreshStatus:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private DownloadRefreshStatus parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // Fails fast on non-object input such as an array, before a builder is filled.
            JsonParsingUtils.throwIfNotObject(node, "DownloadRefreshStatus");
            DownloadRefreshStatus.Builder builder = new DownloadRefreshStatus.Builder();

            // Iterates over every key in the node. Keys other than status, notification and
            // errorCode fall through the switch and are ignored, because a tree needs no skipping.
            for (Iterator< String > i = node.fieldNames(); i.hasNext();)
            {
                String fieldName = i.next();
                final JsonNode value = node.get(fieldName);

                try
                {
                    switch (fieldName)
                    {
                        case "status":
                            // A JSON null is mapped straight to null instead of being handed to
                            // the string parser.
                            builder.status = (value.isNull()) ? null : mstringTypeParser.parse(value);
                            break;
                        case "notification":
                            builder.notification = (value.isNull()) ? null : mstringTypeParser.parse(value);
                            break;
                        case "errorCode":
                            builder.errorCode = (value.isNull()) ? null : merrorCodeTypeParser.parse(value);
                            break;
                    }
                }
                catch (JsonContractException ex)
                {
                    // Continue parsing
                    ServiceTypesProxy.getInstance().exception(ex, fieldName +
                                                                  " failed to parse when parsing DownloadRefreshStatus so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Fields that were missing, null or failed their contract all build as absent.
            return builder.build();
        }

        /**
         * Requires the parser to be positioned on this object's START_OBJECT token; the check
         * throws otherwise.
         */
        @Nonnull
        private DownloadRefreshStatus parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                                                                                      JsonContractException
        {
            DownloadRefreshStatus.Builder builder = new DownloadRefreshStatus.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Advances one token per pass and acts only on FIELD_NAME tokens, ending when the
            // validator says the token is no longer inside this object.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken())
            {
                if (token == JsonToken.FIELD_NAME)
                {
                    final String fieldName = parser.getCurrentName();
                    // Moves onto the value, so the null check and the value parsers operate on the
                    // value token.
                    parser.nextToken();
                    final JsonToken valueToken = parser.getCurrentToken();

                    try
                    {
                        switch (fieldName)
                        {
                            case "status":
                                // A later duplicate of a key overwrites the earlier value in the
                                // builder, and a null token clears it.
                                builder.status = (valueToken == JsonToken.VALUE_NULL) ? null : mstringTypeParser.parse(parser);
                                break;
                            case "notification":
                                builder.notification = (valueToken == JsonToken.VALUE_NULL) ? null : mstringTypeParser.parse(parser);
                                break;
                            case "errorCode":
                                builder.errorCode = (valueToken == JsonToken.VALUE_NULL) ? null : merrorCodeTypeParser.parse(parser);
                                break;
                            default:
                                // Unknown keys are skipped: for an object or array value,
                                // skipChildren jumps to its closing token, and for a scalar it
                                // does nothing, so the loop resumes at the next key.
                                parser.skipChildren();
                        }
                    }
                    catch (JsonContractException ex)
                    {
                        // Continue parsing
                        ServiceTypesProxy.getInstance().exception(ex, fieldName +
                                                                      " failed to parse when parsing DownloadRefreshStatus so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }
}
