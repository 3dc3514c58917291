/*
 * Wraps an optional HDCP constraint for a Widevine license and parses it from JSON given either as
 * a tree or as a token stream. Both parser paths fill a Builder, delegating the nested hdcp object
 * to WidevineLicenseHdcpConstraint.Parser. They then build without any required-field check, so
 * any object, even {}, yields an instance. The constructor turns a missing hdcp into
 * Optional.absent(), and equals, hashCode and toString all use that one field.
 */
package com.amazon.atvplaybackresource.widevine;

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

/**
 * Widevine license constraints, optionally carrying an HDCP constraint.
 */
public class WidevineLicenseConstraints {

    /**
     * Data members marked as Optional are not required for this POJO to be valid.
     */
    public final Optional<WidevineLicenseHdcpConstraint> hdcp;

    //----------------------------------------------------------------------------------------
    //  Instantiation
    //----------------------------------------------------------------------------------------

    private WidevineLicenseConstraints(@Nonnull final Builder builder) {
        // There are no required fields here: an hdcp that is unset, JSON null or failed to parse
        // becomes Optional.absent().
        this.hdcp = Optional.fromNullable(builder.hdcp);
    }

    /**
     * Public mutable field; build() may be called with hdcp still null.
     */
    public static class Builder {
        public WidevineLicenseHdcpConstraint hdcp;

        public WidevineLicenseConstraints build() {
            return new WidevineLicenseConstraints(this);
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
        if (!(that instanceof WidevineLicenseConstraints)) {
            return false;
        }

        final WidevineLicenseConstraints thatConstraints = (WidevineLicenseConstraints)that;
        // Compares the Optional wrappers by content, so two instances without hdcp are equal and
        // share a hash code.
        return Objects.equal(this.hdcp, thatConstraints.hdcp);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(hdcp);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("hdcp", hdcp)
        .toString();
    }

    //----------------------------------------------------------------------------------------
    //  Parser
    //----------------------------------------------------------------------------------------

    /**
     * Object parser for {@link WidevineLicenseConstraints}.
     */
    public static class Parser extends JacksonJsonParserBase<WidevineLicenseConstraints> {

        private final WidevineLicenseHdcpConstraint.Parser mWidevineLicenseHdcpConstraintParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            // One nested parser is created per Parser and reused for every hdcp value that either
            // parse path reads.
            mWidevineLicenseHdcpConstraintParser = new WidevineLicenseHdcpConstraint.Parser(mapper);
        }

        @Override
        @Nonnull
        public WidevineLicenseConstraints parse(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            // The trace is ended in finally so that it closes even when the nested parse throws.
            Object reportingTrace = ServiceTypesProxy.getInstance().beginTrace("WidevineLicenseConstraints:ParseTree");
            try {
                return parseInternal(input);
            }
            finally {
                ServiceTypesProxy.getInstance().endTrace(reportingTrace);
            }
        }

        @Override
        @Nonnull
        public WidevineLicenseConstraints parse(@Nonnull final JsonParser input) throws IOException, JsonParseException, JsonContractException {
            Object reportingTrace = ServiceTypesProxy.getInstance().beginTrace("WidevineLicenseConstraints:Parse");
            try {
                return parseInternal(input);
            }
            finally {
                ServiceTypesProxy.getInstance().endTrace(reportingTrace);
            }
        }

    
        @Nonnull
        private WidevineLicenseConstraints parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Only an object root is accepted. Field order inside it doesn't matter because fields
            // are dispatched by name.
            JsonParsingUtils.throwIfNotObject(root, "WidevineLicenseConstraints");
            final Builder builder = new Builder();
            for (final Iterator<String> nodeIter = root.fieldNames(); nodeIter.hasNext();) {
                final String rawTag = nodeIter.next();
                final JsonNode currentNode = root.get(rawTag);
                try {
                    // Keys other than hdcp fall through the switch and are ignored; the tree needs
                    // no skipping.
                    switch (rawTag) {
                        case "hdcp":
                            builder.hdcp =
                                    currentNode.isNull() ? null : mWidevineLicenseHdcpConstraintParser.parse(currentNode);
                            break;

                    }
                }
                catch (JsonContractException e) {
                    // Logging instead of rethrowing keeps the rest of the object parseable.
                    // Because the only field is optional, the result is still built after the
                    // loop.
                    ServiceTypesProxy.getInstance().exception(e, rawTag + " failed to parse when parsing WidevineLicenseConstraints so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Returned without any checks: {"other":1}, for example, gives an instance whose hdcp
            // is absent.
            return builder.build();
        }

        @Nonnull
        private WidevineLicenseConstraints parseInternal(@Nonnull final JsonParser input) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the parser's current token must be this object's START_OBJECT; the
            // loop then advances token by token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, input.getCurrentToken(), input);

            while (JsonValidator.isInsideObject(input.nextToken())) {
                // Tokens other than FIELD_NAME are passed over here without reading a value.
                if (input.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String rawTag = input.getCurrentName();
                // Steps from the field name onto its value before dispatching.
                input.nextToken();
                final JsonToken valueToken = input.getCurrentToken();
                try {
                    switch (rawTag) {
                        case "hdcp":
                            builder.hdcp =
                                    valueToken == JsonToken.VALUE_NULL ? null : mWidevineLicenseHdcpConstraintParser.parse(input);
                            break;
                        default:
                            // Skips an unknown key's nested object or array in full, so its inner
                            // field names aren't dispatched as this object's fields. Scalars need
                            // no skipping.
                            input.skipChildren();
                    }
                }
                catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, rawTag + " failed to parse when parsing WidevineLicenseConstraints so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
    }
}
