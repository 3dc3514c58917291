/*
 * Holds a single required partnerId and builds it from JSON. Parser reads either a Jackson tree or
 * a streaming JsonParser. Each route fills a mutable Builder field by field and logs and skips a
 * field whose value fails to parse. It then runs the mandatory check on partnerId before
 * Builder.build() copies the value into the immutable request. Both public parse methods open a
 * trace and end it in a finally block, so the trace closes even when parsing throws.
 */
package com.amazon.rounders.partneraccountlinkingservice;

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

public class RequestDeviceAuthorizationRequest {
    
    @Nonnull
    public final String partnerId;

    /**
     * Use {@link Builder#build()} to obtain an instance
     */
    private RequestDeviceAuthorizationRequest(@Nonnull final Builder builder) {
        // Guava's checkNotNull throws NullPointerException with this message, so a Builder whose
        // partnerId was never set cannot produce an instance; the parsers run their own partnerId
        // check before this one.
        partnerId = Preconditions.checkNotNull(builder.partnerId, "Unexpected null field: partnerId");
    }

    /**
     * Only two Requests with exactly the same values will be considered equal
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof RequestDeviceAuthorizationRequest)) return false;

        final RequestDeviceAuthorizationRequest other = (RequestDeviceAuthorizationRequest) obj;
        // Compares by value alone: two requests built from {"partnerId":"p1"} are equal, and
        // hashCode below uses the same single field so equal requests hash alike.
        return Objects.equal(this.partnerId, other.partnerId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(partnerId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("partnerId", partnerId)
                          .toString();
    }

    /**
     * Mutable holder with a public field that callers or the parsers set directly; build() may be
     * called more than once, each call taking partnerId's current value.
     */
    public static class Builder {
        
        @Nonnull
        public String partnerId;

        public Builder() {
        }

        /**
         * @return a new RequestDeviceAuthorizationRequest which contains the values specified in
         *         this Builder.
         */
        @Nonnull
        public RequestDeviceAuthorizationRequest build() {
            return new RequestDeviceAuthorizationRequest(this);
        }
    }

    /**
     * Its own fields hold only the shared string parser, and each parse creates a fresh Builder,
     * so nothing from one parse carries into the next.
     */
    static public class Parser extends JacksonJsonParserBase<RequestDeviceAuthorizationRequest> {
        
        @Nonnull
        private final SimpleParsers.StringParser mStringParser =
            SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public RequestDeviceAuthorizationRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("RequestDeviceAuthorizationRequest:ParseTree");
            // The trace opened above is ended in finally, so an exception from parseInternal still
            // closes it.
            try {
                return parseInternal(node);
            }
            finally {
                proxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public RequestDeviceAuthorizationRequest parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {

            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("RequestDeviceAuthorizationRequest:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private RequestDeviceAuthorizationRequest parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(root, "RequestDeviceAuthorizationRequest");

            final RequestDeviceAuthorizationRequest.Builder builder =
                new RequestDeviceAuthorizationRequest.Builder();

            // Fields are matched by exact name, so their order does not matter; unknown names fall
            // to default and are ignored. Example: {"partnerId":"p1","extra":1} yields a request
            // with partnerId "p1".
            for (Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                final String name = it.next();
                final JsonNode value = root.get(name);
                // A JsonContractException from one field is logged and the loop continues; that
                // builder field keeps whatever it held before, null if not yet seen.
                try {
                    switch (name) {
                        case "partnerId":
                            // A JSON null stores null here instead of failing, leaving it to the
                            // mandatory check after the loop.
                            builder.partnerId =
                            (value.isNull()) ? null :
                                this.mStringParser.parse(value);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException exception) {
                    // We don't want to fail the entire top level object because of 
                    // one bad child.            
                    
                    ServiceTypesProxy.getInstance().exception(exception, name + " failed to parse when parsing "
                            + "RequestDeviceAuthorizationRequest so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Validate that all the mandatory fields are present.
                        
            JsonParsingUtils.checkNotNull(builder.partnerId,
                this, "partnerId");
            

            // build() applies Guava's non-null check to partnerId a second time.
            return builder.build();
        }

        @Nonnull
        private RequestDeviceAuthorizationRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final RequestDeviceAuthorizationRequest.Builder builder =
                new RequestDeviceAuthorizationRequest.Builder();

            // The caller must position the parser on the object's START_OBJECT token before
            // calling parse; this compares the current token against it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Each pass handles one field name and its value; the loop stops as soon as
            // isInsideObject returns false for the next token.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                
                // Only a field name starts a field; any other token met at this level is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String name = parser.getCurrentName();

                // Advance onto the value so that both the null test and the string parser see it.
                token = parser.nextToken();
                try {
                    switch (name) {
                        case "partnerId":
                            // If partnerId appears twice, the later value overwrites the earlier
                            // one.
                            builder.partnerId =
                            (token == JsonToken.VALUE_NULL) ? null :
                                this.mStringParser.parse(parser);
                            break;
                        default:
                            // Jackson's skipChildren jumps to the matching end of a nested object
                            // or array and does nothing for a scalar, so the following nextToken
                            // reaches the next field.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException exception) {
                    // The same skip runs on failure, so a bad object or array value that the
                    // parser still sits at the start of does not leave the loop reading its
                    // children.
                    parser.skipChildren();
                    // We don't want to fail the entire top level object because of 
                    // one bad child.            
                    
                    ServiceTypesProxy.getInstance().exception(exception, name + " failed to parse when parsing "
                            + "RequestDeviceAuthorizationRequest so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Validate that all the mandatory fields are present.
                        
            JsonParsingUtils.checkNotNull(builder.partnerId,
                this, "partnerId");
            

            return builder.build();
        }
    }
}
