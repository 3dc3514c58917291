/*
 * Wraps an optional ManifestUrlV2 in an immutable value and reads it from JSON. Builder collects
 * the single manifest field, and build turns a null into an absent Optional. Parser accepts either
 * a JsonNode tree or a streaming JsonParser, opens a trace span around parseInternal, and hands
 * the manifest member to a reused ManifestUrlV2 parser. Other members are ignored, and a manifest
 * that fails its contract is logged and left absent.
 */
package com.amazon.urlvending;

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

/**
 * Instances do not change after construction. Two instances are equal exactly when their manifest
 * Optionals are equal.
 */
public class UrlsV2 {

    public final Optional<ManifestUrlV2> manifest;

    private UrlsV2(final Builder builder) {
        this.manifest = Optional.fromNullable(builder.manifest);
    }

    /**
     * Absent equals absent, and a present manifest is compared with its own equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof UrlsV2)) {
            return false;
        }
        final UrlsV2 other = (UrlsV2) o;
        return Objects.equal(this.manifest, other.manifest);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                   this.manifest);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("manifest", this.manifest)
            .toString();
    }

    /**
     * A mutable holder. A manifest left null becomes absent in the built UrlsV2.
     */
    public static class Builder {
        public ManifestUrlV2 manifest;

        public UrlsV2 build() {
            return new UrlsV2(this);
        }
    }

    /**
     * The ManifestUrlV2 child parser is created once with this parser's ObjectMapper and reused on
     * every call.
     */
    public static class Parser extends JacksonJsonParserBase<UrlsV2> {

        private final ManifestUrlV2.Parser mManifestUrlV2Parser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            mManifestUrlV2Parser = new ManifestUrlV2.Parser(objectMapper);
        }

        /**
         * Ends the trace in finally, so the span also closes when a non-object root or an
         * IOException escapes.
         */
        @Override
        public @Nonnull UrlsV2 parse(final @Nonnull JsonNode in) throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("UrlsV2:ParseTree");
            try {
                return parseInternal(in);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Override
        public @Nonnull UrlsV2 parse(final @Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("UrlsV2:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        /**
         * The object check runs outside the per-member try, so a non-object root reaches the
         * caller.
         */
        private @Nonnull UrlsV2 parseInternal(final @Nonnull JsonNode in) throws IOException, JsonContractException {

            JsonParsingUtils.throwIfNotObject(in, "UrlsV2");
            final Builder builder = new Builder();

            for (final Iterator<String> it = in.fieldNames(); it.hasNext(); ) {
                final String memberName = it.next();
                final JsonNode rawMember = in.get(memberName);
                 try {
                    switch (memberName) {

                        // {"manifest": null}, a missing manifest and a manifest that failed to
                        // parse all give an absent manifest.
                        case "manifest":
                            builder.manifest =
                                rawMember.isNull() ? null : mManifestUrlV2Parser.parse(rawMember);
                            break;

                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            memberName + " failed to parse when parsing UrlsV2 " +
                            "so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * The parser must be on this object's START_OBJECT token. The child parser is called with
         * jp on the manifest value's first token.
         */
        private @Nonnull UrlsV2 parseInternal(final @Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String memberName = jp.getCurrentName();

                // Steps onto the value so that VALUE_NULL is seen before the child parser reads
                // anything.
                jp.nextToken();
                final JsonToken valueType = jp.getCurrentToken();
                try {
                    switch (memberName) {

                        case "manifest":
                            builder.manifest =
                                valueType == JsonToken.VALUE_NULL ? null : mManifestUrlV2Parser.parse(jp);
                            break;

                        // skipChildren moves past the nested object or array of an unknown member,
                        // so its inner names are not read as this object's members. For a scalar
                        // value it does nothing.
                        default:
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            memberName + " failed to parse when parsing UrlsV2 " +
                            "so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
