/*
 * Holds an HDCP constraint, made of a required Hdcp level plus an optional enforcement resolution
 * in pixels, and parses it from JSON given as a tree or a token stream. Each parser path
 * dispatches keys by name into a Builder, using an enum parser for hdcp and an integer parser for
 * the resolution. It then checks that hdcp was set and calls build(). The constructor rejects a
 * null level and wraps the resolution in Optional, so a built instance always has a level. equals,
 * hashCode and toString use both fields.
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
 * An HDCP constraint: a required HDCP level and an optional enforcement resolution in pixels.
 */
public class WidevineLicenseHdcpConstraint {

    /**
     * Data members marked as Optional are not required for this POJO to be valid.
     */
    public final Hdcp hdcp;
    /**
     * Absent when the key is missing, JSON null, or fails to parse as an integer.
     */
    public final Optional<Integer> hdcpEnforcementResolutionPixels;

    //----------------------------------------------------------------------------------------
    //  Instantiation
    //----------------------------------------------------------------------------------------

    private WidevineLicenseHdcpConstraint(@Nonnull final Builder builder) {
        // Throws NullPointerException with this message when build() runs without a level, for
        // example when a Builder is used directly with only the resolution set.
        this.hdcp = Preconditions.checkNotNull(builder.hdcp, "Unexpected null field: hdcp");
        this.hdcpEnforcementResolutionPixels = Optional.fromNullable(builder.hdcpEnforcementResolutionPixels);
    }

    /**
     * The resolution is a boxed Integer so that null can mean "not set".
     */
    public static class Builder {
        public Hdcp hdcp;
        public Integer hdcpEnforcementResolutionPixels;

        public WidevineLicenseHdcpConstraint build() {
            return new WidevineLicenseHdcpConstraint(this);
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
        if (!(that instanceof WidevineLicenseHdcpConstraint)) {
            return false;
        }

        final WidevineLicenseHdcpConstraint thatHdcpConstraint = (WidevineLicenseHdcpConstraint)that;
        // Optional compares by contents: Optional.of(720) equals another Optional.of(720), and two
        // absent values are equal.
        return Objects.equal(this.hdcp, thatHdcpConstraint.hdcp) &&
               Objects.equal(this.hdcpEnforcementResolutionPixels, thatHdcpConstraint.hdcpEnforcementResolutionPixels);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(hdcp, hdcpEnforcementResolutionPixels);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("hdcp", hdcp)
            .add("hdcpEnforcementResolutionPixels", hdcpEnforcementResolutionPixels)
        .toString();
    }

    //----------------------------------------------------------------------------------------
    //  Parser
    //----------------------------------------------------------------------------------------

    /**
     * Object parser for {@link WidevineLicenseHdcpConstraint}.
     */
    public static class Parser extends JacksonJsonParserBase<WidevineLicenseHdcpConstraint> {

        /**
         * The integer parser is the INSTANCE held by SimpleParsers, while the enum parser is
         * created per Parser for the Hdcp class.
         */
        private final SimpleParsers.IntegerParser mHdcpEnforcementResolutionPixelsParser;
        private final EnumParser<Hdcp> mHdcpParser;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
            mHdcpEnforcementResolutionPixelsParser = SimpleParsers.IntegerParser.INSTANCE;
            mHdcpParser = EnumParser.newParser(Hdcp.class);
        }

        @Override
        @Nonnull
        public WidevineLicenseHdcpConstraint parse(@Nonnull final JsonNode input) throws IOException, JsonContractException {
            // finally ends the trace on both a normal return and an exception.
            Object reportingTrace = ServiceTypesProxy.getInstance().beginTrace("WidevineLicenseHdcpConstraint:ParseTree");
            try {
                return parseInternal(input);
            }
            finally {
                ServiceTypesProxy.getInstance().endTrace(reportingTrace);
            }
        }

        @Override
        @Nonnull
        public WidevineLicenseHdcpConstraint parse(@Nonnull final JsonParser input) throws IOException, JsonParseException, JsonContractException {
            Object reportingTrace = ServiceTypesProxy.getInstance().beginTrace("WidevineLicenseHdcpConstraint:Parse");
            try {
                return parseInternal(input);
            }
            finally {
                ServiceTypesProxy.getInstance().endTrace(reportingTrace);
            }
        }

    
        @Nonnull
        private WidevineLicenseHdcpConstraint parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a non-object root before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "WidevineLicenseHdcpConstraint");
            final Builder builder = new Builder();
            for (final Iterator<String> nodeIter = root.fieldNames(); nodeIter.hasNext();) {
                final String rawTag = nodeIter.next();
                final JsonNode currentNode = root.get(rawTag);
                try {
                    // Unknown keys fall through without action; the JSON tree needs no skipping.
                    switch (rawTag) {
                        case "hdcpEnforcementResolutionPixels":
                            builder.hdcpEnforcementResolutionPixels =
                                    currentNode.isNull() ? null : mHdcpEnforcementResolutionPixelsParser.parse(currentNode);
                            break;
                        case "hdcp":
                            builder.hdcp =
                                    currentNode.isNull() ? null : mHdcpParser.parse(currentNode);
                            break;

                    }
                }
                catch (JsonContractException e) {
                    // The failure is logged and the loop continues; for the optional resolution
                    // this simply leaves it absent.
                    ServiceTypesProxy.getInstance().exception(e, rawTag + " failed to parse when parsing WidevineLicenseHdcpConstraint so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // The required level is checked only after all keys are read, so a missing hdcp and
            // one that failed to parse both end at this check.
            JsonParsingUtils.checkNotNull(builder.hdcp, this, "hdcp");
            return builder.build();
        }

        @Nonnull
        private WidevineLicenseHdcpConstraint parseInternal(@Nonnull final JsonParser input) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller has positioned the parser on this object's START_OBJECT
            // token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, input.getCurrentToken(), input);

            while (JsonValidator.isInsideObject(input.nextToken())) {
                if (input.getCurrentToken() != JsonToken.FIELD_NAME) {
                    // Tokens other than FIELD_NAME are passed over at this depth.
                    continue;
                }
                final String rawTag = input.getCurrentName();
                // Advances to the value so that the sub-parser reads it rather than the name.
                input.nextToken();
                final JsonToken valueToken = input.getCurrentToken();
                try {
                    switch (rawTag) {
                        case "hdcpEnforcementResolutionPixels":
                            builder.hdcpEnforcementResolutionPixels =
                                    valueToken == JsonToken.VALUE_NULL ? null : mHdcpEnforcementResolutionPixelsParser.parse(input);
                            break;
                        case "hdcp":
                            builder.hdcp =
                                    valueToken == JsonToken.VALUE_NULL ? null : mHdcpParser.parse(input);
                            break;
                        default:
                            // Skips the nested object or array of an unknown key whole, so its
                            // inner FIELD_NAME tokens aren't read as keys here. For scalars it
                            // does nothing.
                            input.skipChildren();
                    }
                }
                catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, rawTag + " failed to parse when parsing WidevineLicenseHdcpConstraint so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // If the stream repeats hdcp, the last occurrence decides:
            // {"hdcp":"HDCP_V1","hdcp":null} leaves the level null and fails this check.
            JsonParsingUtils.checkNotNull(builder.hdcp, this, "hdcp");
            return builder.build();
        }
    }
}
