/*
 * Immutable card content with a required title and optional subtitle, image and accessibility
 * data, built from JSON. Both `parse` entry points wrap `parseInternal` in a trace that is always
 * ended. The tree and streaming variants each fill a fresh `Builder`. A field whose value throws
 * JsonContractException is reported and the parse goes on. Only title is checked before `build()`,
 * whose constructor wraps the other three in Optional.
 */
package com.amazon.pv.liveexplore;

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

@SuppressWarnings("all")
public class EmptyCardData {
  
  /**
   * Title is the only field guaranteed non-null; the three Optionals are absent when the JSON left
   * them out, set them to null or failed to parse them.
   */
  public final String title;
  public final Optional<String> subtitle;
  public final Optional<Image> image;
  public final Optional<CardAccessibility> accessibility;
  
  /**
   * Private so instances come only from `Builder.build()`; a null title throws
   * NullPointerException here.
   */
  private EmptyCardData(final Builder builder) {
    this.title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
    this.subtitle = Optional.fromNullable(builder.subtitle);
    this.image = Optional.fromNullable(builder.image);
    this.accessibility = Optional.fromNullable(builder.accessibility);
  }
  
  /**
   * Holds raw, possibly null values while a parse is in progress; nothing is checked until
   * `build()`.
   */
  public static class Builder {
    public String title;
    
    public String subtitle;
    
    public Image image;
    
    public CardAccessibility accessibility;
    
    public EmptyCardData build() {
      return new EmptyCardData(this);
    }
  }
  
  /**
   * Value equality over all four fields, so an absent subtitle equals only another absent
   * subtitle.
   */
  @Override
  public boolean equals(final Object other) {
    if (other == this) {
        return true;
    }
    if (!(other instanceof EmptyCardData)) {
        return false;
    }
    final EmptyCardData obj = (EmptyCardData)other;
    return Objects.equal(title, obj.title)
      && Objects.equal(subtitle, obj.subtitle)
      && Objects.equal(image, obj.image)
      && Objects.equal(accessibility, obj.accessibility);
  }
  
  /**
   * Uses the same four fields as `equals`, so equal cards hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(title, subtitle, image, accessibility);
  }
  
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("title", title)
      .add("subtitle", subtitle)
      .add("image", image)
      .add("accessibility", accessibility)
      .toString();
  }
  
  /**
   * Parses one card object, delegating image and accessibility sub-objects to their own parsers
   * and strings to the shared string parser.
   */
  public static class Parser extends JacksonJsonParserBase<EmptyCardData> {
    private final CardAccessibility.Parser mCardAccessibilityParser;
    
    private final SimpleParsers.StringParser mStringParser;
    
    private final Image.Parser mImageParser;
    
    /**
     * Nested parsers share this parser's mapper, so the whole card is read with one configuration.
     */
    public Parser(@Nonnull final ObjectMapper mapper) {
      super(mapper);
      mCardAccessibilityParser = new CardAccessibility.Parser(mapper);
      mStringParser = SimpleParsers.StringParser.INSTANCE;
      mImageParser = new Image.Parser(mapper);
    }
    
    @Nonnull
    @Override
    public EmptyCardData parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object trace = proxy.beginTrace("EmptyCardData:ParseTree");
      try {
        return parseInternal(rootNode);
      } finally {
        proxy.endTrace(trace);
      }
    }
    
    @Nonnull
    @Override
    public EmptyCardData parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object trace = proxy.beginTrace("EmptyCardData:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(trace);
      }
    }
    
    @Nonnull
    private EmptyCardData parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException { 
      // Anything other than a JSON object is refused before the builder is created.
      JsonParsingUtils.throwIfNotObject(rootNode, "EmptyCardData");
      final Builder builder = new Builder();
      
      final Iterator<String> fieldNames = rootNode.fieldNames();
      while (fieldNames.hasNext()) {
        final String fieldName = fieldNames.next();
        // Each field name is handled once per loop pass; fields never present leave their builder
        // slot null.
        final JsonNode nextNode = rootNode.get(fieldName);
        try {
            switch (fieldName) {
                  case "title":
                    builder.title = nextNode.isNull() ? null : mStringParser.parse(nextNode);
                    break;
                  case "subtitle":
                    builder.subtitle = nextNode.isNull() ? null : mStringParser.parse(nextNode);
                    break;
                  case "image":
                    // An explicit null image stores null, which the constructor turns into an
                    // absent Optional instead of an error.
                    builder.image = nextNode.isNull() ? null : mImageParser.parse(nextNode);
                    break;
                  case "accessibility":
                    builder.accessibility = nextNode.isNull() ? null : mCardAccessibilityParser.parse(nextNode);
                    break;
                // Unknown names are ignored, so extra fields in the JSON do not stop the card from
                // parsing.
                default:
                    // ignore unknown fields and skip to next
                    break;
            }
          } catch (final JsonContractException e) {
            // catch and report the parse failure so it doesn't prevent the rest of the object from being parsed (if the field is optional)
            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing EmptyCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
      }
      
      // Title is checked after the loop, so a card whose title was missing, null or failed to
      // parse is stopped here while a bad image or subtitle is only reported.
      JsonParsingUtils.checkNotNull(builder.title, this, "title");
      
      return builder.build();
    }
    
    @Nonnull
    private EmptyCardData parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final Builder builder = new Builder();
      // Callers must hand over a parser already positioned on the opening brace of the card
      // object.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      
      JsonToken nextToken;
      // Reads one token per pass and stops once `isInsideObject` rejects it, i.e. at the card's
      // closing brace.
      while (JsonValidator.isInsideObject(nextToken = parser.nextToken())) {
        if (nextToken != JsonToken.FIELD_NAME) {
          continue;
        }
        final String fieldName = parser.getCurrentName();
        // skip over field-name token
        parser.nextToken();
        // The parser has moved from the field name to the value, so this token tells whether the
        // value is JSON null.
        final JsonToken fieldValueToken = parser.getCurrentToken();
        try {
        switch (fieldName) {
              case "title":
                builder.title = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                break;
              case "subtitle":
                builder.subtitle = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                break;
              case "image":
                // The image parser reads the value from the current position; a repeated "image"
                // field overwrites the earlier result.
                builder.image = fieldValueToken == JsonToken.VALUE_NULL ? null : mImageParser.parse(parser);
                break;
              case "accessibility":
                builder.accessibility = fieldValueToken == JsonToken.VALUE_NULL ? null : mCardAccessibilityParser.parse(parser);
                break;
          // Skips an unknown object or array value whole; a scalar needs no skipping since the
          // next `nextToken` moves past it.
          default:
            // ignore unknown field, skip to next one
            parser.skipChildren();
        }
        } catch (final JsonContractException e) {
          // Skips what remains of a failed value when the parser is still on its opening token, so
          // the next pass starts at the following field.
          parser.skipChildren();
          // catch and report the parse failure so it doesn't prevent the rest of the object from being parsed (if the field is optional)
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing EmptyCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      
      // Same required-title rule as the tree path; optional fields that failed earlier do not
      // block the build.
      JsonParsingUtils.checkNotNull(builder.title, this, "title");
      
      return builder.build();
    }
  }
}
