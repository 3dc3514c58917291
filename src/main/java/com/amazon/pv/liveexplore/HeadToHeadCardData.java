/*
 * Holds a head-to-head card and reads it from JSON: a title, a call to action, an image for each
 * of two actors and optional accessibility data. The Parser reads either a tree node or a
 * streaming parser into a mutable Builder, checks the four required fields, then builds. The
 * private constructor repeats those checks and wraps accessibility in an Optional. One string
 * parser serves both text fields and one image parser serves both images, and each public parse is
 * traced through ServiceTypesProxy.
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
 * Datum object for displaying information about a game between a head to head matchup of 2 actors.
 */
public class HeadToHeadCardData {
    /**
     * The constructor's checks, equals, hashCode and toString all follow this same field order.
     */
    public final String title;
    public final Image rightActorImage;
    public final String callToAction;
    /**
     * The only optional field; absent when the key is missing, null, or failed to parse.
     */
    public final Optional<CardAccessibility> accessibility;
    public final Image leftActorImage;

    /**
     * Constructs an instance of HeadToHeadCardData. Use {@link Builder} to create an instance.
     *
     * @param builder Builds an instance of this class.
     */
    private HeadToHeadCardData(@Nonnull final Builder builder) {
        // Checks run in this order, so with title and leftActorImage both missing the message
        // names title.
        title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
        rightActorImage = Preconditions.checkNotNull(builder.rightActorImage, "Unexpected null field: rightActorImage");
        callToAction = Preconditions.checkNotNull(builder.callToAction, "Unexpected null field: callToAction");
        accessibility = Optional.fromNullable(builder.accessibility);
        leftActorImage = Preconditions.checkNotNull(builder.leftActorImage, "Unexpected null field: leftActorImage");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof HeadToHeadCardData)) {
            return false;
        }

        final HeadToHeadCardData that = (HeadToHeadCardData) obj;
        return Objects.equal(title, that.title) &&
               Objects.equal(rightActorImage, that.rightActorImage) &&
               Objects.equal(callToAction, that.callToAction) &&
               Objects.equal(accessibility, that.accessibility) &&
               Objects.equal(leftActorImage, that.leftActorImage);
    }

    @Override
    public int hashCode() {
        // Hashes the Optional wrapper, which stays consistent with equals comparing it by content.
        return Objects.hashCode(title, rightActorImage, callToAction, accessibility, leftActorImage);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("title", title)
                .add("rightActorImage", rightActorImage)
                .add("callToAction", callToAction)
                .add("accessibility", accessibility)
                .add("leftActorImage", leftActorImage)
                .toString();
    }

    /**
     * A builder which is capable of building a validated instance of {@link
     * HeadToHeadCardData}. This object is mutable and not threadsafe.
     */
    public static class Builder {
                /**
                 * All fields start null; build enforces which of them must have been set.
                 */
                public String title;
        public Image rightActorImage;
        public String callToAction;
        public CardAccessibility accessibility;
        public Image leftActorImage;


        /**
         * Builds an instance of {@link HeadToHeadCardData}.
         *
         * @return A non-null instance of HeadToHeadCardData.
         */
        @Nonnull
        public HeadToHeadCardData build() {
            return new HeadToHeadCardData(this);
        }
    }

    /**
     * Parser implementation which reads the JSON representation of an object of type HeadToHeadCardData.
     */
    public static class Parser extends JacksonJsonParserBase<HeadToHeadCardData> {
        private final CardAccessibility.Parser mCardAccessibilityParser;
        /**
         * A shared singleton, unlike the two nested parsers, which are built per Parser.
         */
        private final SimpleParsers.StringParser mStringParser;
        /**
         * Used for both the right and the left image.
         */
        private final Image.Parser mImageParser;

        /**
         * Constructor for the Parser class.
         *
         * @param objectMapper Parser requires ObjectMapper object.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mCardAccessibilityParser = new CardAccessibility.Parser(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mImageParser = new Image.Parser(objectMapper);
        }

        @Nonnull
        @Override
        public HeadToHeadCardData parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace handle is closed in finally, on success or on exception.
            Object traceHandle = proxy.beginTrace("HeadToHeadCardData:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        @Override
        public HeadToHeadCardData parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object traceHandle = proxy.beginTrace("HeadToHeadCardData:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private HeadToHeadCardData parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // Only a JSON object node is accepted.
            JsonParsingUtils.throwIfNotObject(jsonNode, "HeadToHeadCardData");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jsonNode.fieldNames();
            // Keys may arrive in any order, and unknown ones fall through the switch untouched;
            // the required checks wait until every key has been seen.
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();

                final JsonNode currentNode = jsonNode.get(fieldName);

                try {
                    switch (fieldName) {
                                                case "title":
                            builder.title = currentNode.isNull() ? null : mStringParser.parse(currentNode);
                            break;
                        case "rightActorImage":
                            // Right and left images go through the same parser but land in
                            // separate builder fields.
                            builder.rightActorImage = currentNode.isNull() ? null : mImageParser.parse(currentNode);
                            break;
                        case "callToAction":
                            builder.callToAction = currentNode.isNull() ? null : mStringParser.parse(currentNode);
                            break;
                        case "accessibility":
                            // A null here becomes an absent Optional in the constructor, not a
                            // failure.
                            builder.accessibility = currentNode.isNull() ? null : mCardAccessibilityParser.parse(currentNode);
                            break;
                        case "leftActorImage":
                            builder.leftActorImage = currentNode.isNull() ? null : mImageParser.parse(currentNode);
                            break;
                    }
                } catch (JsonContractException e) {
                    // Recovers per field: the failing key is reported and left unset, and parsing
                    // continues with the next key.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing HeadToHeadCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Example: {"title":"T","callToAction":"Go","rightActorImage":{...}} passes the first
            // three checks and is stopped at the leftActorImage check. Accessibility is never
            // checked because it is optional.
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.rightActorImage, this, "rightActorImage");
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");
            JsonParsingUtils.checkNotNull(builder.leftActorImage, this, "leftActorImage");
            return builder.build();
        }

        @Nonnull
        private HeadToHeadCardData parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The current token should be the START_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken currentToken;
            // Each iteration reads one token and acts only on FIELD_NAME; the loop ends once
            // isInsideObject rejects the token just read.
            while (JsonValidator.isInsideObject(currentToken = jp.nextToken())) {
                switch (currentToken) {
                    case FIELD_NAME:
                        final String currentFieldName = jp.getCurrentName();

                        // Move to the current field's value.
                        jp.nextToken();

                        // The nested parsers start from this value token, so the advance above
                        // must happen before them.
                        final JsonToken currentValueToken = jp.getCurrentToken();

                        try {
                            switch (currentFieldName) {
                                                                case "title":
                                        // VALUE_NULL is tested on the token, so no parser is
                                        // called for a null value.
                                        builder.title = currentValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                    break;
                                case "rightActorImage":
                                        builder.rightActorImage = currentValueToken == JsonToken.VALUE_NULL ? null : mImageParser.parse(jp);
                                    break;
                                case "callToAction":
                                        builder.callToAction = currentValueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                    break;
                                case "accessibility":
                                        // Accessibility has its own nested parser, which starts
                                        // from the value's opening token.
                                        builder.accessibility = currentValueToken == JsonToken.VALUE_NULL ? null : mCardAccessibilityParser.parse(jp);
                                    break;
                                case "leftActorImage":
                                        builder.leftActorImage = currentValueToken == JsonToken.VALUE_NULL ? null : mImageParser.parse(jp);
                                    break;
                                    default:
                                        // skipChildren steps over an unknown nested object or
                                        // array so the next token read is the following field
                                        // name; a scalar value needs no skip.
                                        jp.skipChildren();
                            }
                        } catch (JsonContractException e) {
                            // Same recovery as the tree path: report and keep going.
                            ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse when parsing HeadToHeadCardData so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    // Tokens other than field names need no action here.
                    default:
                        break;
                }
            }

            // Same four required-field checks as the tree path, run after the loop exits.
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            JsonParsingUtils.checkNotNull(builder.rightActorImage, this, "rightActorImage");
            JsonParsingUtils.checkNotNull(builder.callToAction, this, "callToAction");
            JsonParsingUtils.checkNotNull(builder.leftActorImage, this, "leftActorImage");

            return builder.build();
        }
    }
}
