/*
 * Represents the outcome of a download release as an optional response status enum, an optional
 * notification string and an optional error code, and parses it from JSON. Data flows from a
 * Jackson tree or token stream into a mutable Builder, and build() hands it to a private
 * constructor that wraps each value in an Optional. Parser exposes a tree entry point and a
 * streaming entry point. Each one traces its work and delegates to a private parseInternal that
 * reads fields one by one, logs a field that fails its contract and carries on.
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
 * Unlike the other status types here, status is a typed ResponseStatusType rather than free text.
 */
public class DownloadReleaseStatus
{
    public final Optional< ResponseStatusType > status;
    public final Optional< String > notification;
    public final Optional< ErrorCodeType > errorCode;

    /**
     * Wraps each builder value once; null becomes absent, and a later builder change cannot leak
     * into this instance.
     */
    private DownloadReleaseStatus(final Builder builder)
    {
        status = Optional.fromNullable(builder.status);
        notification = Optional.fromNullable(builder.notification);
        errorCode = Optional.fromNullable(builder.errorCode);
    }

    /**
     * Field-by-field equality over the three Optionals, where absent matches only absent.
     */
    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (!(object instanceof DownloadReleaseStatus))
        {
            return false;
        }
        final DownloadReleaseStatus obj = (DownloadReleaseStatus) object;
        return Objects.equal(this.status, obj.status) && Objects.equal(this.notification, obj.notification) &&
               Objects.equal(this.errorCode, obj.errorCode);
    }

    /**
     * Uses exactly the fields equals compares, keeping equal objects in the same hash bucket.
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
     * Public mutable fields let the parsers assign directly; leaving a field null yields an absent
     * Optional after build().
     */
    public static class Builder
    {
        public ResponseStatusType status;
        public String notification;
        public ErrorCodeType errorCode;

        public DownloadReleaseStatus build()
        {
            return new DownloadReleaseStatus(this);
        }
    }

    /**
     * Creates its three field parsers once and reuses them for every parse on this instance.
     */
    public static class Parser extends JacksonJsonParserBase< DownloadReleaseStatus >
    {
        private final EnumParser< ResponseStatusType > mresponseStatusTypeParser = EnumParser
            .newParser(ResponseStatusType.class);
        private final EnumParser< ErrorCodeType > merrorCodeTypeParser = EnumParser.newParser(ErrorCodeType.class);
        private final SimpleParsers.StringParser mstringTypeParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
        }

        /**
         * The trace begins before parsing and always ends in finally, including when an exception
         * escapes.
         */
        @Override
        @Nonnull
        public DownloadReleaseStatus parse(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("DownloadReleaseStatus:ParseTree");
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
         * Traced under its own label, distinct from the tree path.
         */
        @Override
        @Nonnull
        public DownloadReleaseStatus parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                                                                             JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("DownloadReleaseStatus:Parse");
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
        private DownloadReleaseStatus parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // Throws if the node is not a JSON object, for example a number, so a builder is never
            // filled from non-object input.
            JsonParsingUtils.throwIfNotObject(node, "DownloadReleaseStatus");
            DownloadReleaseStatus.Builder builder = new DownloadReleaseStatus.Builder();

            // Walks every key. Keys not matched by the switch are ignored because there is no
            // default branch.
            for (Iterator< String > i = node.fieldNames(); i.hasNext();)
            {
                String fieldName = i.next();
                final JsonNode value = node.get(fieldName);

                try
                {
                    switch (fieldName)
                    {
                        case "status":
                            // Null maps to null without invoking the enum parser; other values go
                            // to the enum parser, whose contract exception is caught below.
                            builder.status = (value.isNull()) ? null : mresponseStatusTypeParser.parse(value);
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
                                                                  " failed to parse when parsing DownloadReleaseStatus so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // A field that failed to parse stays at its previous builder value, typically null, so
            // the result lacks it rather than the whole parse failing.
            return builder.build();
        }

        /**
         * Precondition: the current token must be START_OBJECT, which is checked before the loop
         * begins.
         */
        @Nonnull
        private DownloadReleaseStatus parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                                                                                      JsonContractException
        {
            DownloadReleaseStatus.Builder builder = new DownloadReleaseStatus.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each iteration reads one token; the loop exits once the validator reports the token
            // is outside this object.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken())
            {
                if (token == JsonToken.FIELD_NAME)
                {
                    final String fieldName = parser.getCurrentName();
                    // Steps past the field name to its value before the null test and the value
                    // parse.
                    parser.nextToken();
                    final JsonToken valueToken = parser.getCurrentToken();

                    try
                    {
                        switch (fieldName)
                        {
                            case "status":
                                // A repeated key overwrites the earlier assignment, and an
                                // explicit null resets the field to null.
                                builder.status = (valueToken == JsonToken.VALUE_NULL) ? null : mresponseStatusTypeParser.parse(parser);
                                break;
                            case "notification":
                                builder.notification = (valueToken == JsonToken.VALUE_NULL) ? null : mstringTypeParser.parse(parser);
                                break;
                            case "errorCode":
                                builder.errorCode = (valueToken == JsonToken.VALUE_NULL) ? null : merrorCodeTypeParser.parse(parser);
                                break;
                            default:
                                // Unknown fields are skipped wholesale: a nested object or array
                                // is passed over to its end token, and a scalar needs no skipping.
                                parser.skipChildren();
                        }
                    }
                    catch (JsonContractException ex)
                    {
                        // Continue parsing
                        ServiceTypesProxy.getInstance().exception(ex, fieldName +
                                                                      " failed to parse when parsing DownloadReleaseStatus so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }
}
