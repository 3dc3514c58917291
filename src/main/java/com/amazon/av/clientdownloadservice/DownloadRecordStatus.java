/*
 * Models a download record status with four optional values (notification, status, error code and
 * reason) and reads it from JSON, either as a parsed tree or from a streaming token parser. The
 * nested Builder collects raw nullable values, and build() wraps each one in an Optional, so a
 * missing key and an explicit JSON null both end up absent. Each of the Parser's two public parse
 * methods opens a trace, delegates to the matching parseInternal, and closes the trace in finally.
 * Both readers fill one Builder field by field, report a value that breaks its contract and keep
 * going, then build the result at the end.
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
 * Immutable once built: all four fields are final Optionals, and none of them is ever null itself.
 */
public class DownloadRecordStatus
{
    public final Optional< String > notification;
    public final Optional< String > status;
    public final Optional< ErrorCodeType > errorCode;
    public final Optional< RecordStatusReason > reason;

    /**
     * Reads the builder's fields once, at construction, so later changes to the builder do not
     * alter an instance already built.
     */
    private DownloadRecordStatus(final Builder builder)
    {
        notification = Optional.fromNullable(builder.notification);
        status = Optional.fromNullable(builder.status);
        errorCode = Optional.fromNullable(builder.errorCode);
        reason = Optional.fromNullable(builder.reason);
    }

    /**
     * Two instances are equal when all four Optionals match. Absent equals absent and present
     * values compare by content, so a status built from a JSON null equals one where the key never
     * appeared.
     */
    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (!(object instanceof DownloadRecordStatus))
        {
            return false;
        }
        final DownloadRecordStatus obj = (DownloadRecordStatus) object;
        return Objects.equal(this.notification, obj.notification) && Objects.equal(this.status, obj.status) &&
               Objects.equal(this.errorCode, obj.errorCode) && Objects.equal(this.reason, obj.reason);
    }

    /**
     * Hashes the same four fields that equals compares, which keeps hashing consistent with
     * equality.
     */
    @Override
    public int hashCode()
    {
        return Objects.hashCode(notification, status, errorCode, reason);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
            .add("notification", this.notification)
            .add("status", this.status)
            .add("errorCode", this.errorCode)
            .add("reason", this.reason)
            .toString();
    }

    /**
     * Plain mutable holder whose fields start null; any field left null becomes absent. build()
     * may be called repeatedly, and each call takes a separate snapshot.
     */
    public static class Builder
    {
        public String notification;
        public String status;
        public ErrorCodeType errorCode;
        public RecordStatusReason reason;

        public DownloadRecordStatus build()
        {
            return new DownloadRecordStatus(this);
        }
    }

    /**
     * Holds one parser per value type and reuses them for every field and every call.
     */
    public static class Parser extends JacksonJsonParserBase< DownloadRecordStatus >
    {
        private final EnumParser< ErrorCodeType > merrorCodeTypeParser = EnumParser.newParser(ErrorCodeType.class);
        private final SimpleParsers.StringParser mstringTypeParser = SimpleParsers.StringParser.INSTANCE;
        private final EnumParser< RecordStatusReason > mrecordStatusReasonParser = EnumParser
            .newParser(RecordStatusReason.class);

        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
        }

        /**
         * The trace is ended in finally, so it closes even when parsing throws IOException or
         * JsonContractException.
         */
        @Override
        @Nonnull
        public DownloadRecordStatus parse(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("DownloadRecordStatus:ParseTree");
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
         * Traces like the tree variant but under its own label, so stream parses and tree parses
         * can be told apart.
         */
        @Override
        @Nonnull
        public DownloadRecordStatus parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                                                                            JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("DownloadRecordStatus:Parse");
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
        private DownloadRecordStatus parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // Rejects anything that is not a JSON object, for example an array or a bare string,
            // before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "DownloadRecordStatus");
            DownloadRecordStatus.Builder builder = new DownloadRecordStatus.Builder();

            // Visits keys in the node's order. Names other than the four handled ones match no
            // case, and with no default they are simply ignored.
            for (Iterator< String > i = node.fieldNames(); i.hasNext();)
            {
                String fieldName = i.next();
                final JsonNode value = node.get(fieldName);

                try
                {
                    switch (fieldName)
                    {
                        case "notification":
                            // A JSON null sets the field to null without calling the string
                            // parser, and build() then turns it into absent.
                            builder.notification = (value.isNull()) ? null : mstringTypeParser.parse(value);
                            break;
                        case "status":
                            builder.status = (value.isNull()) ? null : mstringTypeParser.parse(value);
                            break;
                        case "errorCode":
                            builder.errorCode = (value.isNull()) ? null : merrorCodeTypeParser.parse(value);
                            break;
                        case "reason":
                            builder.reason = (value.isNull()) ? null : mrecordStatusReasonParser.parse(value);
                            break;
                    }
                }
                catch (JsonContractException ex)
                {
                    // Continue parsing
                    ServiceTypesProxy.getInstance().exception(ex, fieldName +
                                                                  " failed to parse when parsing DownloadRecordStatus so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // A field whose value failed to parse keeps its previous builder value, so the result
            // may lack that field instead of the whole parse failing.
            return builder.build();
        }

        /**
         * Precondition: the parser must already sit on the START_OBJECT token of this value. The
         * method consumes tokens up to and including the one that ends the loop.
         */
        @Nonnull
        private DownloadRecordStatus parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                                                                                     JsonContractException
        {
            DownloadRecordStatus.Builder builder = new DownloadRecordStatus.Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Only FIELD_NAME tokens trigger work. Any other token the loop meets inside the
            // object is stepped over by the next nextToken.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken())
            {
                if (token == JsonToken.FIELD_NAME)
                {
                    final String fieldName = parser.getCurrentName();
                    // Steps from the key to its value, so valueToken and the value parsers see the
                    // value rather than the name.
                    parser.nextToken();
                    final JsonToken valueToken = parser.getCurrentToken();

                    try
                    {
                        switch (fieldName)
                        {
                            case "notification":
                                // The token is tested instead of calling the parser, so a JSON
                                // null becomes null. If a key repeats, the later value overwrites
                                // the earlier one.
                                builder.notification = (valueToken == JsonToken.VALUE_NULL) ? null : mstringTypeParser.parse(parser);
                                break;
                            case "status":
                                builder.status = (valueToken == JsonToken.VALUE_NULL) ? null : mstringTypeParser.parse(parser);
                                break;
                            case "errorCode":
                                builder.errorCode = (valueToken == JsonToken.VALUE_NULL) ? null : merrorCodeTypeParser.parse(parser);
                                break;
                            case "reason":
                                builder.reason = (valueToken == JsonToken.VALUE_NULL) ? null : mrecordStatusReasonParser.parse(parser);
                                break;
                            default:
                                // For an unknown key whose value is an object or array,
                                // skipChildren moves to the matching end token, so the next
                                // nextToken lands after the whole value. For a scalar value it
                                // leaves the parser in place.
                                parser.skipChildren();
                        }
                    }
                    catch (JsonContractException ex)
                    {
                        // Continue parsing
                        ServiceTypesProxy.getInstance().exception(ex, fieldName +
                                                                      " failed to parse when parsing DownloadRecordStatus so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }
}
