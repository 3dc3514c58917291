/*
 * Represents a single title as an Item: a required title id plus an optional decorated title,
 * actions, preferred image, explanations and id type, on top of the fields inherited from Item.
 * The Builder collects values, and the private constructor copies them, wraps each optional one in
 * Guava's Optional and rejects a null titleId. equals, hashCode and toString follow the same field
 * list. The Parser fills the Builder from either a JSON tree or a streaming JsonParser, including
 * the inherited version, analytics, type, metadata and debugAttributes fields, and hands each
 * nested value to a sub-parser it creates once in its constructor. After reading every field it
 * checks type, titleId and version before building.
 */
package com.amazon.atv.discovery;

import com.amazon.atv.title.Title;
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

/**
 * An item representing a single title.
 */
public class TitleCard 
   extends Item
{
    /**
     * Each Optional field here is absent exactly when the Builder held null, so after building a
     * JSON null cannot be told apart from a field that was left out.
     */
    public final Optional<Title> decoratedTitle;
    public final String titleId;
    /**
     * Declared as the base TitleActions type; the Parser fills it through TitleActions.Parser, not
     * through a version-specific parser.
     */
    public final Optional<TitleActions> titleActions;
    public final Optional<com.amazon.atv.featureconfig.ImageType> preferredImage;
    /**
     * Absent when the Builder held null; otherwise it holds whatever list the explanation list
     * parser returned.
     */
    public final Optional<ImmutableList<Explanation>> explanations;
    public final Optional<String> titleIdType;

    /**
     * TitleCard's private constructor.
     */
    private TitleCard( @Nonnull final Builder builder )
    {
        // Item copies the inherited Builder fields that the parsers also set, such as version,
        // type and metadata, before the fields below are copied.
        super(builder);
        this.decoratedTitle = Optional.fromNullable(builder.decoratedTitle);
        // Guava's checkNotNull throws a NullPointerException with this message when titleId is
        // null, so a Builder without a title id cannot be built.
        this.titleId = Preconditions.checkNotNull(builder.titleId, "Unexpected null field: titleId");
        this.titleActions = Optional.fromNullable(builder.titleActions);
        this.preferredImage = Optional.fromNullable(builder.preferredImage);
        this.explanations = Optional.fromNullable(builder.explanations);
        this.titleIdType = Optional.fromNullable(builder.titleIdType);
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TitleCard)) {
            return false;
        }
        final TitleCard that = (TitleCard)o;
        // Checks inherited state through super.equals first, then all six own fields; two cards
        // with the same title id but different explanations are not equal.
        return super.equals(o) &&
            Objects.equal(this.decoratedTitle, that.decoratedTitle) &&
            Objects.equal(this.titleId, that.titleId) &&
            Objects.equal(this.titleActions, that.titleActions) &&
            Objects.equal(this.preferredImage, that.preferredImage) &&
            Objects.equal(this.explanations, that.explanations) &&
            Objects.equal(this.titleIdType, that.titleIdType);
    }

    @Override public int hashCode() {
        // Mixes the superclass hash with the same six fields that equals compares, so equal cards
        // hash alike.
        return Objects.hashCode(super.hashCode(), decoratedTitle, titleId, titleActions, preferredImage, explanations, titleIdType);
    }

    @Override public String toString() {
        // Prints only the fields declared in this class; inherited fields such as version and type
        // do not appear.
        return MoreObjects.toStringHelper(this)
            .add("decoratedTitle", decoratedTitle)
            .add("titleId", titleId)
            .add("titleActions", titleActions)
            .add("preferredImage", preferredImage)
            .add("explanations", explanations)
            .add("titleIdType", titleIdType)
            .toString();
    }

    /**
    * Builder for TitleCard.
    */
    public static class Builder extends Item.Builder {
        /**
         * Public mutable fields set directly by the parsers; only titleId is checked when build()
         * runs.
         */
        public Title decoratedTitle;
        public String titleId;
        public TitleActions titleActions;
        public com.amazon.atv.featureconfig.ImageType preferredImage;
        public ImmutableList<Explanation> explanations;
        public String titleIdType;

        /**
        * Builder for TitleCard's constructor.
        */
        public TitleCard build() {
            // Throws if titleId is still null; every other field of this class may stay null and
            // becomes absent.
            return new TitleCard(this);
        }
    }
  /**
  * Parser for TitleCard
  */
  public static class Parser
      extends JacksonJsonParserBase<TitleCard>
  {
    /**
     * Sub-parsers are built once per Parser in the constructor and reused for every card,
     * including cards parsed through the inherited fields.
     */
    private final Analytics.Parser mAnalyticsParser;
    private final EnumParser<ItemType> mItemTypeParser;
    private final MapParser<String, String> mStringMapParser;
    private final com.amazon.avod.util.json.EnumParser<com.amazon.atv.featureconfig.ImageType> mImageTypeParser;
    private final Title.Parser mTitleParser;
    private final SimpleParsers.StringParser mStringParser;
    private final TitleActions.Parser mTitleActionsParser;
    private final ListParser<Explanation> mExplanationListParser;

    public Parser( @Nonnull final ObjectMapper om )
    {
      super(om);
      // Each nested parser gets the same ObjectMapper, so nested objects are read with this
      // parser's mapper.
      this.mExplanationListParser = ListParser.newParser(new Explanation.Parser(om));
      this.mItemTypeParser = EnumParser.newParser(ItemType.class);
      // metadata is read as a map whose keys and values are both parsed as strings.
      this.mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
          SimpleParsers.StringParser.INSTANCE);
      this.mAnalyticsParser = new Analytics.Parser(om);
      this.mImageTypeParser = com.amazon.avod.util.json.EnumParser.newParser(com.amazon.atv.featureconfig.ImageType.class);
      this.mTitleParser = new Title.Parser(om);
      this.mStringParser = SimpleParsers.StringParser.INSTANCE;
      this.mTitleActionsParser = new TitleActions.Parser(om);
    }

    /**
    * Slow version of parser, use only if given a JsonNode (parse tree).
    * Otherwise, the streaming version is faster and preferred.
    *
    * @exception JsonContractException Thrown if json schema does not match.
    */
    @Override
    @Nonnull
    public TitleCard parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      final ServiceTypesProxy sp = ServiceTypesProxy.getInstance();
      // The finally block closes the trace opened here, so it ends whether parsing returns a value
      // or throws.
      final Object traceId = sp.beginTrace("TitleCard:ParseTree");
      try {
        return parseInternal(node);
      } finally {
        sp.endTrace(traceId);
      }
    }

    /**
    * Fast version of parser, fully streaming.
    *
    * @exception JsonParseException Thrown if json format is invalid.
    * @exception JsonContractException Thrown if json schema does not match.
    */
    @Override
    @Nonnull
    public TitleCard parse(@Nonnull final JsonParser jp)
        throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy sp = ServiceTypesProxy.getInstance();
      final Object traceId = sp.beginTrace("TitleCard:Parse");
      try {
        return parseInternal(jp);
      } finally {
        sp.endTrace(traceId);
      }
    }

    @Nonnull
    private TitleCard parseInternal(@Nonnull final JsonNode node)
        throws IOException, JsonContractException {

      // Rejects a node that is not a JSON object before any field is read.
      JsonParsingUtils.throwIfNotObject(node, "TitleCard");

      final TitleCard.Builder bldr = new TitleCard.Builder();
      for (final Iterator<String> fieldIt = node.fieldNames(); fieldIt.hasNext();) {
        final String fieldName = fieldIt.next();
        final JsonNode fieldValue = node.get(fieldName);
        try {
          // The first five cases fill fields declared on the inherited Builder; the rest fill
          // TitleCard.Builder's own fields.
          switch (fieldName) {
            case "version":
              // version is stored as a primitive, so an explicit null is a contract error rather
              // than a missing value.
              if (fieldValue.isNull()) {
                throw new JsonContractException("primitive field version can't be null");
              }
              bldr.version = SimpleParsers.parsePrimitiveInt(fieldValue);
              break;
            case "analytics":
              // For every nullable field, a JSON null stores null without calling the sub-parser,
              // and that null becomes absent or fails a required check later.
              bldr.analytics = fieldValue.isNull() ? null : mAnalyticsParser.parse(fieldValue);
              break;
            case "type":
              bldr.type = fieldValue.isNull() ? null : mItemTypeParser.parse(fieldValue);
              break;
            case "metadata":
              bldr.metadata = fieldValue.isNull() ? null : mStringMapParser.parse(fieldValue);
              break;
            case "debugAttributes":
              // debugAttributes is read with the plain string parser, so its value must be a JSON
              // string.
              bldr.debugAttributes = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
              break;
            case "decoratedTitle":
              bldr.decoratedTitle = fieldValue.isNull() ? null : mTitleParser.parse(fieldValue);
              break;
            case "titleId":
              bldr.titleId = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
              break;
            case "titleActions":
              // A contract error thrown out of a nested parser reaches the catch below and leaves
              // this field at its earlier value.
              bldr.titleActions = fieldValue.isNull() ? null : mTitleActionsParser.parse(fieldValue);
              break;
            case "preferredImage":
              bldr.preferredImage = fieldValue.isNull() ? null : mImageTypeParser.parse(fieldValue);
              break;
            case "explanations":
              bldr.explanations = fieldValue.isNull() ? null : mExplanationListParser.parse(fieldValue);
              break;
            case "titleIdType":
              bldr.titleIdType = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
              break;
            default:
              break;
          }
        } catch (final JsonContractException e) {
          // Logging instead of rethrowing keeps later fields parsing; a required field that failed
          // stays null and is reported by the checks after the loop, while an optional one just
          // ends up absent.
          ServiceTypesProxy.getInstance()
              .exception(e, fieldName + " failed to parse when parsing TitleCard" +
              " so we may drop this from the response (if field was required). Will try to" +
              " continue parsing.");
        }
      }

      // Runs after all fields have been visited; type, titleId and version are checked here, while
      // every other field may be missing or null.
      JsonParsingUtils.checkNotNull(bldr.type, this, "type");
      JsonParsingUtils.checkNotNull(bldr.titleId, this, "titleId");
      JsonParsingUtils.checkNotNull(bldr.version, this, "version");
      return bldr.build();
    }

    @Nonnull
    private TitleCard parseInternal(@Nonnull final JsonParser jp)
        throws IOException, JsonParseException, JsonContractException {

      final TitleCard.Builder bldr = new TitleCard.Builder();
      // The caller must leave the parser on the object's opening token before calling parse.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
      // Each pass advances one token and stops once the validator reports that the token is no
      // longer inside this card's object.
      for (JsonToken t;
          JsonValidator.isInsideObject(t = jp.nextToken());) {
        if (t == JsonToken.FIELD_NAME) {
          final String fieldName = jp.getCurrentName();
          // Moves onto the value, so every case below, and every nested parser it calls, starts on
          // the value's first token.
          jp.nextToken();
          final JsonToken fieldValueToken = jp.getCurrentToken();
          try {
            switch (fieldName) {
              case "version":
                if (fieldValueToken == JsonToken.VALUE_NULL) {
                  throw new JsonContractException("primitive field version can't be null");
                }
                bldr.version = SimpleParsers.parsePrimitiveInt(jp);
                break;
              case "analytics":
                // Nested parsers read straight from the shared JsonParser, so each one moves the
                // same token position that this loop goes on reading from.
                bldr.analytics = fieldValueToken == JsonToken.VALUE_NULL ? null : mAnalyticsParser.parse(jp);
                break;
              case "type":
                bldr.type = fieldValueToken == JsonToken.VALUE_NULL ? null : mItemTypeParser.parse(jp);
                break;
              case "metadata":
                bldr.metadata = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringMapParser.parse(jp);
                break;
              case "debugAttributes":
                bldr.debugAttributes = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                break;
              case "decoratedTitle":
                bldr.decoratedTitle = fieldValueToken == JsonToken.VALUE_NULL ? null : mTitleParser.parse(jp);
                break;
              case "titleId":
                bldr.titleId = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                break;
              case "titleActions":
                bldr.titleActions = fieldValueToken == JsonToken.VALUE_NULL ? null : mTitleActionsParser.parse(jp);
                break;
              case "preferredImage":
                bldr.preferredImage = fieldValueToken == JsonToken.VALUE_NULL ? null : mImageTypeParser.parse(jp);
                break;
              case "explanations":
                bldr.explanations = fieldValueToken == JsonToken.VALUE_NULL ? null : mExplanationListParser.parse(jp);
                break;
              case "titleIdType":
                bldr.titleIdType = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                break;
              default:
                // Skips an unknown field's whole object or array, so its inner names are not
                // mistaken for this card's fields; for a scalar it does nothing.
                jp.skipChildren();
                break;
            }
          } catch (final JsonContractException e) {
            // If the parser is still on the start of a container, this moves it past that
            // container so the loop resumes at the card's next field; on a scalar or null it does
            // nothing.
            jp.skipChildren();
            ServiceTypesProxy.getInstance()
                .exception(e, fieldName + " failed to parse when parsing TitleCard" +
                " so we may drop this from the response (if field was required). Will try to" +
                " continue parsing.");
          }
        }
      }

      // Same three required fields as the tree parser, so both paths demand type, titleId and
      // version.
      JsonParsingUtils.checkNotNull(bldr.type, this, "type");
      JsonParsingUtils.checkNotNull(bldr.titleId, this, "titleId");
      JsonParsingUtils.checkNotNull(bldr.version, this, "version");
      return bldr.build();
    }
  }
}
