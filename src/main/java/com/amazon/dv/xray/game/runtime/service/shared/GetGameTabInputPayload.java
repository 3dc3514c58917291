/*
 * Holds the request payload for fetching a game tab. It has three required parts (published user
 * state, navigational params and xrayId) and two optional ones, content type and a gamification
 * feature list. The Builder collects raw nullable values, and the constructor checks the required
 * three and wraps the optional two in Guava Optional. The Parser reads JSON from a JsonNode tree
 * or a streaming JsonParser and hands each known field to a sub-parser created once per Parser. It
 * logs and skips fields that break their contract, then checks the required fields before
 * building.
 */
package com.amazon.dv.xray.game.runtime.service.shared;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetGameTabInputPayload {
    /**
     * Required: the constructor throws NullPointerException if publishedUserState,
     * navigationalParams or xrayId is null.
     */
    public final PublishedUserState publishedUserState;
    /**
     * Absent when contentType was missing, JSON null or failed to parse; the field itself is never
     * null.
     */
    public final Optional<ContentType> contentType;
    public final NavigationalParams navigationalParams;
    public final XRayId xrayId;
    /**
     * An absent Optional and a present list are distinct, and equals and hashCode treat them as
     * different values.
     */
    public final Optional<ImmutableList<GamificationFeature>> gamificationFeatureList;

    private GetGameTabInputPayload(final Builder builder) {
        this.publishedUserState = Preconditions.checkNotNull(builder.publishedUserState, "Unexpected null field: publishedUserState");
        // fromNullable turns a null builder field into Optional.absent(), so the optional fields
        // never reject null.
        this.contentType = Optional.fromNullable(builder.contentType);
        this.navigationalParams = Preconditions.checkNotNull(builder.navigationalParams, "Unexpected null field: navigationalParams");
        this.xrayId = Preconditions.checkNotNull(builder.xrayId, "Unexpected null field: xrayId");
        this.gamificationFeatureList = Optional.fromNullable(builder.gamificationFeatureList);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload)) {
            return false;
        }
        final com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload other = (com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload) object;
        // Compares all five fields including the Optional wrappers, so two payloads that both lack
        // contentType are equal on that field.
        return Objects.equal(this.publishedUserState, other.publishedUserState) && Objects.equal(this.contentType, other.contentType) && Objects.equal(this.navigationalParams, other.navigationalParams) && Objects.equal(this.xrayId, other.xrayId) && Objects.equal(this.gamificationFeatureList, other.gamificationFeatureList);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(publishedUserState, contentType, navigationalParams, xrayId, gamificationFeatureList);
    }

    @Override
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("publishedUserState", publishedUserState);
        helper.add("contentType", contentType);
        helper.add("navigationalParams", navigationalParams);
        helper.add("xrayId", xrayId);
        helper.add("gamificationFeatureList", gamificationFeatureList);
        return helper.toString();
    }

    /**
     * Plain assignable fields with no validation; the optional fields use the bare type here and
     * only become Optional in the constructor.
     */
    public static class Builder {
        public PublishedUserState publishedUserState;
        public ContentType contentType;
        public NavigationalParams navigationalParams;
        public XRayId xrayId;
        public ImmutableList<GamificationFeature> gamificationFeatureList;

        public com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload build() {
            return new com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload> {
        /**
         * Composes a list parser over an enum parser, so each element of the feature array is
         * parsed as a GamificationFeature.
         */
        private final ListParser<com.amazon.dv.xray.game.runtime.service.shared.GamificationFeature> mGamificationFeatureListParser = ListParser.newParser(EnumParser.newParser(GamificationFeature.class));
        private final com.amazon.dv.xray.game.runtime.service.shared.PublishedUserState.Parser mPublishedUserStateParser;
        private final com.amazon.dv.xray.game.runtime.service.shared.XRayId.Parser mXRayIdParser;
        private final EnumParser<ContentType> mContentTypeParser;
        private final com.amazon.dv.xray.game.runtime.service.shared.NavigationalParams.Parser mNavigationalParamsParser;
        /**
         * All sub-parsers are built once here and reused across calls; the object sub-parsers
         * share the given ObjectMapper, while the enum parser takes only the enum class.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mPublishedUserStateParser = new com.amazon.dv.xray.game.runtime.service.shared.PublishedUserState.Parser(objectMapper);
            mXRayIdParser = new com.amazon.dv.xray.game.runtime.service.shared.XRayId.Parser(objectMapper);
            mContentTypeParser = EnumParser.newParser(ContentType.class);
            mNavigationalParamsParser = new com.amazon.dv.xray.game.runtime.service.shared.NavigationalParams.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so a thrown parse error never leaves it open.
            final Object traceToken = proxy.beginTrace("GetGameTabInputPayload:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        @Override
        public com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceToken = proxy.beginTrace("GetGameTabInputPayload:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(traceToken);
            }
        }

        @Nonnull
        private com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "GetGameTabInputPayload");
            final com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload.Builder builder = new com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload.Builder();
            final Iterator<String> fieldIterator = node.fieldNames();
            // Walks the node's field names in iteration order; names with no case fall through to
            // default and are ignored.
            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "publishedUserState":
                            // Each case maps an explicit JSON null straight to null without
                            // calling its sub-parser; for a required field, the checks after the
                            // loop then report that null.
                            builder.publishedUserState = fieldValue.isNull() ? null : mPublishedUserStateParser.parse(fieldValue);
                            break;
                        case "contentType":
                            // For example, {"contentType": null}, or a contentType whose parse
                            // throws a contract exception, leaves builder.contentType null, and
                            // the built payload carries Optional.absent() for it.
                            builder.contentType = fieldValue.isNull() ? null : mContentTypeParser.parse(fieldValue);
                            break;
                        case "navigationalParams":
                            builder.navigationalParams = fieldValue.isNull() ? null : mNavigationalParamsParser.parse(fieldValue);
                            break;
                        case "xrayId":
                            builder.xrayId = fieldValue.isNull() ? null : mXRayIdParser.parse(fieldValue);
                            break;
                        case "gamificationFeatureList":
                            builder.gamificationFeatureList = fieldValue.isNull() ? null : mGamificationFeatureListParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                    	    fieldName + " failed to parse when parsing GetGameTabInputPayload so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            // The required checks run only after the whole object is read, so field order makes no
            // difference. A failing optional field never reaches these checks, but a failed xrayId
            // is flagged here.
            JsonParsingUtils.checkNotNull(builder.publishedUserState, this, "publishedUserState");
            JsonParsingUtils.checkNotNull(builder.navigationalParams, this, "navigationalParams");
            JsonParsingUtils.checkNotNull(builder.xrayId, this, "xrayId");
            return builder.build();
        }

        @Nonnull
        private com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload.Builder builder = new com.amazon.dv.xray.game.runtime.service.shared.GetGameTabInputPayload.Builder();
            // Requires the parser to sit on START_OBJECT already; each field-name token is
            // followed by advancing onto its value.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moving onto the value first lets the null test read the value token and lets
                // each sub-parser begin at that value.
                parser.nextToken();
                token = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "publishedUserState":
                            builder.publishedUserState = token == JsonToken.VALUE_NULL ? null : mPublishedUserStateParser.parse(parser);
                            break;
                        case "contentType":
                            builder.contentType = token == JsonToken.VALUE_NULL ? null : mContentTypeParser.parse(parser);
                            break;
                        case "navigationalParams":
                            builder.navigationalParams = token == JsonToken.VALUE_NULL ? null : mNavigationalParamsParser.parse(parser);
                            break;
                        case "xrayId":
                            builder.xrayId = token == JsonToken.VALUE_NULL ? null : mXRayIdParser.parse(parser);
                            break;
                        case "gamificationFeatureList":
                            // Duplicate names in the stream are not rejected; the last occurrence
                            // that parses successfully wins.
                            builder.gamificationFeatureList = token == JsonToken.VALUE_NULL ? null : mGamificationFeatureListParser.parse(parser);
                            break;
                        default:
                            // Skipping the children of an unknown object or array keeps the loop
                            // aligned on this object's own field names.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                    	    fieldName + " failed to parse when parsing GetGameTabInputPayload so we may drop this from the response (if field was required). Will try to continue parsing."
                    );
                }
            }
            // Mirrors the tree path's required checks for the same three fields.
            JsonParsingUtils.checkNotNull(builder.publishedUserState, this, "publishedUserState");
            JsonParsingUtils.checkNotNull(builder.navigationalParams, this, "navigationalParams");
            JsonParsingUtils.checkNotNull(builder.xrayId, this, "xrayId");
            return builder.build();
        }
    }
}
