/*
 * Models a substitution parameter as a required key plus a required value-type string, and parses
 * it from JSON. The nested Parser accepts either a JsonNode tree or a streaming JsonParser, maps
 * the two known keys into a public Builder and logs any per-field failure without stopping. It
 * then checks that both fields were set and calls build(), whose private constructor also rejects
 * nulls.
 */
package com.amazon.atv.discovery;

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

public class SubstitutionParameter {
   @Nonnull
   public final String paramKey;
   @Nonnull
   public final String paramValueType;

   /**
    * Guava's checkNotNull throws NullPointerException when either builder field is still null, so
    * an instance always holds two non-null strings.
    */
   private SubstitutionParameter(@Nonnull Builder builder) {
      this.paramKey = Preconditions.checkNotNull(builder.paramKey, "Unexpected null field: paramKey");
      this.paramValueType = Preconditions.checkNotNull(builder.paramValueType, "Unexpected null field: paramValueType");
   }

   /**
    * Equality and hashing use exactly the two fields, and instanceof lets subclasses compare
    * equal.
    */
   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof SubstitutionParameter)) {
         return false;
      } else {
         SubstitutionParameter that = (SubstitutionParameter)o;
         return Objects.equal(this.paramKey, that.paramKey) && Objects.equal(this.paramValueType, that.paramValueType);
      }
   }

   @Override
   public int hashCode() {
      return Objects.hashCode(this.paramKey, this.paramValueType);
   }

   @Override
   public String toString() {
      return MoreObjects.toStringHelper(this).add("paramKey", this.paramKey).add("paramValueType", this.paramValueType).toString();
   }

   /**
    * Parses with one shared string parser and wraps each entry point in a named trace.
    */
   public static class Parser extends JacksonJsonParserBase<SubstitutionParameter> {
      private final SimpleParsers.StringParser mStringParser;

      public Parser(@Nonnull ObjectMapper objectMapper) {
         super(objectMapper);
         this.mStringParser = SimpleParsers.StringParser.INSTANCE;
      }

      @Override
      @Nonnull
      public SubstitutionParameter parse(@Nonnull JsonNode json) throws IOException, JsonContractException {
         ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
         // The trace is ended in the finally block even if parseInternal throws.
         Object token = proxy.beginTrace("SubstitutionParameter:ParseTree");

         SubstitutionParameter result;
         try {
            result = this.parseInternal(json);
         } finally {
            proxy.endTrace(token);
         }

         return result;
      }

      @Override
      @Nonnull
      public SubstitutionParameter parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
         ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
         Object token = proxy.beginTrace("SubstitutionParameter:Parse");

         SubstitutionParameter result;
         try {
            result = this.parseInternal(parser);
         } finally {
            proxy.endTrace(token);
         }

         return result;
      }

      @Nonnull
      private SubstitutionParameter parseInternal(@Nonnull JsonNode json) throws IOException, JsonContractException {
         // Non-object input is rejected before any key is read.
         JsonParsingUtils.throwIfNotObject(json, "SubstitutionParameter");
         SubstitutionParameter.Builder builder = new SubstitutionParameter.Builder();
         Iterator<String> keys = json.fieldNames();

         while(keys.hasNext()) {
            String key = keys.next();
            JsonNode valueNode = json.get(key);

            try {
               // Map the field name to a case index; -1 means unknown field.
               byte fieldIndex = -1;
               // Each case picks a candidate by the key's hashCode, and the equals test rules out
               // another key with the same hash. Any other key leaves the index at -1.
               switch(key.hashCode()) {
               case 1171400338:
                  if (key.equals("paramKey")) {
                     fieldIndex = 0;
                  }
                  break;
               case 1434765886:
                  if (key.equals("paramValueType")) {
                     fieldIndex = 1;
                  }
               }

               // A single local is reused for both fields, and each case resets it to null before
               // parsing. An explicit JSON null therefore stores null.
               String parsedValue;
               switch(fieldIndex) {
               case 0:
                  parsedValue = null;
                  if (!valueNode.isNull()) {
                     parsedValue = this.mStringParser.parse(valueNode);
                  }

                  builder.paramKey = parsedValue;
                  break;
               case 1:
                  parsedValue = null;
                  if (!valueNode.isNull()) {
                     parsedValue = this.mStringParser.parse(valueNode);
                  }

                  builder.paramValueType = parsedValue;
                  break;
               default:
                  break;
               }
            } catch (JsonContractException e) {
               // A failure on one key is logged and the loop continues, so the other key can still
               // be read.
               ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing SubstitutionParameter so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
         }

         // Both fields are required, and these checks run only after all keys have been visited.
         JsonParsingUtils.checkNotNull(builder.paramKey, this, "paramKey");
         JsonParsingUtils.checkNotNull(builder.paramValueType, this, "paramValueType");
         return builder.build();
      }

      @Nonnull
      private SubstitutionParameter parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
         SubstitutionParameter.Builder builder = new SubstitutionParameter.Builder();
         // Precondition: the parser must already be on the object's START_OBJECT token.
         JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

         // This loop body runs once, because it always returns after the inner loop leaves the
         // object.
         while(true) {
            JsonToken token;
            while(JsonValidator.isInsideObject(token = parser.nextToken())) {
               if (token == JsonToken.FIELD_NAME) {
                  String key = parser.getCurrentName();
                  // Steps from the field name to its value token, which the string parser reads
                  // from.
                  parser.nextToken();
                  JsonToken valueToken = parser.getCurrentToken();

                  try {
                     // Map the field name to a case index; -1 means unknown field.
                     byte fieldIndex = -1;
                     switch(key.hashCode()) {
                     case 1171400338:
                        if (key.equals("paramKey")) {
                           fieldIndex = 0;
                        }
                        break;
                     case 1434765886:
                        if (key.equals("paramValueType")) {
                           fieldIndex = 1;
                        }
                     }

                     String parsedValue;
                     switch(fieldIndex) {
                     case 0:
                        parsedValue = null;
                        if (valueToken != JsonToken.VALUE_NULL) {
                           parsedValue = this.mStringParser.parse(parser);
                        }

                        builder.paramKey = parsedValue;
                        break;
                     case 1:
                        parsedValue = null;
                        if (valueToken != JsonToken.VALUE_NULL) {
                           parsedValue = this.mStringParser.parse(parser);
                        }

                        builder.paramValueType = parsedValue;
                        break;
                     default:
                        // Skips nested arrays or objects under unknown keys so that the next token
                        // read is the following field name. For scalar values there is nothing to
                        // skip.
                        parser.skipChildren();
                     }
                  } catch (JsonContractException e) {
                     // The error is logged and parsing continues with the next token.
                     ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing SubstitutionParameter so we may drop this from the response (if field was required). Will try to continue parsing.");
                  }
               }
            }

            // Same required-field checks as the tree path.
            JsonParsingUtils.checkNotNull(builder.paramKey, this, "paramKey");
            JsonParsingUtils.checkNotNull(builder.paramValueType, this, "paramValueType");
            return builder.build();
         }
      }
   }

   /**
    * Public mutable fields that the parsers fill directly. Both must be non-null before build() or
    * the constructor throws.
    */
   public static class Builder {
      public String paramKey;
      public String paramValueType;

      @Nonnull
      public SubstitutionParameter build() {
         return new SubstitutionParameter(this);
      }
   }
}
