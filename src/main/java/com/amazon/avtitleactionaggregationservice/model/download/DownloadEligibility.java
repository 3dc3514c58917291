package com.amazon.avtitleactionaggregationservice.model.download;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Information about a download of an asset.
 *
 * <pre>
 * DownloadEligibility= {
 *     nonDownloadableReasons: [NonDownloadableReason*]
 *     canDownload: Boolean
 * }
 * </pre>
 *
 */
@Immutable
public class DownloadEligibility {
    /**
     * Reasons why the content cannot be downloaded.
     */
    public final Optional<ImmutableList<NonDownloadableReason>> nonDownloadableReasons;

    /**
     * Determines if content is downloadable. True means it can be downloaded.
     */
    public final Optional<Boolean> canDownload;

    /**
     * Each null builder field becomes Optional.absent(). An explicit false for canDownload becomes
     * Optional.of(false), while a missing or null field is absent, so the two stay distinct.
     */
    private DownloadEligibility(@Nonnull Builder builder) {
        nonDownloadableReasons = Optional.fromNullable(builder.nonDownloadableReasons);
        canDownload = Optional.fromNullable(builder.canDownload);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof DownloadEligibility)) {
            return false;
        }
        final DownloadEligibility otherDownloadEligibility = (DownloadEligibility) other;
        // Both fields take part in equality and in the hash. A new field has to be added to both,
        // or equal objects could hash differently.
        return (true
                && Objects.equal(nonDownloadableReasons, otherDownloadEligibility.nonDownloadableReasons)
                && Objects.equal(canDownload, otherDownloadEligibility.canDownload)
        );
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(nonDownloadableReasons,
                canDownload
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).
                add("nonDownloadableReasons", nonDownloadableReasons).
                add("canDownload", canDownload).
                toString();
    }

    /**
     * Builder to construct {@link DownloadEligibility} objects.
     */
    public static class Builder {
        public ImmutableList<NonDownloadableReason> nonDownloadableReasons;

        public Boolean canDownload;


        public Builder() {
            // Empty constructor
        }

        @Nonnull
        public DownloadEligibility build() {
            return new DownloadEligibility(this);
        }

    }

    /**
     * Parser for {@link DownloadEligibility} objects.
     */
    public static class Parser extends JacksonJsonParserBase<DownloadEligibility> {

        private final ListParser<NonDownloadableReason> mNonDownloadableReasonsParser;
        private final SimpleParsers.BooleanParser mBooleanParser;

        /**
         * Create a DownloadEligibility Parser using the provided ObjectMapper.
         *
         * @param mapper Jackson object mapper used to parse JSON docs into standard
         *               Jackson JsonNode's.
         */
        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper);
            // The list parser wraps a NonDownloadableReason parser, so each array element is
            // parsed as a reason object, not as a bare string.
            mNonDownloadableReasonsParser = ListParser.newParser(
                new NonDownloadableReason.Parser(mapper));
            mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        }

        /**
         * Parses the given JSON node into a {@link DownloadEligibility}.
         *
         * @param obj The JSON node to attempt to parse.
         * @return A {@link DownloadEligibility} which contains the data from the node.
         * @throws IOException if an exception occurs during parsing.
         * @throws com.amazon.avod.util.json.JsonContractException if cannot parse object due
         *             to structure defined if JSON doc is present, but not structured as expected.
         */
        @Override
        @Nonnull
        public DownloadEligibility parse(@Nonnull final JsonNode obj) throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally whether parsing returns or throws.
            final Object traceToken = typesProxy.beginTrace("DownloadEligibility:ParseTree");
            try {
                return parseInternal(obj);
            } finally {
                typesProxy.endTrace(traceToken);
            }
        }

        /**
         * Parses the JSON object at the parser's current position into a {@link DownloadEligibility}.
         *
         * @param jsonParser The JSON parser positioned at the object to attempt to parse.
         * @return A {@link DownloadEligibility} which contains the data from the object.
         * @throws IOException if an exception occurs during parsing.
         * @throws com.amazon.avod.util.json.JsonContractException if cannot parse object due
         *             to structure defined if JSON doc is present, but not structured as expected.
         */
        @Override
        @Nonnull
        public DownloadEligibility parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = typesProxy.beginTrace("DownloadEligibility:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                typesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private DownloadEligibility parseInternal(@Nonnull final JsonNode obj) throws IOException, JsonContractException {
            // The node must be a JSON object before its fields are walked.
            JsonParsingUtils.throwIfNotObject(obj, "DownloadEligibility");

            final Builder builder = new Builder();

            final Iterator<String> fieldsIter = obj.fieldNames();
            while (fieldsIter.hasNext()) {
                final String fieldName = fieldsIter.next();
                final JsonNode fieldValue = obj.get(fieldName);
                try {
                    switch (fieldName) {

                    case "nonDownloadableReasons":
                        // A JSON null gives an absent list, as does a missing field. No check ties
                        // the list to canDownload, so canDownload true with reasons, or false with
                        // none, is kept as received.
                        final ImmutableList<NonDownloadableReason> nonDownloadableReasons = fieldValue.isNull() ? null : mNonDownloadableReasonsParser.parse(fieldValue);
                        builder.nonDownloadableReasons = nonDownloadableReasons;
                        break;
                    case "canDownload":
                        // A null becomes absent rather than false.
                        final Boolean canDownload = fieldValue.isNull() ? null : mBooleanParser.parse(fieldValue);
                        builder.canDownload = canDownload;
                        break;

                    default:
                        break;
                    }
                } catch (JsonContractException jce) {
                    // A JsonContractException in one field is reported and swallowed. A bad
                    // canDownload therefore does not lose nonDownloadableReasons, nor the reverse.
                    // The failed field keeps its earlier builder value, and IOException still
                    // propagates.
                    ServiceTypesProxy.getInstance().exception(
                            jce, fieldName + " failed to parse when parsing DownloadEligibility "
                                + "so we may drop this from the response (if field was required). "
                                + "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private DownloadEligibility parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            /*
             * Currently we are at START_OBJECT token. Get the field name.
             */
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // The loop advances one token per pass until the token leaves this object.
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
                    // Fields may arrive in any order. Each case sets only its own builder field.
                    switch (fieldName) {

                    case "nonDownloadableReasons":
                    {
                        // Repeated keys overwrite earlier ones, so the last occurrence wins.
                        final ImmutableList<NonDownloadableReason> nonDownloadableReasons = fieldToken == JsonToken.VALUE_NULL ? null : mNonDownloadableReasonsParser.parse(jsonParser);
                        builder.nonDownloadableReasons = nonDownloadableReasons;
                        break;
                    }
                    case "canDownload":
                    {
                        final Boolean canDownload = fieldToken == JsonToken.VALUE_NULL ? null : mBooleanParser.parse(jsonParser);
                        builder.canDownload = canDownload;
                        break;
                    }
                    default:
                        // Unknown fields are skipped whole, nested values included, so their inner
                        // field names never reach the switch.
                        jsonParser.skipChildren();
                        break;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(
                        jce, fieldName + " failed to parse when parsing DownloadEligibility "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

    }
}
