/*
 * Models an error reply that carries at most one message string, and reads it from JSON through a
 * tree node or a streaming parser. On either route Parser copies a "message" value into a mutable
 * Builder inside a ServiceTypesProxy trace closed in finally, then calls build. build wraps the
 * string in an Optional. The message is never required: a missing key, a JSON null or a value that
 * fails to parse all leave it unset, and the object is still built. Other keys are ignored.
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class NoAccessTokenError {
   /**
    * Holds Optional.absent() rather than null when no message was read.
    */
   public final Optional<String> message;

   private NoAccessTokenError(final Builder builder) {
       // A null builder message becomes absent here, so no null reaches callers.
       this.message = Optional.fromNullable(builder.message);
   }

   @Override
   public boolean equals(final Object o) {
       if (o == this) {
           return true;
       }
       if (!(o instanceof NoAccessTokenError)) {
           return false;
       }
       final NoAccessTokenError rhs = (NoAccessTokenError)o;
       // Equality rests on the Optional alone: absent equals absent, and present values compare by
       // string.
       return Objects.equal(this.message, rhs.message);
   }

   @Override
   public int hashCode() {
       // Uses the same single field as equals, so equal errors hash alike.
       return Objects.hashCode(this.message);
   }

   @Override
   public String toString() {
       return MoreObjects.toStringHelper( this)
               .add("message", this.message)
              .toString();
   }

    /** For service response parsing. */
    public static class Parser extends JacksonJsonParserBase<NoAccessTokenError> {
        /**
         * Single shared string parser for the message value on both routes.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

                /** Create from given ObjectMapper. */
                public Parser(@Nonnull final ObjectMapper mapper) {
                    super(mapper);
                }

        /** Parse NoAccessTokenError from JsonNode. Useful if JsonParser is not available. */
        @Override
        @Nonnull
        public NoAccessTokenError parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
          final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
          // endTrace in finally pairs with this beginTrace on every exit, including exceptions.
          final Object key = instance.beginTrace("NoAccessTokenError:ParseTree");
          try {
            return parseInternal(node);
          } finally {
            instance.endTrace(key);
          }
        }

        /** Parse NoAccessTokenError from JsonParser. */
        @Override
        @Nonnull
        public NoAccessTokenError parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
          final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
          final Object key = instance.beginTrace("NoAccessTokenError:Parse");
          try {
            return parseInternal(parser);
          } finally {
            instance.endTrace(key);
          }
        }

        @Nonnull
        private NoAccessTokenError parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Only an object node gets past this point to the Builder.
            JsonParsingUtils.throwIfNotObject(node, "NoAccessTokenError");
            final Builder builder = new NoAccessTokenError.Builder();
            for (final Iterator<String> fNameIter = node.fieldNames(); fNameIter.hasNext(); ) {
                final String fName = fNameIter.next();
                final JsonNode fNode = node.get(fName);
                try {
                    switch (fName) {
                        case "message":
                            // A JSON null is stored as null and becomes an absent message in
                            // build.
                            builder.message = fNode.isNull() ? null : mStringParser.parse(fNode);
                            break;
                        default:
                            // Ignore unknown fields
                    }
                } catch (final JsonContractException e) {
                  // The parse failure is logged through ServiceTypesProxy instead of thrown,
                  // leaving message null and letting the loop continue.
                  final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
                  instance.exception(e, fName + " failed to parse when parsing NoAccessTokenError so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No field is mandatory, so any object node, even an empty one, produces an instance.
            return builder.build();
        }

        @Nonnull
        private NoAccessTokenError parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new NoAccessTokenError.Builder();
            // The parser must already be on START_OBJECT; the loop begins with the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            // Runs until JsonValidator.isInsideObject says this object has closed; each key is
            // handled once per pass.
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue; // skip fields of inner objects/arrays
                }
                String fName = parser.getCurrentName();
                // Advances from the key to its value so the switch sees the value token.
                parser.nextToken();
                final JsonToken fToken = parser.getCurrentToken();
                try {
                    switch (fName) {
                        case "message":
                            // A repeated key is assigned each time, so a later "message" replaces
                            // an earlier one, and a later null clears it.
                            builder.message = fToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                        // Skips the whole object or array under an unknown key, so inner keys are
                        // not mistaken for top-level ones; it does nothing for scalars.
                        parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                  // Moves past a failed object or array value, so the next iteration starts at the
                  // following key.
                  parser.skipChildren();
                  final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
                  instance.exception(e, fName + " failed to parse when parsing NoAccessTokenError so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Builds regardless of which keys were seen.
            return builder.build();
        }
    }

    /** Builder for NoAccessTokenError. */
    public static class Builder {
        /**
         * Starts null and is set directly by Parser; null is allowed here.
         */
        public String message;

        /**
         * Never throws, since the one field may be null.
         */
        public NoAccessTokenError build() {
            return new NoAccessTokenError(this);
        }
    }

}
