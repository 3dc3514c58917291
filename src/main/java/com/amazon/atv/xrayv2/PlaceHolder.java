/*
 * Models a placeholder entry as an immutable Item subtype with a required placeHolderType string
 * and an optional text, and parses it from JSON. Parser offers a tree entry and a streaming entry,
 * each wrapped in a trace span. Each one fills a Builder, verifies placeHolderType, type and
 * version, then calls build(). Besides its two own fields, the parser also fills the inherited
 * type, version, debugAttributes, analytics and metadata on the builder.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PlaceHolder extends Item
{
  @Nonnull
  public final Optional<String> text;

  @Nonnull
  public final String placeHolderType;

  /**
   * Item's constructor handles inherited state first. A null placeHolderType makes Preconditions
   * throw NullPointerException, while a null text becomes Optional.absent().
   */
  private PlaceHolder(@Nonnull Builder builder)
  {
    super(builder);
    this.text = Optional.fromNullable(builder.text);
    this.placeHolderType = Preconditions.checkNotNull(builder.placeHolderType, "Unexpected null field: placeHolderType");
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof PlaceHolder)) {
      return false;
    }

    PlaceHolder that = (PlaceHolder)o;
    // Equality requires Item equality plus matching text and placeHolderType; an absent text
    // equals only another absent text.
    return (super.equals(o)) && 
      (Objects.equal(this.text, that.text)) && 
      (Objects.equal(this.placeHolderType, that.placeHolderType));
  }

  @Override
  public int hashCode()
  {
    // Combines Item's hash with the two fields compared in equals.
    return Objects.hashCode(new Object[] { Integer.valueOf(super.hashCode()), this.text, this.placeHolderType });
  }

  @Override
  public String toString()
  {
    // Only text and placeHolderType are printed; inherited Item state is left out.
    return MoreObjects.toStringHelper(this).add("text", this.text).add("placeHolderType", this.placeHolderType).toString();
  }

  /**
   * Public mutable fields let the Parser assign values as it meets them. Nothing is checked until
   * build() passes the builder to the constructor.
   */
  public static class Builder extends Item.Builder
  {
    public String text;
    public String placeHolderType;

    public PlaceHolder build()
    {
      return new PlaceHolder(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<PlaceHolder>
  {
    @Nonnull
    private final Analytics.Parser mAnalyticsParser;
    @Nonnull
    private final EnumParser<ItemType> mItemTypeParser;
    @Nonnull
    private final MapParser<String, String> mStringMapParser;
    @Nonnull
    private final SimpleParsers.StringParser mStringParser;

    /**
     * Creates the sub-parsers once for reuse across calls. One string parser serves
     * placeHolderType, text and debugAttributes; the others are an ItemType enum parser, an
     * analytics parser and a string-to-string map parser for metadata.
     */
    public Parser(@Nonnull ObjectMapper mapper)
    {
      super(mapper);
      this.mItemTypeParser = EnumParser.newParser(ItemType.class);
      this.mAnalyticsParser = new Analytics.Parser(mapper);
      this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);
      this.mStringParser = SimpleParsers.StringParser.INSTANCE;
    }

    @Override
    @Nonnull
    public PlaceHolder parse(@Nonnull JsonNode node) throws IOException, JsonContractException
    {
      ServiceTypesProxy sTypeProxy = ServiceTypesProxy.getInstance();
      PlaceHolder ret = null;
      // The key from beginTrace is handed back to endTrace in the finally block, so the span
      // closes whether parseInternal returns or throws.
      Object key = sTypeProxy.beginTrace("PlaceHolder:ParseTree");
      try {
        ret = parseInternal(node);
      } finally {
        sTypeProxy.endTrace(key);
      }
      return ret;
    }

    @Override
    @Nonnull
    public PlaceHolder parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException
    {
      ServiceTypesProxy sTypeProxy = ServiceTypesProxy.getInstance();
      PlaceHolder ret = null;
      Object key = sTypeProxy.beginTrace("PlaceHolder:Parse");
      try {
        ret = parseInternal(parser);
      } finally {
        sTypeProxy.endTrace(key);
      }
      return ret;
    }

    @Nonnull
    private PlaceHolder parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException
    {
      // A non-object node is rejected up front, before a builder is made.
      JsonParsingUtils.throwIfNotObject(node, "PlaceHolder");
      Builder builder = new Builder();
      Iterator<String> it = node.fieldNames();
      while (it.hasNext())
      {
        String fieldName = it.next();
        JsonNode valueNode = node.get(fieldName);
        try
        {
          // Field names are matched exactly. Names with no case are ignored, and a JSON null
          // leaves the builder field null.
          switch (fieldName)
          {
            case "placeHolderType":
              builder.placeHolderType = ((!valueNode.isNull()) ? this.mStringParser.parse(valueNode) : null);
              break;
            case "text":
              builder.text = ((!valueNode.isNull()) ? this.mStringParser.parse(valueNode) : null);
              break;
            case "type":
              builder.type = ((!valueNode.isNull()) ? this.mItemTypeParser.parse(valueNode) : null);
              break;
            case "version":
              // A null version is refused because the builder field is a primitive int. The throw
              // is caught below and reported, and parsing moves on.
              if (!valueNode.isNull()) {
                builder.version = SimpleParsers.parsePrimitiveInt(valueNode);
              }
              else {
                throw new JsonContractException("primitive field version can't be null");
              }
              break;
            case "debugAttributes":
              builder.debugAttributes = ((!valueNode.isNull()) ? this.mStringParser.parse(valueNode) : null);
              break;
            case "analytics":
              builder.analytics = ((!valueNode.isNull()) ? this.mAnalyticsParser.parse(valueNode) : null);
              break;
            case "metadata":
              builder.metadata = ((!valueNode.isNull()) ? this.mStringMapParser.parse(valueNode) : null);
          }
        }
        catch (JsonContractException jce)
        {
          // Reports the failed field and keeps going, so a bad text value leaves text absent
          // instead of losing the whole placeholder.
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing " + "PlaceHolder" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      // These checks run after the loop, so fields may arrive in any order. text is not checked
      // here; when missing it becomes Optional.absent().
      JsonParsingUtils.checkNotNull(builder.placeHolderType, this, "placeHolderType");
      JsonParsingUtils.checkNotNull(builder.type, this, "type");
      JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
      return builder.build();
    }

    @Nonnull
    private PlaceHolder parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException
    {
      Builder builder = new Builder();
      // The caller must already have the parser on START_OBJECT; this method only checks the
      // current token and does not advance onto it.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      JsonToken token = null;
      while (JsonValidator.isInsideObject(token = parser.nextToken()))
      {
        if (token != JsonToken.FIELD_NAME)
          continue;
        String fieldName = parser.getCurrentName();
        // Steps from the field name to its value token; getCurrentToken then reads back that same
        // value token.
        token = parser.nextToken();
        token = parser.getCurrentToken();
        try
        {
          // A repeated field name overwrites the earlier value in the builder.
          switch (fieldName)
          {
            case "placeHolderType":
              builder.placeHolderType = ((token != JsonToken.VALUE_NULL) ? this.mStringParser.parse(parser) : null);
              break;
            case "text":
              builder.text = ((token != JsonToken.VALUE_NULL) ? this.mStringParser.parse(parser) : null);
              break;
            case "type":
              builder.type = ((token != JsonToken.VALUE_NULL) ? this.mItemTypeParser.parse(parser) : null);
              break;
            case "version":
              if (token != JsonToken.VALUE_NULL) {
                builder.version = SimpleParsers.parsePrimitiveInt(parser);
              }
              else {
                throw new JsonContractException("primitive field version can't be null");
              }
              break;
            case "debugAttributes":
              builder.debugAttributes = ((token != JsonToken.VALUE_NULL) ? this.mStringParser.parse(parser) : null);
              break;
            case "analytics":
              builder.analytics = ((token != JsonToken.VALUE_NULL) ? this.mAnalyticsParser.parse(parser) : null);
              break;
            case "metadata":
              builder.metadata = ((token != JsonToken.VALUE_NULL) ? this.mStringMapParser.parse(parser) : null);
              break;
            default:
              // skipChildren jumps over a nested object or array belonging to an unknown field,
              // keeping the loop aligned on the next field name. For a scalar value it does
              // nothing.
              parser.skipChildren();
              break;
          }
        } catch (JsonContractException jce) {
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing " + "PlaceHolder" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      // Mirrors the tree path's checks, so both entry points accept and reject the same required
      // fields.
      JsonParsingUtils.checkNotNull(builder.placeHolderType, this, "placeHolderType");
      JsonParsingUtils.checkNotNull(builder.type, this, "type");
      JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
      return builder.build();
    }
  }
}
