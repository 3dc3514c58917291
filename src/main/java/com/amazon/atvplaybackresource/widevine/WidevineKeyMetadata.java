/*
 * Holds one Widevine key's id, key type and optional HDCP constraint, and builds it from JSON
 * given either as a tree or as a token stream. Both Parser paths fill a mutable Builder field by
 * field and then check that id and keyType are set before calling build(). The nested hdcp object
 * goes to WidevineLicenseHdcpConstraint.Parser, and the scalars go to a string parser and an enum
 * parser. The constructor wraps the optional field with Optional.fromNullable and rejects null
 * required fields, so every built instance has a non-null id and keyType. equals, hashCode and
 * toString all use the same three fields.
 */
package com.amazon.atvplaybackresource.widevine;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class encapsulates data about a particular Widevine key: its id, its type and an
 * optional HDCP constraint.
 */
public class WidevineKeyMetadata {

    /**
     * Data members marked as Optional are not required for this POJO to be valid.
     */
    public final Optional<WidevineLicenseHdcpConstraint> hdcp;

    /**
     * Required, and never null in a built instance because the constructor checks it.
     */
    public final String id;

    /**
     * Key type could be CONTENT, SERVICE_CERTIFICATE, HDCP_TEST
     */
    public final WidevineKeyType keyType;

    //----------------------------------------------------------------------------------------
    //  Instantiation
    //----------------------------------------------------------------------------------------

    private WidevineKeyMetadata(@Nonnull final Builder builder) {
        // An unset or JSON-null hdcp becomes Optional.absent(), so callers test for presence
        // instead of null.
        this.hdcp = Optional.fromNullable(builder.hdcp);
        // Preconditions.checkNotNull throws NullPointerException with this message if a Builder
        // reaches build() without an id. The parsers check id before getting here, so this mainly
        // guards callers that use the Builder directly.
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.keyType = Preconditions.checkNotNull(builder.keyType, "Unexpected null field: keyType");
    }

    /**
     * Mutable holder with public fields; each build() copies its current values into a new
     * instance whose fields are final.
     */
    public static class Builder {
        public WidevineLicenseHdcpConstraint hdcp;
        public String id;
        public WidevineKeyType keyType;
    
        public WidevineKeyMetadata build() {
            return new WidevineKeyMetadata(this);
        }
    }

    //----------------------------------------------------------------------------------------
    //  Object Methods
    //----------------------------------------------------------------------------------------

    @Override
    public boolean equals(@Nullable final Object that) {
        if (that == this) {
            return true;
        }
        if (!(that instanceof WidevineKeyMetadata)) {
            return false;
        }

        final WidevineKeyMetadata thatKeyMetadata = (WidevineKeyMetadata)that;
        // The Optional wrappers compare by contents, so two absent hdcp values are equal. The
        // fields compared match those hashed in hashCode, which keeps equal objects' hash codes
        // equal.
        return Objects.equal(this.hdcp, thatKeyMetadata.hdcp) &&
               Objects.equal(this.id, thatKeyMetadata.id) &&
               Objects.equal(this.keyType, thatKeyMetadata.keyType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(hdcp, id, keyType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("hdcp", hdcp)
            .add("id", id)
            .add("keyType", keyType)
        .toString();
    }

    //----------------------------------------------------------------------------------------
    //  Parser
    //----------------------------------------------------------------------------------------

    /**
     * Object parser for {@link WidevineKeyMetadata}.
     */
    public static class Parser extends JacksonJsonParserBase<WidevineKeyMetadata> {

        private final WidevineLicenseHdcpConstraint.Parser mWidevineLicenseHdcpConstraintParser;
        private final SimpleParsers.StringParser mWidevineKeyIdParser;
        private final EnumParser<WidevineKeyType> mWidevineKeyTypeParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mWidevineLicenseHdcpConstraintParser = new WidevineLicenseHdcpConstraint.Parser(mapper);
            mWidevineKeyIdParser = SimpleParsers.StringParser.INSTANCE;
            mWidevineKeyTypeParser = EnumParser.newParser(WidevineKeyType.class);
        }

        @Override
        @Nonnull
        public WidevineKeyMetadata parse(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            // The trace is ended in finally so that it closes even when parsing throws.
            Object reportingTrace = ServiceTypesProxy.getInstance().beginTrace("WidevineKeyMetadata:ParseTree");
            try {
                return parseInternal(input);
            }
            finally {
                ServiceTypesProxy.getInstance().endTrace(reportingTrace);
            }
        }

        @Override
        @Nonnull
        public WidevineKeyMetadata parse(@Nonnull final JsonParser input) throws IOException, JsonParseException, JsonContractException {
            Object reportingTrace = ServiceTypesProxy.getInstance().beginTrace("WidevineKeyMetadata:Parse");
            try {
                return parseInternal(input);
            }
            finally {
                ServiceTypesProxy.getInstance().endTrace(reportingTrace);
            }
        }

    
        @Nonnull
        private WidevineKeyMetadata parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // A non-object root is rejected up front. Fields are then read by name, so their order
            // in the object doesn't matter.
            JsonParsingUtils.throwIfNotObject(root, "WidevineKeyMetadata");
            final Builder builder = new Builder();
            for (final Iterator<String> nodeIter = root.fieldNames(); nodeIter.hasNext();) {
                final String rawTag = nodeIter.next();
                final JsonNode currentNode = root.get(rawTag);
                try {
                    // There is no default branch: unknown keys are ignored, and because the tree
                    // is already fully built, no skipping is needed.
                    switch (rawTag) {
                        case "hdcp":
                            // An explicit JSON null clears the field; for id or keyType that later
                            // fails the required checks after the loop.
                            builder.hdcp =
                                    currentNode.isNull() ? null : mWidevineLicenseHdcpConstraintParser.parse(currentNode);
                            break;
                        case "id":
                            builder.id =
                                    currentNode.isNull() ? null : mWidevineKeyIdParser.parse(currentNode);
                            break;
                        case "keyType":
                            builder.keyType =
                                    currentNode.isNull() ? null : mWidevineKeyTypeParser.parse(currentNode);
                            break;

                    }
                }
                catch (JsonContractException e) {
                    // A value that fails to parse is logged and skipped, leaving its Builder field
                    // as it was, and the loop goes on with the next key. A required field left
                    // unset this way is caught by the checks after the loop.
                    ServiceTypesProxy.getInstance().exception(e, rawTag + " failed to parse when parsing WidevineKeyMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are checked only after all keys are read, so a missing id and an id
            // that failed to parse end up at the same check.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.keyType, this, "keyType");
            return builder.build();
        }

        @Nonnull
        private WidevineKeyMetadata parseInternal(@Nonnull final JsonParser input) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller has already advanced the parser to this object's
            // START_OBJECT token. Tokens are then read with nextToken until
            // JsonValidator.isInsideObject ends the loop.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, input.getCurrentToken(), input);

            while (JsonValidator.isInsideObject(input.nextToken())) {
                // Only FIELD_NAME tokens start a field; any other token reached at this level is
                // passed over.
                if (input.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String rawTag = input.getCurrentName();
                // Moves onto the value token so that valueToken and the sub-parsers see the value,
                // not the name.
                input.nextToken();
                final JsonToken valueToken = input.getCurrentToken();
                try {
                    switch (rawTag) {
                        case "hdcp":
                            // For a null value no parser runs and the VALUE_NULL token stays
                            // current; the next loop iteration moves past it.
                            builder.hdcp =
                                    valueToken == JsonToken.VALUE_NULL ? null : mWidevineLicenseHdcpConstraintParser.parse(input);
                            break;
                        // If the stream carries a key twice, the later value wins:
                        // {"id":"a","id":null} leaves id null and fails the check after the loop.
                        case "id":
                            builder.id =
                                    valueToken == JsonToken.VALUE_NULL ? null : mWidevineKeyIdParser.parse(input);
                            break;
                        case "keyType":
                            builder.keyType =
                                    valueToken == JsonToken.VALUE_NULL ? null : mWidevineKeyTypeParser.parse(input);
                            break;
                        default:
                            // Skips the whole nested object or array of an unknown key, so its
                            // inner FIELD_NAME tokens aren't taken as fields of this object. For a
                            // scalar value this is a no-op.
                            input.skipChildren();
                    }
                }
                catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, rawTag + " failed to parse when parsing WidevineKeyMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.keyType, this, "keyType");
            return builder.build();
        }
    }
}
