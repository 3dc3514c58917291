/*
 * Turns JSON into an immutable link that holds a required url and an exit-warning flag, reading
 * either a parsed JsonNode tree or a streaming JsonParser. Each public parse method wraps the
 * matching private parseInternal in a trace on ServiceTypesProxy. Each parseInternal fills a
 * mutable Builder field by field and ignores unknown fields. A field that raises
 * JsonContractException is logged and skipped instead of failing the whole object. Then url is
 * checked and build() hands the builder to the private constructor, so a flag that is absent or
 * fails to parse stays false.
 */
package com.amazon.avod.xray;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * A clickable link to an Amazon Retail detail page.
 */
public class AmazonRetailDetailPageLink {

    /**
     * The URL of the Amazon Retail detail page to load
     */
    public final String url;

    /**
     * Whether the user should be shown a warning that they are exiting Prime Video.
     */
    public final boolean shouldShowExitWarning;

    /**
     * Builder for the AmazonRetailDetailPageLink
     */
    public static class Builder {
        /**
         * The URL of the Amazon Retail detail page to load
         */
        public String url;

        /**
         * Whether the user should be shown a warning that they are exiting Prime Video.
         */
        public boolean shouldShowExitWarning;

        /**
         * @return an immutable instance of AmazonRetailDetailPageLink
         */
        public AmazonRetailDetailPageLink build() {
            // The constructor copies both fields, so changing this builder afterwards leaves the
            // returned link untouched, and a null url makes the constructor throw
            // NullPointerException.
            return new AmazonRetailDetailPageLink(this);
        }
    }

    /** 
     * Parser for JSON to AmazonRetailDetailPageLink objects
     */
    public static class Parser extends JacksonJsonParserBase<AmazonRetailDetailPageLink> {
        private final SimpleParsers.StringParser mStringParser;

        /**
         * Construct a Parser to convert JSON into AmazonRetailDetailPageLink objects.
         * @param objectMapper reference to the ObjectMapper used to map JSON to JsonNode
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public AmazonRetailDetailPageLink parse(@Nonnull final JsonNode root)
            throws IOException, JsonContractException {
            // The key from beginTrace is ended in the finally block, so the trace closes whether
            // parsing returns or throws; the label tells tree parsing apart from streaming.
            ServiceTypesProxy procedureMonitor = ServiceTypesProxy.getInstance();
            Object key = procedureMonitor.beginTrace("AmazonRetailDetailPageLink:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                procedureMonitor.endTrace(key);
            }
        }
         
        @Override
        @Nonnull
        public AmazonRetailDetailPageLink parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy procedureMonitor = ServiceTypesProxy.getInstance();
            Object key = procedureMonitor.beginTrace("AmazonRetailDetailPageLink:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                procedureMonitor.endTrace(key);
            }
        }

        @Nonnull
        private AmazonRetailDetailPageLink parseInternal(@Nonnull final JsonNode node)
			throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "AmazonRetailDetailPageLink");
            final Builder builder = new AmazonRetailDetailPageLink.Builder();
            // Fields are visited in the node's order, and because each name comes from the node
            // itself, node.get below always finds a value.
            Iterator<String> iter = node.fieldNames();
            while (iter.hasNext()) {
                String fieldName = iter.next();
                final JsonNode fieldValue = node.get(fieldName);
                // Only JsonContractException is caught per field; an IOException from a field
                // parser still aborts the whole parse.
                try {
                    switch (fieldName) {
                        case "url":
                        builder.url = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                        break;
                        case "shouldShowExitWarning":
                        // A JSON null is rejected because the builder field is a primitive; the
                        // catch below logs it and the flag keeps its default false, so
                        // {"url":"u","shouldShowExitWarning":null} still yields a link with url u
                        // and no warning.
                        if (fieldValue.isNull()) {
                            throw new JsonContractException("primitive field shouldShowExitWarning can't be null");
                        }
                        builder.shouldShowExitWarning = SimpleParsers.parsePrimitiveBoolean(fieldValue);
                        break;
                        default:
                        // Silently ignore unrecognized fields.
                        break;
                    }
                } catch (final JsonContractException pe) {
                    // Better to degrade than fail. Log and move on.
                    ServiceTypesProxy.getInstance().exception(pe, fieldName + " failed to parse when parsing AmazonRetailDetailPageLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // A url that was absent, explicitly null or failed to parse is still null here; if
            // this check lets it through, the constructor's Guava check throws
            // NullPointerException.
            JsonParsingUtils.checkNotNull(builder.url, this, "url");
            return builder.build();
        }

        @Nonnull
        private AmazonRetailDetailPageLink parseInternal(@Nonnull final JsonParser jsonParser)
			throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new AmazonRetailDetailPageLink.Builder();
            com.fasterxml.jackson.core.JsonToken token = jsonParser.getCurrentToken();
            // The caller must already have moved the parser onto the object's opening token, since
            // this method starts from the current token rather than calling nextToken first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, token, jsonParser);
            while (JsonValidator.isInsideObject(token = jsonParser.nextToken())) {
                // Only field names start an entry; any other token the loop lands on is passed
                // over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                String fieldName = jsonParser.getCurrentName();
                // Moves onto the field's value, so the token tested below is the value's type and
                // the parsers read the value itself.
                token = jsonParser.nextToken();
                try {
                    switch (fieldName) {
                        case "url":
                        // A JSON null stores null in the builder, which then fails the url check
                        // after the loop.
                        builder.url = (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jsonParser);
                        break;
                        case "shouldShowExitWarning":
                        if (token == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field shouldShowExitWarning can't be null");
                        }
                        builder.shouldShowExitWarning = SimpleParsers.parsePrimitiveBoolean(jsonParser);
                        break;
                        default:
                        // Skips an unknown object or array value whole, so its inner field names
                        // aren't taken as fields of this link; for a scalar value it does nothing.
                        jsonParser.skipChildren();
                        // Silently ignore unrecognized fields.
                        break;
                    }
                } catch (final JsonContractException pe) {
                    // When a failing value is an object or array and the parser is still on its
                    // opening token, this steps past it so parsing resumes at the next field of
                    // this link.
                    jsonParser.skipChildren();
                    // Better to degrade than fail. Log and move on.
                    ServiceTypesProxy.getInstance().exception(pe, fieldName + " failed to parse when parsing AmazonRetailDetailPageLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.url, this, "url");
            return builder.build();
        }
    }

    private AmazonRetailDetailPageLink(@Nonnull final Builder builder) {
        this.url = Preconditions.checkNotNull(builder.url, "Unexpected null field: url");
        this.shouldShowExitWarning = builder.shouldShowExitWarning;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof AmazonRetailDetailPageLink)) return false;
        AmazonRetailDetailPageLink that = (AmazonRetailDetailPageLink)o;
        // Both fields take part, matching hashCode below, so equal links hash alike; url is never
        // null after construction.
        return Objects.equal(this.url, that.url)
               && Objects.equal(this.shouldShowExitWarning, that.shouldShowExitWarning);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.url, this.shouldShowExitWarning);
    }

    @Override
    public String toString() {
        // Prints the simple class name followed by braces that hold url=... and
        // shouldShowExitWarning=....
        return MoreObjects.toStringHelper(this)
            .add("url", this.url)
            .add("shouldShowExitWarning", this.shouldShowExitWarning)
            .toString();
    }
}
