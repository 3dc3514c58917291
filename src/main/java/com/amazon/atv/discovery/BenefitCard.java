/*
 * Builds a BenefitCard, an ImageLink subtype that adds no fields of its own, from JSON in one of
 * two forms: a Jackson JsonNode tree or a streaming JsonParser. Both parse entry points open a
 * trace, hand off to a matching parseInternal and close the trace. Each parseInternal dispatches
 * on the field name to a sub-parser made once in the Parser constructor and stores the result on a
 * Builder whose fields come from ImageLink.Builder. A contract failure on one field is reported
 * and parsing goes on; image, link, type and version are checked only after every field has been
 * read.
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Holds no state of its own; every value lives in ImageLink and is set through the inherited
 * builder fields.
 */
public class BenefitCard extends ImageLink {
  private BenefitCard(BenefitCard.Builder builder) {
   super(builder);
  }


  @Override
  public boolean equals(Object obj) {
    if(obj == this) { return true; }
    // The instanceof test means a BenefitCard never equals an object that is not a BenefitCard,
    // whatever super.equals would say.
    if(!(obj instanceof BenefitCard)) { return false; }
    final BenefitCard other = (BenefitCard) obj;
    boolean rtn = true;
    // Only inherited state is compared, because this class declares no fields.
    rtn = rtn && super.equals(obj);
    return rtn;
  }

  @Override
  public int hashCode() {
    // Derived only from the inherited hash, so it stays consistent with equals, which also
    // compares only inherited state.
    return Objects.hashCode(super.hashCode());
  }

  @Override
  public String toString() {
    // No fields are added to the helper, so the output is just the class name with empty braces,
    // e.g. BenefitCard{}.
    return MoreObjects.toStringHelper(this).toString();
  }

  /**
   * A Parser can be reused for many cards, because its sub-parsers are built once here and carry
   * no per-card state.
   */
  public static class Parser extends JacksonJsonParserBase<BenefitCard> {
    private final NavigationalAction.Parser mNavigationalActionParser;
    private final EnumParser<ItemType> mItemTypeParser;
    private final MapParser<String, String> mStringMapParser;
    private final Analytics.Parser mAnalyticsParser;
    private final Image.Parser mImageParser;
    
    private final SimpleParsers.StringParser mStringParser;
    private final ImageSize.Parser mImageSizeParser;
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
      this.mNavigationalActionParser = new NavigationalAction.Parser(objectMapper);
      this.mItemTypeParser = EnumParser.newParser(ItemType.class);
      // Reads metadata as a map whose keys and values are both plain strings.
      this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
      this.mAnalyticsParser = new Analytics.Parser(objectMapper);
      this.mImageParser = new Image.Parser(objectMapper);
      // The same string parser instance serves image, text, alternateText and debugAttributes.
      this.mStringParser = SimpleParsers.StringParser.INSTANCE;
      this.mImageSizeParser = new ImageSize.Parser(objectMapper);
    }

    @Override
    @Nonnull
    public BenefitCard parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
      ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // The token must be passed back to endTrace; the finally block closes the trace even when
      // parsing throws.
      Object token = proxy.beginTrace("BenefitCard:ParseTree");
      try {
        return parseInternal(root);
      }
      finally {
        proxy.endTrace(token);
      }
    }

    @Override
    @Nonnull
    public BenefitCard parse(@Nonnull final JsonParser par) throws IOException, JsonParseException, JsonContractException {
      ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      Object token = proxy.beginTrace("BenefitCard:Parse");
      try {
        return parseInternal(par);
      }
      finally {
        proxy.endTrace(token);
      }
    }

    @Nonnull
    private BenefitCard parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
      // Rejects a non-object root before any field is read, so the loop below can assume object
      // fields.
      JsonParsingUtils.throwIfNotObject(root, "BenefitCard");
      final BenefitCard.Builder builder = new BenefitCard.Builder();
      // Keys not named in the switch have no default branch and are ignored; the tree is already
      // fully built, so nothing has to be skipped.
      final Iterator<String> it = root.fieldNames();
      while (it.hasNext()){
        final String fieldName = it.next();
        final JsonNode fieldVal = root.get(fieldName);
        try {
          switch (fieldName) {
            case "image":
              // A JSON null stores a Java null, which the required-field checks after the loop
              // treat like a missing key.
              builder.image = fieldVal.isNull()? null : mStringParser.parse(fieldVal);
              break;
            case "backgroundImage":
              builder.backgroundImage = fieldVal.isNull()? null : mImageParser.parse(fieldVal);
              break;
            case "link":
              builder.link = fieldVal.isNull()? null : mNavigationalActionParser.parse(fieldVal);
              break;
            case "text":
              builder.text = fieldVal.isNull()? null : mStringParser.parse(fieldVal);
              break;
            case "imageSize":
              builder.imageSize = fieldVal.isNull()? null : mImageSizeParser.parse(fieldVal);
              break;
            case "type":
              builder.type = fieldVal.isNull()? null : mItemTypeParser.parse(fieldVal);
              break;
            case "metadata":
              builder.metadata = fieldVal.isNull()? null : mStringMapParser.parse(fieldVal);
              break;
            case "alternateText":
              builder.alternateText = fieldVal.isNull()? null : mStringParser.parse(fieldVal);
              break;
            case "version":
              // version, selected and gradientRequired are read as primitives, so a null is
              // refused by throwing; the catch below reports it and the builder keeps whatever
              // value it held before.
              if(fieldVal.isNull()) {
                throw new JsonContractException("primitive field version can't be null");
              }
              builder.version = SimpleParsers.parsePrimitiveInt(fieldVal);
              break;
            case "selected":
              if(fieldVal.isNull()) {
                throw new JsonContractException("primitive field selected can't be null");
              }
              builder.selected = SimpleParsers.parsePrimitiveBoolean(fieldVal);
              break;
            case "gradientRequired":
              if(fieldVal.isNull()) {
                throw new JsonContractException("primitive field gradientRequired can't be null");
              }
              builder.gradientRequired = SimpleParsers.parsePrimitiveBoolean(fieldVal);
              break;
            case "analytics":
              builder.analytics = fieldVal.isNull()? null : mAnalyticsParser.parse(fieldVal);
              break;
            case "debugAttributes":
              builder.debugAttributes = fieldVal.isNull()? null : mStringParser.parse(fieldVal);
              break;
          }
        } catch (JsonContractException e) {
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BenefitCard so we may drop this from the response (if field was required). Will try to continue parsing.");
        } 
      }
      // These four checks run only after the loop ends, so a required field that failed to parse
      // above, or that was absent or null, is caught here rather than inside the loop.
      JsonParsingUtils.checkNotNull(builder.image, this, "image");
      JsonParsingUtils.checkNotNull(builder.link, this, "link");
      JsonParsingUtils.checkNotNull(builder.type, this, "type");
      JsonParsingUtils.checkNotNull(builder.version, this, "version");
      return builder.build();
    }

    @Nonnull
    private BenefitCard parseInternal(@Nonnull final JsonParser par) throws IOException, JsonParseException, JsonContractException {
      final BenefitCard.Builder builder = new BenefitCard.Builder();

      // Check that we are starting on an object
      JsonValidator.checkEqual(JsonToken.START_OBJECT, par.getCurrentToken(), par);

      // Iterate over each key-value pair within this object
      for(JsonToken tok = par.nextToken(); JsonValidator.isInsideObject(tok); tok = par.nextToken()) {
        // Process key values at the current object layer; skip over children objects and neglect array entries
        if (tok != JsonToken.FIELD_NAME) { continue; }
        final String fieldName = par.getCurrentName();
        // Moves from the FIELD_NAME token to its value, so valueToken and each sub-parser start on
        // the value itself.
        par.nextToken();
        final JsonToken valueToken = par.getCurrentToken();

        try {
          switch (fieldName) {
            case "image":
              // Each sub-parser is called with the parser on the value's first token and reads the
              // value from there.
              builder.image = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(par);
              break;
            case "backgroundImage":
              builder.backgroundImage = valueToken == JsonToken.VALUE_NULL? null : mImageParser.parse(par);
              break;
            case "link":
              builder.link = valueToken == JsonToken.VALUE_NULL? null : mNavigationalActionParser.parse(par);
              break;
            case "text":
              builder.text = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(par);
              break;
            case "imageSize":
              builder.imageSize = valueToken == JsonToken.VALUE_NULL? null : mImageSizeParser.parse(par);
              break;
            case "type":
              builder.type = valueToken == JsonToken.VALUE_NULL? null : mItemTypeParser.parse(par);
              break;
            case "metadata":
              builder.metadata = valueToken == JsonToken.VALUE_NULL? null : mStringMapParser.parse(par);
              break;
            case "alternateText":
              builder.alternateText = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(par);
              break;
            case "version":
              // The null test uses the token already read, because the primitive parsers cannot
              // represent a missing value.
              if(valueToken == JsonToken.VALUE_NULL) {
                throw new JsonContractException("primitive field version can't be null");
              }
              builder.version = SimpleParsers.parsePrimitiveInt(par);
              break;
            case "selected":
              if(valueToken == JsonToken.VALUE_NULL) {
                throw new JsonContractException("primitive field selected can't be null");
              }
              builder.selected = SimpleParsers.parsePrimitiveBoolean(par);
              break;
            case "gradientRequired":
              if(valueToken == JsonToken.VALUE_NULL) {
                throw new JsonContractException("primitive field gradientRequired can't be null");
              }
              builder.gradientRequired = SimpleParsers.parsePrimitiveBoolean(par);
              break;
            case "analytics":
              builder.analytics = valueToken == JsonToken.VALUE_NULL? null : mAnalyticsParser.parse(par);
              break;
            case "debugAttributes":
              builder.debugAttributes = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(par);
              break;
            default:
              // Skip any unused values and children
              par.skipChildren();
              break;
          }
        } catch (JsonContractException e) {
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing BenefitCard so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      } 
      // Same required set as the tree path, so both input forms accept and reject the same cards.
      JsonParsingUtils.checkNotNull(builder.image, this, "image");
      JsonParsingUtils.checkNotNull(builder.link, this, "link");
      JsonParsingUtils.checkNotNull(builder.type, this, "type");
      JsonParsingUtils.checkNotNull(builder.version, this, "version");
      return builder.build();
    }
  }

  /**
   * Adds only build(); the field values are the public fields inherited from ImageLink.Builder,
   * and build itself adds no checks of its own.
   */
  public static class Builder extends ImageLink.Builder {

    @Override
    public BenefitCard build() {
      return new BenefitCard(this);
    }
  }
}
