/*
 * An empty response value with no fields, so any two instances compare equal. Its Parser keeps the
 * usual two routes, each wrapped in a ServiceTypesProxy trace that is closed in finally. Neither
 * route reads any content: the tree route only checks that the node is an object, and the
 * streaming route skips the current structure. Each route then returns a fresh instance from the
 * Builder.
 */
package com.amazon.rounders.partneraccountlinkingservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;

import java.io.IOException;

import javax.annotation.Nonnull;

public class LinkAccountWithAuthorizationCodeResponse {

   /**
    * Reads nothing from the Builder, as there are no fields to fill.
    */
   private LinkAccountWithAuthorizationCodeResponse(final Builder builder) {
   }

   @Override
   public boolean equals(final Object o) {
       if (o == this) {
           return true;
       }
       if (!(o instanceof LinkAccountWithAuthorizationCodeResponse)) {
           return false;
       }
       // With no state to compare, every instance of this type equals every other.
       return true;
   }

   @Override
   public int hashCode() {
       // Hashes the class itself, so all instances of this class share one hash code, matching
       // equals.
       return this.getClass().hashCode();
   }

   @Override
   public String toString() {
       // Prints only the simple class name with empty braces, since no fields are added.
       return MoreObjects.toStringHelper( this)
              .toString();
   }

    /** For service response parsing. */
    public static class Parser extends JacksonJsonParserBase<LinkAccountWithAuthorizationCodeResponse> {

                /** Create from given ObjectMapper. */
                public Parser(@Nonnull final ObjectMapper mapper) {
                    super(mapper);
                }

        /** Parse LinkAccountWithAuthorizationCodeResponse from JsonNode. Useful if JsonParser is not available. */
        @Override
        @Nonnull
        public LinkAccountWithAuthorizationCodeResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
          final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
          // The finally block closes the trace even when the shape check throws.
          final Object key = instance.beginTrace("LinkAccountWithAuthorizationCodeResponse:ParseTree");
          try {
            return parseInternal(node);
          } finally {
            instance.endTrace(key);
          }
        }

        /** Parse LinkAccountWithAuthorizationCodeResponse from JsonParser. */
        @Override
        @Nonnull
        public LinkAccountWithAuthorizationCodeResponse parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
          final ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
          final Object key = instance.beginTrace("LinkAccountWithAuthorizationCodeResponse:Parse");
          try {
            return parseInternal(parser);
          } finally {
            instance.endTrace(key);
          }
        }

        @Nonnull
        private LinkAccountWithAuthorizationCodeResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Only the node's kind is checked; any keys inside it are ignored.
            JsonParsingUtils.throwIfNotObject(node, "LinkAccountWithAuthorizationCodeResponse");
            final Builder builder = new LinkAccountWithAuthorizationCodeResponse.Builder();
            return builder.build();
        }

        /**
         * Unlike the tree route, there is no START_OBJECT check: on a scalar token skipChildren
         * does nothing and an instance is still returned.
         */
        @Nonnull
        private LinkAccountWithAuthorizationCodeResponse parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // The contents of the current object are skipped, so the parser is left on its closing
            // token on return.
            parser.skipChildren();
            final Builder builder = new LinkAccountWithAuthorizationCodeResponse.Builder();
            return builder.build();
        }
    }

    /** Builder for LinkAccountWithAuthorizationCodeResponse. */
    public static class Builder {

        /**
         * Always succeeds, as there is nothing to validate.
         */
        public LinkAccountWithAuthorizationCodeResponse build() {
            return new LinkAccountWithAuthorizationCodeResponse(this);
        }
    }

}
