/*
 * Holds the version 1 form of a title's actions as an immutable value: whether it can be played, a
 * required title summary and an optional playback summary. It also turns JSON into that value.
 * Both parsers fill a mutable Builder field by field, log and skip any field whose value breaks
 * the contract, then check the required fields before build() passes the Builder to the private
 * constructor. The constructor copies the Builder's values, wraps the nullable playback summary in
 * an Optional and rejects a null title summary, so a built object never carries a null
 * titleSummary. The tree parser and the streaming parser read the same four field names with the
 * same rules.
 */
package com.amazon.atv.discovery;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Title actions, version 1.
 */
public class TitleActionsV1 
   extends TitleActions
{
    /**
     * False when the JSON omits isPlayable, because the Builder field is a primitive boolean that
     * starts false; the parsers reject an explicit JSON null for it instead of storing it.
     */
    public final boolean isPlayable;
    public final String titleSummary;
    /**
     * Absent when the Builder held null, whether the JSON left the field out or set it to null, so
     * those two inputs cannot be told apart after building.
     */
    public final Optional<String> playbackSummary;

    /**
     * TitleActionsV1's private constructor.
     */
    private TitleActionsV1( @Nonnull final Builder builder )
    {
        // The superclass copies its own fields, such as version, from the same Builder before this
        // class copies its three fields.
        super(builder);
        this.isPlayable = builder.isPlayable;
        // Guava's checkNotNull throws a NullPointerException with this message on a null summary,
        // so calling build() directly on a Builder without titleSummary fails here.
        this.titleSummary = Preconditions.checkNotNull(builder.titleSummary, "Unexpected null field: titleSummary");
        this.playbackSummary = Optional.fromNullable(builder.playbackSummary);
    }

    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof TitleActionsV1)) {
            return false;
        }
        final TitleActionsV1 that = (TitleActionsV1)o;
        // super.equals runs first so inherited fields take part; Objects.equal boxes the boolean
        // and compares it by value, and two absent playback summaries compare equal.
        return super.equals(o) &&
            Objects.equal(this.isPlayable, that.isPlayable) &&
            Objects.equal(this.titleSummary, that.titleSummary) &&
            Objects.equal(this.playbackSummary, that.playbackSummary);
    }

    @Override public int hashCode() {
        // Mixes the superclass hash with the same three fields that equals compares, so equal
        // objects get equal hashes.
        return Objects.hashCode(super.hashCode(), isPlayable, titleSummary, playbackSummary);
    }

    @Override public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("isPlayable", isPlayable)
            .add("titleSummary", titleSummary)
            .add("playbackSummary", playbackSummary)
            .toString();
    }

    /**
    * Builder for TitleActionsV1.
    */
    public static class Builder extends TitleActions.Builder {
        /**
         * Public mutable fields that the parsers assign directly; nothing in them is checked until
         * build().
         */
        public boolean isPlayable;
        public String titleSummary;
        public String playbackSummary;

        /**
        * Builder for TitleActionsV1's constructor.
        */
        public TitleActionsV1 build() {
            return new TitleActionsV1(this);
        }
    }
  /**
  * Parser for TitleActionsV1
  */
  public static class Parser
      extends JacksonJsonParserBase<TitleActionsV1>
  {
    /**
     * Reads both string fields; it is taken from the shared StringParser.INSTANCE instead of being
     * created per parser.
     */
    private final SimpleParsers.StringParser mStringParser;

    public Parser( @Nonnull final ObjectMapper om )
    {
      super(om);
      this.mStringParser = SimpleParsers.StringParser.INSTANCE;
    }

    /**
    * Slow version of parser, use only if given a JsonNode (parse tree).
    * Otherwise, the streaming version is faster and preferred.
    *
    * @exception JsonContractException Thrown if json schema does not match.
    */
    @Override
    @Nonnull
    public TitleActionsV1 parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      final ServiceTypesProxy sp = ServiceTypesProxy.getInstance();
      // The finally block closes the trace opened here, so it ends whether parsing returns a value
      // or throws.
      final Object traceId = sp.beginTrace("TitleActionsV1:ParseTree");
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
    public TitleActionsV1 parse(@Nonnull final JsonParser jp)
        throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy sp = ServiceTypesProxy.getInstance();
      final Object traceId = sp.beginTrace("TitleActionsV1:Parse");
      try {
        return parseInternal(jp);
      } finally {
        sp.endTrace(traceId);
      }
    }

    @Nonnull
    private TitleActionsV1 parseInternal(@Nonnull final JsonNode node)
        throws IOException, JsonContractException {

      // Rejects a node that is not a JSON object before any field is read.
      JsonParsingUtils.throwIfNotObject(node, "TitleActionsV1");

      final TitleActionsV1.Builder bldr = new TitleActionsV1.Builder();
      // Visits each field name held in the tree; a name with no case below falls to default and is
      // ignored.
      for (final Iterator<String> fieldIt = node.fieldNames(); fieldIt.hasNext();) {
        final String fieldName = fieldIt.next();
        final JsonNode fieldValue = node.get(fieldName);
        try {
          switch (fieldName) {
            case "version":
              // version and isPlayable go into primitive fields, so an explicit null is treated as
              // a contract error rather than as a missing value.
              if (fieldValue.isNull()) {
                throw new JsonContractException("primitive field version can't be null");
              }
              bldr.version = SimpleParsers.parsePrimitiveInt(fieldValue);
              break;
            case "isPlayable":
              if (fieldValue.isNull()) {
                throw new JsonContractException("primitive field isPlayable can't be null");
              }
              bldr.isPlayable = SimpleParsers.parsePrimitiveBoolean(fieldValue);
              break;
            case "titleSummary":
              // A JSON null leaves titleSummary null, which the required-field check after the
              // loop then reports.
              bldr.titleSummary = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
              break;
            case "playbackSummary":
              bldr.playbackSummary = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
              break;
            default:
              break;
          }
        } catch (final JsonContractException e) {
          // Logging instead of rethrowing lets the remaining fields still be read; for example,
          // {"isPlayable":null,"titleSummary":"a","version":1} logs one error and builds with
          // isPlayable false.
          ServiceTypesProxy.getInstance()
              .exception(e, fieldName + " failed to parse when parsing TitleActionsV1" +
              " so we may drop this from the response (if field was required). Will try to" +
              " continue parsing.");
        }
      }

      // The checks run only after every field has been visited; version and titleSummary are
      // checked here, while isPlayable and playbackSummary are not.
      JsonParsingUtils.checkNotNull(bldr.version, this, "version");
      JsonParsingUtils.checkNotNull(bldr.titleSummary, this, "titleSummary");
      return bldr.build();
    }

    @Nonnull
    private TitleActionsV1 parseInternal(@Nonnull final JsonParser jp)
        throws IOException, JsonParseException, JsonContractException {

      final TitleActionsV1.Builder bldr = new TitleActionsV1.Builder();
      // The caller must leave the parser on the object's opening token; this check runs before any
      // field is read.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
      // Each pass advances one token and stops once the validator reports that the token is no
      // longer inside this object.
      for (JsonToken t;
          JsonValidator.isInsideObject(t = jp.nextToken());) {
        if (t == JsonToken.FIELD_NAME) {
          final String fieldName = jp.getCurrentName();
          // Moves onto the value, so each case below starts with the parser on the value's first
          // token.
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
              case "isPlayable":
                if (fieldValueToken == JsonToken.VALUE_NULL) {
                  throw new JsonContractException("primitive field isPlayable can't be null");
                }
                bldr.isPlayable = SimpleParsers.parsePrimitiveBoolean(jp);
                break;
              case "titleSummary":
                bldr.titleSummary = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                break;
              case "playbackSummary":
                bldr.playbackSummary = fieldValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                break;
              default:
                // Skips an unknown field's nested object or array as a whole, so its inner names
                // are not read as fields of this object; for a scalar value it does nothing.
                jp.skipChildren();
                break;
            }
          } catch (final JsonContractException e) {
            // If the parser is still on the start of a container, this moves it to that
            // container's end so the loop resumes at this object's next field; on a scalar or null
            // it does nothing.
            jp.skipChildren();
            ServiceTypesProxy.getInstance()
                .exception(e, fieldName + " failed to parse when parsing TitleActionsV1" +
                " so we may drop this from the response (if field was required). Will try to" +
                " continue parsing.");
          }
        }
      }

      // Same required fields as the tree parser, checked after the whole object has been read.
      JsonParsingUtils.checkNotNull(bldr.version, this, "version");
      JsonParsingUtils.checkNotNull(bldr.titleSummary, this, "titleSummary");
      return bldr.build();
    }
  }
}
