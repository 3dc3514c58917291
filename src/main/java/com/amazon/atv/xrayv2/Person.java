/*
 * Models a person entry as an immutable Item subtype and turns JSON into it. Parser accepts either
 * a Jackson tree node or a streaming JsonParser. Both paths wrap a private parseInternal in a
 * trace span, fill a mutable Builder field by field, check the required fields and call build().
 * The Person constructor copies the builder's values, rejects a null name or id, and wraps the
 * three optional fields in Guava Optional. Sub-parsers for the nested biography, the role list,
 * analytics, the metadata map and strings are created once per Parser and reused across calls.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Person extends Item
{
  @Nonnull
  public final String name;

  @Nonnull
  public final String id;

  @Nonnull
  public final Optional<Biography> biography;

  @Nonnull
  public final Optional<String> image;

  @Nonnull
  public final Optional<ImmutableList<Role>> roles;

  /**
   * Runs Item's constructor first for the inherited state, then requires name and id:
   * Preconditions.checkNotNull throws NullPointerException with the given message. A null
   * biography, image or roles becomes Optional.absent() rather than failing.
   */
  private Person(@Nonnull Builder builder)
  {
    super(builder);
    this.name = Preconditions.checkNotNull(builder.name, "Unexpected null field: name");
    this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
    this.biography = Optional.fromNullable(builder.biography);
    this.image = Optional.fromNullable(builder.image);
    this.roles = Optional.fromNullable(builder.roles);
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof Person)) {
      return false;
    }

    Person that = (Person)o;
    // Equal only when Item's own equality holds and all five Person fields match. Optional fields
    // compare their wrapped values, so two absent images are equal, and roles compare as ordered
    // lists.
    return (super.equals(o)) && 
      (Objects.equal(this.name, that.name)) && 
      (Objects.equal(this.id, that.id)) && 
      (Objects.equal(this.biography, that.biography)) && 
      (Objects.equal(this.image, that.image)) && 
      (Objects.equal(this.roles, that.roles));
  }

  @Override
  public int hashCode()
  {
    // Mixes Item's hash with the same five fields that equals compares, so equal objects get equal
    // hashes.
    return Objects.hashCode(new Object[] { Integer.valueOf(super.hashCode()), this.name, this.id, this.biography, this.image, this.roles });
  }

  @Override
  public String toString()
  {
    // Lists only the fields declared here; inherited Item state does not appear.
    return MoreObjects.toStringHelper(this).add("name", this.name).add("id", this.id).add("biography", this.biography).add("image", this.image).add("roles", this.roles).toString();
  }

  /**
   * Mutable staging object that the Parser fills directly through its public fields; type,
   * version, debugAttributes, analytics and metadata come from Item.Builder. Nothing is validated
   * until build() hands the builder to the private constructor.
   */
  public static class Builder extends Item.Builder
  {
    public String name;

    public String id;

    public Biography biography;

    public String image;

    public ImmutableList<Role> roles;

    public Person build()
    {
      return new Person(this);
    }
  }

  public static class Parser extends JacksonJsonParserBase<Person>
  {
    @Nonnull
    private final Biography.Parser mBiographyParser;
    @Nonnull
    private final EnumParser<ItemType> mItemTypeParser;
    @Nonnull
    private final ListParser<Role> mRoleListParser;
    @Nonnull
    private final Analytics.Parser mAnalyticsParser;
    @Nonnull
    private final MapParser<String, String> mStringMapParser;
    @Nonnull
    private final SimpleParsers.StringParser mStringParser;

    /**
     * Sub-parsers are built once here and shared by every parse call. The role parser wraps an
     * enum parser, so each array element is read as a Role constant, and metadata is parsed as a
     * map with string keys and string values.
     */
    public Parser(@Nonnull ObjectMapper mapper)
    {
      super(mapper);
      this.mBiographyParser = new Biography.Parser(mapper);

      this.mItemTypeParser = EnumParser.newParser(ItemType.class);

      this.mRoleListParser = ListParser.newParser(EnumParser.newParser(Role.class));

      this.mAnalyticsParser = new Analytics.Parser(mapper);

      this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);

      this.mStringParser = SimpleParsers.StringParser.INSTANCE;
    }

    @Override
    @Nonnull
    public Person parse(@Nonnull JsonNode node) throws IOException, JsonContractException
    {
      // beginTrace returns a key that endTrace must receive. The finally block closes the span
      // even when parseInternal throws, so a failed parse still ends its trace. The ParseTree
      // label separates this tree path from the streaming one.
      ServiceTypesProxy sTypeProxy = ServiceTypesProxy.getInstance();
      Person ret = null;
      Object key = sTypeProxy.beginTrace("Person:ParseTree");
      try {
        ret = parseInternal(node);
      } finally {
        sTypeProxy.endTrace(key);
      }
      return ret;
    }

    @Override
    @Nonnull
    public Person parse(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException
    {
      ServiceTypesProxy sTypeProxy = ServiceTypesProxy.getInstance();
      Person ret = null;
      Object key = sTypeProxy.beginTrace("Person:Parse");
      try {
        ret = parseInternal(parser);
      } finally {
        sTypeProxy.endTrace(key);
      }
      return ret;
    }

    @Nonnull
    private Person parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException
    {
      JsonParsingUtils.throwIfNotObject(node, "Person");
      Builder builder = new Builder();
      Iterator<String> it = node.fieldNames();
      while (it.hasNext())
      {
        String fieldName = it.next();
        // For an explicit JSON null, Jackson returns a NullNode here, so the isNull() checks below
        // are what map null values to null builder fields.
        JsonNode valueNode = node.get(fieldName);
        try
        {
          // There is no default branch, so an unrecognised field name matches no case and is
          // ignored. The whole tree is already in memory, so nothing has to be skipped.
          switch (fieldName)
          {
            case "name":
              builder.name = ((!valueNode.isNull()) ? this.mStringParser.parse(valueNode) : null);
              break;
            case "id":
              builder.id = ((!valueNode.isNull()) ? this.mStringParser.parse(valueNode) : null);
              break;
            case "biography":
              builder.biography = ((!valueNode.isNull()) ? this.mBiographyParser.parse(valueNode) : null);
              break;
            case "image":
              builder.image = ((!valueNode.isNull()) ? this.mStringParser.parse(valueNode) : null);
              break;
            case "roles":
              builder.roles = ((!valueNode.isNull()) ? this.mRoleListParser.parse(valueNode) : null);
              break;
            case "type":
              builder.type = ((!valueNode.isNull()) ? this.mItemTypeParser.parse(valueNode) : null);
              break;
            case "version":
              // version is a primitive int, so a JSON null cannot be stored. The exception thrown
              // here is caught just below and reported like any other field failure.
              if (!valueNode.isNull()) {
                builder.version = SimpleParsers.parsePrimitiveInt(valueNode);
              }
              else {
                throw new JsonContractException("primitive field version can't be null");
              }
              break;
            case "debugAttributes":
              builder.debugAttributes = ((!valueNode.isNull()) ? this.mStringParser.parse(valueNode) : null);
              break;
            case "analytics":
              builder.analytics = ((!valueNode.isNull()) ? this.mAnalyticsParser.parse(valueNode) : null);
              break;
            case "metadata":
              builder.metadata = ((!valueNode.isNull()) ? this.mStringMapParser.parse(valueNode) : null);
          }
        }
        catch (JsonContractException jce)
        {
          // Per-field failures are reported through ServiceTypesProxy and the loop continues with
          // the next field, so one malformed value does not abort the whole Person. An optional
          // field that failed stays null and ends up as Optional.absent().
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing " + "Person" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      // Required fields are checked only after every field has been read, so their order in the
      // JSON does not matter.
      JsonParsingUtils.checkNotNull(builder.name, this, "name");
      JsonParsingUtils.checkNotNull(builder.id, this, "id");
      JsonParsingUtils.checkNotNull(builder.type, this, "type");
      JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
      return builder.build();
    }

    @Nonnull
    private Person parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException
    {
      Builder builder = new Builder();
      // The streaming path expects the caller to have positioned the parser on the object's
      // START_OBJECT token already; this line only checks it and does not advance onto it.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      JsonToken token = null;
      // Each pass reads one token while JsonValidator.isInsideObject accepts it; any token other
      // than a field name is passed over.
      while (JsonValidator.isInsideObject(token = parser.nextToken()))
      {
        if (token != JsonToken.FIELD_NAME)
          continue;
        String fieldName = parser.getCurrentName();
        // Moves from the field name onto its value, so each sub-parser starts on the value's first
        // token.
        token = parser.nextToken();
        token = parser.getCurrentToken();
        try
        {
          // If a field name repeats, the later value overwrites the earlier one in the builder.
          switch (fieldName)
          {
            case "name":
              builder.name = ((token != JsonToken.VALUE_NULL) ? this.mStringParser.parse(parser) : null);
              break;
            case "id":
              builder.id = ((token != JsonToken.VALUE_NULL) ? this.mStringParser.parse(parser) : null);
              break;
            case "biography":
              builder.biography = ((token != JsonToken.VALUE_NULL) ? this.mBiographyParser.parse(parser) : null);
              break;
            case "image":
              builder.image = ((token != JsonToken.VALUE_NULL) ? this.mStringParser.parse(parser) : null);
              break;
            case "roles":
              builder.roles = ((token != JsonToken.VALUE_NULL) ? this.mRoleListParser.parse(parser) : null);
              break;
            case "type":
              builder.type = ((token != JsonToken.VALUE_NULL) ? this.mItemTypeParser.parse(parser) : null);
              break;
            case "version":
              if (token != JsonToken.VALUE_NULL) {
                builder.version = SimpleParsers.parsePrimitiveInt(parser);
              }
              else {
                throw new JsonContractException("primitive field version can't be null");
              }
              break;
            case "debugAttributes":
              builder.debugAttributes = ((token != JsonToken.VALUE_NULL) ? this.mStringParser.parse(parser) : null);
              break;
            case "analytics":
              builder.analytics = ((token != JsonToken.VALUE_NULL) ? this.mAnalyticsParser.parse(parser) : null);
              break;
            case "metadata":
              builder.metadata = ((token != JsonToken.VALUE_NULL) ? this.mStringMapParser.parse(parser) : null);
              break;
            default:
              // Unknown fields are skipped: skipChildren jumps past a nested object or array, so
              // the next nextToken lands on the following field. For a scalar value it does
              // nothing.
              parser.skipChildren();
              break;
          }
        } catch (JsonContractException jce) {
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing " + "Person" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      // Applies the same required-field checks as the tree path, so both entry points enforce
      // identical rules on name, id, type and version.
      JsonParsingUtils.checkNotNull(builder.name, this, "name");
      JsonParsingUtils.checkNotNull(builder.id, this, "id");
      JsonParsingUtils.checkNotNull(builder.type, this, "type");
      JsonParsingUtils.checkNotNull(Integer.valueOf(builder.version), this, "version");
      return builder.build();
    }
  }
}
