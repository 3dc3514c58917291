/*
 * An immutable entitlement value holding an optional list of display treatments and an optional
 * type, plus a JSON parser for it. The parser takes either a parsed JsonNode tree or a streaming
 * JsonParser. Both paths fill a mutable Builder field by field and then build the value, so
 * missing or JSON-null fields become absent Optionals. A field whose value breaks its contract is
 * reported through ServiceTypesProxy and skipped, so a partly bad object still produces a result.
 */
package com.amazon.av.clientdownloadservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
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

/**
 * Information about the user entitlement
 */
public class ClientEntitlement {
  /**
   * Display treatment strings. Absent when the field is missing, null, or fails to parse.
   */
  public final Optional<ImmutableList<String>> displayTreatments;

  /**
   * Entitlement type if any.
   */
  public final Optional<String> type;

  /**
   * Optional.fromNullable turns a null builder field into Optional.absent instead of failing.
   */
  private ClientEntitlement(Builder builder) {
    this.displayTreatments = Optional.fromNullable(builder.displayTreatments);
    this.type = Optional.fromNullable(builder.type);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ClientEntitlement)) {
      return false;
    }
    final ClientEntitlement other = (ClientEntitlement)obj;
    // Compares both Optionals, so absent equals absent and present lists compare element by
    // element.
    return Objects.equal(displayTreatments, other.displayTreatments)
      && Objects.equal(type, other.type);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(displayTreatments,
      type);
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
      .add("displayTreatments", displayTreatments)
      .add("type", type)
      .toString();
  }

  /**
   * Mutable holder filled by the parser. Any field left null becomes absent in the built value.
   */
  public static class Builder {
    public ImmutableList<String> displayTreatments;

    public String type;

    public ClientEntitlement build() {
      return new ClientEntitlement(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<ClientEntitlement> {
    private final ListParser<String> mDisplayTreatmentParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);

    private final SimpleParsers.StringParser mstringTypeParser = SimpleParsers.StringParser.INSTANCE;

    public Parser(@Nonnull final ObjectMapper mapper) {
      super(mapper);
    }

    @Nonnull
    @Override
    public ClientEntitlement parse(@Nonnull JsonNode json) throws IOException, JsonContractException {
      ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // The finally block ends the trace even when parseInternal throws, so every beginTrace is
      // paired with an endTrace.
      Object traceToken = proxy.beginTrace("ClientEntitlement" + ":ParseTree");
      try {
        ClientEntitlement parsed = parseInternal(json);
        return parsed;
      } finally {
        proxy.endTrace(traceToken);
      }
    }

    @Nonnull
    @Override
    public ClientEntitlement parse(@Nonnull JsonParser parser) throws IOException,
        JsonParseException, JsonContractException {
      ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      Object traceToken = proxy.beginTrace("ClientEntitlement" + ":Parse");
      try {
        ClientEntitlement parsed = parseInternal(parser);
        return parsed;
      } finally {
        proxy.endTrace(traceToken);
      }
    }

    @Nonnull
    private ClientEntitlement parseInternal(@Nonnull JsonNode json) throws IOException,
        JsonContractException {
      // Rejects input that is not an object before the field loop starts. Unknown field names fall
      // to the default branch and are ignored.
      JsonParsingUtils.throwIfNotObject(json, "ClientEntitlement");
      ClientEntitlement.Builder builder = new ClientEntitlement.Builder();
      Iterator<String> fieldNames = json.fieldNames();
      while (fieldNames.hasNext()) {
        String fieldName = fieldNames.next();
        JsonNode fieldValue = json.get(fieldName);
        try {
          switch (fieldName) {
            case "displayTreatments":
              // A JSON null leaves the field null. For example,
              // {"type":null,"displayTreatments":["A"]} gives an absent type and a present
              // displayTreatments with one element, "A".
              builder.displayTreatments = fieldValue.isNull() ? null : mDisplayTreatmentParser.parse(fieldValue);
              break;
            case "type":
              builder.type = fieldValue.isNull() ? null : mstringTypeParser.parse(fieldValue);
              break;
            default:
              break;
          }
        } catch (JsonContractException jsonContractException) {
          ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
          // Logs the failure and continues. The builder field keeps whatever it held before,
          // usually null, because the assignment never ran.
          proxy.exception(jsonContractException, fieldName + " failed to parse when parsing ClientEntitlement so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }
      return builder.build();
    }

    @Nonnull
    private ClientEntitlement parseInternal(@Nonnull JsonParser parser) throws IOException,
        JsonParseException, JsonContractException {
      ClientEntitlement.Builder builder = new ClientEntitlement.Builder();
      JsonToken tokenType;
      // The parser must be on the object's START_OBJECT token. The loop then reads tokens until
      // isInsideObject reports that the object has ended.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      while (JsonValidator.isInsideObject(tokenType = parser.nextToken())) {
        if (tokenType == JsonToken.FIELD_NAME) {
          String fieldName = parser.getCurrentName();
          // Moves from the field name to its value token before dispatch, so each value parser
          // starts on the value.
          parser.nextToken();
          tokenType = parser.getCurrentToken();
          try {
            switch (fieldName) {
              case "displayTreatments":
                // If the same field appears twice, the later value replaces the earlier one. A
                // null value is a single token, so the next nextToken call moves past it.
                builder.displayTreatments = tokenType == JsonToken.VALUE_NULL ? null : mDisplayTreatmentParser.parse(parser);break;
              case "type":
                builder.type = tokenType == JsonToken.VALUE_NULL ? null : mstringTypeParser.parse(parser);break;
              default:
                // Skips the whole nested object or array of an unknown field, so the token stream
                // stays lined up on the next field name. Scalar values need no skipping.
                parser.skipChildren();
                break;
            }
          } catch (JsonContractException jsonContractException) {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            proxy.exception(jsonContractException, fieldName + " failed to parse when parsing ClientEntitlement so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
      }
      return builder.build();
    }
  }
}
