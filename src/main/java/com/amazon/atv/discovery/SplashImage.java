/*
 * Models a splash image as an item with an optional description, a required identifier and a
 * required string-to-string image map, and turns JSON into it. The nested Parser reads either a
 * whole JsonNode tree or a streaming JsonParser, and both paths use the same key-to-field mapping.
 * Each path fills a public Builder, including the fields inherited from Item.Builder, and checks
 * the required fields. It then calls build(), whose private constructor rejects a null identifier
 * or a null image map. A field that fails to parse is logged and skipped, so one bad value does
 * not stop the rest of the object from being read.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SplashImage extends Item {
   /**
    * Absent when the JSON omitted the key or gave it as null, whereas identifier and images can
    * never be null once an instance exists.
    */
   @Nonnull
   public final Optional<String> imageDescription;
   @Nonnull
   public final String identifier;
   @Nonnull
   public final ImmutableMap<String, String> images;

   /**
    * Inherited fields are set by the superclass constructor. Guava's checkNotNull throws
    * NullPointerException with the given message, so build() on a builder missing identifier or
    * images fails here.
    */
   private SplashImage(@Nonnull Builder builder) {
      super(builder);
      this.imageDescription = Optional.fromNullable(builder.imageDescription);
      this.identifier = Preconditions.checkNotNull(builder.identifier, "Unexpected null field: identifier");
      this.images = Preconditions.checkNotNull(builder.images, "Unexpected null field: images");
   }

   /**
    * Includes super.equals, so two splash images with equal own fields but different inherited
    * fields are not equal. The instanceof test also accepts subclasses.
    */
   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (!(o instanceof SplashImage)) {
         return false;
      } else {
         SplashImage that = (SplashImage)o;
         return super.equals(o) && Objects.equal(this.imageDescription, that.imageDescription) && Objects.equal(this.identifier, that.identifier) && Objects.equal(this.images, that.images);
      }
   }

   @Override
   public int hashCode() {
      // Folds in the superclass hash so that hashCode stays consistent with equals, which also
      // compares inherited state.
      return Objects.hashCode(super.hashCode(), this.imageDescription, this.identifier, this.images);
   }

   @Override
   public String toString() {
      // Lists only the three fields declared here, not the inherited ones, because the superclass
      // toString is never called.
      return MoreObjects.toStringHelper(this).add("imageDescription", this.imageDescription).add("identifier", this.identifier).add("images", this.images).toString();
   }

   /**
    * Both parse entry points wrap their work in a trace and share the same field parsers, which
    * are built once per Parser instance.
    */
   public static class Parser extends JacksonJsonParserBase<SplashImage> {
      private final MapParser<String, String> mStringMapParser;
      private final EnumParser<ItemType> mItemTypeParser;
      private final Analytics.Parser mAnalyticsParser;
      private final SimpleParsers.StringParser mStringParser;

      public Parser(@Nonnull ObjectMapper objectMapper) {
         super(objectMapper);
         // One string-to-string map parser serves both the metadata and the images fields.
         this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
         this.mItemTypeParser = EnumParser.newParser(ItemType.class);
         // The nested Analytics parser is given the same ObjectMapper as this one.
         this.mAnalyticsParser = new Analytics.Parser(objectMapper);
         this.mStringParser = SimpleParsers.StringParser.INSTANCE;
      }

      @Override
      @Nonnull
      public SplashImage parse(@Nonnull JsonNode json) throws IOException, JsonContractException {
         ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
         // endTrace sits in a finally block, so the trace is closed even when parsing throws.
         Object token = proxy.beginTrace("SplashImage:ParseTree");

         SplashImage result;
         try {
            result = this.parseInternal(json);
         } finally {
            proxy.endTrace(token);
         }

         return result;
      }

      @Override
      @Nonnull
      public SplashImage parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
         ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
         Object token = proxy.beginTrace("SplashImage:Parse");

         SplashImage result;
         try {
            result = this.parseInternal(parser);
         } finally {
            proxy.endTrace(token);
         }

         return result;
      }

      @Nonnull
      private SplashImage parseInternal(@Nonnull JsonNode json) throws IOException, JsonContractException {
         // The tree path rejects any node that is not a JSON object before it reads keys.
         JsonParsingUtils.throwIfNotObject(json, "SplashImage");
         SplashImage.Builder builder = new SplashImage.Builder();
         Iterator<String> keys = json.fieldNames();

         while(keys.hasNext()) {
            String key = keys.next();
            JsonNode valueNode = json.get(key);

            try {
               // Map the field name to a case index; -1 means unknown field.
               byte fieldIndex = -1;
               // Switching on the key's hashCode picks a candidate case, and the equals check
               // inside rules out a different key that happens to share the same hash. The index
               // numbers are only labels for the second switch.
               switch(key.hashCode()) {
               case -1693017210:
                  if (key.equals("analytics")) {
                     fieldIndex = 20;
                  }
                  break;
               case -1618432855:
                  if (key.equals("identifier")) {
                     fieldIndex = 15;
                  }
                  break;
               case -1185250696:
                  if (key.equals("images")) {
                     fieldIndex = 19;
                  }
                  break;
               case -450004177:
                  if (key.equals("metadata")) {
                     fieldIndex = 1;
                  }
                  break;
               case 3575610:
                  if (key.equals("type")) {
                     fieldIndex = 0;
                  }
                  break;
               case 351608024:
                  if (key.equals("version")) {
                     fieldIndex = 14;
                  }
                  break;
               case 1488366497:
                  if (key.equals("imageDescription")) {
                     fieldIndex = 16;
                  }
                  break;
               case 2140311562:
                  if (key.equals("debugAttributes")) {
                     fieldIndex = 3;
                  }
               }

               // A JSON null is stored as a Java null instead of being passed to a sub-parser. A
               // null on a required field therefore surfaces later, in the required-field checks.
               switch(fieldIndex) {
               case 0:
                  ItemType typeValue = null;
                  if (!valueNode.isNull()) {
                     typeValue = this.mItemTypeParser.parse(valueNode);
                  }

                  builder.type = typeValue;
                  break;
               case 1:
                  ImmutableMap<String, String> metadataValue = null;
                  if (!valueNode.isNull()) {
                     metadataValue = this.mStringMapParser.parse(valueNode);
                  }

                  builder.metadata = metadataValue;
                  break;
               case 3:
                  String debugAttributesValue = null;
                  if (!valueNode.isNull()) {
                     debugAttributesValue = this.mStringParser.parse(valueNode);
                  }

                  builder.debugAttributes = debugAttributesValue;
                  break;
               case 14:
                  // version is stored as a primitive, so null cannot be represented. The exception
                  // is caught below and logged, and builder.version keeps whatever value it
                  // already had.
                  if (valueNode.isNull()) {
                     throw new JsonContractException("primitive field version can't be null");
                  }

                  int versionValue = SimpleParsers.parsePrimitiveInt(valueNode);
                  builder.version = versionValue;
                  break;
               case 15:
                  String identifierValue = null;
                  if (!valueNode.isNull()) {
                     identifierValue = this.mStringParser.parse(valueNode);
                  }

                  builder.identifier = identifierValue;
                  break;
               case 16:
                  String imageDescriptionValue = null;
                  if (!valueNode.isNull()) {
                     imageDescriptionValue = this.mStringParser.parse(valueNode);
                  }

                  builder.imageDescription = imageDescriptionValue;
                  break;
               case 19:
                  ImmutableMap<String, String> imagesValue = null;
                  if (!valueNode.isNull()) {
                     imagesValue = this.mStringMapParser.parse(valueNode);
                  }

                  builder.images = imagesValue;
                  break;
               case 20:
                  Analytics analyticsValue = null;
                  if (!valueNode.isNull()) {
                     analyticsValue = this.mAnalyticsParser.parse(valueNode);
                  }

                  builder.analytics = analyticsValue;
                  break;
               // Unknown keys are ignored. The tree already holds the whole value, so nothing
               // needs to be skipped.
               default:
                  break;
               }
            } catch (JsonContractException e) {
               // Failures are logged per field, and the loop moves on to the next key. For
               // example, with "version": null and every other field valid, the object can still
               // be built.
               ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing SplashImage so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
         }

         // Required fields are checked only after every key has been seen, so the order of keys in
         // the JSON does not matter.
         JsonParsingUtils.checkNotNull(builder.type, this, "type");
         JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
         JsonParsingUtils.checkNotNull(builder.identifier, this, "identifier");
         JsonParsingUtils.checkNotNull(builder.images, this, "images");
         return builder.build();
      }

      @Nonnull
      private SplashImage parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
         SplashImage.Builder builder = new SplashImage.Builder();
         // Precondition: the caller must have positioned the parser on the object's START_OBJECT
         // token.
         JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

         // The outer loop never repeats, because its body always returns once the inner loop
         // leaves the object.
         while(true) {
            JsonToken token;
            // Each pass reads one token. Only FIELD_NAME tokens are handled, and the loop ends
            // when JsonValidator.isInsideObject rejects a token.
            while(JsonValidator.isInsideObject(token = parser.nextToken())) {
               if (token == JsonToken.FIELD_NAME) {
                  String key = parser.getCurrentName();
                  // Moves onto the value, so each sub-parser below starts at the value's first
                  // token. For example, a map parser starts at START_OBJECT.
                  parser.nextToken();
                  JsonToken valueToken = parser.getCurrentToken();

                  try {
                     // Map the field name to a case index; -1 means unknown field.
                     byte fieldIndex = -1;
                     switch(key.hashCode()) {
                     case -1693017210:
                        if (key.equals("analytics")) {
                           fieldIndex = 20;
                        }
                        break;
                     case -1618432855:
                        if (key.equals("identifier")) {
                           fieldIndex = 15;
                        }
                        break;
                     case -1185250696:
                        if (key.equals("images")) {
                           fieldIndex = 19;
                        }
                        break;
                     case -450004177:
                        if (key.equals("metadata")) {
                           fieldIndex = 1;
                        }
                        break;
                     case 3575610:
                        if (key.equals("type")) {
                           fieldIndex = 0;
                        }
                        break;
                     case 351608024:
                        if (key.equals("version")) {
                           fieldIndex = 14;
                        }
                        break;
                     case 1488366497:
                        if (key.equals("imageDescription")) {
                           fieldIndex = 16;
                        }
                        break;
                     case 2140311562:
                        if (key.equals("debugAttributes")) {
                           fieldIndex = 3;
                        }
                     }

                     // If a key appears twice in the stream, the later value overwrites the
                     // earlier one in the builder.
                     switch(fieldIndex) {
                     case 0:
                        ItemType typeValue = null;
                        if (valueToken != JsonToken.VALUE_NULL) {
                           typeValue = this.mItemTypeParser.parse(parser);
                        }

                        builder.type = typeValue;
                        break;
                     case 1:
                        ImmutableMap<String, String> metadataValue = null;
                        if (valueToken != JsonToken.VALUE_NULL) {
                           metadataValue = this.mStringMapParser.parse(parser);
                        }

                        builder.metadata = metadataValue;
                        break;
                     case 3:
                        String debugAttributesValue = null;
                        if (valueToken != JsonToken.VALUE_NULL) {
                           debugAttributesValue = this.mStringParser.parse(parser);
                        }

                        builder.debugAttributes = debugAttributesValue;
                        break;
                     case 14:
                        if (valueToken == JsonToken.VALUE_NULL) {
                           throw new JsonContractException("primitive field version can't be null");
                        }

                        int versionValue = SimpleParsers.parsePrimitiveInt(parser);
                        builder.version = versionValue;
                        break;
                     case 15:
                        String identifierValue = null;
                        if (valueToken != JsonToken.VALUE_NULL) {
                           identifierValue = this.mStringParser.parse(parser);
                        }

                        builder.identifier = identifierValue;
                        break;
                     case 16:
                        String imageDescriptionValue = null;
                        if (valueToken != JsonToken.VALUE_NULL) {
                           imageDescriptionValue = this.mStringParser.parse(parser);
                        }

                        builder.imageDescription = imageDescriptionValue;
                        break;
                     case 19:
                        ImmutableMap<String, String> imagesValue = null;
                        if (valueToken != JsonToken.VALUE_NULL) {
                           imagesValue = this.mStringMapParser.parse(parser);
                        }

                        builder.images = imagesValue;
                        break;
                     case 20:
                        Analytics analyticsValue = null;
                        if (valueToken != JsonToken.VALUE_NULL) {
                           analyticsValue = this.mAnalyticsParser.parse(parser);
                        }

                        builder.analytics = analyticsValue;
                        break;
                     default:
                        // Unknown keys must be consumed to keep the stream aligned. For
                        // "extra":[1,{"x":2}], skipChildren jumps to the matching END_ARRAY, so
                        // the next nextToken yields the following field name. For a scalar value
                        // it has nothing to skip.
                        parser.skipChildren();
                        break;
                     }
                  } catch (JsonContractException e) {
                     // As in the tree path, a failed field is logged and the loop continues with
                     // the next token.
                     ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing SplashImage so we may drop this from the response (if field was required). Will try to continue parsing.");
                  }
               }
            }

            // These are the same required-field checks as the tree path, made once the object has
            // been fully consumed.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
            JsonParsingUtils.checkNotNull(builder.identifier, this, "identifier");
            JsonParsingUtils.checkNotNull(builder.images, this, "images");
            return builder.build();
         }
      }
   }

   /**
    * The parsers write these public fields directly. Unset fields stay null until build() passes
    * them to the constructor's checks.
    */
   public static class Builder extends Item.Builder {
      public String imageDescription;
      public String identifier;
      public ImmutableMap<String, String> images;

      @Nonnull
      public SplashImage build() {
         return new SplashImage(this);
      }
   }
}
