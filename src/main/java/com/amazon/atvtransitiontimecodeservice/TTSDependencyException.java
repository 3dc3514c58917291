/*
 * Builds and parses a dependency-failure error that takes all its state from TTSException. Its
 * Builder extends TTSException.Builder and overrides build() to return this subtype. Parser reads
 * only the "message" key, from a JsonNode tree or a streaming JsonParser, into the inherited
 * builder field. A null message is stored as null, and a message that fails to parse is logged and
 * skipped.
 */
package com.amazon.atvtransitiontimecodeservice;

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

public class TTSDependencyException extends TTSException {

  /**
   * All state is set by the superclass constructor from the inherited builder fields.
   */
  private TTSDependencyException(@Nonnull final Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(final Object obj) {

    if (obj == this) {
      return true;
    }

    // The subtype check comes first, so an object of another class never reaches the superclass
    // comparison even if its fields match.
    if (!(obj instanceof TTSDependencyException)) {
      return false;
    }

    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    // Wraps the superclass hash in a one-element array hash, 31 + super.hashCode(); for example a
    // superclass hash of 7 gives 38, so equal objects still hash alike.
    return Objects.hashCode(super.hashCode());
  }

  @Override
  public String toString() {
    // No fields are added, so the output is only the simple class name with empty braces, and the
    // message is not shown.
    return MoreObjects.toStringHelper(this)
      .toString();
  }

  /**
   * A builder for {@link TTSDependencyException}.
   */
  public static class Builder extends TTSException.Builder {

    @Override
    public TTSDependencyException build() {
      return new TTSDependencyException(this);
    }
  }

  /**
   * A parser for {@link TTSDependencyException}.
   */
  public static class Parser extends JacksonJsonParserBase<TTSDependencyException> {

    /**
     * Used for the "message" key; the name differs from the JSON key it reads.
     */
    private final SimpleParsers.StringParser merrorMessageParser = SimpleParsers.StringParser.INSTANCE;

    /**
     * @param objectMapper the Jackson {@link ObjectMapper} instance to use for parsing
     *                     self-contained JSON.
     */
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
    }

    @Nonnull
    @Override
    public TTSDependencyException parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
      final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
      // The trace token is given back in finally, so the span always ends.
      final Object traceToken = serviceTypesProxy.beginTrace("TTSDependencyException:ParseTree");
      try {
        return parseInternal(rootNode);
      } finally {
        serviceTypesProxy.endTrace(traceToken);
      }
    }

    @Nonnull
    @Override
    public TTSDependencyException parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
      final Object traceToken = serviceTypesProxy.beginTrace("TTSDependencyException:Parse");
      try {
        return parseInternal(jsonParser);
      } finally {
        serviceTypesProxy.endTrace(traceToken);
      }
    }

    @Nonnull
    private TTSDependencyException parseInternal(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {

      // A non-object root throws before any builder is created.
      JsonParsingUtils.throwIfNotObject(rootNode, "TTSDependencyException");
      final Builder builder = new Builder();
      final Iterator<String> fieldNames = rootNode.fieldNames();

      while (fieldNames.hasNext()) {
        final String fieldName = fieldNames.next();
        final JsonNode fieldNode = rootNode.get(fieldName);

        try {
          switch (fieldName) {
            // An explicit null leaves the inherited message null; any other key is ignored.
            case "message": builder.message = fieldNode.isNull() ? null : merrorMessageParser.parse(fieldNode);
              break;
            default:
            break;
          }
        } catch (JsonContractException jce) {
          final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
          serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing TTSDependencyException " +
                  "so we may drop this from the response (if field was required). Will try to continue parsing.");
          continue;
        }
      }

      return builder.build();
    }

    @Nonnull
    private TTSDependencyException parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {

      final Builder builder = new Builder();
      // The caller must have the parser on START_OBJECT before calling.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

      while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
        if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
          continue;
        }
        final String fieldName = jsonParser.getCurrentName();
        jsonParser.nextToken();
        final JsonToken nextToken = jsonParser.getCurrentToken();
        try {
          switch (fieldName) {
            // If "message" repeats, the last value wins.
            case "message": builder.message = nextToken == JsonToken.VALUE_NULL ? null : merrorMessageParser.parse(jsonParser);
                  break;
            // Skips the value of any other key, along with its nested content, so inner keys are
            // never taken for "message".
            default: jsonParser.skipChildren();
                  break;
          }
        } catch (JsonContractException jce) {
          final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
          serviceTypesProxy.exception(jce, fieldName + " failed to parse when parsing TTSDependencyException " +
              "so we may drop this from the response (if field was required). Will try to continue parsing.");
          continue;
        }
      }
      return builder.build();
    }
  }

}
