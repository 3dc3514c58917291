/*
 * An immutable error payload holding an optional message string, with a parser that reads it from
 * JSON. It is a plain value type with no superclass, not a Throwable. The parser reads either a
 * JsonNode tree or a streaming JsonParser, fills a Builder, and builds the value. A missing or
 * null message gives an absent Optional, and so does one that fails to parse unless an earlier
 * duplicate already set it.
 */
package com.amazon.av.clientdownloadservice;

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

/**
 * Exception representing an internal failure in a dependent service
 */
public class DependencyFailureException {
  /**
   * Describes why the dependency in service of the request failed.
   */
  public final Optional<String> message;

  private DependencyFailureException(Builder builder) {
    // Optional.fromNullable turns a null builder message into Optional.absent.
    this.message = Optional.fromNullable(builder.message);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof DependencyFailureException)) {
      return false;
    }
    final DependencyFailureException other = (DependencyFailureException)obj;
    // Equality and the hash code both depend only on message, which keeps them consistent.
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
   * Mutable holder that the parser fills. build can be called while message is still unset.
   */
  public static class Builder {
    public String message;

    public DependencyFailureException build() {
      return new DependencyFailureException(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<DependencyFailureException> {
    private final SimpleParsers.StringParser mstringTypeParser = SimpleParsers.StringParser.INSTANCE;

    public Parser(@Nonnull final ObjectMapper mapper) {
      super(mapper);
    }

    @Nonnull
    @Override
    public DependencyFailureException parse(@Nonnull JsonNode json) throws IOException,
        JsonContractException {
      ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // Trace names end in :ParseTree for the tree path and :Parse for the streaming path. The
      // finally block closes the trace even when an exception is thrown.
      Object traceToken = proxy.beginTrace("DependencyFailureException" + ":ParseTree");
      try {
        DependencyFailureException parsed = parseInternal(json);
        return parsed;
      } finally {
        proxy.endTrace(traceToken);
      }
    }

    @Nonnull
    @Override
    public DependencyFailureException parse(@Nonnull JsonParser parser) throws IOException,
        JsonParseException, JsonContractException {
      ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      Object traceToken = proxy.beginTrace("DependencyFailureException" + ":Parse");
      try {
        DependencyFailureException parsed = parseInternal(parser);
        return parsed;
      } finally {
        proxy.endTrace(traceToken);
      }
    }

    @Nonnull
    private DependencyFailureException parseInternal(@Nonnull JsonNode json) throws IOException,
        JsonContractException {
      // Fails fast on a node that is not an object, such as an array or a string, before reading
      // any fields.
      JsonParsingUtils.throwIfNotObject(json, "DependencyFailureException");
      DependencyFailureException.Builder builder = new DependencyFailureException.Builder();
      Iterator<String> fieldNames = json.fieldNames();
      while (fieldNames.hasNext()) {
        String fieldName = fieldNames.next();
        JsonNode fieldValue = json.get(fieldName);
        try {
          switch (fieldName) {
            case "message":
              // For {"message":"timeout","code":5}, message becomes "timeout" and the default
              // branch ignores code.
              builder.message = fieldValue.isNull() ? null : mstringTypeParser.parse(fieldValue);
              break;
            default:
              break;
          }
        } catch (JsonContractException jsonContractException) {
          ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
          // A contract failure on one field is logged, and parsing moves on to the next field
          // instead of failing the whole object.
          proxy.exception(jsonContractException, fieldName + " failed to parse when parsing DependencyFailureException so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      return builder.build();
    }

    @Nonnull
    private DependencyFailureException parseInternal(@Nonnull JsonParser parser) throws IOException,
        JsonParseException, JsonContractException {
      DependencyFailureException.Builder builder = new DependencyFailureException.Builder();
      JsonToken tokenType;
      // The parser must already be on START_OBJECT, so callers advance to the object before
      // calling parse.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      // Reads the next token each round, but only field names trigger any work. Each value is
      // handled or skipped in the same round that read its name.
      while (JsonValidator.isInsideObject(tokenType = parser.nextToken())) {
        if (tokenType == JsonToken.FIELD_NAME) {
          String fieldName = parser.getCurrentName();
          parser.nextToken();
          tokenType = parser.getCurrentToken();
          try {
            switch (fieldName) {
              case "message":
                // A null token is left in place, and the next nextToken call steps over it.
                builder.message = tokenType == JsonToken.VALUE_NULL ? null : mstringTypeParser.parse(parser);break;
              default:
                // skipChildren consumes the whole nested value of an unknown field, so the next
                // loop step lands on the following field name or the closing brace.
                parser.skipChildren();
                break;
            }
          } catch (JsonContractException jsonContractException) {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            proxy.exception(jsonContractException, fieldName + " failed to parse when parsing DependencyFailureException so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
      }
      return builder.build();
    }
  }
}
