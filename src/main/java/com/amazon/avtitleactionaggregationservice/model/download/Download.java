package com.amazon.avtitleactionaggregationservice.model.download;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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
import javax.annotation.concurrent.Immutable;

/**
 * Model used to group information about how a title can be downloaded.
 *
 * <pre>
 * Download= {
 *     eligibility: DownloadEligibility
 * }
 * </pre>
 *
 */
@Immutable
public class Download {
    /**
     * Eligibility information for this Download object.
     */
    public final Optional<DownloadEligibility> eligibility;
    
    /**
     * An eligibility left null in the builder becomes Optional.absent(), so a missing field and an
     * explicit JSON null look the same to readers of this object. The builder is read once here,
     * so changing it afterwards does not change a built Download.
     */
    private Download(@Nonnull Builder builder) {
        eligibility = Optional.fromNullable(builder.eligibility);
    }
    
    @Override
    public boolean equals(@Nullable Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Download)) {
            return false;
        }
        final Download otherDownload = (Download) other;
        // Equality and hash code rest on eligibility alone. Two Downloads that both lack
        // eligibility are equal.
        return Objects.equal(eligibility, otherDownload.eligibility);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(eligibility);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("eligibility", eligibility)
                .toString();
    }
    
    /**
     * Builder to construct {@link Download} objects.
     */
    public static class Builder {
        public DownloadEligibility eligibility;
        
        public Builder() {
            // Empty constructor
        }
        
        @Nonnull
        public Download build() {
            return new Download(this);
        }
    }
    
    /**
     * Parser for {@link Download} objects.
     */
    public static class Parser extends JacksonJsonParserBase<Download> {
        
        private final DownloadEligibility.Parser mDownloadEligibilityParser;
        
        /**
         * Create a Download Parser using the provided ObjectMapper.
         *
         * @param mapper Jackson object mapper used to parse JSON docs into standard
         *               Jackson JsonNode's.
         */
        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper);
            mDownloadEligibilityParser = new DownloadEligibility.Parser(mapper);
        }
        
        /**
         * Parses the given JSON node into a {@link Download}.
         *
         * @param obj The JSON node to attempt to parse.
         * @return A {@link Download} which contains the data from the node.
         * @throws IOException if an exception occurs during parsing.
         * @throws com.amazon.avod.util.json.JsonContractException if cannot parse object due
         *             to structure defined if JSON doc is present, but not structured as expected.
         */
        @Override
        @Nonnull
        public Download parse(@Nonnull final JsonNode obj) throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // The trace begins before the try and ends in finally, so it is closed whether parsing
            // returns or throws.
            final Object traceToken = typesProxy.beginTrace("Download:ParseTree");
            try {
                return parseInternal(obj);
            } finally {
                typesProxy.endTrace(traceToken);
            }
        }

        /**
         * Parses the JSON object at the parser's current position into a {@link Download}.
         *
         * @param jsonParser The JSON parser positioned at the object to attempt to parse.
         * @return A {@link Download} which contains the data from the object.
         * @throws IOException if an exception occurs during parsing.
         * @throws com.amazon.avod.util.json.JsonContractException if cannot parse object due
         *             to structure defined if JSON doc is present, but not structured as expected.
         */
        @Override
        @Nonnull
        public Download parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = typesProxy.beginTrace("Download:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                typesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private Download parseInternal(@Nonnull final JsonNode obj) throws IOException, JsonContractException {
            // The node must be a JSON object, since the loop below walks its named fields.
            JsonParsingUtils.throwIfNotObject(obj, "Download");

            final Builder builder = new Builder();

            final Iterator<String> fieldsIter = obj.fieldNames();
            while (fieldsIter.hasNext()) {
                final String fieldName = fieldsIter.next();
                // Field names not handled below fall to default and are ignored, so extra fields
                // do not fail the parse.
                final JsonNode fieldValue = obj.get(fieldName);
                try {
                    switch (fieldName) {
                    
                    case "eligibility":
                        // A JSON null leaves eligibility null, the same result as the field being
                        // absent.
                        final DownloadEligibility downloadEligibility = 
                                fieldValue.isNull() ? null : mDownloadEligibilityParser.parse(fieldValue);
                        builder.eligibility = downloadEligibility;
                        break;
                    
                    default:
                        break;
                    }
                } catch (JsonContractException jce) {
                    // A JsonContractException for one field is reported and swallowed. That field
                    // keeps whatever the builder held before, and parsing moves on to the next
                    // field. IOException is not caught and still ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(
                            jce, fieldName + " failed to parse when parsing Download "
                                + "so we may drop this from the response (if field was required). "
                                + "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private Download parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            /*
             * Currently we are at START_OBJECT token. Get the field name.
             */
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Each pass advances one token. The loop stops once the token no longer lies inside
            // this object.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {

                final JsonToken token = jsonParser.getCurrentToken();

                /*
                 * We can only start parsing this element when we encounter a field name. If there are nested arrays/objects,
                 * this condition does not satisfy for values of the array/objects as they are hit only if :
                 * 1. The token is a start of an array/object and we explicitly go into the branch to iterate over that branch completely.
                 * 2. The token is a scalar value in which case, we will not go to the next call to "jsonParser.nextToken()" until we have parsed
                 *    the field name, and this condition wouldn't hit
                 */
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();

                /*
                 * Advance the token and get the field value.
                 */
                final JsonToken fieldToken = jsonParser.nextToken();

                try {
                    switch (fieldName) {
                    
                    case "eligibility":
                    {                        
                        final DownloadEligibility downloadEligibility = 
                                fieldToken == JsonToken.VALUE_NULL ? null : mDownloadEligibilityParser.parse(jsonParser);
                        builder.eligibility = downloadEligibility;

                        break;
                    }
                    default:
                        // For an object or array value this skips to its matching end token. For a
                        // scalar it does nothing, since the value is a single token.
                        jsonParser.skipChildren();
                        break;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(
                            jce, fieldName + " failed to parse when parsing Download "
                                + "so we may drop this from the response (if field was required). "
                                + "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

    }
}
