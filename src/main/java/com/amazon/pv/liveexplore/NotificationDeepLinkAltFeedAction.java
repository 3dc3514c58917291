package com.amazon.pv.liveexplore;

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
 * Deep link action to an alternate feed, identified by a title id.
 */
public class NotificationDeepLinkAltFeedAction {


    /**
     * Required title identifier.
     */
    public final String titleId;

    /**
     * titleId is the only field and it is required. build() throws NullPointerException if it was
     * never set.
     */
    private NotificationDeepLinkAltFeedAction(@Nonnull final Builder builder) {
        this.titleId = Preconditions.checkNotNull(builder.titleId, "Unexpected null field: titleId");
    }

    @Override
    public boolean equals(final Object that) {
        if (that == this) {
            return true;
        }

        if (!(that instanceof NotificationDeepLinkAltFeedAction)) {
            return false;
        }

        // Equality depends only on titleId, which is never null once built.
        final NotificationDeepLinkAltFeedAction thatNotificationDeepLinkAltFeedAction = (NotificationDeepLinkAltFeedAction) that;
        return Objects.equal(this.titleId, thatNotificationDeepLinkAltFeedAction.titleId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares.
        return Objects.hashCode(this.titleId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("titleId", this.titleId)
                .toString();
    }

    /**
     * Builder for NotificationDeepLinkAltFeedAction.
     */
    public static class Builder {
        /**
         * @see NotificationDeepLinkAltFeedAction#titleId
         */
        public String titleId;

        public Builder() {
        }

        /**
         * @return the built NotificationDeepLinkAltFeedAction.
         */
        @Nonnull
        public NotificationDeepLinkAltFeedAction build() {
            return new NotificationDeepLinkAltFeedAction(this);
        }
    }

    /**
     * Parser for NotificationDeepLinkAltFeedAction.
     */
    public static class Parser extends JacksonJsonParserBase<NotificationDeepLinkAltFeedAction> {

        /**
         * Shared singleton string parser, assigned once in the constructor.
         */
        private final SimpleParsers.StringParser mStringParser;

        /**
         * @param objectMapper Jackson ObjectMapper passed to the base parser.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * The trace is ended in finally, so it is closed even when parsing throws.
         */
        @Override
        @Nonnull
        public NotificationDeepLinkAltFeedAction parse(@Nonnull final JsonNode tree) throws
                IOException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceBlock = serviceTypesProxy.beginTrace("NotificationDeepLinkAltFeedAction:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(traceBlock);
            }
        }

        @Override
        @Nonnull
        public NotificationDeepLinkAltFeedAction parse(@Nonnull final JsonParser parser) throws
                IOException,
                JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceBlock = serviceTypesProxy.beginTrace("NotificationDeepLinkAltFeedAction:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceBlock);
            }
        }

        @Nonnull
        private NotificationDeepLinkAltFeedAction parseInternal(@Nonnull final JsonNode tree) throws
                IOException,
                JsonContractException {
            // Non-object input is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(tree, "NotificationDeepLinkAltFeedAction");

            // for the output
            final Builder builder = new Builder();

            // loop through all fields in the JSON
            for (final Iterator<String> fieldNameItr = tree.fieldNames(); fieldNameItr.hasNext();) {
                final String fieldName = fieldNameItr.next();
                final JsonNode fieldNode = tree.get(fieldName);

                try {
                    switch (fieldName) {
                    case "titleId":
                        // An explicit JSON null leaves titleId null, like a missing key, and the
                        // required check below then rejects the object.
                        builder.titleId = fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode);
                        break;
                    // Unknown field name
                    default:
                        // deliberately ignore
                        break;
                    }
                } catch (final JsonContractException e) {
                    // Logged, and parsing continues with the next field. titleId stays null, so
                    // the required check below rejects the object.
                    ServiceTypesProxy.getInstance().exception(e, fieldName +
                        " failed to parse when parsing NotificationDeepLinkAltFeedAction so we may drop this" +
                            " from the response (if field was required). Will try to continue parsing.");
                    continue;
                }
            }

            // ensure required fields are populated
            JsonParsingUtils.checkNotNull(builder.titleId, this, "titleId");

            return builder.build();
        }

        @Nonnull
        private NotificationDeepLinkAltFeedAction parseInternal(@Nonnull final JsonParser parser) throws
                IOException,
                JsonParseException,
                JsonContractException {
            // for the output
            final Builder builder = new Builder();

            // the parser must be at the start of an object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Walk the tokens of this object. Known fields are parsed from the value token;
            // values of unknown fields, including any nested children, are skipped.
            for (JsonToken nextToken = parser.nextToken(); JsonValidator.isInsideObject(nextToken); nextToken =
                    parser.nextToken()) {
                // check if this is a field name (and examine the current token)
                if (nextToken != JsonToken.FIELD_NAME) {
                    // Tokens other than field names are passed over until
                    // JsonValidator.isInsideObject rejects a token.
                    continue;
                }

                // Load in field name
                final String fieldName = parser.getCurrentName();
                // Read value
                nextToken = parser.nextToken();

                final JsonToken fieldToken = parser.getCurrentToken();
                // Set for unknown field names and for a parse failure on titleId, so that value
                // is skipped below.
                boolean failed = false;

                try {
                    switch (fieldName) {
                    case "titleId":
                        builder.titleId =
                        (nextToken == JsonToken.VALUE_NULL) ? null : this.mStringParser.parse(parser);
                        break;
                    // Unknown field name
                    default:
                        // skip its value
                        failed = true;
                        break;
                    }
                } catch (final JsonContractException e) {
                    // Logged, and parsing continues. titleId keeps any value assigned earlier in
                    // this object; otherwise it stays null and is rejected below.
                    ServiceTypesProxy.getInstance().exception(e, fieldName +
                        " failed to parse when parsing NotificationDeepLinkAltFeedAction so we may drop this" +
                            " from the response (if field was required). Will try to continue parsing.");
                    failed = true;
                }

                if (failed && (fieldToken != JsonToken.VALUE_NULL)) {
                    // Skips an object or array value of an unknown or failed field to its closing
                    // token. A scalar value needs no skip.
                    parser.skipChildren();
                }
            }

            // ensure required fields are populated
            JsonParsingUtils.checkNotNull(builder.titleId, this, "titleId");

            return builder.build();
        }
    }
}
