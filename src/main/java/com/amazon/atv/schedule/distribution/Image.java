/*
 * Holds an image description made of two optional parts, an aspect ratio and a localized image,
 * and reads it from JSON through either a Jackson tree or a streaming parser. The Parser hands
 * aspectRatio to an enum parser for AspectRatio, and hands localizedImage to a nested
 * LocalizedImage parser built from the same mapper. No check runs after the field loop. As a
 * result, a JSON object whose fields are missing, null or fail with a JsonContractException still
 * yields an Image, with those parts as absent Optionals. Each public parse call runs inside a
 * trace that a finally block ends.
 */
package com.amazon.atv.schedule.distribution;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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
import javax.annotation.Nullable;

/**
 * <p>Java POJO Mapping of the anonymous type Image</p>
 */
public class Image {

  /**
   * Aspect ratio for the image.
Field is optional.
   */
  public final Optional<AspectRatio> aspectRatio;

  /**
   * LocalizedImage for image.
Field is optional.
   */
  public final Optional<LocalizedImage> localizedImage;

 
  /**
   * Initializes a new instance of the {@link Image} class.
   * @param builder - The builder to use for initializing the object.
   */
  private Image(final Builder builder) {
    // Both fields are wrapped with Optional.fromNullable, so this constructor never rejects a
    // Builder. Unset, null and failed fields all become Optional.absent().
    this.aspectRatio = Optional.fromNullable(builder.aspectRatio);
    this.localizedImage = Optional.fromNullable(builder.localizedImage);
    
  }

  /**
   * Builder type used to initialize new instances of {@link Image}
   */
  public static class Builder {
    public AspectRatio aspectRatio;
    public LocalizedImage localizedImage;
    
    /**
     * Cannot throw, since neither field is checked for null.
     */
    public Image build() {
      return new Image(this);
    }
  }

  /**
   * {inheritDoc}
   */
  @Override
  public boolean equals(@Nullable final Object other) {
    if (other == this) { return true; }
    if (!(other instanceof Image)) { return false; }
    final Image otherObj = (Image) other;

    // Two Images are equal when both Optionals match, so two Images with both parts absent compare
    // equal.
    return Objects.equal(aspectRatio, otherObj.aspectRatio)
        && Objects.equal(localizedImage, otherObj.localizedImage);
  }

  /**
   * {inheritDoc}
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(
        aspectRatio,
        localizedImage);
  }

  /**
   * {inheritDoc}
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("aspectRatio", aspectRatio)
        .add("localizedImage", localizedImage)
        .toString();
  }

  
  /**
   * Parser type used to parse JSON data and create instances of {@link Image}
   */
  public static class Parser extends JacksonJsonParserBase<Image> {
    
    private final LocalizedImage.Parser mLocalizedImageParser;
    private final EnumParser<AspectRatio> mAspectRatioParser;
    
    /**
     * Initializes a new instance of the {@link Parser} class.
     * @param mapper The JSON Jackson mapper to use for the underlying parsing.
     */
    public Parser(@Nonnull final ObjectMapper mapper) {
      super(mapper);
      
      // Created in the constructor because the nested parser needs the mapper.
      // EnumParser.newParser takes only the enum class.
      mLocalizedImageParser = new LocalizedImage.Parser(mapper);
      mAspectRatioParser = EnumParser.newParser(AspectRatio.class);
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public Image parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // Ended in finally whether parseInternal returns or throws. The label differs from the
      // streaming path's.
      final Object traceObj = proxy.beginTrace("Image:ParseTree");
      
      try {
        return this.parseInternal(node);
      } finally {
        proxy.endTrace(traceObj);
      }
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public Image parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object traceObj = proxy.beginTrace("Image:Parse");
      
      try {
        return this.parseInternal(jp);
      } finally {
        proxy.endTrace(traceObj);
      }
    }
 
    
    @Nonnull
    private Image parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      // Rejects non-object nodes before any key is read.
      JsonParsingUtils.throwIfNotObject(node, "Image");
      final Image.Builder builder = new Image.Builder();
 
      final Iterator<String> jsonItr = node.fieldNames();
      while (jsonItr.hasNext()) {
        final String fieldName = jsonItr.next();
        final JsonNode valueNode = node.get(fieldName);

        try {
          switch (fieldName) {
            case "aspectRatio":
              // A JSON null leaves aspectRatio null, which the constructor turns into an absent
              // Optional.
              builder.aspectRatio = (valueNode.isNull()) ? null : mAspectRatioParser.parse(valueNode);
              
              break;
            case "localizedImage":
              builder.localizedImage = (valueNode.isNull()) ? null : mLocalizedImageParser.parse(valueNode);
              
              break;
            default:
          }
        } catch (final JsonContractException jce) {
          // The error is reported and swallowed, and the field keeps its earlier value, usually
          // null. Since both fields are optional, the Image is still built.
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing Image so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      

      return builder.build();
    }
    
 
    @Nonnull
    private Image parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final Image.Builder builder = new Image.Builder();

      // Precondition: jp is on the object's START_OBJECT token when this is called.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

      JsonToken token;
      while (JsonValidator.isInsideObject(token = jp.nextToken())) {
        // only field names are handled; other tokens are passed over
        if (token != JsonToken.FIELD_NAME) {
          continue;
        }

        final String fieldName = jp.getCurrentName();
        // Steps from the key to its value, so each field parser starts on the value's first token.
        jp.nextToken();

        final JsonToken valueToken = jp.getCurrentToken();
        try {
          switch (fieldName) {
            case "aspectRatio":
              // A repeated key overwrites the earlier value, and a later null resets the field to
              // absent.
              builder.aspectRatio = (valueToken == JsonToken.VALUE_NULL) ? null : mAspectRatioParser.parse(jp);
              
              break;
            case "localizedImage":
              builder.localizedImage = (valueToken == JsonToken.VALUE_NULL) ? null : mLocalizedImageParser.parse(jp);
              
              break;
            // The nested object or array of an unknown key is skipped whole, which keeps the loop
            // on this object's own keys.
            default: jp.skipChildren();
          }
        } catch (final JsonContractException jce) {
          // When jp is still on the failed value's start token, this skips the rest of that value
          // so the next key is read from the right place.
          jp.skipChildren();
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing Image so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      

      return builder.build();
    }
  }

}
