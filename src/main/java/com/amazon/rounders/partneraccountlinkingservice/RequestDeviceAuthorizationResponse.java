/*
 * Carries a required userCode and verificationUri plus an optional userCodeTtlMs, and builds them
 * from JSON. Parser reads a Jackson tree or a streaming JsonParser. Both routes fill a mutable
 * Builder per recognised field and log and skip a field whose value fails to parse. They then
 * check userCode and verificationUri and call Builder.build(), where the TTL becomes a Guava
 * Optional and the two strings are checked for null again. Each public parse runs inside a trace
 * ended in finally.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RequestDeviceAuthorizationResponse {
    
    /**
     * Absent when the JSON omitted the TTL, sent null, or sent a value the long parser failed on
     * without an earlier occurrence having set it.
     */
    @Nonnull
    public final Optional<Long> userCodeTtlMs;
    
    @Nonnull
    public final String userCode;
    
    @Nonnull
    public final String verificationUri;

    /**
     * Use {@link Builder#build()} to obtain an instance
     */
    private RequestDeviceAuthorizationResponse(@Nonnull final Builder builder) {
        // Optional.fromNullable maps a null builder TTL to Optional.absent(), so this field is
        // never null; a builder with only userCode and verificationUri set yields an absent TTL.
        userCodeTtlMs = Optional.fromNullable(builder.userCodeTtlMs);
        // Guava throws NullPointerException with this message if userCode was left unset;
        // verificationUri on the next line is handled the same way.
        userCode = Preconditions.checkNotNull(builder.userCode, "Unexpected null field: userCode");
        verificationUri = Preconditions.checkNotNull(builder.verificationUri, "Unexpected null field: verificationUri");
    }

    /**
     * Only two Responses with exactly the same values will be considered equal
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof RequestDeviceAuthorizationResponse)) return false;

        final RequestDeviceAuthorizationResponse other = (RequestDeviceAuthorizationResponse) obj;
        // Optionals compare by content, so two responses with absent TTLs and the same two strings
        // are equal; hashCode uses the same three fields, keeping equal objects' hashes equal.
        return Objects.equal(this.userCodeTtlMs, other.userCodeTtlMs) &&
                Objects.equal(this.userCode, other.userCode) &&
                Objects.equal(this.verificationUri, other.verificationUri);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(userCodeTtlMs, userCode, verificationUri);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                          .add("userCodeTtlMs", userCodeTtlMs)
                          .add("userCode", userCode)
                          .add("verificationUri", verificationUri)
                          .toString();
    }

    /**
     * Public mutable fields; of the three, only userCodeTtlMs may still be null when build() is
     * called without a NullPointerException.
     */
    public static class Builder {
        @Nullable
        public Long userCodeTtlMs;
        
        @Nonnull
        public String userCode;
        
        @Nonnull
        public String verificationUri;

        public Builder() {
        }

        /**
         * @return a new RequestDeviceAuthorizationResponse which contains the values specified in
         *         this Builder.
         */
        @Nonnull
        public RequestDeviceAuthorizationResponse build() {
            return new RequestDeviceAuthorizationResponse(this);
        }
    }

    /**
     * Its own fields hold only the long and string value parsers, and each parse starts a fresh
     * Builder, so separate parses share no field values.
     */
    static public class Parser extends JacksonJsonParserBase<RequestDeviceAuthorizationResponse> {
        
        @Nonnull
        private final SimpleParsers.LongParser mLongParser =
            SimpleParsers.LongParser.INSTANCE;
        
        @Nonnull
        private final SimpleParsers.StringParser mStringParser =
            SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public RequestDeviceAuthorizationResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("RequestDeviceAuthorizationResponse:ParseTree");
            // The trace is ended in finally, so it closes even if parseInternal throws.
            try {
                return parseInternal(node);
            }
            finally {
                proxy.endTrace(traceId);
            }
        }

        @Override
        @Nonnull
        public RequestDeviceAuthorizationResponse parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {

            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceId = proxy.beginTrace("RequestDeviceAuthorizationResponse:Parse");
            try {
                return parseInternal(parser);
            }
            finally {
                proxy.endTrace(traceId);
            }
        }

        @Nonnull
        private RequestDeviceAuthorizationResponse parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(root, "RequestDeviceAuthorizationResponse");

            final RequestDeviceAuthorizationResponse.Builder builder =
                new RequestDeviceAuthorizationResponse.Builder();

            // Fields are matched by name, in any order. Example:
            // {"userCode":"ABCD","verificationUri":"u","userCodeTtlMs":600000} sets all three
            // builder fields; with userCodeTtlMs left out the response still builds, with an
            // absent TTL.
            for (Iterator<String> it = root.fieldNames(); it.hasNext(); ) {
                final String name = it.next();
                final JsonNode value = root.get(name);
                // A failed field is logged and the loop goes on; if the failed field was userCode
                // or verificationUri, the mandatory check after the loop then sees null.
                try {
                    switch (name) {
                        case "userCodeTtlMs":
                            // A JSON null TTL stays null and becomes absent; unlike the two
                            // strings, no later check requires it.
                            builder.userCodeTtlMs =
                            (value.isNull()) ? null :
                                this.mLongParser.parse(value);
                            break;
                        case "userCode":
                            // A JSON null userCode is stored as null and then meets the mandatory
                            // check after the loop; verificationUri below works the same way.
                            builder.userCode =
                            (value.isNull()) ? null :
                                this.mStringParser.parse(value);
                            break;
                        case "verificationUri":
                            builder.verificationUri =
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
                            + "RequestDeviceAuthorizationResponse so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Validate that all the mandatory fields are present.
                        
            JsonParsingUtils.checkNotNull(builder.userCode,
                this, "userCode");
            
                        
            // Runs after the userCode check; both checks come before build() is reached.
            JsonParsingUtils.checkNotNull(builder.verificationUri,
                this, "verificationUri");
            

            // build() repeats the non-null checks on the two strings and wraps the TTL in an
            // Optional.
            return builder.build();
        }

        @Nonnull
        private RequestDeviceAuthorizationResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final RequestDeviceAuthorizationResponse.Builder builder =
                new RequestDeviceAuthorizationResponse.Builder();

            // The caller must leave the parser on the object's START_OBJECT token; this compares
            // the current token against it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // One field name and its value per pass; the loop ends once isInsideObject returns
            // false for the next token.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                
                // Tokens other than field names at this level are passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String name = parser.getCurrentName();

                // Step onto the value so the VALUE_NULL test and the value parsers read the right
                // token.
                token = parser.nextToken();
                try {
                    switch (name) {
                        case "userCodeTtlMs":
                            // A repeated field name overwrites the earlier value, so the last
                            // occurrence wins.
                            builder.userCodeTtlMs =
                            (token == JsonToken.VALUE_NULL) ? null :
                                this.mLongParser.parse(parser);
                            break;
                        case "userCode":
                            builder.userCode =
                            (token == JsonToken.VALUE_NULL) ? null :
                                this.mStringParser.parse(parser);
                            break;
                        case "verificationUri":
                            builder.verificationUri =
                            (token == JsonToken.VALUE_NULL) ? null :
                                this.mStringParser.parse(parser);
                            break;
                        default:
                            // Jackson's skipChildren moves past a nested object or array and
                            // leaves a scalar as it is, so the following nextToken reaches the
                            // next field.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException exception) {
                    // Skipping here too keeps a failed object or array value, when the parser
                    // still sits on its start token, from being read as fields of this object.
                    parser.skipChildren();
                    // We don't want to fail the entire top level object because of 
                    // one bad child.            
                    
                    ServiceTypesProxy.getInstance().exception(exception, name + " failed to parse when parsing "
                            + "RequestDeviceAuthorizationResponse so we may drop this from the "
                            + "response (if field was required). Will try to continue parsing.");
                }
            }

            // Validate that all the mandatory fields are present.
                        
            JsonParsingUtils.checkNotNull(builder.userCode,
                this, "userCode");
            
                        
            JsonParsingUtils.checkNotNull(builder.verificationUri,
                this, "verificationUri");
            

            // Same final step as the tree route: build() re-checks the strings and wraps the TTL.
            return builder.build();
        }
    }
}
