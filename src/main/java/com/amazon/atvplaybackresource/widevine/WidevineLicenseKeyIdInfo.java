package com.amazon.atvplaybackresource.widevine;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class represents the Widevine license key ids.
 */
public class WidevineLicenseKeyIdInfo {

    /**
     * The HDCP test key id, if present.
     */
    public final Optional<String> hdcpTestKeyId;

    /**
     * The content key ids included in the license.
     */
    @Nonnull public final ImmutableList<String> contentKeyIds;


    /**
     * Used internally by {@link WidevineLicenseKeyIdInfo.Builder} and {@link WidevineLicenseKeyIdInfo.Parser}.
     */
    private WidevineLicenseKeyIdInfo(@Nonnull final Builder builder) {
        // A missing hdcpTestKeyId and a JSON-null one both become Optional.absent(), so the two
        // cases cannot be told apart afterwards.
        this.hdcpTestKeyId = Optional.fromNullable(builder.hdcpTestKeyId);
        // Only null is rejected. An empty list of content key ids is accepted.
        this.contentKeyIds = Preconditions.checkNotNull(builder.contentKeyIds, "Unexpected null field: contentKeyIds");
    }

    /**
     * See {@link Object#equals(Object)}.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WidevineLicenseKeyIdInfo)) {
            return false;
        }
        final WidevineLicenseKeyIdInfo that = (WidevineLicenseKeyIdInfo)obj;
        // An absent HDCP id never equals a present one. The content key id lists must hold the
        // same ids in the same order.
        return Objects.equal(this.hdcpTestKeyId, that.hdcpTestKeyId) && Objects.equal(this.contentKeyIds, that.contentKeyIds);
    }

    /**
     * See {@link Object#hashCode()}.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.hdcpTestKeyId, this.contentKeyIds);
    }

    /**
     * @return a string representation of this object.
     */
    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("hdcpTestKeyId", this.hdcpTestKeyId).add("contentKeyIds", this.contentKeyIds).toString();

    }
    /**
     * A Builder is responsible for collecting the data needed to instantiate a {@link WidevineLicenseKeyIdInfo}.
     * Instances of this class are used by the parser to create {@link WidevineLicenseKeyIdInfo}.
     * <p/>
     * The following constraints must be satisfied in order to call {@link #build()}:
     * <ol>
     *  <li>contentKeyIds: must not be null.</li>
     * </ol>
     */
    public static class Builder {
        /**
         * The HDCP test key id, if present.
         */
        @Nullable public String hdcpTestKeyId;

        /**
         * The content key ids included in the license.
         */
        @Nullable public ImmutableList<String> contentKeyIds;

        /**
         * The build function to construct a {@link WidevineLicenseKeyIdInfo} from the data in this builder.
         *
         * @throws NullPointerException
         *   if contentKeyIds is {@code null}.
         */
        @Nonnull
        public WidevineLicenseKeyIdInfo build() {
            return new WidevineLicenseKeyIdInfo(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<WidevineLicenseKeyIdInfo> {
        /**
         * A parser for the content key ids included in the license.
         */
        @Nonnull private final ListParser<String> mWidevineKeyIdCollectionParser
            = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);

        /**
         * A parser for the HDCP test key id.
         */
        @Nonnull private final SimpleParsers.StringParser mWidevineKeyIdParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * Creates a parser.
         *
         * @param objectMapper
         *   The mapper handed to {@link JacksonJsonParserBase}.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        /**
         * Parses a {@link WidevineLicenseKeyIdInfo} object from a {@link JsonNode} tree.
         */
        @Nonnull
        @Override
        public WidevineLicenseKeyIdInfo parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so a parse that throws never leaves it open.
            final Object hierarchyTraceToken = serviceTypesProxy.beginTrace("WidevineLicenseKeyIdInfo:ParseTree");

            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(hierarchyTraceToken);
            }
        }

        /**
         * Parses a {@link WidevineLicenseKeyIdInfo} object from a {@link JsonParser}.
         */
        @Nonnull
        @Override
        public WidevineLicenseKeyIdInfo parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object hierarchyTraceToken = serviceTypesProxy.beginTrace("WidevineLicenseKeyIdInfo:Parse");

            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(hierarchyTraceToken);
            }
        }

        /**
         * Parses a {@link JsonNode} to get a {@link WidevineLicenseKeyIdInfo}.
         */
        @Nonnull
        private WidevineLicenseKeyIdInfo parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(tree, "WidevineLicenseKeyIdInfo");

            final Builder builder = new Builder();

            for (Iterator<String> fieldNameIterator = tree.fieldNames(); fieldNameIterator.hasNext();) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode fieldValue = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "hdcpTestKeyId":
                            // An explicit JSON null is treated the same as a missing field.
                            builder.hdcpTestKeyId = fieldValue.isNull() ? null : mWidevineKeyIdParser.parse(fieldValue);
                            break;
                        case "contentKeyIds":
                            builder.contentKeyIds = fieldValue.isNull() ? null : mWidevineKeyIdCollectionParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only JsonContractException is caught. The failed field keeps whatever the
                    // builder already held (null unless an earlier duplicate set it), and parsing
                    // goes on with the next field. IOException still ends the whole parse.
                    ServiceTypesProxy.getInstance().exception(e, (fieldName + " failed to parse when parsing WidevineLicenseKeyIdInfo so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing."));
                }
            }

            // This check runs only after every field has been read, so field order in the JSON
            // does not matter. A contentKeyIds that was missing, JSON null or failed to parse is
            // handed to JsonParsingUtils before build() can reach its own null check.
            JsonParsingUtils.checkNotNull(builder.contentKeyIds, this, "contentKeyIds");

            return builder.build();
        }

        /**
         * Parses a {@link JsonParser} to get a {@link WidevineLicenseKeyIdInfo}.
         */
        @Nonnull
        private WidevineLicenseKeyIdInfo parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on this object's START_OBJECT token. The loop below
            // starts from the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);



            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                // Only a field name starts a field. Any other token met inside the object is
                // passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Moves onto the value, so the null test and the sub-parsers see the value token
                // rather than the field name.
                parser.nextToken();

                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "hdcpTestKeyId":
                            builder.hdcpTestKeyId = fieldValueToken == JsonToken.VALUE_NULL ? null : mWidevineKeyIdParser.parse(parser);
                            break;
                        case "contentKeyIds":
                            // If contentKeyIds appears more than once, the last value that parses
                            // wins.
                            builder.contentKeyIds = fieldValueToken == JsonToken.VALUE_NULL ? null : mWidevineKeyIdCollectionParser.parse(parser);
                            break;
                        default:
                            // Skips the whole object or array value of an unknown field, so its
                            // inner field names are not read as fields of this object. A scalar
                            // value needs no skipping.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, (fieldName + " failed to parse when parsing WidevineLicenseKeyIdInfo so we may drop this from the response (if field was required). " +
                        "Will try to continue parsing."));
                }
            }
            JsonParsingUtils.checkNotNull(builder.contentKeyIds, this, "contentKeyIds");

            return builder.build();
        }

    }

}
