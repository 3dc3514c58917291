/*
 * Turns a JSON object with up to six optional sections into an immutable response, handing each
 * section to its own nested parser. Parser accepts either a JsonNode tree or a streaming
 * JsonParser. Each entry point wraps its work in a trace begun and ended through
 * ServiceTypesProxy, fills a mutable Builder field by field, then calls build once. Missing or
 * JSON-null sections leave their Builder field null, which the constructor turns into
 * Optional.absent(). A section whose parser throws JsonContractException is reported and left
 * unset, and parsing goes on with the other sections.
 */
package com.amazon.urlvending;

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
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class GetRapidRecapPlaybackUrlsResponse {
   /**
    * Contains metadata about the response
    */
  @Nonnull
  public final Optional<RapidRecapResponseMetadata> responseMetadata;
  /**
   * Contains debug info, keyed by the DEB step and mapped to a list of debug info for
   * that DEB step
   */
  @Nonnull
  public final Optional<ImmutableMap<String, ImmutableList<DebStep>>> debugInfo;
  /**
   * Contains the slates.
   */
  @Nonnull
  public final Optional<ImmutableList<Slate>> slates;
  /**
   * Contains playback URL information.
   */
  @Nonnull
  public final Optional<RapidRecapPlaybackUrls> playbackUrls;
  /**
   * Contains metadata about the playback session.
   */
  @Nonnull
  public final Optional<RapidRecapPlaybackMetadata> playbackMetadata;
  /**
   * Contains metadata about the vended asset.
   */
  @Nonnull
  public final Optional<RapidRecapAssetMetadata> vendedAssetMetadata;

  /**
   * Wraps each Builder field with Optional.fromNullable, so a null field becomes absent and no
   * field of the response is ever null. The references are read once, so setting Builder fields
   * later does not change this instance.
   */
  private GetRapidRecapPlaybackUrlsResponse(@Nonnull Builder builder) {
    responseMetadata        = Optional.fromNullable(builder.responseMetadata);
    debugInfo               = Optional.fromNullable(builder.debugInfo);
    slates                  = Optional.fromNullable(builder.slates);
    playbackUrls            = Optional.fromNullable(builder.playbackUrls);
    playbackMetadata        = Optional.fromNullable(builder.playbackMetadata);
    vendedAssetMetadata     = Optional.fromNullable(builder.vendedAssetMetadata);
  }

  @Override
  public boolean equals (@Nullable Object obj)
  {
    if (obj == this) {
      return true;
    } else if (!(obj instanceof GetRapidRecapPlaybackUrlsResponse)) {
      return false;
    }

    final GetRapidRecapPlaybackUrlsResponse that = (GetRapidRecapPlaybackUrlsResponse)obj;
    // Compares the Optional wrappers, so a section matches only when it is absent in both
    // responses or present in both with equal contents.
    return Objects.equal(responseMetadata, that.responseMetadata)
        && Objects.equal(debugInfo, that.debugInfo)
        && Objects.equal(slates, that.slates)
        && Objects.equal(playbackUrls, that.playbackUrls)
        && Objects.equal(playbackMetadata, that.playbackMetadata)
        && Objects.equal(vendedAssetMetadata, that.vendedAssetMetadata);
  }

  @Override
  public int hashCode ()
  {
    // Hashes the same six fields that equals compares, keeping the two consistent.
    return Objects.hashCode(
        responseMetadata,
        debugInfo,
        slates,
        playbackUrls,
        playbackMetadata,
        vendedAssetMetadata);
  }

  @Override
  @Nonnull
  public String toString ()
  {
    // Each Optional prints as it stands, so an absent section shows as Optional.absent() rather
    // than null.
    return MoreObjects.toStringHelper(this)
            .add("responseMetadata", responseMetadata)
            .add("debugInfo", debugInfo)
            .add("slates", slates)
            .add("playbackUrls", playbackUrls)
            .add("playbackMetadata", playbackMetadata)
            .add("vendedAssetMetadata", vendedAssetMetadata)
            .toString();
  }

  /**
   * Mutable holder with public fields: callers set any subset and then call build. Any field left
   * unset stays null and becomes an absent section. build can be called more than once, and each
   * call makes a new response from the current field values.
   */
  public static class Builder
  {
    @Nullable
    public RapidRecapResponseMetadata responseMetadata;
    @Nullable
    public ImmutableMap<String, ImmutableList<DebStep>> debugInfo;
    @Nullable
    public ImmutableList<Slate> slates;
    @Nullable
    public RapidRecapPlaybackUrls playbackUrls;
    @Nullable
    public RapidRecapPlaybackMetadata playbackMetadata;
    @Nullable
    public RapidRecapAssetMetadata vendedAssetMetadata;

    public GetRapidRecapPlaybackUrlsResponse build()
    {
      return new GetRapidRecapPlaybackUrlsResponse(this);
    }
  }

  /**
   * Creates one parser per section in its constructor and reuses those parsers on every parse
   * call, through both the tree path and the streaming path.
   */
  public static class Parser extends JacksonJsonParserBase<GetRapidRecapPlaybackUrlsResponse> {
    private final ListParser<Slate> mRapidRecapSlatesParser;
    private final RapidRecapPlaybackUrls.Parser mRapidRecapPlaybackUrlsParser;
    private final MapParser<String, ImmutableList<DebStep>> mDebInfoMapParser;
    private final RapidRecapAssetMetadata.Parser mRapidRecapAssetMetadataParser;
    private final RapidRecapPlaybackMetadata.Parser mRapidRecapPlaybackMetadataParser;
    private final RapidRecapResponseMetadata.Parser mRapidRecapResponseMetadataParser;

    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
      mRapidRecapSlatesParser = ListParser.newParser(new Slate.Parser(objectMapper));
      mRapidRecapPlaybackUrlsParser = new RapidRecapPlaybackUrls.Parser(objectMapper);
      // Debug info is a map whose keys are parsed as plain strings and whose values are each a
      // list of DebStep objects.
      mDebInfoMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, ListParser.newParser(new DebStep.Parser(objectMapper)));
      mRapidRecapAssetMetadataParser = new RapidRecapAssetMetadata.Parser(objectMapper);
      mRapidRecapPlaybackMetadataParser = new RapidRecapPlaybackMetadata.Parser(objectMapper);
      mRapidRecapResponseMetadataParser = new RapidRecapResponseMetadata.Parser(objectMapper);
    }

    @Override
    @Nonnull
    public GetRapidRecapPlaybackUrlsResponse parse(@Nonnull JsonNode rootNode) throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // The trace is ended in the finally block, so it closes whether parseInternal returns or
      // throws.
      final Object traceId = proxy.beginTrace("GetRapidRecapPlaybackUrlsResponse:ParseTree");
      try {
        return parseInternal(rootNode);
      } finally {
        proxy.endTrace(traceId);
      }
    }

    @Override
    @Nonnull
    public GetRapidRecapPlaybackUrlsResponse parse(@Nonnull JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object traceId = proxy.beginTrace("GetRapidRecapPlaybackUrlsResponse:Parse");
      try {
        return parseInternal(parser);
      } finally {
        proxy.endTrace(traceId);
      }
    }


    @Nonnull
    private GetRapidRecapPlaybackUrlsResponse parseInternal(@Nonnull JsonNode rootNode)
            throws IOException, JsonContractException {
      // Runs before the loop and outside its try, so a root that is not a JSON object throws to
      // the caller instead of being logged and skipped.
      JsonParsingUtils.throwIfNotObject(rootNode, "GetRapidRecapPlaybackUrlsResponse");
      final Builder builder = new Builder();
      final Iterator<String> fieldNames = rootNode.fieldNames();
      while (fieldNames.hasNext()) {
        final String nodeName = fieldNames.next();
        final JsonNode node = rootNode.get(nodeName);
        try {
          // Names not listed here match no case and are ignored. The Builder field for a listed
          // name is set only when its value parses.
          switch (nodeName) {
                case "responseMetadata":
                // An explicit JSON null sets the field to null, which ends up the same as leaving
                // the field out.
                builder.responseMetadata = node.isNull() ? null : mRapidRecapResponseMetadataParser.parse(node);
                break;
                case "debugInfo":
                builder.debugInfo = node.isNull() ? null : mDebInfoMapParser.parse(node);
                break;
                case "slates":
                builder.slates = node.isNull() ? null : mRapidRecapSlatesParser.parse(node);
                break;
                case "playbackUrls":
                builder.playbackUrls = node.isNull() ? null : mRapidRecapPlaybackUrlsParser.parse(node);
                break;
                case "playbackMetadata":
                builder.playbackMetadata = node.isNull() ? null : mRapidRecapPlaybackMetadataParser.parse(node);
                break;
                case "vendedAssetMetadata":
                builder.vendedAssetMetadata = node.isNull() ? null : mRapidRecapAssetMetadataParser.parse(node);
                break;
          }
        } catch (JsonContractException jce) {
          // Only JsonContractException is caught per field. The field keeps whatever value it
          // already had, normally null, and the loop moves on to the next name. IOException is not
          // caught and stops the whole parse.
          final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
          proxy.exception(jce, nodeName + " failed to parse when parsing " +
                  "GetRapidRecapPlaybackUrlsResponse so we may drop this from the " +
                  "response (if field was required). Will try to continue parsing.");
        }
      }
      // Fields that were never seen or never parsed become absent sections in the built response.
      return builder.build();
    }

    @Nonnull
    private GetRapidRecapPlaybackUrlsResponse parseInternal(@Nonnull JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
      final Builder builder = new Builder();
      // The caller must already have moved the parser onto the object's START_OBJECT token, or
      // this check fails before anything is read.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
      // Walks tokens until isInsideObject reports that the object has ended. Tokens other than
      // FIELD_NAME are passed over, so each pass handles exactly one name and its value.
      while (true) {
        JsonToken token = parser.nextToken();
        if (!JsonValidator.isInsideObject(token)) {
          break;
        } else if (token != JsonToken.FIELD_NAME) {
          continue;
        }
        final String currentName = parser.getCurrentName();
        // Moves from the field name onto its value, so each section parser starts on the value's
        // first token.
        parser.nextToken();
        final JsonToken currentToken = parser.getCurrentToken();
        try {
          // Each known case ends in continue, which skips the skipChildren call below because the
          // section parser has already read the value. Only unknown names reach skipChildren,
          // which passes over a whole nested object or array in one step.
          switch (currentName) {
              case "responseMetadata":
              // A VALUE_NULL token is a single token with no children, so setting null is enough
              // and the next loop pass reads the following field name.
              builder.responseMetadata = (currentToken == JsonToken.VALUE_NULL ?
                      null : mRapidRecapResponseMetadataParser.parse(parser));
              continue;
              case "debugInfo":
              builder.debugInfo = (currentToken == JsonToken.VALUE_NULL ?
                      null : mDebInfoMapParser.parse(parser));
              continue;
              case "slates":
              builder.slates = (currentToken == JsonToken.VALUE_NULL ?
                      null : mRapidRecapSlatesParser.parse(parser));
              continue;
              case "playbackUrls":
              builder.playbackUrls = (currentToken == JsonToken.VALUE_NULL ?
                      null : mRapidRecapPlaybackUrlsParser.parse(parser));
              continue;
              case "playbackMetadata":
              builder.playbackMetadata = (currentToken == JsonToken.VALUE_NULL ?
                      null : mRapidRecapPlaybackMetadataParser.parse(parser));
              continue;
              case "vendedAssetMetadata":
              builder.vendedAssetMetadata = (currentToken == JsonToken.VALUE_NULL ?
                      null : mRapidRecapAssetMetadataParser.parse(parser));
              continue;
          }
          // Skip any unrecognized field.
          parser.skipChildren();
        } catch (JsonContractException jce) {
          // After a contract failure, the loop carries on from wherever the parser now stands and
          // reads the next token from there. The failed field keeps its previous value.
          final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
          proxy.exception(jce, currentName + " failed to parse when parsing " +
              "GetRapidRecapPlaybackUrlsResponse so we may drop this from the " +
              "response (if field was required). Will try to continue parsing.");
        }
      }
      // As on the tree path, every section that was not set builds as absent.
      return builder.build();
    }
  }

}
