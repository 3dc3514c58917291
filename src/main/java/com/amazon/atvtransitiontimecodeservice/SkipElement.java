/*
 * Holds one skippable element: optional start, end and skip-button timecodes in milliseconds plus
 * an optional element type. Callers fill the public fields of Builder and call build(), which
 * turns each null field into an absent Optional. Parser reads the same four fields either from a
 * Jackson JsonNode tree or from a streaming JsonParser. Both paths fill a fresh Builder, ignore
 * unknown keys, and log a field that fails to parse and then go on. Each public parse call opens a
 * trace span that is closed in a finally block.
 */
package com.amazon.atvtransitiontimecodeservice;

import com.amazon.atvtransitiontimecodeservice.types.ElementType;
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

/**
 * One skippable element of a content, described by optional start and end timecodes,
 * an optional skip button showtime and an optional element type.
 */
public class SkipElement {

  /**
   * The time in milliseconds at which the skippable portion starts; may be absent.
   */
  public final Optional<Long> startTimecodeMs;
  /**
   * The time in milliseconds at which the skippable portion ends; may be absent.
   */
  public final Optional<Long> endTimecodeMs;
  /**
   * The time in milliseconds at which the skip button should be shown; may be absent.
   */
  public final Optional<Long> buttonShowtimeMs;
  /**
   * The type of the element; may be absent.
   */
  public final Optional<ElementType> elementType;

  /**
   * Each field is copied once, at construction, so later writes to the builder do not change an
   * already built element; for example a builder with only endTimecodeMs = 5000L yields an element
   * whose other three fields are Optional.absent().
   */
  private SkipElement(@Nonnull final Builder builder) {
    startTimecodeMs = Optional.fromNullable(builder.startTimecodeMs);
    endTimecodeMs = Optional.fromNullable(builder.endTimecodeMs);
    buttonShowtimeMs = Optional.fromNullable(builder.buttonShowtimeMs);
    elementType = Optional.fromNullable(builder.elementType);
  }

  @Override
  public boolean equals(final Object obj) {

    if (obj == this) {
      return true;
    }

    if (!(obj instanceof SkipElement)) {
      return false;
    }

    final SkipElement other = (SkipElement)obj;

    // Optional equality compares the wrapped values, so two absent fields match and
    // Optional.of(5000L) matches another Optional.of(5000L).
    return Objects.equal(startTimecodeMs, other.startTimecodeMs)
      && Objects.equal(endTimecodeMs, other.endTimecodeMs)
      && Objects.equal(buttonShowtimeMs, other.buttonShowtimeMs)
      && Objects.equal(elementType, other.elementType);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal elements always hash alike.
    return Objects.hashCode(
      startTimecodeMs,
      endTimecodeMs,
      buttonShowtimeMs,
      elementType);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("startTimecodeMs", startTimecodeMs)
      .add("endTimecodeMs", endTimecodeMs)
      .add("buttonShowtimeMs", buttonShowtimeMs)
      .add("elementType", elementType)
      .toString();
  }

  /**
   * A builder for {@link SkipElement}.
   */
  public static class Builder {


    /**
     * Public and unchecked: null means "not set" and becomes an absent Optional in build().
     */
    public Long startTimecodeMs;        // nullable
    public Long endTimecodeMs;        // nullable
    public Long buttonShowtimeMs;        // nullable
    public ElementType elementType;        // nullable

    /**
     * Each call creates a new SkipElement from the current field values, so one builder can be
     * reused after changing some fields.
     */
    public SkipElement build() {
      return new SkipElement(this);
    }
  }

  /**
   * A parser for {@link SkipElement}.
   */
  public static class Parser extends JacksonJsonParserBase<SkipElement> {

    /**
     * Field parsers are created once per Parser and reused for every element it parses.
     */
    private final EnumParser<ElementType> mElementTypeParser = EnumParser.newParser(ElementType.class);
    private final SimpleParsers.LongParser mLongParser = SimpleParsers.LongParser.INSTANCE;

    /**
     * @param objectMapper the Jackson {@link ObjectMapper} instance to use for parsing
     *                     self-contained JSON.
     */
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

    @Nonnull
    @Override
    public SkipElement parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
      final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
      // The token from beginTrace must be handed back to endTrace; the finally block makes sure
      // this happens even when parsing throws.
      final Object traceToken = serviceTypesProxy.beginTrace("SkipElement:ParseTree");
      try {
        return parseInternal(rootNode);
      } finally {
        serviceTypesProxy.endTrace(traceToken);
      }
    }

    @Nonnull
    @Override
    public SkipElement parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
      final Object traceToken = serviceTypesProxy.beginTrace("SkipElement:Parse");
      try {
        return parseInternal(jsonParser);
      } finally {
        serviceTypesProxy.endTrace(traceToken);
      }
    }

    @Nonnull
    private SkipElement parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {

      // Rejects a non-object root before any field is read, so an array or a scalar fails as a
      // whole rather than yielding an empty element.
      JsonParsingUtils.throwIfNotObject(rootNode, "SkipElement");
      final Builder builder = new Builder();
      final Iterator<String> fieldNames = rootNode.fieldNames();

      while (fieldNames.hasNext()) {
        final String fieldName = fieldNames.next();
        final JsonNode fieldNode = rootNode.get(fieldName);

        try {
          switch (fieldName) {
            // An explicit JSON null is stored as null, so it ends up absent, exactly like a key
            // that is missing.
            case "startTimecodeMs": builder.startTimecodeMs = fieldNode.isNull() ? null : mLongParser.parse(fieldNode);
              break;
            case "endTimecodeMs": builder.endTimecodeMs = fieldNode.isNull() ? null : mLongParser.parse(fieldNode);
              break;
            case "buttonShowtimeMs": builder.buttonShowtimeMs = fieldNode.isNull() ? null : mLongParser.parse(fieldNode);
              break;
            case "elementType": builder.elementType = fieldNode.isNull() ? null : mElementTypeParser.parse(fieldNode);
              break;
            // Unknown keys are ignored; the tree already holds their values, so nothing has to be
            // skipped.
            default:
            break;
          }
        } catch (JsonContractException jce) {
          final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
          serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing SkipElement " +
                  "so we may drop this from the response (if field was required). Will try to continue parsing.");
          continue;
        }
      }

      return builder.build();
    }

    @Nonnull
    private SkipElement parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {

      final Builder builder = new Builder();
      // The caller must already have moved the parser onto the object's START_OBJECT token.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

      while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
        // Only field-name tokens start a field; any other token inside the object is passed over.
        if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
          continue;
        }
        final String fieldName = jsonParser.getCurrentName();
        // Moves onto the field's value, so the null check and the value parsers below read the
        // value token and not the name.
        jsonParser.nextToken();
        final JsonToken nextToken = jsonParser.getCurrentToken();
        try {
          switch (fieldName) {
            // When a key repeats in the stream, the later value overwrites the earlier one in the
            // builder.
            case "startTimecodeMs": builder.startTimecodeMs = nextToken == JsonToken.VALUE_NULL ? null : mLongParser.parse(jsonParser);
                  break;
            case "endTimecodeMs": builder.endTimecodeMs = nextToken == JsonToken.VALUE_NULL ? null : mLongParser.parse(jsonParser);
                  break;
            case "buttonShowtimeMs": builder.buttonShowtimeMs = nextToken == JsonToken.VALUE_NULL ? null : mLongParser.parse(jsonParser);
                  break;
            case "elementType": builder.elementType = nextToken == JsonToken.VALUE_NULL ? null :  mElementTypeParser.parse(jsonParser);
                  break;
            // skipChildren moves past a nested object or array of an unknown key, so its inner
            // field names are not read as this element's fields; for a scalar it does not move.
            default: jsonParser.skipChildren();
                  break;
          }
        } catch (JsonContractException jce) {
          final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
          serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing SkipElement " +
              "so we may drop this from the response (if field was required). Will try to continue parsing.");
          continue;
        }
      }
      return builder.build();
    }
  }

}
