/*
 * Models one download entry as three optional parts (metadata, eligibility and entitlement
 * details) and builds it from JSON through a nested Parser that accepts either a Jackson tree node
 * or a streaming JsonParser. Both parse paths run inside a named trace. Each walks the object's
 * fields, hands each known field to the matching child parser, and stores the result in a mutable
 * Builder whose build() wraps every value in a Guava Optional. A field that throws
 * JsonContractException is reported and left unset while the remaining fields are still read, so a
 * partly bad object still yields a Download. The streaming path needs the parser positioned on the
 * object's START_OBJECT token before parse is called.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.download;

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
 * {@link Download} holds the metadata, eligibility and entitlement details of a download.
 */
public class Download {
    /**
     * Absent when the JSON lacked the field, held an explicit null, or its value failed to parse;
     * callers cannot tell these cases apart.
     */
    public final Optional<DownloadMetadata> downloadMetadata;
    public final Optional<Eligibility> eligibility;
    public final Optional<EntitlementDetails> entitlementDetails;

    /**
     * Instances come only from Builder.build(). A null builder field becomes Optional.absent(): a
     * builder with only eligibility set yields absent metadata and absent entitlement details.
     */
    private Download(final Builder builder) {
        this.downloadMetadata = Optional.fromNullable(builder.downloadMetadata);
        this.eligibility = Optional.fromNullable(builder.eligibility);
        this.entitlementDetails = Optional.fromNullable(builder.entitlementDetails);
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Download)) {
            return false;
        }
        Download download = (Download) other;
        // Compares the Optionals, so two absent fields count as equal and two present values are
        // compared with their own equals; hashCode below uses the same three fields to stay
        // consistent with this.
        return Objects.equal(downloadMetadata, download.downloadMetadata)
                && Objects.equal(eligibility, download.eligibility)
                && Objects.equal(entitlementDetails, download.entitlementDetails);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(downloadMetadata, eligibility, entitlementDetails);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("downloadMetadata", downloadMetadata)
                .add("eligibility", eligibility).add("entitlementDetails", entitlementDetails).toString();
    }

    public static class Parser extends JacksonJsonParserBase<Download> {
        /**
         * Child parsers are built once per Parser from the same ObjectMapper and reused for every
         * Download this parser reads.
         */
        private final DownloadMetadata.Parser mDownloadMetadataParser;
        private final EntitlementDetails.Parser mEntitlementDetailsParser;
        private final Eligibility.Parser mEligibilityParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mDownloadMetadataParser = new DownloadMetadata.Parser(objectMapper);
            mEntitlementDetailsParser = new EntitlementDetails.Parser(objectMapper);
            mEligibilityParser = new Eligibility.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public Download parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy myServiceTypesProxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace must go back to endTrace, and doing it in finally closes
            // the trace whether parseInternal returns or throws; the ParseTree label separates
            // this path from the streaming one.
            final Object token = myServiceTypesProxy.beginTrace("Download:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                myServiceTypesProxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public Download parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy myServiceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = myServiceTypesProxy.beginTrace("Download:Parse");
            try {
                return parseInternal(parser);
            } finally {
                myServiceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private Download parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is an object before its field names are iterated.
            JsonParsingUtils.throwIfNotObject(node, "Download");
            Download.Builder builder = new Download.Builder();
            Iterator<String> nodeIter = node.fieldNames();
            while (nodeIter.hasNext()) {
                String fieldName = nodeIter.next();
                // Field names that no case below matches fall to default and are ignored, so extra
                // fields in the JSON do not break parsing.
                JsonNode value = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "entitlementDetails":
                            // An explicit JSON null is stored as null without calling the child
                            // parser, and build() turns it into an absent Optional.
                            builder.entitlementDetails = value.isNull() ? null : mEntitlementDetailsParser.parse(value);
                            break;
                        case "downloadMetadata":
                            builder.downloadMetadata = value.isNull() ? null : mDownloadMetadataParser.parse(value);
                            break;
                        case "eligibility":
                            builder.eligibility = value.isNull() ? null : mEligibilityParser.parse(value);
                            break;
                        default:
                            break;
                    }
                } catch(JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing Download so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private Download parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Download.Builder builder = new Download.Builder();

            // The caller must already have moved the parser onto this object's START_OBJECT,
            // because the check looks at the current token, not the next one.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (true) {
                JsonToken token = parser.nextToken();
                // Leaves the loop once the token no longer counts as inside the object, which ends
                // parsing of this Download.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                // Only FIELD_NAME tokens start a field; any other token inside the object is
                // passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = parser.getCurrentName();
                // Moves onto the field's value so that the null test and the child parser both see
                // the value token, such as START_OBJECT for a nested object.
                token = parser.nextToken();
                try {
                    switch(fieldName) {
                        case "entitlementDetails":
                            // In the streaming path a repeated field name is read again and
                            // overwrites the earlier value, so an entitlementDetails object
                            // followed by entitlementDetails: null ends absent.
                            builder.entitlementDetails = token == JsonToken.VALUE_NULL ? null : mEntitlementDetailsParser.parse(parser);
                            break;
                        case "downloadMetadata":
                            builder.downloadMetadata = token == JsonToken.VALUE_NULL ? null : mDownloadMetadataParser.parse(parser);
                            break;
                        case "eligibility":
                            builder.eligibility = token == JsonToken.VALUE_NULL ? null : mEligibilityParser.parse(parser);
                            break;
                        default:
                            // Skipping the whole value of an unknown field keeps its nested field
                            // names from being read as fields of this Download; for a scalar value
                            // skipChildren does nothing and the next nextToken moves past it.
                            parser.skipChildren();
                            break;
                    }
                } catch(JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing Download so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }

    /**
     * A builder responsible for creating {@link Download} by declarative fashion.
     */
    public static class Builder {
        /**
         * The parsers fill these public fields directly, and any field left null becomes an absent
         * Optional.
         */
        public DownloadMetadata downloadMetadata;
        public Eligibility eligibility;
        public EntitlementDetails entitlementDetails;

        /**
         * Builds an immutable {@link Download}.
         *
         * @return an instance of {@link Download}
         */
        public Download build() {
            // Each call makes a new Download from the current field values, so the builder can be
            // changed and built again.
            return new Download(this);
        }
    }
}
