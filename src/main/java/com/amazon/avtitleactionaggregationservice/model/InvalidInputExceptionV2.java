/*
 * Describes the V2 invalid-input error, whose message is held through the inherited
 * TitleActionAggregationNonRetryableException and its Builder, and reads it from JSON through a
 * Jackson tree or a streaming parser. Each public parse call opens a ServiceTypesProxy trace,
 * delegates to the matching parseInternal, and closes the trace in a finally block. The parsers
 * set the inherited builder message and store a JSON null as null. A field that fails its contract
 * check is reported through the proxy, and parsing does not stop.
 */
package com.amazon.avtitleactionaggregationservice.model;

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

public class InvalidInputExceptionV2 extends TitleActionAggregationNonRetryableException {

  /**
   * This class declares no fields of its own, so the superclass constructor reads everything it
   * needs from the shared builder.
   */
  private InvalidInputExceptionV2(InvalidInputExceptionV2.Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object obj) {
    if(obj == this) {
      return true;
    }

    if (!(obj instanceof InvalidInputExceptionV2)) {
      return false;
    }
    InvalidInputExceptionV2 other = (InvalidInputExceptionV2) obj;

    // Once the type check passes, the superclass comparison alone decides equality.
    return super.equals(obj);
  }

  @Override
  public int hashCode() {
    // Objects.hashCode on a single value gives 31 plus that value's hash, so a superclass hash of
    // 5 becomes 36; equal objects still get equal hashes.
    return Objects.hashCode(super.hashCode());
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .toString();
  }

  /**
   * Inherits the message field that the parsers below assign; build() only decides which concrete
   * type is created.
   */
  public static class Builder extends TitleActionAggregationNonRetryableException.Builder {
    public InvalidInputExceptionV2 build() {
      return new InvalidInputExceptionV2(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<InvalidInputExceptionV2> {
    private final SimpleParsers.StringParser mStringParser;

    public Parser(@Nonnull ObjectMapper objectMapper) {
      super(objectMapper);
      mStringParser = SimpleParsers.StringParser.INSTANCE;
    }

    @Override
    @Nonnull
    public InvalidInputExceptionV2 parse(@Nonnull JsonNode rootNode) throws IOException, JsonContractException {
      final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
      final Object tracer = servicetypesProxy.beginTrace("InvalidInputExceptionV2:ParseTree");
      try {
        return parseInternal(rootNode);
      } finally {
        // Ends the trace on both normal return and exception, keeping begin and end calls paired.
        servicetypesProxy.endTrace(tracer);
      }
    }

    @Override
    @Nonnull
    public InvalidInputExceptionV2 parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
      final Object tracer = servicetypesProxy.beginTrace("InvalidInputExceptionV2:Parse");
      try {
        return parseInternal(jp);
      } finally {
        servicetypesProxy.endTrace(tracer);
      }
    }

    @Nonnull
    private InvalidInputExceptionV2 parseInternal(@Nonnull JsonNode rootNode) throws IOException, JsonContractException {
      // A non-object root fails here with a contract error before any builder work starts.
      JsonParsingUtils.throwIfNotObject(rootNode, "InvalidInputExceptionV2");

      InvalidInputExceptionV2.Builder builder = new InvalidInputExceptionV2.Builder();
      Iterator<String> fieldNames = rootNode.fieldNames();
      while (fieldNames.hasNext()) {
        String fieldName = fieldNames.next();
        JsonNode value = rootNode.get(fieldName);
        try {
          // Only the exact key "message" is read, and any other key in the tree is ignored.
          switch (fieldName) {
            case "message" :
              builder.message = value.isNull() ? null : mStringParser.parse(value);
              break;
          }
        } catch (JsonContractException jce) {
          // The error is logged and the loop moves on, so a bad message value leaves the builder's
          // message unchanged rather than failing the whole parse.
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing InvalidInputExceptionV2"
              + " so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      return builder.build();
    }

    @Nonnull
    private InvalidInputExceptionV2 parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      InvalidInputExceptionV2.Builder builder = new InvalidInputExceptionV2.Builder();
      String fieldName;
      // The caller must pass a parser whose current token is the object's opening brace.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

      while (JsonValidator.isInsideObject(jp.nextToken())) {
        if (JsonToken.FIELD_NAME == jp.getCurrentToken()) {
          fieldName = jp.getCurrentName();
          jp.nextToken();
          JsonToken fieldToken = jp.getCurrentToken();
          try {
            switch (fieldName) {
              case "message" :
                builder.message = fieldToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                break;
              default:
                // Skips the whole nested value of an unknown key, so that nested field names are
                // not mistaken for this object's own keys.
                jp.skipChildren();
            }
          } catch (JsonContractException jce) {
            ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing InvalidInputExceptionV2"
                + " so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
      }

      return builder.build();
    }
  }
}
