/*
 * Holds a ratings response, made of a list of errors and a list of airing ratings, and reads it
 * from JSON through either a Jackson tree or a streaming parser. The Parser builds one list parser
 * per element type from the same ObjectMapper. Both parse paths fill a Builder, check that both
 * lists were set, then call build(). Both lists are required, so a response must carry both keys,
 * even as empty arrays, to be built. Each public parse call is traced, and the trace is ended in a
 * finally block.
 */
package com.amazon.atv.schedule.distribution;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

/**
 * <p>Java POJO Mapping of the anonymous type GetRatingsForLinearAiringsResponse</p>
 */
public class GetRatingsForLinearAiringsResponse {

  /**
   * Errors returned with the response.
   */
  public final ImmutableList<Error> errors;

  /**
   * Ratings found for the requested airings.
   */
  public final ImmutableList<AiringRating> airingRatings;

 
  /**
   * Initializes a new instance of the {@link GetRatingsForLinearAiringsResponse} class.
   * @param builder - The builder to use for initializing the object.
   */
  private GetRatingsForLinearAiringsResponse(final Builder builder) {
    // Both fields go through Preconditions.checkNotNull, so an absent or null list makes build()
    // throw NullPointerException, while an empty list is accepted.
    this.errors = Preconditions.checkNotNull(builder.errors, "Unexpected null field: errors");
    this.airingRatings = Preconditions.checkNotNull(builder.airingRatings, "Unexpected null field: airingRatings");
    
  }

  /**
   * Builder type used to initialize new instances of {@link GetRatingsForLinearAiringsResponse}
   */
  public static class Builder {
    public ImmutableList<Error> errors;
    public ImmutableList<AiringRating> airingRatings;
    
    /**
     * Passes the Builder itself to the constructor, which reads both fields and keeps the same
     * list references.
     */
    public GetRatingsForLinearAiringsResponse build() {
      return new GetRatingsForLinearAiringsResponse(this);
    }
  }

  /**
   * {inheritDoc}
   */
  @Override
  public boolean equals(@Nullable final Object other) {
    if (other == this) { return true; }
    if (!(other instanceof GetRatingsForLinearAiringsResponse)) { return false; }
    final GetRatingsForLinearAiringsResponse otherObj = (GetRatingsForLinearAiringsResponse) other;

    return Objects.equal(errors, otherObj.errors)
        && Objects.equal(airingRatings, otherObj.airingRatings);
  }

  /**
   * {inheritDoc}
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(
        errors,
        airingRatings);
  }

  /**
   * {inheritDoc}
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper(this)
        .add("errors", errors)
        .add("airingRatings", airingRatings)
        .toString();
  }

  
  /**
   * Parser type used to parse JSON data and create instances of {@link GetRatingsForLinearAiringsResponse}
   */
  public static class Parser extends JacksonJsonParserBase<GetRatingsForLinearAiringsResponse> {
    
    private final ListParser<Error> mErrorListParser;
    private final ListParser<AiringRating> mAiringRatingListParser;
    
    /**
     * Initializes a new instance of the {@link Parser} class.
     * @param mapper The JSON Jackson mapper to use for the underlying parsing.
     */
    public Parser(@Nonnull final ObjectMapper mapper) {
      super(mapper);
      
      // Element parsers are built here rather than in field initializers because they need the
      // mapper passed to this constructor. Both are reused for every parse call.
      mErrorListParser = ListParser.newParser(new Error.Parser(mapper));
      mAiringRatingListParser = ListParser.newParser(new AiringRating.Parser(mapper));
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public GetRatingsForLinearAiringsResponse parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      // The label differs from the streaming path's, and the trace is closed in finally whether
      // parseInternal returns or throws.
      final Object traceObj = proxy.beginTrace("GetRatingsForLinearAiringsResponse:ParseTree");
      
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
    public GetRatingsForLinearAiringsResponse parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
      final Object traceObj = proxy.beginTrace("GetRatingsForLinearAiringsResponse:Parse");
      
      try {
        return this.parseInternal(jp);
      } finally {
        proxy.endTrace(traceObj);
      }
    }
 
    
    @Nonnull
    private GetRatingsForLinearAiringsResponse parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
      // Rejects a node that is not a JSON object before any key is read.
      JsonParsingUtils.throwIfNotObject(node, "GetRatingsForLinearAiringsResponse");
      final GetRatingsForLinearAiringsResponse.Builder builder = new GetRatingsForLinearAiringsResponse.Builder();
 
      final Iterator<String> jsonItr = node.fieldNames();
      while (jsonItr.hasNext()) {
        final String fieldName = jsonItr.next();
        // An explicit JSON null is a node whose isNull() is true. It clears the field rather than
        // reaching a list parser.
        final JsonNode valueNode = node.get(fieldName);

        try {
          switch (fieldName) {
            case "errors":
              builder.errors = (valueNode.isNull()) ? null : mErrorListParser.parse(valueNode);
              
              break;
            case "airingRatings":
              builder.airingRatings = (valueNode.isNull()) ? null : mAiringRatingListParser.parse(valueNode);
              
              break;
            // Unknown keys are ignored. The whole tree is already in memory, so nothing has to be
            // skipped.
            default:
          }
        } catch (final JsonContractException jce) {
          // The exception is reported and not rethrown, so parsing continues. The field stays as
          // it was, and a required list left null then fails the checks below.
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GetRatingsForLinearAiringsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      // Example: {"airingRatings": []} has no errors key, so builder.errors stays null and the
      // response is rejected here or, failing that, by build().
      JsonParsingUtils.checkNotNull(builder.errors, this, "errors");
      JsonParsingUtils.checkNotNull(builder.airingRatings, this, "airingRatings");

      return builder.build();
    }
    
 
    @Nonnull
    private GetRatingsForLinearAiringsResponse parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
      final GetRatingsForLinearAiringsResponse.Builder builder = new GetRatingsForLinearAiringsResponse.Builder();

      // Precondition: the caller has positioned jp on START_OBJECT. This method does not advance
      // to it.
      JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

      JsonToken token;
      while (JsonValidator.isInsideObject(token = jp.nextToken())) {
        // only field names are handled; other tokens are passed over
        if (token != JsonToken.FIELD_NAME) {
          continue;
        }

        final String fieldName = jp.getCurrentName();
        // Moves onto the value so that valueToken and the list parser both see its first token,
        // which is START_ARRAY for a well-formed list.
        jp.nextToken();

        final JsonToken valueToken = jp.getCurrentToken();
        try {
          switch (fieldName) {
            case "errors":
              // If a key appears twice, the later value replaces the earlier one in the Builder.
              builder.errors = (valueToken == JsonToken.VALUE_NULL) ? null : mErrorListParser.parse(jp);
              
              break;
            case "airingRatings":
              builder.airingRatings = (valueToken == JsonToken.VALUE_NULL) ? null : mAiringRatingListParser.parse(jp);
              
              break;
            // Skips an unknown key's whole nested value so its inner keys are not read as this
            // response's fields.
            default: jp.skipChildren();
          }
        } catch (final JsonContractException jce) {
          // When jp still sits on the failed value's start token, this moves past the rest of that
          // value, so the loop resumes at the next key.
          jp.skipChildren();
          ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing GetRatingsForLinearAiringsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
        }
      }

      // Same required checks as the tree path, so both entry points accept the same input.
      JsonParsingUtils.checkNotNull(builder.errors, this, "errors");
      JsonParsingUtils.checkNotNull(builder.airingRatings, this, "airingRatings");

      return builder.build();
    }
  }

}
