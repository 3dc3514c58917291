/*
 * Holds the four strings of an account-linking request (profile id, authorization code, partner
 * id, redirect URI) as an immutable value and builds it from JSON. Parser reads either a Jackson
 * tree node or a streaming parser. Both routes fill a mutable Builder field by field inside a
 * ServiceTypesProxy trace, then check that all four fields are set and call build. The constructor
 * checks the same fields again, so a Builder filled by hand also fails fast. Unknown keys are
 * ignored, and a value that fails to parse is reported while parsing carries on, leaving that
 * field null.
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

/**
 * The constructor is private, so instances come only from Builder.build, and every instance has
 * all four fields non-null.
 */
public class LinkAccountWithAuthorizationCodeRequest {
   public final String profileId;
   public final String authorizationCode;
   public final String partnerId;
   public final String redirectUri;

   private LinkAccountWithAuthorizationCodeRequest(final Builder builder) {
       // Fields are checked in declaration order, so when several are null the
       // NullPointerException names profileId first.
       this.profileId = Preconditions.checkNotNull(builder.profileId, "Unexpected null field: profileId");
       this.authorizationCode = Preconditions.checkNotNull(builder.authorizationCode, "Unexpected null field: authorizationCode");
       this.partnerId = Preconditions.checkNotNull(builder.partnerId, "Unexpected null field: partnerId");
       this.redirectUri = Preconditions.checkNotNull(builder.redirectUri, "Unexpected null field: redirectUri");
   }

   @Override
   public boolean equals(final Object o) {
       if (o == this) {
           return true;
       }
       if (!(o instanceof LinkAccountWithAuthorizationCodeRequest)) {
           return false;
       }
       final LinkAccountWithAuthorizationCodeRequest rhs = (LinkAccountWithAuthorizationCodeRequest)o;
       // All four fields take part, and none can be null here, so Objects.equal acts as plain
       // String.equals.
       return Objects.equal(this.profileId, rhs.profileId) && 
              Objects.equal(this.authorizationCode, rhs.authorizationCode) && 
              Objects.equal(this.partnerId, rhs.partnerId) && 
              Objects.equal(this.redirectUri, rhs.redirectUri);
   }

   @Override
   public int hashCode() {
       // Hashes the same four fields that equals compares, so equal requests share a hash code.
       return Objects.hashCode(this.profileId, this.authorizationCode, this.partnerId, this.redirectUri);
   }

   @Override
   public String toString() {
       return MoreObjects.toStringHelper( this)
               .add("profileId", this.profileId)
               .add("authorizationCode", this.authorizationCode)
               .add("partnerId", this.partnerId)
               .add("redirectUri", this.redirectUri)
              .toString();
   }

    /** For service response parsing. */
    public static class Parser extends JacksonJsonParserBase<LinkAccountWithAuthorizationCodeRequest> {
        /**
         * One shared string parser converts the value of each of the four fields on both routes.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

                /** Create from given ObjectMapper. */
                public Parser(@Nonnull final ObjectMapper mapper) {
                    super(mapper);
                }

        /** Parse LinkAccountWithAuthorizationCodeRequest from JsonNode. Useful if JsonParser is not available. */
        @Override
        @Nonnull
        public LinkAccountWithAuthorizationCodeRequest parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
          final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
          // The key from beginTrace must be handed back to endTrace; the finally block closes the
          // trace even when parsing throws.
          final Object key = instance.beginTrace("LinkAccountWithAuthorizationCodeRequest:ParseTree");
          try {
            return parseInternal(node);
          } finally {
            instance.endTrace(key);
          }
        }

        /** Parse LinkAccountWithAuthorizationCodeRequest from JsonParser. */
        @Override
        @Nonnull
        public LinkAccountWithAuthorizationCodeRequest parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
          final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
          // Same trace pattern as the tree route, under its own trace name.
          final Object key = instance.beginTrace("LinkAccountWithAuthorizationCodeRequest:Parse");
          try {
            return parseInternal(parser);
          } finally {
            instance.endTrace(key);
          }
        }

        @Nonnull
        private LinkAccountWithAuthorizationCodeRequest parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Non-object nodes are refused here before any Builder is made.
            JsonParsingUtils.throwIfNotObject(node, "LinkAccountWithAuthorizationCodeRequest");
            final Builder builder = new LinkAccountWithAuthorizationCodeRequest.Builder();
            // Only top-level keys are visited, so nested content under an unknown key is never
            // examined.
            for (final Iterator<String> fNameIter = node.fieldNames(); fNameIter.hasNext(); ) {
                final String fName = fNameIter.next();
                final JsonNode fNode = node.get(fName);
                try {
                    switch (fName) {
                        case "profileId":
                            // An explicit JSON null leaves the field null, the same as an absent
                            // key, and either one then meets the required check after the loop.
                            builder.profileId = fNode.isNull() ? null : mStringParser.parse(fNode);
                            break;
                        case "authorizationCode":
                            builder.authorizationCode = fNode.isNull() ? null : mStringParser.parse(fNode);
                            break;
                        case "partnerId":
                            builder.partnerId = fNode.isNull() ? null : mStringParser.parse(fNode);
                            break;
                        case "redirectUri":
                            builder.redirectUri = fNode.isNull() ? null : mStringParser.parse(fNode);
                            break;
                        default:
                            // Ignore unknown fields
                    }
                } catch (final JsonContractException e) {
                  // A value that fails to parse is reported, not rethrown, so the loop moves on to
                  // the next key and the failed field stays null for the required check below.
                  final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
                  instance.exception(e, fName + " failed to parse when parsing LinkAccountWithAuthorizationCodeRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // These run after the loop, so key order in the JSON does not matter; a field that is
            // absent, null or unparsable is reported by name here, and the constructor checks it
            // again.
            JsonParsingUtils.checkNotNull(builder.profileId, this, "profileId");
            JsonParsingUtils.checkNotNull(builder.authorizationCode, this, "authorizationCode");
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            JsonParsingUtils.checkNotNull(builder.redirectUri, this, "redirectUri");
            return builder.build();
        }

        @Nonnull
        private LinkAccountWithAuthorizationCodeRequest parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new LinkAccountWithAuthorizationCodeRequest.Builder();
            // The parser must already be on the object's START_OBJECT token; the loop starts from
            // the first token inside it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Walks this object's tokens until JsonValidator.isInsideObject reports it has ended;
            // each pass handles one key and its value.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue; // skip fields of inner objects/arrays
                }
                String fName = parser.getCurrentName();
                // Moves from the key onto its value, so fToken and the string parser both see the
                // value token.
                parser.nextToken();
                final JsonToken fToken = parser.getCurrentToken();
                try {
                    switch (fName) {
                        case "profileId":
                            // A repeated key is assigned again, so the last occurrence wins; a
                            // later null clears an earlier value and then fails the required
                            // check.
                            builder.profileId = fToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "authorizationCode":
                            builder.authorizationCode = fToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "partnerId":
                            builder.partnerId = fToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "redirectUri":
                            builder.redirectUri = fToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                        // For an unknown key holding an object or array, this jumps to its
                        // matching end, so nested keys are not read as top-level ones. For
                        // example, with "profileId":"p" then "extra":{"profileId":"z"}, the nested
                        // "z" is skipped and profileId stays "p". On a scalar value it does
                        // nothing.
                        parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                  // Moves past a failed object or array value, so the loop resumes at the next
                  // sibling key and not inside the bad value.
                  parser.skipChildren();
                  final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
                  instance.exception(e, fName + " failed to parse when parsing LinkAccountWithAuthorizationCodeRequest so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required checks as the tree route, applied once the whole object is read.
            JsonParsingUtils.checkNotNull(builder.profileId, this, "profileId");
            JsonParsingUtils.checkNotNull(builder.authorizationCode, this, "authorizationCode");
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            JsonParsingUtils.checkNotNull(builder.redirectUri, this, "redirectUri");
            return builder.build();
        }
    }

    /** Builder for LinkAccountWithAuthorizationCodeRequest. */
    public static class Builder {
        /**
         * These fields start null and Parser writes them directly. Nothing is checked until build.
         */
        public String authorizationCode;
        public String partnerId;
        public String profileId;
        public String redirectUri;

        /**
         * Throws NullPointerException if any of the four fields is still null.
         */
        public LinkAccountWithAuthorizationCodeRequest build() {
            return new LinkAccountWithAuthorizationCodeRequest(this);
        }
    }

}
