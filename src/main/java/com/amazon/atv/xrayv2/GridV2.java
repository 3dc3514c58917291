/*
 * Defines GridV2, a CollectionV2 subtype that adds no fields of its own, and a Jackson parser that
 * fills its inherited builder fields from JSON. The Parser builds its nested parsers once in its
 * constructor. Each public parse method opens a trace through ServiceTypesProxy, delegates to a
 * private parseInternal for a tree node or a streaming parser, and closes the trace in finally.
 * Both paths read the same twelve keys, log and continue past any field whose value breaks its
 * contract, ignore unknown keys, and check version and type before building.
 */
package com.amazon.atv.xrayv2;

import com.amazon.atv.discovery.Analytics;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.ParametersAreNonnullByDefault;

/**
 * All state is inherited from CollectionV2, yet equals still demands a GridV2 instance, so another
 * CollectionV2 subtype with the same field values is not equal to it.
 */
public class GridV2 extends CollectionV2 {
  /**
   * Private; instances are made through Builder.build.
   */
  private GridV2(@Nonnull final Builder builder) {
    super(builder);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    if (!(o instanceof GridV2)) return false;
    GridV2 other = (GridV2) o;

    // Every field comparison is delegated to CollectionV2.
    return super.equals(other);
  }

  @Override
  public int hashCode() {
    // Wrapping the single value changes the number: Guava's Objects.hashCode gives 31 + h for one
    // argument, so a super hash of 5 becomes 36, still consistent with equals.
    return Objects.hashCode(
        super.hashCode());
  }

  @Override
  public String toString() {
    // With no fields added, this prints only the class name and empty braces, GridV2{}, and none
    // of the inherited values.
    return MoreObjects.toStringHelper(this)
        .toString();
  }

  /**
   * Adds nothing to CollectionV2.Builder except making build return a GridV2.
   */
  public static class Builder extends CollectionV2.Builder {
    @Override
    public GridV2 build() {
      return new GridV2(this);
    }
  }

  /**
   * A Jackson parser which creates instances of GridV2 from Json.
   */
  @ParametersAreNonnullByDefault
  public static class Parser extends JacksonJsonParserBase<GridV2> {
    /**
     * For itemTypeToActionMap: an object keyed by plain strings whose values are lists of Action.
     */
    private final MapParser<String, ImmutableList<Action>> mItemTypeToActionMapParser;
    /**
     * Keys are CollectionActionType enum names, each mapped to a single Action rather than a list.
     */
    private final MapParser<CollectionActionType, Action> mCollectionActionMapParser;
    private final Analytics.Parser mAnalyticsParser;
    /**
     * String-keyed map whose values are AccessibilityDetail objects.
     */
    private final MapParser<String, AccessibilityDetail> mAccessibilityDetailMapParser;
    private final Blueprint.Parser mBlueprintParser;
    /**
     * One shared string parser serves id, type, text, debugAttributes and subtext.
     */
    private final SimpleParsers.StringParser mStringParser;
    private final ItemsBase.Parser mItemsBaseParser;

    /**
     * Constructs a new parser for parsing {@link GridV2} instances from Json.
     * @param objectMapper The {@link ObjectMapper} instance which
     *                     underlies the implementation of the parser.
     */
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
      // Each nested parser is built once here and reused for every document this Parser reads.
      this.mItemTypeToActionMapParser = MapParser.newParser(
          (SimpleParsers.StringParser.INSTANCE),
          (ListParser.newParser(new Action.Parser(objectMapper))));
      this.mCollectionActionMapParser = MapParser.newParser(
          (EnumParser.newParser(CollectionActionType.class)),
          (new Action.Parser(objectMapper)));
      this.mAnalyticsParser = new Analytics.Parser(objectMapper);
      this.mAccessibilityDetailMapParser = MapParser.newParser(
          (SimpleParsers.StringParser.INSTANCE),
          (new AccessibilityDetail.Parser(objectMapper)));
      this.mBlueprintParser = new Blueprint.Parser(objectMapper);
      this.mStringParser = SimpleParsers.StringParser.INSTANCE;
      this.mItemsBaseParser = new ItemsBase.Parser(objectMapper);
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
    public GridV2 parse(@Nonnull final JsonNode node)
        throws IOException, JsonContractException {
      ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // The ParseTree label separates tree-path traces from the streaming path's Parse label.
      Object trace = proxy.beginTrace("GridV2:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        proxy.endTrace(trace);
      }
    }

    @Override
    @Nonnull
    public GridV2 parse(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      Object trace = proxy.beginTrace("GridV2:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(trace);
      }
    }

    @Nonnull
    private GridV2 parseInternal(@Nonnull final JsonNode node)
        throws IOException, JsonContractException {
      // A non-object node is rejected before any field is read.
      JsonParsingUtils.throwIfNotObject(node, "GridV2");
      Builder builder = new Builder();
      final Iterator<String> fieldNames = node.fieldNames();
      while (fieldNames.hasNext()) {
        final String name = fieldNames.next();
        final JsonNode fieldNode = node.get(name);
        try {
          // Case order has no effect; fields are matched in whatever order the node yields them.
          switch (name) {
            case "analytics":
              builder.analytics =
                  fieldNode.isNull()
                  ? null
                  : mAnalyticsParser.parse(fieldNode);
              break;

            case "collectionActions":
              builder.collectionActions =
                  fieldNode.isNull()
                  ? null
                  : mCollectionActionMapParser.parse(fieldNode);
              break;

            case "id":
              builder.id =
                  fieldNode.isNull()
                  ? null
                  : mStringParser.parse(fieldNode);
              break;

            case "version":
              // Unlike the other fields, an explicit null version is an error because version is
              // read as a primitive int; the throw is caught below and logged, so parsing
              // continues with version left as the builder held it.
              if (fieldNode.isNull()) { throw new JsonContractException("primitive field version can't be null"); }
              builder.version =
                  SimpleParsers.parsePrimitiveInt(fieldNode);
              break;

            case "itemTypeToActionMap":
              // A null value stores null; otherwise the value must be an object of string keys to
              // Action lists.
              builder.itemTypeToActionMap =
                  fieldNode.isNull()
                  ? null
                  : mItemTypeToActionMapParser.parse(fieldNode);
              break;

            case "type":
              builder.type =
                  fieldNode.isNull()
                  ? null
                  : mStringParser.parse(fieldNode);
              break;

            case "accessibilityDetailMap":
              builder.accessibilityDetailMap =
                  fieldNode.isNull()
                  ? null
                  : mAccessibilityDetailMapParser.parse(fieldNode);
              break;

            case "items":
              builder.items =
                  fieldNode.isNull()
                  ? null
                  : mItemsBaseParser.parse(fieldNode);
              break;

            case "blueprint":
              builder.blueprint =
                  fieldNode.isNull()
                  ? null
                  : mBlueprintParser.parse(fieldNode);
              break;

            case "text":
              builder.text =
                  fieldNode.isNull()
                  ? null
                  : mStringParser.parse(fieldNode);
              break;

            case "debugAttributes":
              // Read here as a plain string, not as a map.
              builder.debugAttributes =
                  fieldNode.isNull()
                  ? null
                  : mStringParser.parse(fieldNode);
              break;

            case "subtext":
              builder.subtext =
                  fieldNode.isNull()
                  ? null
                  : mStringParser.parse(fieldNode);
              break;

            // Unrecognised keys fall through and are ignored.
            default:
              break;
          }
        } catch (JsonContractException e) {
          // Only JsonContractException is caught, so an IOException from a nested parser still
          // ends the whole parse.
          ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing " +
              "GridV2 so we may drop this from the response (if field was required). " +
              "Will try to continue parsing.");
        }
      }
      // Runs only after every key has been read, so version and type may appear anywhere in the
      // object; these are the only two fields checked before build.
      JsonParsingUtils.checkNotNull(builder.version, this, "version");
      JsonParsingUtils.checkNotNull(builder.type, this, "type");
      return builder.build();
    }

    @Nonnull
    private GridV2 parseInternal(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      Builder builder = new Builder();
      // Precondition: the parser must already sit on START_OBJECT; the caller advances to it, not
      // this method.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      // Advances one token per pass and stops once the token is no longer inside this object;
      // nested values never reach this loop because the branch for their field consumes them.
      while (JsonValidator.isInsideObject(parser.nextToken())) {
        if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
          final String fieldName = parser.getCurrentName();
          // Steps from the field name onto its value, which is the token the null checks and
          // nested parsers look at.
          final JsonToken token = parser.nextToken();
          try {
            switch (fieldName) {
              case "id":
                builder.id =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mStringParser.parse(parser);
                break;

              case "version":
                // Checked against the token before parsing, so a null version throws a contract
                // error instead of reaching parsePrimitiveInt.
                if (token == JsonToken.VALUE_NULL) { throw new JsonContractException("primitive field version can't be null"); }
                builder.version =
                    SimpleParsers.parsePrimitiveInt(parser);
                break;

              case "itemTypeToActionMap":
                builder.itemTypeToActionMap =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mItemTypeToActionMapParser.parse(parser);
                break;

              case "type":
                builder.type =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mStringParser.parse(parser);
                break;

              case "analytics":
                builder.analytics =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mAnalyticsParser.parse(parser);
                break;

              case "collectionActions":
                builder.collectionActions =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mCollectionActionMapParser.parse(parser);
                break;

              case "accessibilityDetailMap":
                builder.accessibilityDetailMap =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mAccessibilityDetailMapParser.parse(parser);
                break;

              case "items":
                builder.items =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mItemsBaseParser.parse(parser);
                break;

              case "blueprint":
                builder.blueprint =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mBlueprintParser.parse(parser);
                break;

              case "text":
                builder.text =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mStringParser.parse(parser);
                break;

              case "debugAttributes":
                // As in the tree path, debugAttributes is read as a plain string.
                builder.debugAttributes =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mStringParser.parse(parser);
                break;

              case "subtext":
                builder.subtext =
                    token == JsonToken.VALUE_NULL
                    ? null
                    : mStringParser.parse(parser);
                break;

              // skipChildren passes over a whole nested object or array; on a scalar it does
              // nothing, and the next nextToken steps past it.
              default:
                // Unknown fields are skipped.
                parser.skipChildren();
                break;
            }
          } catch (JsonContractException e) {
            // The failed field is logged and the loop carries on from the parser's current
            // position.
            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when " +
                "parsing GridV2 so we may drop this from the response (if field was required). " +
                "Will try to continue parsing.");
          }
        }
      }
      // Same two required-field checks as the tree path, made only after the closing brace has
      // been reached.
      JsonParsingUtils.checkNotNull(builder.version, this, "version");
      JsonParsingUtils.checkNotNull(builder.type, this, "type");
      return builder.build();
    }
  }
}
