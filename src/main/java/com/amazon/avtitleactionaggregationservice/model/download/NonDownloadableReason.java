package com.amazon.avtitleactionaggregationservice.model.download;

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
import javax.annotation.concurrent.Immutable;

/**
 * NonDownloadable is used to provide information into why a customer cannot download an asset.
 *
 * <pre>
 * NonDownloadableReason= {
 *                        reason: NonDownloadableReasonEnum  }
 *                        {"UNKNOWN_REASON",
 *                         "FEATURE_NOT_SUPPORTED_BY_CLIENT",
 *                         "NOT_STREAMABLE",
 *                         "TITLE_NOT_DOWNLOADABLE",
 *                         "DEVICE_NOT_AUTHORIZED_FOR_LOWER_TIER_PRIME",
 *                         "NO_ENTITLEMENT",
 *                         "GEO_POLICY_REJECTION",
 *                         "TERMS_AND_CONDITIONS_NOT_ACCEPTED",
 *                         "VIDEO_DEFINITION_NOT_ALLOWED",
 *                         "DOWNLOAD_LIMIT_EXCEEDED",
 *                         "IDENTIFIER_NOT_FOUND",
 *                         "DEVICE_LIMIT_REACHED"
 *                        }
 * </pre>
 *
 */
@Immutable
public class NonDownloadableReason {
    /**
     * Represents the reason why a title is non downloadable.
     */
    public final Optional<NonDownloadableReasonEnum> reason;

    /**
     * A null builder reason becomes Optional.absent(). A missing reason and a JSON null both end
     * up absent, as does a reason whose only occurrence failed to parse.
     */
    private NonDownloadableReason(@Nonnull Builder builder) {
        reason = Optional.fromNullable(builder.reason);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof NonDownloadableReason)) {
            return false;
        }
        final NonDownloadableReason otherNonDownloadableReason = (NonDownloadableReason) other;
        // Equality and hash rest on reason alone.
        return (true
                && Objects.equal(reason, otherNonDownloadableReason.reason)
        );
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(reason
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).
                add("reason", reason).
                toString();
    }

    /**
     * Builder to construct {@link NonDownloadableReason} objects.
     */
    public static class Builder {
        public NonDownloadableReasonEnum reason;


        public Builder() {
            // Empty constructor
        }

        @Nonnull
        public NonDownloadableReason build() {
            return new NonDownloadableReason(this);
        }

    }

    /**
     * Parser for {@link NonDownloadableReason} objects.
     */
    public static class Parser extends JacksonJsonParserBase<NonDownloadableReason> {

        private final EnumParser<NonDownloadableReasonEnum> mNonDownloadableReasonEnumParser;

        /**
         * Create a NonDownloadableReason Parser using the provided ObjectMapper.
         *
         * @param mapper Jackson object mapper used to parse JSON docs into standard
         *               Jackson JsonNode's.
         */
        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper);
            // The enum parser is built from NonDownloadableReasonEnum. Its string values match the
            // names listed in the class comment, and the two need to change together.
            mNonDownloadableReasonEnumParser = EnumParser.newParser(NonDownloadableReasonEnum.class);
        }

        /**
         * Parses the given JSON node into a {@link NonDownloadableReason}.
         *
         * @param obj The JSON node to attempt to parse.
         * @return A {@link NonDownloadableReason} which contains the data from the node.
         * @throws IOException if an exception occurs during parsing.
         * @throws com.amazon.avod.util.json.JsonContractException if cannot parse object due
         *             to structure defined if JSON doc is present, but not structured as expected.
         */
        @Override
        @Nonnull
        public NonDownloadableReason parse(@Nonnull final JsonNode obj) throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // The trace ends in finally, so it is closed on return and on throw.
            final Object traceToken = typesProxy.beginTrace("NonDownloadableReason:ParseTree");
            try {
                return parseInternal(obj);
            } finally {
                typesProxy.endTrace(traceToken);
            }
        }

        /**
         * Parses the JSON object at the parser's current position into a {@link NonDownloadableReason}.
         *
         * @param jsonParser The JSON parser positioned at the object to attempt to parse.
         * @return A {@link NonDownloadableReason} which contains the data from the object.
         * @throws IOException if an exception occurs during parsing.
         * @throws com.amazon.avod.util.json.JsonContractException if cannot parse object due
         *             to structure defined if JSON doc is present, but not structured as expected.
         */
        @Override
        @Nonnull
        public NonDownloadableReason parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            final Object traceToken = typesProxy.beginTrace("NonDownloadableReason:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                typesProxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private NonDownloadableReason parseInternal(@Nonnull final JsonNode obj) throws IOException, JsonContractException {
            // The node must be a JSON object. A bare string such as "NO_ENTITLEMENT" is not taken
            // as a reason here; it has to be wrapped as {"reason": ...}.
            JsonParsingUtils.throwIfNotObject(obj, "NonDownloadableReason");

            final Builder builder = new Builder();

            final Iterator<String> fieldsIter = obj.fieldNames();
            while (fieldsIter.hasNext()) {
                final String fieldName = fieldsIter.next();
                final JsonNode fieldValue = obj.get(fieldName);
                try {
                    switch (fieldName) {

                    case "reason":
                        // A JSON null leaves reason null and therefore absent.
                        final NonDownloadableReasonEnum reason = fieldValue.isNull() ? null : mNonDownloadableReasonEnumParser.parse(fieldValue);
                        builder.reason = reason;
                        break;

                    // Fields other than "reason" are ignored, so extra fields do not fail the
                    // parse.
                    default:
                        break;
                    }
                } catch (JsonContractException jce) {
                    // A failed reason is reported and swallowed. The object is still built and
                    // returned, with reason absent.
                    ServiceTypesProxy.getInstance().exception(
                            jce, fieldName + " failed to parse when parsing NonDownloadableReason "
                                + "so we may drop this from the response (if field was required). "
                                + "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private NonDownloadableReason parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            /*
             * Currently we are at START_OBJECT token. Get the field name.
             */
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // One token per pass, until the token leaves this object.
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

                    case "reason":
                    {
                        // A repeated "reason" key overwrites the earlier value, so the last one
                        // wins.
                        final NonDownloadableReasonEnum reason = fieldToken == JsonToken.VALUE_NULL ? null : mNonDownloadableReasonEnumParser.parse(jsonParser);
                        builder.reason = reason;
                        break;
                    }
                    default:
                        // Skips an unknown field's nested object or array whole. Scalars need no
                        // skipping.
                        jsonParser.skipChildren();
                        break;
                    }
                } catch (JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(
                        jce, fieldName + " failed to parse when parsing NonDownloadableReason "
                            + "so we may drop this from the response (if field was required). "
                            + "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

    }
}
