/*
 * Holds an optional error message and reads it from JSON, either from a prebuilt Jackson tree or
 * from a streaming parser positioned on an object. Each public parse method wraps its private
 * parseInternal counterpart in a trace that ServiceTypesProxy begins and ends. Both parseInternal
 * methods fill a mutable Builder field by field before build() creates the result. A missing
 * message key and a JSON null both end as Optional.absent(). A field that fails its contract check
 * is reported through the proxy, and parsing continues.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class InvalidInputException {

  /**
   * Absent when the builder's message was null, which covers both a missing key and an explicit
   * JSON null.
   */
  public final Optional<String> message;

  private InvalidInputException(Builder builder) {
    message = Optional.fromNullable(builder.message);
  }

  @Override
  public boolean equals(Object obj) {
    if(obj == this) {
      return true;
    }

    if (!(obj instanceof InvalidInputException)) {
      return false;
    }
    InvalidInputException other = (InvalidInputException) obj;

    // Optional equality compares the wrapped strings, so two absent messages are equal, and so are
    // two instances both holding "x".
    return Objects.equal(message, other.message);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(message);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("message", message)
      .toString();
  }

  /**
   * Mutable staging object whose field the parsers set directly; each build() call wraps the
   * current message in a new instance.
   */
  public static class Builder {
    public String message;
    public InvalidInputException build() {
      return new InvalidInputException(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<InvalidInputException> {
    private final SimpleParsers.StringParser mStringParser;

    public Parser(@Nonnull ObjectMapper objectMapper) {
      super(objectMapper);
      mStringParser = SimpleParsers.StringParser.INSTANCE;
    }

    @Override
    @Nonnull
    public InvalidInputException parse(@Nonnull JsonNode rootNode) throws IOException, JsonContractException {
      final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
      final Object tracer = servicetypesProxy.beginTrace("InvalidInputException:ParseTree");
      try {
        return parseInternal(rootNode);
      } finally {
        servicetypesProxy.endTrace(tracer);
      }
    }

    @Override
    @Nonnull
    public InvalidInputException parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
      final Object tracer = servicetypesProxy.beginTrace("InvalidInputException:Parse");
      try {
        return parseInternal(jp);
      } finally {
        servicetypesProxy.endTrace(tracer);
      }
    }

    @Nonnull
    private InvalidInputException parseInternal(@Nonnull JsonNode rootNode) throws IOException, JsonContractException {
      // Rejects a non-object root up front with a contract error, so the loop below can assume
      // named members.
      JsonParsingUtils.throwIfNotObject(rootNode, "InvalidInputException");

      InvalidInputException.Builder builder = new InvalidInputException.Builder();
      Iterator<String> fieldNames = rootNode.fieldNames();
      while (fieldNames.hasNext()) {
        String fieldName = fieldNames.next();
        JsonNode value = rootNode.get(fieldName);
        try {
          // There is no default branch, so unknown keys in the tree are ignored; a tree needs
          // nothing consumed to move past them.
          switch (fieldName) {
            case "message" :
              builder.message = value.isNull() ? null : mStringParser.parse(value);
              break;
          }
        } catch (JsonContractException jce) {
          // Logging instead of rethrowing lets the remaining fields still be read; the failed
          // field keeps whatever the builder already held, which is null unless an earlier
          // duplicate key set it.
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing InvalidInputException"
              + " so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      return builder.build();
    }

    @Nonnull
    private InvalidInputException parseInternal(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      InvalidInputException.Builder builder = new InvalidInputException.Builder();
      String fieldName;
      // Precondition: the caller must already have advanced the parser onto the object's opening
      // brace; any other current token fails here.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

      while (JsonValidator.isInsideObject(jp.nextToken())) {
        // Only a field name starts a member; after it, the next token read is that member's value.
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
                // For an unknown key, skipChildren jumps over a nested object or array so that the
                // loop's next token is back at this object's level; for a scalar value it does
                // nothing.
                jp.skipChildren();
            }
          } catch (JsonContractException jce) {
            ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing InvalidInputException"
                + " so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
      }

      return builder.build();
    }
  }
}
