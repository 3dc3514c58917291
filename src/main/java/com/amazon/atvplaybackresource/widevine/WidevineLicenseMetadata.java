package com.amazon.atvplaybackresource.widevine;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class represents the Widevine license metadata.
 */
public class WidevineLicenseMetadata {

    /**
     * The DRM license constraints.
     */
    @Deprecated
    @Nonnull
    public final Optional<WidevineLicenseConstraints> constraints;

    /**
     * The content key ids included in the license.
     */
    @Deprecated
    @Nonnull public final WidevineLicenseKeyIdInfo keyIds;

    /**
     * A list of additional metadata that pertain to a particular Widevine content key.
     */
    @Nonnull public final ImmutableList<WidevineKeyMetadata> keyMetadata;


    /**
     * Used internally by {@link WidevineLicenseMetadata.Builder} and {@link WidevineLicenseMetadata.Parser}.
     */
    private WidevineLicenseMetadata(@Nonnull final Builder builder) {
        // constraints is the only optional field. Missing, JSON null and a failed parse all end up
        // as Optional.absent().
        this.constraints = Optional.fromNullable(builder.constraints);
        // keyIds is still required even though it is deprecated. A response without it cannot be
        // built, here or through the parser.
        this.keyIds = Preconditions.checkNotNull(builder.keyIds, "Unexpected null field: keyIds");
        this.keyMetadata = Preconditions.checkNotNull(builder.keyMetadata, "Unexpected null field: keyMetadata");
    }

    /**
     * See {@link Object#equals(Object)}.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof WidevineLicenseMetadata)) {
            return false;
        }
        final WidevineLicenseMetadata that = (WidevineLicenseMetadata)obj;
        // keyIds is compared through WidevineLicenseKeyIdInfo.equals. keyMetadata lists compare
        // element by element, in order.
        return Objects.equal(this.constraints, that.constraints) && Objects.equal(this.keyIds, that.keyIds) && Objects.equal(this.keyMetadata, that.keyMetadata);
    }

    /**
     * See {@link Object#hashCode()}.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.constraints, this.keyIds, this.keyMetadata);
    }

    /**
     * @return a string representation of this object.
     */
    @Nonnull
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("constraints", this.constraints).add("keyIds", this.keyIds).add("keyMetadata", this.keyMetadata).toString();

    }
    /**
     * A Builder is responsible for collecting the data needed to instantiate a {@link WidevineLicenseMetadata}.
     * Instances of this class are used by the parser to create {@link WidevineLicenseMetadata}.
     * <p/>
     * The following constraints must be satisfied in order to call {@link #build()}:
     * <ol>
     *  <li>keyIds: must not be null.</li>
     *  <li>keyMetadata: must not be null.</li>
     * </ol>
     */
    public static class Builder {
        /**
         * The DRM license constraints.
         */
        @Deprecated
        @Nullable public WidevineLicenseConstraints constraints;

        /**
         * The content key ids included in the license.
         */
        @Deprecated
        @Nullable public WidevineLicenseKeyIdInfo keyIds;

        /**
         * A list of additional metadata that pertain to a particular Widevine content key.
         */
        @Nullable public ImmutableList<WidevineKeyMetadata> keyMetadata;

        /**
         * The build function to construct a {@link WidevineLicenseMetadata} from the data in this builder.
         *
         * @throws NullPointerException
         *   if keyIds is {@code null} or keyMetadata is {@code null}.
         */
        @Nonnull
        public WidevineLicenseMetadata build() {
            return new WidevineLicenseMetadata(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<WidevineLicenseMetadata> {
        /**
         * A parser for the DRM license constraints.
         */
        @Nonnull private final WidevineLicenseConstraints.Parser mWidevineLicenseConstraintsParser;

        /**
         * A parser for the list of additional metadata that pertain to a particular Widevine content key.
         */
        @Nonnull private final ListParser<WidevineKeyMetadata> mWidevineKeyMetadataListParser;

        /**
         * A parser for the content key ids included in the license.
         */
        @Nonnull private final WidevineLicenseKeyIdInfo.Parser mWidevineLicenseKeyIdInfoParser;

        /**
         * Creates a parser.
         *
         * @param objectMapper
         *   The mapper handed to {@link JacksonJsonParserBase} and to the nested parsers.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            this.mWidevineLicenseConstraintsParser = new WidevineLicenseConstraints.Parser(objectMapper);
            // Each nested parser is built once per Parser and reused across calls. All of them
            // share the same ObjectMapper. The list parser wraps a single WidevineKeyMetadata
            // parser.
            this.mWidevineKeyMetadataListParser = ListParser.newParser(new WidevineKeyMetadata.Parser(objectMapper));
            this.mWidevineLicenseKeyIdInfoParser = new WidevineLicenseKeyIdInfo.Parser(objectMapper);
        }

        /**
         * Parses a {@link WidevineLicenseMetadata} object from a {@link JsonNode} tree.
         */
        @Nonnull
        @Override
        public WidevineLicenseMetadata parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The tree and streaming paths use different trace names, "ParseTree" and "Parse".
            // Ending the trace in finally keeps begin and end paired even when parsing throws.
            final Object hierarchyTraceToken = serviceTypesProxy.beginTrace("WidevineLicenseMetadata:ParseTree");

            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(hierarchyTraceToken);
            }
        }

        /**
         * Parses a {@link WidevineLicenseMetadata} object from a {@link JsonParser}.
         */
        @Nonnull
        @Override
        public WidevineLicenseMetadata parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object hierarchyTraceToken = serviceTypesProxy.beginTrace("WidevineLicenseMetadata:Parse");

            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(hierarchyTraceToken);
            }
        }

        /**
         * Parses a {@link JsonNode} to get a {@link WidevineLicenseMetadata}.
         */
        @Nonnull
        private WidevineLicenseMetadata parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(tree, "WidevineLicenseMetadata");

            final Builder builder = new Builder();

            for (Iterator<String> fieldNameIterator = tree.fieldNames(); fieldNameIterator.hasNext();) {
                final String fieldName = fieldNameIterator.next();
                final JsonNode fieldValue = tree.get(fieldName);
                try {
                    switch (fieldName) {
                        case "keyIds":
                            // The nested parser applies its own required-field check for
                            // contentKeyIds. A JsonContractException from it is caught below and
                            // leaves keyIds null, which the check after the loop then rejects.
                            builder.keyIds = fieldValue.isNull() ? null : mWidevineLicenseKeyIdInfoParser.parse(fieldValue);
                            break;
                        case "constraints":
                            builder.constraints = fieldValue.isNull() ? null : mWidevineLicenseConstraintsParser.parse(fieldValue);
                            break;
                        case "keyMetadata":
                            builder.keyMetadata = fieldValue.isNull() ? null : mWidevineKeyMetadataListParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // A failure in one field does not stop the others. IOException and
                    // JsonParseException are not caught and still abort the parse.
                    ServiceTypesProxy.getInstance().exception(e, (fieldName + " failed to parse when parsing WidevineLicenseMetadata so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing."));
                }
            }

            // Both required fields are checked only after the whole object is read, so their order
            // in the JSON does not matter.
            JsonParsingUtils.checkNotNull(builder.keyIds, this, "keyIds");
            // An empty keyMetadata list passes this check; only null, or a failed parse, is
            // rejected.
            JsonParsingUtils.checkNotNull(builder.keyMetadata, this, "keyMetadata");

            return builder.build();
        }

        /**
         * Parses a {@link JsonParser} to get a {@link WidevineLicenseMetadata}.
         */
        @Nonnull
        private WidevineLicenseMetadata parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must position the parser on START_OBJECT before calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);



            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                parser.nextToken();

                final JsonToken fieldValueToken = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "keyIds":
                            // nextToken above leaves the parser on the value's first token. This
                            // matches the START_OBJECT precondition of the nested
                            // WidevineLicenseKeyIdInfo parser.
                            builder.keyIds = fieldValueToken == JsonToken.VALUE_NULL ? null : mWidevineLicenseKeyIdInfoParser.parse(parser);
                            break;
                        case "constraints":
                            builder.constraints = fieldValueToken == JsonToken.VALUE_NULL ? null : mWidevineLicenseConstraintsParser.parse(parser);
                            break;
                        case "keyMetadata":
                            builder.keyMetadata = fieldValueToken == JsonToken.VALUE_NULL ? null : mWidevineKeyMetadataListParser.parse(parser);
                            break;
                        default:
                            // Without skipChildren, an unknown object or array value would be
                            // walked token by token, and its nested field names could be mistaken
                            // for this object's fields.
                            parser.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, (fieldName + " failed to parse when parsing WidevineLicenseMetadata so we may drop this from the response (if field was required). " +
                        "Will try to continue parsing."));
                }
            }
            JsonParsingUtils.checkNotNull(builder.keyIds, this, "keyIds");
            JsonParsingUtils.checkNotNull(builder.keyMetadata, this, "keyMetadata");

            return builder.build();
        }

    }

}
