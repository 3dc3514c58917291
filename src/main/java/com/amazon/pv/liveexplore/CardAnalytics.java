/*
 * Parses a JSON object into an immutable CardAnalytics with a required element string and optional
 * elementId and callToActionElement strings. Card's parser uses this class for its required
 * analytics key. The tree and streaming overloads each open a trace and fill a local Builder key
 * by key through one shared string parser. They report and skip fields that fail with
 * JsonContractException, then require element before building, and the private constructor turns
 * null optional fields into Optional.absent().
 */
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * On a built instance element is never null; elementId and callToActionElement are Optional and
 * never null references.
 */
public class CardAnalytics {

    /**
     * Metrics information for the overall card.
     */
    public final Optional<String> elementId;

    /**
     * Describes the type of element to be used in metrics information.
     */
    public final String element;

    /**
     * Metrics information for the call-to-action on the card.
     */
    public final Optional<String> callToActionElement;

    /**
     * Fields start null; in the streaming path a repeated key overwrites the earlier value.
     */
    public static class Builder {
        public String elementId;
        public String element;
        public String callToActionElement;

        /**
         * The constructor throws NullPointerException when element is still null.
         */
        public CardAnalytics build() {
            return new CardAnalytics(this);
        }
    }

    /**
     * Every field is a string, so one shared StringParser instance handles all three keys.
     * Per-call state lives only in the local Builder.
     */
    public static class Parser extends JacksonJsonParserBase<CardAnalytics> {

        @Nonnull private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public CardAnalytics parse(@Nonnull final JsonNode rootNode) throws IOException, JsonContractException {
            // endTrace runs in finally, closing the trace whether parseInternal returns or throws.
            final ServiceTypesProxy timer = ServiceTypesProxy.getInstance();
            final Object tracer = timer.beginTrace("CardAnalytics:ParseTree");

            try {
                return parseInternal(rootNode);
            } finally {
                timer.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public CardAnalytics parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy timer = ServiceTypesProxy.getInstance();
            final Object tracer = timer.beginTrace("CardAnalytics:Parse");

            try {
                return parseInternal(parser);
            } finally {
                timer.endTrace(tracer);
            }
        }

        /**
         * Keys not listed in the switch have no default and are ignored; a tree needs no skipping.
         */
        @Nonnull
        private CardAnalytics parseInternal(@Nonnull final JsonNode rootNode)
                throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object.
            JsonParsingUtils.throwIfNotObject(rootNode, "CardAnalytics");
            final Builder builder = new Builder();
            for (Iterator<String> fieldIterator = rootNode.fieldNames(); fieldIterator.hasNext();) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "elementId": {
                            final String elementId;
                            // A JSON null is stored as null without calling the parser, so
                            // "elementId": null gives Optional.absent().
                            if (!fieldValue.isNull()) {
                                elementId = mStringParser.parse(fieldValue);
                            } else {
                                elementId = null;
                            }
                            builder.elementId = elementId;
                            break;
                        }
                        case "element": {
                            final String element;
                            if (!fieldValue.isNull()) {
                                element = mStringParser.parse(fieldValue);
                            } else {
                                element = null;
                            }
                            builder.element = element;
                            break;
                        }
                        case "callToActionElement": {
                            final String callToActionElement;
                            if (!fieldValue.isNull()) {
                                callToActionElement = mStringParser.parse(fieldValue);
                            } else {
                                callToActionElement = null;
                            }
                            builder.callToActionElement = callToActionElement;
                            break;
                        }
                    }
                } catch (JsonContractException parsingErr) {
                    // A failing field is reported and left null. An unparsable element therefore
                    // fails the required check after the loop, while an unparsable elementId just
                    // becomes absent.
                    ServiceTypesProxy.getInstance().exception(parsingErr,
                            fieldName + " failed to parse when parsing CardAnalytics "
                                    + "so we may drop this from the response (if field was required). "
                                    + "Will try to continue parsing.");
                }
            }

            // Only element is required, and it is checked after every key has been seen because
            // keys arrive in any order.
            JsonParsingUtils.checkNotNull(builder.element, this, "element");

            return builder.build();
        }

        /**
         * Requires the parser to be on the object's START_OBJECT token. It reads until
         * JsonValidator.isInsideObject rejects a token and leaves the parser on that token.
         */
        @Nonnull
        private CardAnalytics parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken token = parser.nextToken(); (JsonValidator.isInsideObject(token));
                    token = parser.nextToken()) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps from the key onto its value so the null test and the string parser
                    // both see the value token.
                    parser.nextToken();
                    final JsonToken fieldValueToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "elementId": {
                                final String elementId;
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    elementId = mStringParser.parse(parser);
                                } else {
                                    elementId = null;
                                }
                                builder.elementId = elementId;
                                break;
                            }
                            case "element": {
                                final String element;
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    element = mStringParser.parse(parser);
                                } else {
                                    element = null;
                                }
                                builder.element = element;
                                break;
                            }
                            case "callToActionElement": {
                                final String callToActionElement;
                                if (fieldValueToken != JsonToken.VALUE_NULL) {
                                    callToActionElement = mStringParser.parse(parser);
                                } else {
                                    callToActionElement = null;
                                }
                                builder.callToActionElement = callToActionElement;
                                break;
                            }
                            default: {
                                // skipChildren consumes an unknown nested object or array up to
                                // its closing token and leaves a scalar alone. For "extra":
                                // {"element": "x"}, the inner "element" is skipped rather than
                                // taken as this object's element.
                                parser.skipChildren();
                                break;
                            }
                        }
                    } catch (JsonContractException parsingErr) {
                        ServiceTypesProxy.getInstance().exception(parsingErr,
                                fieldName + " failed to parse when parsing CardAnalytics "
                                        + "so we may drop this from the response (if field was required). "
                                        + "Will try to continue parsing.");
                    }
                }
            }

            // Same required check as the tree path.
            JsonParsingUtils.checkNotNull(builder.element, this, "element");

            return builder.build();
        }
    }

    /**
     * Reached only through Builder.build; Preconditions.checkNotNull throws NullPointerException
     * with its message if element is null.
     */
    private CardAnalytics(final Builder builder) {
        this.elementId = Optional.fromNullable(builder.elementId);
        this.element = Preconditions.checkNotNull(builder.element, "Unexpected null field: element");
        this.callToActionElement = Optional.fromNullable(builder.callToActionElement);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof CardAnalytics)) {
            return false;
        }

        final CardAnalytics other = (CardAnalytics) obj;

        // All three fields must match, and absent Optionals compare equal.
        return Objects.equal(this.elementId, other.elementId)
                && Objects.equal(this.element, other.element)
                && Objects.equal(this.callToActionElement, other.callToActionElement);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hashCode(this.elementId, this.element, this.callToActionElement);
    }

    @Override
    public String toString() {
        // Optional fields print wrapped, so a missing callToActionElement shows as
        // Optional.absent().
        return MoreObjects.toStringHelper(this).add("elementId", this.elementId)
                .add("element", this.element).add("callToActionElement", this.callToActionElement).toString();
    }

}
