/*
 * Holds the URLs of a response, an optional ads tracking endpoint string and an optional
 * ManifestUrl, as an immutable value. Callers fill Builder's public fields and call build, which
 * turns each null into an absent Optional. Parser reads the same two members either from a
 * JsonNode tree or from a streaming JsonParser, and each entry point wraps its parseInternal in a
 * trace span. A member that fails its contract is logged and left absent, and the rest of the
 * object is still read.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Instances do not change after construction. A missing member is represented as Optional.absent,
 * never as null.
 */
public class Urls {

    public final Optional<String> adsTrackingEndpoint;
    public final Optional<ManifestUrl> manifest;

    /**
     * Copies the builder's two references at this moment. Later changes to the Builder do not
     * reach this instance.
     */
    private Urls(final Builder builder) {
        this.adsTrackingEndpoint = Optional.fromNullable(builder.adsTrackingEndpoint);
        this.manifest = Optional.fromNullable(builder.manifest);
    }

    /**
     * Two Urls are equal when both Optionals match, so absent equals absent, and present values
     * are compared with their own equals.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Urls)) {
            return false;
        }
        final Urls other = (Urls) o;
        return Objects.equal(this.adsTrackingEndpoint, other.adsTrackingEndpoint)
            && Objects.equal(this.manifest, other.manifest);
    }

    /**
     * Hashes the same two fields that equals compares. Any new field must be added to equals,
     * hashCode and toString together.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                   this.adsTrackingEndpoint,
                   this.manifest);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("adsTrackingEndpoint", this.adsTrackingEndpoint)
            .add("manifest", this.manifest)
            .toString();
    }

    /**
     * A mutable holder with no validation. A field left null becomes absent in the built Urls.
     */
    public static class Builder {
        public String adsTrackingEndpoint;
        public ManifestUrl manifest;

        public Urls build() {
            return new Urls(this);
        }
    }

    /**
     * The ManifestUrl child parser shares this parser's ObjectMapper and is created once, then
     * reused for every call.
     */
    public static class Parser extends JacksonJsonParserBase<Urls> {

        private final ManifestUrl.Parser mManifestUrlParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);

            mManifestUrlParser = new ManifestUrl.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Ends the trace in finally, so the span closes even when a non-object root or an
         * IOException escapes.
         */
        @Override
        public @Nonnull Urls parse(final @Nonnull JsonNode in) throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("Urls:ParseTree");
            try {
                return parseInternal(in);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Override
        public @Nonnull Urls parse(final @Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceHandle = proxy.beginTrace("Urls:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        /**
         * Checks for an object before the loop. A non-object root therefore fails the whole call
         * instead of being logged and skipped.
         */
        private @Nonnull Urls parseInternal(final @Nonnull JsonNode in) throws IOException, JsonContractException {

            JsonParsingUtils.throwIfNotObject(in, "Urls");
            final Builder builder = new Builder();

            for (final Iterator<String> it = in.fieldNames(); it.hasNext(); ) {
                final String memberName = it.next();
                final JsonNode rawMember = in.get(memberName);
                 try {
                    switch (memberName) {

                        // An explicit JSON null stores null, which build turns into absent. That
                        // is the same result as leaving the member out.
                        case "adsTrackingEndpoint":
                            builder.adsTrackingEndpoint =
                                rawMember.isNull() ? null : mStringParser.parse(rawMember);
                            break;

                        case "manifest":
                            builder.manifest =
                                rawMember.isNull() ? null : mManifestUrlParser.parse(rawMember);
                            break;

                        // Unknown names are ignored. The tree holds the whole value, so nothing
                        // needs skipping.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            memberName + " failed to parse when parsing Urls " +
                            "so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * The parser must be on this object's START_OBJECT token. ManifestUrl.Parser is called
         * with jp on the manifest value's first token.
         */
        private @Nonnull Urls parseInternal(final @Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                // Only FIELD_NAME tokens start a member, so other tokens are passed over.
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String memberName = jp.getCurrentName();

                // Moves onto the value so that VALUE_NULL can be checked before a child parser
                // consumes any tokens.
                jp.nextToken();
                final JsonToken valueType = jp.getCurrentToken();
                try {
                    switch (memberName) {

                        case "adsTrackingEndpoint":
                            builder.adsTrackingEndpoint =
                                valueType == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;

                        case "manifest":
                            builder.manifest =
                                valueType == JsonToken.VALUE_NULL ? null : mManifestUrlParser.parse(jp);
                            break;

                        // skipChildren moves past the nested object or array of an unknown member,
                        // so its inner names are not read as members here. For a scalar value it
                        // does nothing.
                        default:
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e,
                            memberName + " failed to parse when parsing Urls " +
                            "so we may drop this from the response (if field was required). " +
                            "Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
