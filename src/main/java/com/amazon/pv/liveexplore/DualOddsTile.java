/*
 * Immutable data for a tile with a left side and a right side, each with a title and subtitle,
 * built from JSON. Both `parse` entry points wrap their `parseInternal` in a trace that is begun
 * and always ended. `parseInternal` fills a fresh `Builder` field by field, then `build()` hands
 * it to the private constructor. In the constructor, Preconditions rejects null required strings
 * and Optional wraps the rest. A field whose value fails to parse is reported and skipped rather
 * than ending the parse, so only a required field left null stops the tile.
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
public class DualOddsTile {
  
  /**
   * Four strings, ltSubTitle, ltTitle, rtSubTitle and rtTitle, are non-null once built; the two
   * prefixes and accessibility are Optional and absent when the builder held null.
   */
  public final String ltSubTitle;
  public final Optional<String> ltSubTitlePrefix;
  public final Optional<String> rtSubTitlePrefix;
  public final String ltTitle;
  public final String rtSubTitle;
  public final Optional<CardContentAccessibility> accessibility;
  public final String rtTitle;
  
  /**
   * Only reachable through `Builder.build()`, so each instance passes these checks; a null
   * required field throws NullPointerException naming that field.
   */
  private DualOddsTile(final Builder builder) {
    this.ltSubTitle = Preconditions.checkNotNull(builder.ltSubTitle, "Unexpected null field: ltSubTitle");
    this.ltSubTitlePrefix = Optional.fromNullable(builder.ltSubTitlePrefix);
    this.rtSubTitlePrefix = Optional.fromNullable(builder.rtSubTitlePrefix);
    this.ltTitle = Preconditions.checkNotNull(builder.ltTitle, "Unexpected null field: ltTitle");
    this.rtSubTitle = Preconditions.checkNotNull(builder.rtSubTitle, "Unexpected null field: rtSubTitle");
    this.accessibility = Optional.fromNullable(builder.accessibility);
    this.rtTitle = Preconditions.checkNotNull(builder.rtTitle, "Unexpected null field: rtTitle");
  }
  
  /**
   * Plain mutable holder with no checks of its own; values are validated only when `build()` runs,
   * and each call makes a new tile from the current values.
   */
  public static class Builder {
    public String ltSubTitle;
    
    public String ltSubTitlePrefix;
    
    public String rtSubTitlePrefix;
    
    public String ltTitle;
    
    public String rtSubTitle;
    
    public CardContentAccessibility accessibility;
    
    public String rtTitle;
    
    public DualOddsTile build() {
      return new DualOddsTile(this);
    }
  }
  
  /**
   * Compares all seven fields by value, so two tiles parsed from the same JSON are equal; Optional
   * fields match when both are absent or hold equal values.
   */
  @Override
  public boolean equals(final Object other) {
    if (other == this) {
        return true;
    }
    if (!(other instanceof DualOddsTile)) {
        return false;
    }
    final DualOddsTile obj = (DualOddsTile)other;
    return Objects.equal(ltSubTitle, obj.ltSubTitle)
      && Objects.equal(ltSubTitlePrefix, obj.ltSubTitlePrefix)
      && Objects.equal(rtSubTitlePrefix, obj.rtSubTitlePrefix)
      && Objects.equal(ltTitle, obj.ltTitle)
      && Objects.equal(rtSubTitle, obj.rtSubTitle)
      && Objects.equal(accessibility, obj.accessibility)
      && Objects.equal(rtTitle, obj.rtTitle);
  }
  
  /**
   * Hashes the same seven fields that `equals` compares, keeping the two consistent for use in
   * sets and maps.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(ltSubTitle, ltSubTitlePrefix, rtSubTitlePrefix, ltTitle, rtSubTitle, accessibility, rtTitle);
  }
  
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("ltSubTitle", ltSubTitle)
      .add("ltSubTitlePrefix", ltSubTitlePrefix)
      .add("rtSubTitlePrefix", rtSubTitlePrefix)
      .add("ltTitle", ltTitle)
      .add("rtSubTitle", rtSubTitle)
      .add("accessibility", accessibility)
      .add("rtTitle", rtTitle)
      .toString();
  }
  
  /**
   * Reads one JSON object, from either a parsed tree or a streaming parser, and delegates the
   * accessibility sub-object to its own parser.
   */
  public static class Parser extends JacksonJsonParserBase<DualOddsTile> {
    private final CardContentAccessibility.Parser mCardContentAccessibilityParser;
    
    private final SimpleParsers.StringParser mStringParser;
    
    /**
     * The nested accessibility parser is built with the same mapper, so nested objects are read
     * with the same configuration.
     */
    public Parser(@Nonnull final ObjectMapper mapper) {
      super(mapper);
      mCardContentAccessibilityParser = new CardContentAccessibility.Parser(mapper);
      mStringParser = SimpleParsers.StringParser.INSTANCE;
    }
    
    @Nonnull
    @Override
    public DualOddsTile parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
      // The trace is ended in `finally`, so it is closed even when parsing throws.
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object trace = proxy.beginTrace("DualOddsTile:ParseTree");
      try {
        return parseInternal(rootNode);
      } finally {
        proxy.endTrace(trace);
      }
    }
    
    @Nonnull
    @Override
    public DualOddsTile parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object trace = proxy.beginTrace("DualOddsTile:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(trace);
      }
    }
    
    @Nonnull
    private DualOddsTile parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException { 
      // A non-object root is refused up front, before any field is read.
      JsonParsingUtils.throwIfNotObject(rootNode, "DualOddsTile");
      final Builder builder = new Builder();
      
      final Iterator<String> fieldNames = rootNode.fieldNames();
      while (fieldNames.hasNext()) {
        final String fieldName = fieldNames.next();
        // Field order in the JSON does not matter: each name is dispatched on its own, and any
        // field never seen leaves its builder slot null.
        final JsonNode nextNode = rootNode.get(fieldName);
        try {
            switch (fieldName) {
                  case "ltSubTitle":
                    // An explicit JSON null skips the string parser and stores null; for a
                    // required field like this one, the check after the loop then fails.
                    builder.ltSubTitle = nextNode.isNull() ? null : mStringParser.parse(nextNode);
                    break;
                  case "ltSubTitlePrefix":
                    builder.ltSubTitlePrefix = nextNode.isNull() ? null : mStringParser.parse(nextNode);
                    break;
                  case "rtSubTitlePrefix":
                    builder.rtSubTitlePrefix = nextNode.isNull() ? null : mStringParser.parse(nextNode);
                    break;
                  case "ltTitle":
                    builder.ltTitle = nextNode.isNull() ? null : mStringParser.parse(nextNode);
                    break;
                  case "rtSubTitle":
                    builder.rtSubTitle = nextNode.isNull() ? null : mStringParser.parse(nextNode);
                    break;
                  case "accessibility":
                    builder.accessibility = nextNode.isNull() ? null : mCardContentAccessibilityParser.parse(nextNode);
                    break;
                  case "rtTitle":
                    builder.rtTitle = nextNode.isNull() ? null : mStringParser.parse(nextNode);
                    break;
                // Unknown names fall through here, so new server fields do not break older
                // clients.
                default:
                    // ignore unknown fields and skip to next
                    break;
            }
          } catch (final JsonContractException e) {
            // catch and report the parse failure so it doesn't prevent the rest of the object from being parsed (if the field is optional)
            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DualOddsTile so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
      }
      
      // Required fields are checked here, after all fields are read. A required field that was
      // missing, explicitly null or failed to parse above is caught at this point, before
      // `build()` applies its own Preconditions check.
      JsonParsingUtils.checkNotNull(builder.ltSubTitle, this, "ltSubTitle");
      JsonParsingUtils.checkNotNull(builder.ltTitle, this, "ltTitle");
      JsonParsingUtils.checkNotNull(builder.rtSubTitle, this, "rtSubTitle");
      JsonParsingUtils.checkNotNull(builder.rtTitle, this, "rtTitle");
      
      // Reached only after the four required strings passed the checks above.
      return builder.build();
    }
    
    @Nonnull
    private DualOddsTile parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final Builder builder = new Builder();
      // The streaming parser must already sit on the object's opening brace; callers advance to it
      // before calling in.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      
      JsonToken nextToken;
      // Each pass reads one token; the loop ends once `JsonValidator.isInsideObject` rejects the
      // token, meant to be the object's closing brace.
      while (JsonValidator.isInsideObject(nextToken = parser.nextToken())) {
        // Only field names start a field; any other token at this level is passed over.
        if (nextToken != JsonToken.FIELD_NAME) {
          continue;
        }
        final String fieldName = parser.getCurrentName();
        // skip over field-name token
        parser.nextToken();
        // After the advance, the current token is the value itself, e.g. VALUE_STRING for
        // `"ltTitle":"A"` or VALUE_NULL for `"ltTitle":null`.
        final JsonToken fieldValueToken = parser.getCurrentToken();
        try {
        switch (fieldName) {
              case "ltSubTitle":
                // A repeated field name overwrites the earlier value, so the last occurrence wins.
                builder.ltSubTitle = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                break;
              case "ltSubTitlePrefix":
                builder.ltSubTitlePrefix = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                break;
              case "rtSubTitlePrefix":
                builder.rtSubTitlePrefix = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                break;
              case "ltTitle":
                builder.ltTitle = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                break;
              case "rtSubTitle":
                builder.rtSubTitle = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                break;
              case "accessibility":
                builder.accessibility = fieldValueToken == JsonToken.VALUE_NULL ? null : mCardContentAccessibilityParser.parse(parser);
                break;
              case "rtTitle":
                builder.rtTitle = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                break;
          // `skipChildren` jumps past a whole object or array value so the next `nextToken` lands
          // on the following field; for a scalar it does nothing.
          default:
            // ignore unknown field, skip to next one
            parser.skipChildren();
        }
        } catch (final JsonContractException e) {
          // When a value fails to parse while the parser still sits on its opening token, this
          // skips the rest of it so the loop resumes at the next field.
          parser.skipChildren();
          // catch and report the parse failure so it doesn't prevent the rest of the object from being parsed (if the field is optional)
          ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DualOddsTile so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      
      // As in the tree path, a required field left null by absence, explicit null or a caught
      // failure stops the tile here.
      JsonParsingUtils.checkNotNull(builder.ltSubTitle, this, "ltSubTitle");
      JsonParsingUtils.checkNotNull(builder.ltTitle, this, "ltTitle");
      JsonParsingUtils.checkNotNull(builder.rtSubTitle, this, "rtSubTitle");
      JsonParsingUtils.checkNotNull(builder.rtTitle, this, "rtTitle");
      
      return builder.build();
    }
  }
}
