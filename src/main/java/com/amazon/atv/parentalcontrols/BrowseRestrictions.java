/*
 * Holds the browse limits for the current user and reads them from JSON. The limits are an
 * optional AllowedContent description and an optional list of allowed ratings. Parser creates an
 * AllowedContent parser and a rating-list parser once and uses them on both the tree path and the
 * streaming path. Each path copies recognised fields into a Builder, logs any field whose nested
 * parse fails, and ends with build(), which wraps both fields in Optional. An empty object
 * therefore gives two absent fields.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.atv.catalog.ratings.Rating;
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
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Information specifying browse content that shouldn't be shown to the current user.
 */
public class BrowseRestrictions {
    /**
     * Information specifying the allowed types of content.
     */
    public final Optional<AllowedContent> allowedContent;

    /**
     * The list of allowed ratings.
     */
    public final Optional<ImmutableList<Rating>> allowedRatings;

    private BrowseRestrictions(Builder builder) {
        // Absent means the field was missing, null or failed to parse; the two fields are set
        // independently, so one can be present without the other.
        this.allowedContent = Optional.fromNullable(builder.allowedContent);
        this.allowedRatings = Optional.fromNullable(builder.allowedRatings);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof BrowseRestrictions))
            return false;
        /*
         * Note: If overriding equals, the type check should be performed using getClass() instead
         * of instanceof if the class is non-final, since we want to disallow cross-type
         * comparison, as required by the equals contract.
         */
        BrowseRestrictions other = (BrowseRestrictions) obj;
        // Optional equality compares the wrapped values, so two absent fields match and a present
        // one matches only an equal present one.
        return Objects.equal(this.allowedContent, other.allowedContent)
                && Objects.equal(this.allowedRatings, other.allowedRatings);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects hash alike.
        return Objects.hashCode(allowedContent, allowedRatings);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("allowedContent", allowedContent)
                .add("allowedRatings", allowedRatings)
                .toString();
    }

    /**
     * Builder for BrowseRestrictions.
     */
    public static class Builder {
        /**
         * Both start null, which build() turns into absent.
         */
        public AllowedContent allowedContent;
        public ImmutableList<Rating> allowedRatings;

        public BrowseRestrictions build() {
            return new BrowseRestrictions(this);
        }
    }

    /**
     * Parser for BrowseRestrictions.
     */
    public static class Parser extends JacksonJsonParserBase<BrowseRestrictions> {
        private final AllowedContent.Parser mAllowedContentParser;
        /**
         * Built once per Parser and reused for every call and both input forms.
         */
        private final ListParser<Rating> mratingsListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mAllowedContentParser = new AllowedContent.Parser(objectMapper);
            // The list parser runs each element through the one Rating.Parser created here.
            mratingsListParser = ListParser.newParser(new Rating.Parser(objectMapper));

        }

        @Override
        @Nonnull
        public BrowseRestrictions parse(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("BrowseRestrictions:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Ending the trace in finally closes it even when parsing throws.
                proxy.endTrace(traceToken);
            }
        }

        @Override
        @Nonnull
        public BrowseRestrictions parse(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("BrowseRestrictions:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private BrowseRestrictions parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // Outside the per-field try, so a non-object node fails the whole parse instead of
            // being logged.
            JsonParsingUtils.throwIfNotObject(node, "BrowseRestrictions");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = node.get(fieldName);
                try {
                    switch(fieldName){
                        case "allowedContent":
                            // Null gives null and then absent; a contract failure from the nested
                            // parser is caught below and also leaves allowedContent absent.
                            builder.allowedContent = !value.isNull() ? mAllowedContentParser.parse(value) : null;
                            break;
                        case "allowedRatings":
                            // If any rating fails with a contract exception, the assignment is
                            // skipped, so the whole list stays absent rather than holding some of
                            // its items.
                            builder.allowedRatings = !value.isNull() ? mratingsListParser.parse(value) : null;
                            break;

                        // Unknown field names are ignored without error.
                        default:
                    }

                } catch (final JsonContractException jce) {
                    // Logged instead of rethrown, so the other field can still be read.
                    ServiceTypesProxy.getInstance().exception(jce,fieldName + " failed to parse when parsing BrowseRestrictions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private BrowseRestrictions parseInternal(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The stream must be on the object's opening token; this check is outside the
            // per-field try, so a failure reaches the caller.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            for (JsonToken jsonToken = jsonParser.nextToken(); JsonValidator.isInsideObject(jsonToken); jsonToken = jsonParser.nextToken()) {
                if (jsonToken != JsonToken.FIELD_NAME){
                    continue;
                }
                final String fieldName = jsonParser.getCurrentName();
                // Moves from the field name to its value so that each branch below starts reading
                // on the value's first token.
                jsonParser.nextToken();
                final JsonToken value = jsonParser.getCurrentToken();
                try {
                    switch(fieldName){
                        case "allowedContent":
                            // The nested parser reads the object starting at the current token; a
                            // repeated allowedContent name overwrites the earlier result.
                            builder.allowedContent = value != JsonToken.VALUE_NULL ? mAllowedContentParser.parse(jsonParser) : null;
                            break;
                        case "allowedRatings":
                            builder.allowedRatings = value != JsonToken.VALUE_NULL ? mratingsListParser.parse(jsonParser) : null;
                            break;

                        // skipChildren moves past an unknown nested object or array so the loop
                        // resumes at the next field name.
                        default: jsonParser.skipChildren();
                    }

                } catch (final JsonContractException jce) {
                    // Skips the rest of a failed value when the parser is still on its opening
                    // token, keeping the loop aligned with field names.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce,fieldName + " failed to parse when parsing BrowseRestrictions so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Builds from whatever fields parsed; for example {"allowedRatings": null, "x": [1]}
            // yields both fields absent.
            return builder.build();
        }
    }
}
