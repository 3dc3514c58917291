/*
 * Represents a bad scheme configuration error as a DecorationException subtype and reads it from
 * JSON, either from a parsed tree or by streaming tokens. Each public parse method wraps a private
 * parseInternal in a begin/end trace pair. Each parseInternal fills a fresh Builder, whose build()
 * hands it to the constructor. Only the "message" field is read and other fields are ignored. A
 * field that fails with JsonContractException is reported and skipped, so parsing carries on.
 */
package com.amazon.atv.titledecoration;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Exception for a bad scheme configuration given to title decoration
 */
public class BadSchemeConfiguration extends DecorationException {
  /**
   * Protected so instances normally come from Builder.build(); this class adds no fields, so the
   * builder is handled entirely by the DecorationException constructor.
   */
  protected BadSchemeConfiguration(@Nonnull final Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    // instanceof also admits subclasses; past the identity check, equality rests only on what
    // DecorationException.equals compares.
    if (!(obj instanceof BadSchemeConfiguration)) {
      return false;
    }

    final BadSchemeConfiguration other = (BadSchemeConfiguration) obj;
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    // Wraps the superclass hash in a one-element Guava hash, so instances equal under equals still
    // share a hash code.
    return Objects.hashCode(super.hashCode());
  }

  @Override
  @Nonnull
  public String toString() {
    // No fields are added to the helper, so this yields only the simple class name with empty
    // braces, e.g. BadSchemeConfiguration{}.
    return MoreObjects.toStringHelper(this)
            .toString();
  }

  /**
   * Builder for BadSchemeConfiguration
   */
  public static class Builder extends DecorationException.Builder {
    @Nonnull
    @Override
    public BadSchemeConfiguration build() {
      return new BadSchemeConfiguration(this);
    }
  }

  /**
   * Parser for BadSchemeConfiguration
   */
  public static class Parser extends JacksonJsonParserBase<BadSchemeConfiguration> {
    /**
     * Shared string parser instance, used for the message field by both parse paths.
     */
    private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

    @Override
    @Nonnull
    public BadSchemeConfiguration parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      // The tree path is traced as ParseTree; endTrace sits in finally so the trace is closed even
      // when parsing throws.
      final ServiceTypesProxy stats = ServiceTypesProxy.getInstance();
      final Object token = stats.beginTrace("BadSchemeConfiguration:ParseTree");

      try {
        return parseInternal(node);
      } finally {
        stats.endTrace(token);
      }
    }

    @Override
    @Nonnull
    public BadSchemeConfiguration parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy stats = ServiceTypesProxy.getInstance();
      // The streaming path uses its own trace name, Parse, so the two paths can be told apart.
      final Object token = stats.beginTrace("BadSchemeConfiguration:Parse");

      try {
        return parseInternal(parser);
      } finally {
        stats.endTrace(token);
      }
    }

    @Nonnull
    private BadSchemeConfiguration parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      // Throws before iterating if the node is not a JSON object, e.g. an array or a string,
      // naming the type for context.
      JsonParsingUtils.throwIfNotObject(node, "BadSchemeConfiguration");

      final Builder builder = new Builder();
      final Iterator<String> iterator = node.fieldNames();
      while (iterator.hasNext()) {
        final String fieldName = iterator.next();
        final JsonNode fieldNode = node.get(fieldName);

        try {
          // Only "message" is recognised; other names fall through with no default, and nothing
          // needs skipping because the tree is already built.
          switch (fieldName) {
            case "message":
              // A JSON null sets message to null without calling the string parser, e.g.
              // {"message":null} gives null and {"message":"x"} gives "x".
              builder.message = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
              break;
            }
        } catch (JsonContractException e) {
          // The failure is reported and the loop goes on, so message keeps whatever value the
          // builder already held.
          final ServiceTypesProxy stats = ServiceTypesProxy.getInstance();
          stats.exception(e, fieldName + " failed to parse when parsing " +
                                            "BadSchemeConfiguration so we may drop this " +
                                            "from the response (if field was required). Will try " +
                                            "to continue parsing.");
        }
      }

      return builder.build();
    }

    @Nonnull
    private BadSchemeConfiguration parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
      final Builder builder = new Builder();
      // The parser must already be on START_OBJECT when called; otherwise checkEqual fails, so
      // callers must advance to the object first.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      JsonToken token;
      // isInsideObject decides when the object has ended; tokens other than field names are passed
      // over.
      while (JsonValidator.isInsideObject(token = parser.nextToken())) {
        if (token != JsonToken.FIELD_NAME) continue;
        final String fieldName = parser.getCurrentName();
        // Moves from the field name to its value, so fieldToken is the value's first token, such
        // as VALUE_STRING, VALUE_NULL or START_OBJECT.
        parser.nextToken();
        final JsonToken fieldToken = parser.getCurrentToken();

        try {
          switch (fieldName) {
            case "message":
              builder.message = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
              break;
            default:
              // Unknown values are skipped whole: skipChildren jumps past a nested object or array
              // so the next nextToken lands on the following field name, and does nothing for a
              // scalar.
              parser.skipChildren();
          }
        } catch (JsonContractException e) {
          final ServiceTypesProxy stats = ServiceTypesProxy.getInstance();
          stats.exception(e, fieldName + " failed to parse when parsing " +
                                            "BadSchemeConfiguration so we may drop this " +
                                            "from the response (if field was required). Will try " +
                                            "to continue parsing.");
        }
      }
      // Builds even if no message field appeared, so {} yields an instance with the builder's
      // default message.
      return builder.build();
    }
  }
}
