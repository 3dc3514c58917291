/*
 * Describes one language track entry: an optional enum type plus optional locale, id and name
 * strings, read from JSON. Its Parser pairs an EnumParser over LanguagePropertyType with the
 * shared string parser and maps the four keys onto a Builder. It reads from either a Jackson tree
 * or a streaming parser, and each public entry is traced through ServiceTypesProxy. Each key is
 * handled on its own: a null, missing or failing value leaves only that field absent, and the rest
 * of the object is still read. LanguageProperties uses this Parser for each element of its lists.
 */
package com.amazon.avtitleactionaggregationservice.model;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

public class LanguageProperty {

  /**
   * Absent when the type key is missing, is null, or is rejected by the enum parser.
   */
  public final Optional<LanguagePropertyType> type;
  public final Optional<String> locale;
  public final Optional<String> id;
  public final Optional<String> name;

  private LanguageProperty(Builder builder) {
    type = Optional.fromNullable(builder.type);
    locale = Optional.fromNullable(builder.locale);
    id = Optional.fromNullable(builder.id);
    name = Optional.fromNullable(builder.name);
  }

  @Override
  public boolean equals(Object obj) {
    if(obj == this) {
      return true;
    }

    if (!(obj instanceof LanguageProperty)) {
      return false;
    }
    LanguageProperty other = (LanguageProperty) obj;

    // All four Optionals must match; the && chain stops at the first difference, so the same type
    // and locale with a different id returns false without comparing name.
    return Objects.equal(type, other.type)
      && Objects.equal(locale, other.locale)
      && Objects.equal(id, other.id)
      && Objects.equal(name, other.name);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal entries hash alike.
    return Objects.hashCode(type, locale, id, name);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("type", type)
      .add("locale", locale)
      .add("id", id)
      .add("name", name)
      .toString();
  }

  /**
   * Mutable holder that the parsers write directly; any field still null at build() becomes
   * absent.
   */
  public static class Builder {
    public LanguagePropertyType type;
    public String locale;
    public String id;
    public String name;
    public LanguageProperty build() {
      return new LanguageProperty(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<LanguageProperty> {
    private final EnumParser<LanguagePropertyType> mLanguagePropertyTypeParser;
    private final SimpleParsers.StringParser mStringParser;

    public Parser(@Nonnull ObjectMapper objectMapper) {
      super(objectMapper);
      // The enum parser is tied to LanguagePropertyType at construction, so only that enum's
      // values can fill the type field.
      mLanguagePropertyTypeParser = EnumParser.newParser(LanguagePropertyType.class);
      mStringParser = SimpleParsers.StringParser.INSTANCE;
    }

    @Override
    @Nonnull
    public LanguageProperty parse(@Nonnull JsonNode rootNode) throws IOException, JsonContractException {
      final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
      final Object tracer = servicetypesProxy.beginTrace("LanguageProperty:ParseTree");
      try {
        return parseInternal(rootNode);
      } finally {
        // Ends the trace in every outcome, including a thrown parse error.
        servicetypesProxy.endTrace(tracer);
      }
    }

    @Override
    @Nonnull
    public LanguageProperty parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
      final Object tracer = servicetypesProxy.beginTrace("LanguageProperty:Parse");
      try {
        return parseInternal(jp);
      } finally {
        servicetypesProxy.endTrace(tracer);
      }
    }

    @Nonnull
    private LanguageProperty parseInternal(@Nonnull JsonNode rootNode) throws IOException, JsonContractException {
      // A non-object root is rejected before any field is read.
      JsonParsingUtils.throwIfNotObject(rootNode, "LanguageProperty");

      LanguageProperty.Builder builder = new LanguageProperty.Builder();
      Iterator<String> fieldNames = rootNode.fieldNames();
      while (fieldNames.hasNext()) {
        String fieldName = fieldNames.next();
        JsonNode value = rootNode.get(fieldName);
        try {
          // There is no default branch, so unknown keys in the tree are ignored.
          switch (fieldName) {
            case "type" :
              builder.type = value.isNull() ? null : mLanguagePropertyTypeParser.parse(value);
              break;
            case "locale" :
              builder.locale = value.isNull() ? null : mStringParser.parse(value);
              break;
            case "id" :
              builder.id = value.isNull() ? null : mStringParser.parse(value);
              break;
            case "name" :
              builder.name = value.isNull() ? null : mStringParser.parse(value);
              break;
          }
        } catch (JsonContractException jce) {
          // Logs the failing key and continues, so, for example, a bad type still lets locale, id
          // and name be filled.
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing LanguageProperty"
              + " so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      return builder.build();
    }

    @Nonnull
    private LanguageProperty parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      LanguageProperty.Builder builder = new LanguageProperty.Builder();
      String fieldName;
      // The caller must leave the parser on the object's opening brace; otherwise this check
      // fails.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

      while (JsonValidator.isInsideObject(jp.nextToken())) {
        if (JsonToken.FIELD_NAME == jp.getCurrentToken()) {
          fieldName = jp.getCurrentName();
          jp.nextToken();
          JsonToken fieldToken = jp.getCurrentToken();
          try {
            // Keys are matched exactly, and a repeated key is parsed again, so its later value
            // replaces the earlier one in the builder.
            switch (fieldName) {
              case "type" :
                builder.type = fieldToken == JsonToken.VALUE_NULL ? null : mLanguagePropertyTypeParser.parse(jp);
                break;
              case "locale" :
                builder.locale = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                break;
              case "id" :
                builder.id = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                break;
              case "name" :
                builder.name = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                break;
              default:
                // Skips the entire nested value of an unknown key so that the loop resumes at this
                // object's next member.
                jp.skipChildren();
            }
          } catch (JsonContractException jce) {
            ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing LanguageProperty"
                + " so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
      }

      return builder.build();
    }
  }
}
