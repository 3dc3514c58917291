/*
 * Groups two optional lists of LanguageProperty entries, one for subtitles and one for audio, and
 * parses them from JSON. The Parser owns one ListParser per list, each wrapping its own
 * LanguageProperty.Parser, so element decoding is delegated and this class only routes the two
 * keys. Both public parse methods trace around a private parseInternal that fills a Builder and
 * calls build(). A missing key, a JSON null, or a list whose parse raises a contract error leaves
 * that list absent, while the other list is still read.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class LanguageProperties {

  /**
   * Absent means the key was missing, was null, or failed to parse; presence says nothing about
   * how many entries the list holds.
   */
  public final Optional<ImmutableList<LanguageProperty>> subtitleProperties;
  public final Optional<ImmutableList<LanguageProperty>> audioProperties;

  private LanguageProperties(Builder builder) {
    subtitleProperties = Optional.fromNullable(builder.subtitleProperties);
    audioProperties = Optional.fromNullable(builder.audioProperties);
  }

  @Override
  public boolean equals(Object obj) {
    if(obj == this) {
      return true;
    }

    if (!(obj instanceof LanguageProperties)) {
      return false;
    }
    LanguageProperties other = (LanguageProperties) obj;

    // Both lists must match; Optional and list equality compare elements in order using
    // LanguageProperty.equals, so the same entries in a different order are not equal.
    return Objects.equal(subtitleProperties, other.subtitleProperties)
      && Objects.equal(audioProperties, other.audioProperties);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(subtitleProperties, audioProperties);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("subtitleProperties", subtitleProperties)
      .add("audioProperties", audioProperties)
      .toString();
  }

  /**
   * The parsers assign these lists directly, and a list left null becomes absent after build().
   */
  public static class Builder {
    public ImmutableList<LanguageProperty> subtitleProperties;
    public ImmutableList<LanguageProperty> audioProperties;
    public LanguageProperties build() {
      return new LanguageProperties(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<LanguageProperties> {

    private final ListParser<LanguageProperty> mSubtitlePropertiesParser;
    private final ListParser<LanguageProperty> mAudioPropertiesParser;

    public Parser(@Nonnull ObjectMapper objectMapper) {
      super(objectMapper);
      // Each list gets its own element parser, and both are built from the ObjectMapper passed to
      // this Parser.
      mSubtitlePropertiesParser = ListParser.newParser(new LanguageProperty.Parser(objectMapper));
      mAudioPropertiesParser = ListParser.newParser(new LanguageProperty.Parser(objectMapper));
    }

    @Override
    @Nonnull
    public LanguageProperties parse(@Nonnull JsonNode rootNode) throws IOException, JsonContractException {
      final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
      final Object tracer = servicetypesProxy.beginTrace("LanguageProperties:ParseTree");
      try {
        return parseInternal(rootNode);
      } finally {
        // Closes the trace even if a nested list parse throws.
        servicetypesProxy.endTrace(tracer);
      }
    }

    @Override
    @Nonnull
    public LanguageProperties parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
      final Object tracer = servicetypesProxy.beginTrace("LanguageProperties:Parse");
      try {
        return parseInternal(jp);
      } finally {
        servicetypesProxy.endTrace(tracer);
      }
    }

    @Nonnull
    private LanguageProperties parseInternal(@Nonnull JsonNode rootNode) throws IOException, JsonContractException {
      // Fails fast on a non-object root, before either list parser is called.
      JsonParsingUtils.throwIfNotObject(rootNode, "LanguageProperties");

      LanguageProperties.Builder builder = new LanguageProperties.Builder();
      Iterator<String> fieldNames = rootNode.fieldNames();
      while (fieldNames.hasNext()) {
        String fieldName = fieldNames.next();
        JsonNode value = rootNode.get(fieldName);
        try {
          // Keys are matched exactly and case-sensitively, so for example "AudioProperties" falls
          // through and is ignored.
          switch (fieldName) {
            case "subtitleProperties" :
              builder.subtitleProperties = value.isNull() ? null : mSubtitlePropertiesParser.parse(value);
              break;
            case "audioProperties" :
              builder.audioProperties = value.isNull() ? null : mAudioPropertiesParser.parse(value);
              break;
          }
        } catch (JsonContractException jce) {
          // A contract error inside one list is logged here, and the other key is still processed,
          // so only the failing list ends absent.
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing LanguageProperties"
              + " so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      return builder.build();
    }

    @Nonnull
    private LanguageProperties parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      LanguageProperties.Builder builder = new LanguageProperties.Builder();
      String fieldName;
      // Precondition: the current token must be the object's opening brace when this method is
      // entered.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

      while (JsonValidator.isInsideObject(jp.nextToken())) {
        if (JsonToken.FIELD_NAME == jp.getCurrentToken()) {
          fieldName = jp.getCurrentName();
          jp.nextToken();
          JsonToken fieldToken = jp.getCurrentToken();
          try {
            switch (fieldName) {
              case "subtitleProperties" :
                // The value token is already current here, so the list parser starts on it
                // directly, and a null value never reaches the list parser.
                builder.subtitleProperties = fieldToken == JsonToken.VALUE_NULL ? null : mSubtitlePropertiesParser.parse(jp);
                break;
              case "audioProperties" :
                builder.audioProperties = fieldToken == JsonToken.VALUE_NULL ? null : mAudioPropertiesParser.parse(jp);
                break;
              default:
                // Moves past the full nested structure of any unrecognised key so that the
                // enclosing loop stays aligned with this object's members.
                jp.skipChildren();
            }
          } catch (JsonContractException jce) {
            ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing LanguageProperties"
                + " so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
      }

      return builder.build();
    }
  }
}
