/*
 * Turns a JSON object into an immutable GetWidgetsResponse holding a required widgets value plus
 * the debug attributes it inherits from BaseResponse. Callers fill a Builder and call build, whose
 * constructor rejects a null widgets. The nested Parser does that filling from either a Jackson
 * tree node or a streaming parser. Each public parse method wraps a private parseInternal in a
 * begin/end trace through ServiceTypesProxy. Both paths follow the same rules: a field that breaks
 * its contract is logged and skipped, unknown fields are ignored, and widgets is checked before
 * build.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.BaseResponse;
import com.amazon.atv.discovery.DebugAttribute;
import com.amazon.atv.discovery.DebugType;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * Value object whose equality and hash combine the BaseResponse fields with widgets.
 */
public class GetWidgetsResponse extends BaseResponse {
  /**
   * Not null once constructed, because the constructor checks it.
   */
  @Nonnull
  public final Widgets widgets;

  private GetWidgetsResponse(@Nonnull final Builder builder) {
    super(builder);
    // super(builder) runs first so the inherited fields are set; Guava's checkNotNull then throws
    // NullPointerException with this message if the builder's widgets was left null.
    this.widgets = Preconditions.checkNotNull(
        builder.widgets, "Unexpected null field: widgets");
  }

  @SuppressWarnings("checkstyle:needbraces")
  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // instanceof also rejects null, and lets a subclass instance compare equal when the inherited
    // fields and widgets match.
    if (!(o instanceof GetWidgetsResponse)) return false;
    GetWidgetsResponse other = (GetWidgetsResponse) o;

    return super.equals(other)
        && Objects.equal(this.widgets, other.widgets);
  }

  @Override
  public int hashCode() {
    // Mixes the base hash with widgets so objects that are equal under equals also hash alike.
    return Objects.hashCode(
        super.hashCode(),
        widgets);
  }

  @Override
  public String toString() {
    // Only widgets is printed; inherited fields such as the debug attributes don't appear.
    return MoreObjects.toStringHelper(this)
        .add("widgets", widgets)
        .toString();
  }

  /**
   * Mutable, with public fields and no checks of its own; build may be called in any state, and
   * the constructor is what rejects a missing widgets.
   */
  public static class Builder extends BaseResponse.Builder {
    @Nullable
    public Widgets widgets;

    public GetWidgetsResponse build() {
      return new GetWidgetsResponse(this);
    }
  }

  /**
   * A Jackson parser which creates instances of GetWidgetsResponse from Json.
   */
  @ParametersAreNonnullByDefault
  public static class Parser extends JacksonJsonParserBase<GetWidgetsResponse> {
    /**
     * Created once in the constructor and reused for every parse, so one Parser can serve many
     * documents.
     */
    private final Widgets.Parser mWidgetsParser;
    /**
     * Reads an object whose keys are DebugType enum names and whose values are lists of
     * DebugAttribute.
     */
    private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;

    /**
     * Constructs a new parser for parsing {@link GetWidgetsResponse} instances from Json.
     * @param objectMapper The {@link ObjectMapper} instance which
     *                     underlies the implementation of the parser.
     */
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
      this.mWidgetsParser = new Widgets.Parser(objectMapper);
      this.mDebugAttributesParser = MapParser.newParser(
          (EnumParser.newParser(DebugType.class)),
          (ListParser.newParser(new DebugAttribute.Parser(objectMapper))));
    }

    /**
     * Parse a {@link JsonNode} and return the object deserialized.
     * @param node Json representation of the object to deserialize.
     * @return The object deserialized.
     * @throws IOException If an error occurs in the underlying framework.
     * @throws JsonContractException If an error occurs parsing the object from Json.
     */
    @Override
    @Nonnull
    public GetWidgetsResponse parse(@Nonnull final JsonNode node)
        throws IOException, JsonContractException {
      ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // The label ParseTree marks the tree path, while Parse below marks the streaming path, and
      // finally closes the trace even when parsing throws.
      Object trace = proxy.beginTrace("GetWidgetsResponse:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        proxy.endTrace(trace);
      }
    }

    @Override
    @Nonnull
    public GetWidgetsResponse parse(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      Object trace = proxy.beginTrace("GetWidgetsResponse:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(trace);
      }
    }

    @Nonnull
    private GetWidgetsResponse parseInternal(@Nonnull final JsonNode node)
        throws IOException, JsonContractException {
      // Rejects non-object input before any field is read, naming the type in the error.
      JsonParsingUtils.throwIfNotObject(node, "GetWidgetsResponse");
      Builder builder = new Builder();
      final Iterator<String> fieldNames = node.fieldNames();
      while (fieldNames.hasNext()) {
        final String name = fieldNames.next();
        final JsonNode fieldNode = node.get(name);
        try {
          switch (name) {
            case "debugAttributes":
              // An explicit JSON null stores null instead of calling the nested parser.
              builder.debugAttributes =
                  fieldNode.isNull()
                  ? null
                  : mDebugAttributesParser.parse(fieldNode);
              break;

            case "widgets":
              builder.widgets =
                  fieldNode.isNull()
                  ? null
                  : mWidgetsParser.parse(fieldNode);
              break;

            // Unknown keys need no skipping here because the whole tree is already in memory.
            default:
              break;
          }
        } catch (JsonContractException e) {
          // Logging instead of rethrowing lets the remaining fields still be read; the failed
          // field keeps whatever the builder held before, null if unset.
          ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing " +
              "GetWidgetsResponse so we may drop this from the response (if field was required). " +
              "Will try to continue parsing.");
        }
      }
      // Runs before build, after all keys are read; a missing widgets, an explicit null or a
      // failed widgets parse all leave it null at this point.
      JsonParsingUtils.checkNotNull(builder.widgets, this, "widgets");
      return builder.build();
    }

    @Nonnull
    private GetWidgetsResponse parseInternal(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      Builder builder = new Builder();
      // Precondition: the caller must already have moved the parser onto the object's START_OBJECT
      // token, since this method does not advance first.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      // Each pass advances one token and the loop ends when the token leaves this object; nested
      // values are consumed by the field parsers or skipChildren, so the loop only sees this
      // object's own field names.
      while (JsonValidator.isInsideObject(parser.nextToken())) {
        if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
          final String fieldName = parser.getCurrentName();
          // Moves onto the field's value, which the chosen branch must consume so the next
          // nextToken lands on the following field name or the closing brace.
          final JsonToken token = parser.nextToken();
          try {
            switch (fieldName) {
              case "widgets":
                builder.widgets =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mWidgetsParser.parse(parser);
                break;

              case "debugAttributes":
                builder.debugAttributes =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mDebugAttributesParser.parse(parser);
                break;

              // skipChildren jumps past a whole nested object or array; on a scalar it does
              // nothing, and the loop's next nextToken steps past it.
              default:
                // Unknown fields are skipped.
                parser.skipChildren();
                break;
            }
          } catch (JsonContractException e) {
            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when " +
                "parsing GetWidgetsResponse so we may drop this from the response (if field was " +
                "required). Will try to continue parsing.");
          }
        }
      }
      JsonParsingUtils.checkNotNull(builder.widgets, this, "widgets");
      return builder.build();
    }
  }
}
