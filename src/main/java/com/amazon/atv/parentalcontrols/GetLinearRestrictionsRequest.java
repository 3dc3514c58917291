/*
 * Holds a request that adds a channel id and a start and end time to the fields inherited from
 * InternationalCustomerRequest, and turns JSON into it. Callers either fill the public fields of a
 * Builder and call build, or pass JSON to the nested Parser, which fills a Builder the same way.
 * The Parser accepts either an already-read JsonNode tree or a streaming JsonParser. Both paths
 * read the same three fields, leave other fields unread, and run the same required-field checks
 * before calling build. Because the constructor rejects a null for any of the three fields, every
 * built instance has all three set.
 */
package com.amazon.atv.parentalcontrols;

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

public class GetLinearRestrictionsRequest extends InternationalCustomerRequest {

    public final Long endTime;

    public final String channelId;

    public final Long startTime;

    /**
     * Mutable holder with public fields that start as null; all three are required, so leaving any
     * of them unset makes build throw.
     */
    public static class Builder extends InternationalCustomerRequest.Builder{

        public Long endTime;

        public String channelId;

        public Long startTime;

        public GetLinearRestrictionsRequest build() {
            return new GetLinearRestrictionsRequest(this);
        }
    }

    /**
     * super(builder) runs first, then each Guava checkNotNull throws NullPointerException naming
     * its field, in the order endTime, channelId, startTime; for example, a builder with both
     * endTime and channelId unset fails on endTime.
     */
    private GetLinearRestrictionsRequest(Builder builder) {
        super(builder);

        this.endTime = Preconditions.checkNotNull(builder.endTime, "Unexpected null field: endTime");

        this.channelId = Preconditions.checkNotNull(builder.channelId, "Unexpected null field: channelId");

        this.startTime = Preconditions.checkNotNull(builder.startTime, "Unexpected null field: startTime");
    }


    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof GetLinearRestrictionsRequest)) {
            return false;
        }

        GetLinearRestrictionsRequest that = (GetLinearRestrictionsRequest)obj;

        // The inherited fields take part through super.equals, so two requests with the same
        // channel and times but different inherited values are not equal.
        return super.equals(that)
                && Objects.equal(this.endTime, that.endTime)
                && Objects.equal(this.channelId, that.channelId)
                && Objects.equal(this.startTime, that.startTime);
    }

    @Override
    public int hashCode() {
        // super.hashCode is mixed in so that objects equal under equals, which also compares
        // inherited fields, hash alike.
        return Objects.hashCode(super.hashCode(), this.endTime, this.channelId, this.startTime);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("endTime", this.endTime)
                .add("channelId", this.channelId)
                .add("startTime", this.startTime)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<GetLinearRestrictionsRequest> {

        /**
         * This one long parser serves both startTime and endTime, and channelId uses the string
         * parser below.
         */
        private final SimpleParsers.LongParser mepochMilliParser;

        private final SimpleParsers.StringParser midentifierParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mepochMilliParser = SimpleParsers.LongParser.INSTANCE;

            this.midentifierParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * The token returned by beginTrace goes to endTrace in finally, so the trace is closed
         * even when parseInternal throws.
         */
        @Override
        @Nonnull
        public GetLinearRestrictionsRequest parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("GetLinearRestrictionsRequest:ParseTree");
            try {
                return this.parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public GetLinearRestrictionsRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("GetLinearRestrictionsRequest:Parse");
            try {
                return this.parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Tree path: a non-object is rejected first; names that match no case fall through the
         * switch and are ignored; a JSON null stores null, which the required checks below then
         * treat like a missing field.
         */
        @Nonnull
        private GetLinearRestrictionsRequest parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(tree, "GetLinearRestrictionsRequest");

            final GetLinearRestrictionsRequest.Builder builder = new GetLinearRestrictionsRequest.Builder();

            Iterator<String> siterator = tree.fieldNames();
            while (siterator.hasNext()) {
                String fieldName = siterator.next();
                JsonNode fieldValue = tree.get(fieldName);

                // A JsonContractException from one field is reported, and the loop moves on to the
                // next field, leaving that builder field null.
                try {
                    switch (fieldName) {
                        case "endTime":
                            builder.endTime = (fieldValue.isNull()) ? null : mepochMilliParser.parse(fieldValue);
                            break;

                        case "channelId":
                            builder.channelId = (fieldValue.isNull()) ? null : midentifierParser.parse(fieldValue);
                            break;

                        case "startTime":
                            builder.startTime = (fieldValue.isNull()) ? null : mepochMilliParser.parse(fieldValue);
                            break;

                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GetLinearRestrictionsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs only after every field has been read; for example,
            // {"channelId":"c","startTime":5} leaves endTime null and is caught here, and if these
            // calls do not throw, build still throws NullPointerException from the constructor.
            JsonParsingUtils.checkNotNull(builder.endTime, this, "endTime");
            JsonParsingUtils.checkNotNull(builder.channelId, this, "channelId");
            JsonParsingUtils.checkNotNull(builder.startTime, this, "startTime");
            return builder.build();
        }

        /**
         * Streaming path: the caller must leave the parser positioned on the object's START_OBJECT
         * token, and the loop reads forward until a token is no longer inside the object.
         */
        @Nonnull
        private GetLinearRestrictionsRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final GetLinearRestrictionsRequest.Builder builder = new GetLinearRestrictionsRequest.Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                // Only field names start work here, because value tokens are consumed by the
                // chosen parser or by skipChildren before the next round.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                String fieldName = parser.getCurrentName();
                // After this step the value is the current token, which is where each field parser
                // starts reading.
                parser.nextToken(); // move to value token
                JsonToken fieldValueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "endTime":
                            builder.endTime = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mepochMilliParser.parse(parser);
                            break;

                        case "channelId":
                            builder.channelId = (fieldValueToken == JsonToken.VALUE_NULL) ? null : midentifierParser.parse(parser);
                            break;

                        case "startTime":
                            builder.startTime = (fieldValueToken == JsonToken.VALUE_NULL) ? null : mepochMilliParser.parse(parser);
                            break;

                        // For an unknown field holding an object or array, skipChildren consumes
                        // it whole so its inner names are not read as fields of this object; for a
                        // scalar value it does nothing.
                        default:
                            parser.skipChildren();
                            break;
                    }
                    } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GetLinearRestrictionsRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // The same required checks as the tree path, so both inputs accept and reject the same
            // content.
            JsonParsingUtils.checkNotNull(builder.endTime, this, "endTime");
            JsonParsingUtils.checkNotNull(builder.channelId, this, "channelId");
            JsonParsingUtils.checkNotNull(builder.startTime, this, "startTime");
            return builder.build();
        }
    }
}
