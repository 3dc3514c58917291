/*
 * Holds an error reply whose only content is an optional message string, and parses it from JSON
 * either as a Jackson tree node or from a streaming parser on an object. Both routes fill a
 * mutable Builder inside a ServiceTypesProxy trace that closes in finally, then call build. build
 * turns the nullable builder string into an Optional. No field is required, so an object without a
 * usable message still gives an instance, with the message absent. Unknown keys are ignored, and
 * nested values under them are skipped on the streaming route.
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

public class MissingProfileIdError {
   /**
    * Never a null reference; a missing message is Optional.absent().
    */
   public final Optional<String> message;

   private MissingProfileIdError(final Builder builder) {
       // fromNullable maps a null builder value to absent, so callers test isPresent instead of
       // checking for null.
       this.message = Optional.fromNullable(builder.message);
   }

   @Override
   public boolean equals(final Object o) {
       if (o == this) {
           return true;
       }
       if (!(o instanceof MissingProfileIdError)) {
           return false;
       }
       final MissingProfileIdError rhs = (MissingProfileIdError)o;
       // Two absent messages are equal; present ones compare by their string.
       return Objects.equal(this.message, rhs.message);
   }

   @Override
   public int hashCode() {
       // Hashes the Optional wrapper, consistent with equals.
       return Objects.hashCode(this.message);
   }

   @Override
   public String toString() {
       return MoreObjects.toStringHelper( this)
               .add("message", this.message)
              .toString();
   }

    /** For service response parsing. */
    public static class Parser extends JacksonJsonParserBase<MissingProfileIdError> {
        /**
         * Shared string parser used for the message value on both routes.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

                /** Create from given ObjectMapper. */
                public Parser(@Nonnull final ObjectMapper mapper) {
                    super(mapper);
                }

        /** Parse MissingProfileIdError from JsonNode. Useful if JsonParser is not available. */
        @Override
        @Nonnull
        public MissingProfileIdError parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
          final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
          // The trace key goes back to endTrace in finally, so the trace ends even if parsing
          // throws.
          final Object key = instance.beginTrace("MissingProfileIdError:ParseTree");
          try {
            return parseInternal(node);
          } finally {
            instance.endTrace(key);
          }
        }

        /** Parse MissingProfileIdError from JsonParser. */
        @Override
        @Nonnull
        public MissingProfileIdError parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
          final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
          final Object key = instance.beginTrace("MissingProfileIdError:Parse");
          try {
            return parseInternal(parser);
          } finally {
            instance.endTrace(key);
          }
        }

        @Nonnull
        private MissingProfileIdError parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Non-object nodes are refused here before the Builder is created.
            JsonParsingUtils.throwIfNotObject(node, "MissingProfileIdError");
            final Builder builder = new MissingProfileIdError.Builder();
            for (final Iterator<String> fNameIter = node.fieldNames(); fNameIter.hasNext(); ) {
                final String fName = fNameIter.next();
                final JsonNode fNode = node.get(fName);
                try {
                    switch (fName) {
                        case "message":
                            // JSON null stores null, which build turns into an absent message.
                            builder.message = fNode.isNull() ? null : mStringParser.parse(fNode);
                            break;
                        default:
                            // Ignore unknown fields
                    }
                } catch (final JsonContractException e) {
                  // The failure is reported and not rethrown, so message stays null and the error
                  // is still built, just without a message.
                  final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
                  instance.exception(e, fName + " failed to parse when parsing MissingProfileIdError so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // There is no required-field check, so even {} yields an instance with an absent
            // message.
            return builder.build();
        }

        @Nonnull
        private MissingProfileIdError parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new MissingProfileIdError.Builder();
            // The parser must be on the START_OBJECT token when this is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue; // skip fields of inner objects/arrays
                }
                String fName = parser.getCurrentName();
                // Steps from the key to its value token before the switch reads it.
                parser.nextToken();
                final JsonToken fToken = parser.getCurrentToken();
                try {
                    switch (fName) {
                        case "message":
                            // Each occurrence of "message" is assigned, so the last wins:
                            // {"message":"a","message":null} ends with an absent message.
                            builder.message = fToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                        // Skips an unknown object or array value whole, so its inner keys are
                        // never taken as top-level; on a scalar it is a no-op.
                        parser.skipChildren();
                    }
                } catch (final JsonContractException e) {
                  // Steps past a failed structured value, so the loop resumes at the next key.
                  parser.skipChildren();
                  final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
                  instance.exception(e, fName + " failed to parse when parsing MissingProfileIdError so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Builds whichever keys appeared, including none.
            return builder.build();
        }
    }

    /** Builder for MissingProfileIdError. */
    public static class Builder {
        public String message;

        /**
         * Cannot fail, as the only field is optional.
         */
        public MissingProfileIdError build() {
            return new MissingProfileIdError(this);
        }
    }

}
