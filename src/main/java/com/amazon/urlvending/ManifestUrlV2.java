package com.amazon.urlvending;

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
 * Immutable manifest URL entry. Every field is optional. A key missing from the JSON and a key set
 * to JSON null both leave the field absent.
 */
public class ManifestUrlV2 {
    
    // Origin from which the CDN sources the video stream
    public final Optional<String> cdnOrigin;
    
    // URL for fetching the manifest
    public final Optional<String> url;
    
    // Origin (or CDN) from which the manifest is served
    public final Optional<String> origin;
    
    // CDN id from which the stream is served
    public final Optional<String> cdn;
    
    /**
     * Reads the builder's fields once. Changing the builder after build() does not alter an
     * instance already built.
     */
    private ManifestUrlV2(final Builder builder) {
        this.cdn = Optional.fromNullable(builder.cdn);
        this.cdnOrigin = Optional.fromNullable(builder.cdnOrigin);
        this.url = Optional.fromNullable(builder.url);
        this.origin = Optional.fromNullable(builder.origin);
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ManifestUrlV2)) {
            return false;
        }

        final ManifestUrlV2 that = (ManifestUrlV2)obj;
        // Compares all four fields, matching hashCode below. A field added to the class must be
        // added to equals, hashCode and toString.
        return Objects.equal(this.cdn, that.cdn) &&
            Objects.equal(this.cdnOrigin, that.cdnOrigin) &&
            Objects.equal(this.url, that.url) &&
            Objects.equal(this.origin, that.origin);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(cdn, cdnOrigin, url, origin);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("cdn", cdn)
                .add("cdnOrigin", cdnOrigin)
                .add("url", url)
                .add("origin", origin)
            .toString();
    }
    
  /**
   * Accepts the same object either as a tree or as a token stream. Both paths must keep the same
   * field names and null handling, or the two inputs would give different results.
   */
  public static class Parser extends JacksonJsonParserBase<ManifestUrlV2> {

    private final SimpleParsers.StringParser mCdnParser;
    private final SimpleParsers.StringParser mStringParser;

    /** Constructor */
    public Parser(@Nonnull final ObjectMapper objectMapper) {
      super(objectMapper);
      // Both fields hold the same shared string parser instance. The cdn field is only named
      // separately.
      mCdnParser = SimpleParsers.StringParser.INSTANCE;
      mStringParser = SimpleParsers.StringParser.INSTANCE;
    }

    /**
     * Parses a JsonNode into the corresponding {@link ManifestUrlV2} instance.
     * @param nodeTree JsonNode to be parsed.
     * @return The corresponding instance of the nodeTree.
     * @throws IOException Exception thrown if the fields in nodeTree are invalid.
     * @throws JsonContractException Exception thrown if the json object is not a valid format.
     */
    @Nonnull
    @Override
    public ManifestUrlV2 parse(@Nonnull final JsonNode nodeTree) throws IOException, JsonContractException {
        final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
        final Object traceToken = stp.beginTrace("ManifestUrlV2:ParseTree");
        // The finally block ends the trace even when parsing throws, so every beginTrace is paired
        // with an endTrace.
        try {
          return parseInternal(nodeTree);
        } finally {
          stp.endTrace(traceToken);
        }
      }

      /**
       * Parses JsonParser into the corresponding {@link ManifestUrlV2} instance.
       * @param parser JsonParser to be parsed.
       * @return the corresponding {@link ManifestUrlV2} instance of the parser.
       * @throws IOException Exception thrown if the fields in nodeTree are invalid.
       * @throws JsonParseException Exception thrown if an error occurs while parsing the JsonParser.
       * @throws JsonContractException JsonContractException Exception thrown if the json object is not a valid format.
       */
      @Nonnull
      @Override
      public ManifestUrlV2 parse(@Nonnull final JsonParser parser) throws IOException,
        JsonParseException, JsonContractException {
        final ServiceTypesProxy stp = ServiceTypesProxy.getInstance();
        final Object traceToken = stp.beginTrace("ManifestUrlV2:Parse");
        try {
          return parseInternal(parser);
        } finally {
          stp.endTrace(traceToken);
        }
      }

      @Nonnull
      private ManifestUrlV2 parseInternal(@Nonnull final JsonNode nodeTree) throws IOException, JsonContractException {
        // Anything other than a JSON object fails the whole parse rather than yielding an empty
        // instance.
        JsonParsingUtils.throwIfNotObject(nodeTree, "ManifestUrlV2");
        final Builder builder = new Builder();
        for (final Iterator<String> it = nodeTree.fieldNames(); it.hasNext(); ) {
          final String fieldName = it.next();
          final JsonNode fieldNode = nodeTree.get(fieldName);
          try {
            // Unknown keys are ignored, so responses carrying extra fields still parse.
            switch (fieldName) {
              case "cdn":
                builder.cdn = fieldNode.isNull() ? null : mCdnParser.parse(fieldNode);
                break;
              case "cdnOrigin":
                builder.cdnOrigin = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                break;
              case "url":
                builder.url = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                break;
              case "origin":
                builder.origin = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                break;
              default:
                break;
            }
          } catch (JsonContractException jce) {
            // A bad value is logged and its field stays unset. Only JsonContractException is
            // absorbed here; an IOException still ends the whole parse.
            ServiceTypesProxy.getInstance().exception(jce, fieldName +
                " failed to parse when parsing ManifestUrlV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
          }
        }
        return builder.build();
      }

      @Nonnull
      private ManifestUrlV2 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
          JsonContractException {
        final Builder builder = new Builder();
        // The caller must leave the parser on this object's opening token. The loop reads from
        // there until isInsideObject rejects a token.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
        while (true) {
          final JsonToken token = parser.nextToken();
          if (!JsonValidator.isInsideObject(token)) {
            break;
          }
          switch (token) {
            case FIELD_NAME:
              final String fieldName = parser.getCurrentName();
              // Steps from the key to its value, so each field parser starts on the value token.
              parser.nextToken(); //move to values
              final JsonToken tok = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                    case "cdn":
                        // If a key repeats in the stream, the last value read wins.
                        builder.cdn = tok == JsonToken.VALUE_NULL ? null : mCdnParser.parse(parser);
                        break;
                    case "cdnOrigin":
                        builder.cdnOrigin = tok == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                    case "url":
                        builder.url = tok == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                    case "origin":
                        builder.origin = tok == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                        break;
                    default:
                        // An unknown value is skipped whole. skipChildren steps over a nested
                        // object or array and does nothing on a scalar, so the next nextToken
                        // lands on the following key.
                        parser.skipChildren();
                        break;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName +
                            " failed to parse when parsing ManifestUrlV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
              break;
            default: break;
          }
        }
        return builder.build();
      }
    }

  /** 
   * The builder class for {@link ManifestUrlV2}. 
   */
  public static class Builder {

    // The fields of the Builder.
    public String cdn;
    public String cdnOrigin;
    public String url;
    public String origin;
    
    /** Constructor. */
    public Builder() { }

    /** @return a new instance of {@link ManifestUrlV2} with fields set as the builder. */
    public ManifestUrlV2 build() {
      return new ManifestUrlV2(this);
    }
  }
}
