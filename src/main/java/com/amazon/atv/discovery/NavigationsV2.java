/*
 * Holds a navigation widget with a required list of Items and an optional accessibility map, and
 * reads it from JSON either as a JsonNode tree or through a streaming JsonParser. Both read paths
 * fill a fresh Builder key by key. A field that breaks its contract is reported to
 * ServiceTypesProxy and reading goes on. The required fields are then checked and build is called,
 * and the constructor checks navigationList once more. The child parsers are made once in the
 * Parser constructor and shared by every call, while each call keeps its own Builder, so a Parser
 * carries no field values from one parse to the next.
 */
package com.amazon.atv.discovery;

import com.amazon.atv.xrayv2.AccessibilityDetail;

import static com.amazon.avod.util.json.JsonValidator.isInsideObject;
import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Navigation payload whose navigationList must be non-null. The other fields (version, type, id,
 * analytics and so on) live in NavigationsBase and are filled through its Builder.
 */
public class NavigationsV2 extends NavigationsBase {
  /**
   * Never null once built, since the constructor rejects a null list; an empty list is allowed and
   * kept as is.
   */
  public final ImmutableList<Item> navigationList;
  /**
   * Absent when the builder's map was null, whether the JSON omitted the key or sent an explicit
   * null.
   */
  public final Optional<ImmutableMap<String, AccessibilityDetail>> accessibilityDetailMap;

  private NavigationsV2(NavigationsV2.Builder builder) {
    super(builder);
    // Guava's checkNotNull throws NullPointerException here, so build() fails if navigationList
    // was never set. An empty list passes.
    this.navigationList = Preconditions.checkNotNull(builder.navigationList, "Unexpected null field: navigationList");
    // fromNullable maps a null builder value to Optional.absent(), so readers test presence
    // instead of checking for null.
    this.accessibilityDetailMap = Optional.fromNullable(builder.accessibilityDetailMap);

  }

  @Override
  public boolean equals(Object obj) {
    if(obj == this) {
      return true;
    }
    if(!(obj instanceof NavigationsV2)) {
      return false;
    }
    final NavigationsV2 other = (NavigationsV2)obj;
    // Base-class fields take part in equality through super.equals, so two instances with equal
    // lists but different base fields are unequal. hashCode mirrors this by folding in
    // super.hashCode.
    return super.equals(obj)
      && Objects.equal(this.navigationList, other.navigationList)
      && Objects.equal(this.accessibilityDetailMap, other.accessibilityDetailMap);

  }

  @Override
  public int hashCode() {
    // Hashes the parent hash together with both fields, the same fields that equals compares, so
    // equal instances give equal hashes.
    return Objects.hashCode(super.hashCode(), this.navigationList, this.accessibilityDetailMap);

  }

  @Override
  public String toString() {
    // Only navigationList is printed; base fields do not appear in this string.
    return MoreObjects.toStringHelper(this)
      .add("navigationList", this.navigationList)
      .add("accessibilityDetailMap", this.accessibilityDetailMap).toString();

  }

  /**
   * Mutable holder whose fields may be set in any order and stay null until assigned. Each build()
   * call yields a new instance.
   */
  public static class Builder extends NavigationsBase.Builder {
    /**
     * Left null until set; build() fails on null, so the parser and any hand-written caller must
     * assign it first.
     */
    public ImmutableList<Item> navigationList;
    /**
     * May stay null; the built instance then holds Optional.absent().
     */
    public ImmutableMap<String, AccessibilityDetail> accessibilityDetailMap;

    public NavigationsV2 build() {
      // The constructor reads these fields at this moment, so reassigning a builder field
      // afterwards does not reach the returned instance.
      return new NavigationsV2(this);
    }
  }

  /** This parses Json to create an instance of NavigationsV2 */
  public static class Parser extends JacksonJsonParserBase<NavigationsV2> {
    /**
     * Child parsers are built once per Parser and reused for every parse call.
     */
    private final ListParser<Item> mItemListParser;
    private final Analytics.Parser mAnalyticsParser;
    private final MapParser<String, AccessibilityDetail> mAccessibilityDetailMapParser;
    private final Blueprint.Parser mBlueprintParser;
    private final SimpleParsers.StringParser mStringParser;

    /** Constructor
     * @param mapper The mapper to parse with
     */
    public Parser(@Nonnull final ObjectMapper mapper) {
      super(mapper);
      // ListParser wraps Item.Parser, so each element of the navigationList array is read by
      // Item.Parser.
      mItemListParser = ListParser.newParser(new Item.Parser(mapper));
      mAnalyticsParser = new Analytics.Parser(mapper);
      // Map keys are read as plain strings and each value by AccessibilityDetail.Parser.
      mAccessibilityDetailMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                   new AccessibilityDetail.Parser(mapper));
      mBlueprintParser = new Blueprint.Parser(mapper);
      // The one shared StringParser instance serves type, id and debugAttributes alike.
      mStringParser = SimpleParsers.StringParser.INSTANCE;

    }

    @Override
    @Nonnull
    public NavigationsV2 parse(@Nonnull final JsonNode node)
        throws IOException, JsonContractException {
      // The proxy is looked up on each call, and the same local reference both opens and closes
      // the trace.
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // endTrace sits in finally so the trace is closed even when parsing throws.
      final Object trace = proxy.beginTrace("NavigationsV2:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        proxy.endTrace(trace);
      }
    }

    @Override
    @Nonnull
    public NavigationsV2 parse(@Nonnull final JsonParser parser)
        throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object trace = proxy.beginTrace("NavigationsV2:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(trace);
      }
    }

    @Nonnull
    private NavigationsV2 parseInternal(@Nonnull final JsonNode jsonObject)
        throws IOException, JsonContractException {
      // Non-object nodes are rejected before any field is read.
      JsonParsingUtils.throwIfNotObject(jsonObject, "NavigationsV2");

      final NavigationsV2.Builder instance = new NavigationsV2.Builder();

      // Keys are visited in the order the tree holds them; each key maps to exactly one builder
      // field, so order does not change which value a field gets.
      for (final Iterator<String> iterator = jsonObject.fieldNames(); iterator.hasNext(); ) {
        final String key = iterator.next();

        // The key came from fieldNames(), so get always finds a value node here; a JSON null
        // arrives as a null node, which each case tests with isNull.
        final JsonNode node = jsonObject.get(key);
        try {
          // A JsonContractException from any single field is caught after this switch and reported
          // through ServiceTypesProxy, and the loop moves on. IOException is not caught and aborts
          // the whole parse.
          switch (key) {
            case "navigationList":
              // An explicit JSON null is treated like an absent field; the required check after
              // the loop then rejects it.
              if (!node.isNull()) {
                // If mItemListParser throws a JsonContractException, the catch below reports it
                // and navigationList stays unset, so it reaches the required check after the loop
                // as null.
                instance.navigationList = mItemListParser.parse(node);
              } else {
                instance.navigationList = null;
              }
              break;

            case "version":
              // version is primitive, so null is a contract violation rather than "unset". The
              // exception is caught below and logged, and parsing continues with version left as
              // it was.
              if (!node.isNull()) {
                // Parsed as an int into the Builder's primitive version field; a tree object holds
                // each name once, so this case runs at most once per parse.
                instance.version = SimpleParsers.parsePrimitiveInt(node);
              } else {
                throw new JsonContractException("primitive field version can't be null");
              }
              break;

            case "type":
              if (!node.isNull()) {
                // type is required: leaving it null here, through an explicit null or by omitting
                // the key, makes it reach the required check after the loop as null.
                instance.type = mStringParser.parse(node);
              } else {
                instance.type = null;
              }
              break;

            case "id":
              if (!node.isNull()) {
                // id is not among the required checks, so a null or missing id still builds.
                instance.id = mStringParser.parse(node);
              } else {
                instance.id = null;
              }
              break;

            case "analytics":
              if (!node.isNull()) {
                // The whole analytics object is handed to Analytics.Parser; a null node keeps
                // analytics null.
                instance.analytics = mAnalyticsParser.parse(node);
              } else {
                instance.analytics = null;
              }
              break;

            case "accessibilityDetailMap":
              if (!node.isNull()) {
                // A null map here ends up as Optional.absent() on the built instance.
                instance.accessibilityDetailMap = mAccessibilityDetailMapParser.parse(node);
              } else {
                instance.accessibilityDetailMap = null;
              }
              break;

            case "blueprint":
              if (!node.isNull()) {
                // Blueprint.Parser reads the nested blueprint object; blueprint is not required,
                // so null still builds.
                instance.blueprint = mBlueprintParser.parse(node);
              } else {
                instance.blueprint = null;
              }
              break;

            case "debugAttributes":
              if (!node.isNull()) {
                // debugAttributes is read as a single string through the StringParser, not as an
                // object.
                instance.debugAttributes = mStringParser.parse(node);
              } else {
                instance.debugAttributes = null;
              }
              break;

            // The tree path needs no skipping, because only the node under each known key is ever
            // read.
            default:
              // ignore unexpected fields
              break;
          }
        } catch (final JsonContractException e) {
          // Note: we could fail to parse entire response due to this,
          // catching this exception would allow the rest of the response to be salvaged.
          ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing"
              + " NavigationsV2 so we may drop this from the response (if field was required)."
              + " Will try to continue parsing.");
        }
      }


      // Required fields are checked only after every key is read, because JSON object keys may
      // arrive in any order.
      JsonParsingUtils.checkNotNull(instance.navigationList, this, "navigationList");
      JsonParsingUtils.checkNotNull(instance.version, this, "version");
      // Trace: {"navigationList":[],"version":1} with no type reaches this line with type still
      // null, so this is the check that trips.
      JsonParsingUtils.checkNotNull(instance.type, this, "type");

      // build() checks navigationList again through Preconditions, after the JsonParsingUtils
      // checks above have run.
      return instance.build();
    }

    @Nonnull
    private NavigationsV2 parseInternal(@Nonnull final JsonParser jp)
        throws IOException, JsonParseException, JsonContractException {

      // A fresh Builder per call keeps separate parses from sharing field values.
      final NavigationsV2.Builder instance = new NavigationsV2.Builder();

      // The caller must leave the parser on this object's START_OBJECT; the loop then walks tokens
      // until the object ends.
      JsonValidator.checkEqual(START_OBJECT, jp.getCurrentToken(), jp);
      for (JsonToken token = jp.nextToken(); isInsideObject(token); token = jp.nextToken()) {
        // Only field names start a step; value tokens are consumed by the field parsers or by
        // skipChildren.
        if (token != FIELD_NAME) {
          continue;
        }
        // getCurrentName is read while still on the FIELD_NAME token, before the advance below.
        final String key = jp.getCurrentName();
        // Advances onto the value so each child parser starts at the value's first token.
        jp.nextToken();

        // The value token is captured before any child parser runs, because the child parser moves
        // the stream past it.
        final JsonToken valueToken = jp.getCurrentToken();
        try {
          // A key repeated in the stream is parsed again, and the later value overwrites the
          // earlier one.
          switch (key) {
            case "navigationList":
              if (valueToken != VALUE_NULL) {
                // The list parser starts on the array's opening token captured above as
                // valueToken.
                instance.navigationList = mItemListParser.parse(jp);
              } else {
                instance.navigationList = null;
              }
              break;

            case "version":
              if (valueToken != VALUE_NULL) {
                instance.version = SimpleParsers.parsePrimitiveInt(jp);
              } else {
                // Trace: {"version":null,"type":"a","navigationList":[]} throws here, the catch
                // reports it, and the loop still reads type and navigationList, so the result
                // builds with version left at the builder's value.
                throw new JsonContractException("primitive field version can't be null");
              }
              break;

            case "type":
              if (valueToken != VALUE_NULL) {
                // Same required rule as the tree path: a VALUE_NULL type leaves type null for the
                // check after the loop.
                instance.type = mStringParser.parse(jp);
              } else {
                instance.type = null;
              }
              break;

            case "id":
              if (valueToken != VALUE_NULL) {
                instance.id = mStringParser.parse(jp);
              } else {
                instance.id = null;
              }
              break;

            case "analytics":
              if (valueToken != VALUE_NULL) {
                instance.analytics = mAnalyticsParser.parse(jp);
              } else {
                instance.analytics = null;
              }
              break;

            case "accessibilityDetailMap":
              if (valueToken != VALUE_NULL) {
                instance.accessibilityDetailMap = mAccessibilityDetailMapParser.parse(jp);
              } else {
                instance.accessibilityDetailMap = null;
              }
              break;

            case "blueprint":
              if (valueToken != VALUE_NULL) {
                instance.blueprint = mBlueprintParser.parse(jp);
              } else {
                instance.blueprint = null;
              }
              break;

            case "debugAttributes":
              if (valueToken != VALUE_NULL) {
                instance.debugAttributes = mStringParser.parse(jp);
              } else {
                instance.debugAttributes = null;
              }
              break;

            default:
              // Unknown values must be skipped whole. Without this, field names nested inside an
              // unknown object or array would be read as keys of this object.
              jp.skipChildren();
              break;
          }
        } catch (final JsonContractException e) {
          // When the current token is a START_OBJECT or START_ARRAY, skipChildren jumps to its
          // matching end; on a scalar or VALUE_NULL token, as in the null version case, it does
          // nothing, and the loop's next token is the following key.
          jp.skipChildren();
          // Note: we could fail to parse entire response due to this,
          // catching this exception would allow the rest of the response to be salvaged.
          ServiceTypesProxy.getInstance().exception(e, key + " failed to parse when parsing"
              + " NavigationsV2 so we may drop this from the response (if field was required)."
              + " Will try to continue parsing.");
        }
      }


      // These are the same required-field checks as on the tree path, so both entry points accept
      // the same inputs.
      JsonParsingUtils.checkNotNull(instance.navigationList, this, "navigationList");
      JsonParsingUtils.checkNotNull(instance.version, this, "version");
      JsonParsingUtils.checkNotNull(instance.type, this, "type");

      // Any key that never appeared leaves its builder field null, so the optional fields simply
      // come out absent or null.
      return instance.build();
    }

  }
}
