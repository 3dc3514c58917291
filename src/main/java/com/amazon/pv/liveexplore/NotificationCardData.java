/*
 * Holds one notification card's fields as an immutable value and builds it from JSON in two ways:
 * from a Jackson tree (JsonNode) or from a streaming JsonParser positioned on an object's start
 * token. Both Parser paths fill a mutable Builder field by field, handing nested values to
 * per-type parsers. A field whose parse raises JsonContractException is logged and passed over.
 * The six required fields are then checked before build() is called. build() passes the Builder to
 * the private constructor, which wraps the three optional fields in Optional and rejects a null
 * required field, and the public parse methods wrap the private parseInternal overloads in a trace
 * block.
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
 * Data for a single notification card.
 * All fields except the Optional ones are required; parsing fails if a required field is missing.
 */
public class NotificationCardData {


    /**
     * Optional jitter, in milliseconds.
     */
    public final Optional<Long> jitterMs;

    /**
     * Title of the card.
     */
    public final String title;

    /**
     * Action of the notification.
     */
    public final NotificationAction action;

    /**
     * Image of the card.
     */
    public final Image image;

    /**
     * Trigger of the notification.
     */
    public final NotificationTrigger trigger;

    /**
     * Show duration, in milliseconds.
     */
    public final Long showDurationMs;

    /**
     * Optional accessibility data.
     */
    public final Optional<NotificationAccessibility> accessibility;

    /**
     * Action hint of the card.
     */
    public final ActionHint actionHint;

    /**
     * Optional subtitle of the card.
     */
    public final Optional<String> subtitle;

    /**
     * Optional fields map a null Builder value to Optional.absent(), so a JSON null and a missing
     * key give the same result. Each required field goes through checkNotNull, which throws
     * NullPointerException naming the field. Calling build() directly with, say, title unset
     * therefore fails here rather than producing a partial card.
     */
    private NotificationCardData(@Nonnull final Builder builder) {
        this.jitterMs = Optional.fromNullable(builder.jitterMs);
        this.title = Preconditions.checkNotNull(builder.title, "Unexpected null field: title");
        this.action = Preconditions.checkNotNull(builder.action, "Unexpected null field: action");
        this.image = Preconditions.checkNotNull(builder.image, "Unexpected null field: image");
        this.trigger = Preconditions.checkNotNull(builder.trigger, "Unexpected null field: trigger");
        this.showDurationMs = Preconditions.checkNotNull(builder.showDurationMs, "Unexpected null field: showDurationMs");
        this.accessibility = Optional.fromNullable(builder.accessibility);
        this.actionHint = Preconditions.checkNotNull(builder.actionHint, "Unexpected null field: actionHint");
        this.subtitle = Optional.fromNullable(builder.subtitle);
    }

    @Override
    public boolean equals(final Object that) {
        if (that == this) {
            return true;
        }

        if (!(that instanceof NotificationCardData)) {
            return false;
        }

        final NotificationCardData thatNotificationCardData = (NotificationCardData) that;
        // Compares all nine fields, including the Optional wrappers, so two cards that both lack a
        // subtitle match on that field because absent equals absent; hashCode below uses the same
        // nine fields, so equal cards hash alike.
        return Objects.equal(this.jitterMs, thatNotificationCardData.jitterMs)
                && Objects.equal(this.title, thatNotificationCardData.title)
                && Objects.equal(this.action, thatNotificationCardData.action)
                && Objects.equal(this.image, thatNotificationCardData.image)
                && Objects.equal(this.trigger, thatNotificationCardData.trigger)
                && Objects.equal(this.showDurationMs, thatNotificationCardData.showDurationMs)
                && Objects.equal(this.accessibility, thatNotificationCardData.accessibility)
                && Objects.equal(this.actionHint, thatNotificationCardData.actionHint)
                && Objects.equal(this.subtitle, thatNotificationCardData.subtitle);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.jitterMs,
                this.title,
                this.action,
                this.image,
                this.trigger,
                this.showDurationMs,
                this.accessibility,
                this.actionHint,
                this.subtitle);
    }

    @Override
    public String toString() {
        // Optional fields print through Optional's own toString, so an absent subtitle shows as
        // Optional.absent() rather than null.
        return MoreObjects.toStringHelper(this)
                .add("jitterMs", this.jitterMs)
                .add("title", this.title)
                .add("action", this.action)
                .add("image", this.image)
                .add("trigger", this.trigger)
                .add("showDurationMs", this.showDurationMs)
                .add("accessibility", this.accessibility)
                .add("actionHint", this.actionHint)
                .add("subtitle", this.subtitle)
                .toString();
    }

    /**
     * Builder for NotificationCardData.
     */
    public static class Builder {
        /**
         * @see NotificationCardData#jitterMs
         */
        public Long jitterMs;
        /**
         * @see NotificationCardData#title
         */
        public String title;
        /**
         * @see NotificationCardData#action
         */
        public NotificationAction action;
        /**
         * @see NotificationCardData#image
         */
        public Image image;
        /**
         * @see NotificationCardData#trigger
         */
        public NotificationTrigger trigger;
        /**
         * @see NotificationCardData#showDurationMs
         */
        public Long showDurationMs;
        /**
         * @see NotificationCardData#accessibility
         */
        public NotificationAccessibility accessibility;
        /**
         * @see NotificationCardData#actionHint
         */
        public ActionHint actionHint;
        /**
         * @see NotificationCardData#subtitle
         */
        public String subtitle;

        public Builder() {
        }

        /**
         * @return the built NotificationCardData.
         */
        @Nonnull
        public NotificationCardData build() {
            // Builder fields are public and unchecked until this call, so the Parser can assign
            // them in any order and leave required ones null; the constructor then enforces
            // non-null.
            return new NotificationCardData(this);
        }
    }

    /**
     * Parser for NotificationCardData.
     */
    public static class Parser extends JacksonJsonParserBase<NotificationCardData> {

        private final NotificationAction.Parser mNotificationActionParser;
        private final ActionHint.Parser mActionHintParser;
        private final SimpleParsers.StringParser mStringParser;
        private final Image.Parser mImageParser;
        private final NotificationTrigger.Parser mNotificationTriggerParser;
        private final NotificationAccessibility.Parser mNotificationAccessibilityParser;
        private final SimpleParsers.LongParser mLongParser;

        /**
         * @param objectMapper Jackson ObjectMapper used by this parser and its nested parsers.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Nested parsers are built once here and reused by both parseInternal overloads for
            // every card parsed, all sharing the given ObjectMapper; the String and Long parsers
            // are the shared INSTANCE singletons instead.
            this.mNotificationActionParser = new NotificationAction.Parser(objectMapper);
            this.mActionHintParser = new ActionHint.Parser(objectMapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
            this.mImageParser = new Image.Parser(objectMapper);
            this.mNotificationTriggerParser = new NotificationTrigger.Parser(objectMapper);
            this.mNotificationAccessibilityParser = new NotificationAccessibility.Parser(objectMapper);
            this.mLongParser = SimpleParsers.LongParser.INSTANCE;
        }

        @Override
        @Nonnull
        public NotificationCardData parse(@Nonnull final JsonNode tree) throws
                IOException,
                JsonContractException {
            // The trace ends in the finally block, so it is closed even when parseInternal throws,
            // for example on a missing required field.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceBlock = serviceTypesProxy.beginTrace("NotificationCardData:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                serviceTypesProxy.endTrace(traceBlock);
            }
        }

        @Override
        @Nonnull
        public NotificationCardData parse(@Nonnull final JsonParser parser) throws
                IOException,
                JsonParseException,
                JsonContractException {
            // Same tracing as the tree overload but under a separate label, so tree and streaming
            // parses are traced apart.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceBlock = serviceTypesProxy.beginTrace("NotificationCardData:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceBlock);
            }
        }

        @Nonnull
        private NotificationCardData parseInternal(@Nonnull final JsonNode tree) throws
                IOException,
                JsonContractException {
            // A non-object node is rejected before any Builder work, so an array or scalar never
            // yields a card.
            JsonParsingUtils.throwIfNotObject(tree, "NotificationCardData");

            // for the output
            final Builder builder = new Builder();

            // loop through all fields in the JSON
            for (final Iterator<String> fieldNameItr = tree.fieldNames(); fieldNameItr.hasNext();) {
                final String fieldName = fieldNameItr.next();
                // Fields are looked up by name, so JSON key order does not matter. An explicit
                // JSON null stores null in the builder, and for a required field that null is then
                // caught by the checks after the loop.
                final JsonNode fieldNode = tree.get(fieldName);

                try {
                    switch (fieldName) {
                    case "jitterMs":
                        // For {"jitterMs":250} the Long parser yields 250 and the constructor
                        // wraps it as Optional.of(250); for {"jitterMs":null} the builder keeps
                        // null and the card gets Optional.absent().
                        builder.jitterMs = fieldNode.isNull() ? null : this.mLongParser.parse(fieldNode);
                        break;
                    case "title":
                        builder.title = fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode);
                        break;
                    case "action":
                        builder.action = fieldNode.isNull() ? null : this.mNotificationActionParser.parse(fieldNode);
                        break;
                    case "image":
                        builder.image = fieldNode.isNull() ? null : this.mImageParser.parse(fieldNode);
                        break;
                    case "trigger":
                        builder.trigger = fieldNode.isNull() ? null : this.mNotificationTriggerParser.parse(fieldNode);
                        break;
                    case "showDurationMs":
                        builder.showDurationMs = fieldNode.isNull() ? null : this.mLongParser.parse(fieldNode);
                        break;
                    case "accessibility":
                        builder.accessibility =
                        fieldNode.isNull() ? null : this.mNotificationAccessibilityParser.parse(fieldNode);
                        break;
                    case "actionHint":
                        builder.actionHint = fieldNode.isNull() ? null : this.mActionHintParser.parse(fieldNode);
                        break;
                    case "subtitle":
                        builder.subtitle = fieldNode.isNull() ? null : this.mStringParser.parse(fieldNode);
                        break;
                    // Unknown field name
                    default:
                        // deliberately ignore
                        break;
                    }
                } catch (final JsonContractException e) {
                    // When a field fails, its Builder slot is left as it was before this field,
                    // and the loop moves on to the next name; a failed required field then shows
                    // up as null in the checks after the loop.
                    ServiceTypesProxy.getInstance().exception(e, fieldName +
                        " failed to parse when parsing NotificationCardData so we may drop this from the" +
                            " response (if field was required). Will try to continue parsing.");
                    continue;
                }
            }

            // ensure required fields are populated
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            // Only these six fields are checked; jitterMs, accessibility and subtitle may stay
            // null and become Optional.absent() in the constructor.
            JsonParsingUtils.checkNotNull(builder.action, this, "action");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(builder.trigger, this, "trigger");
            JsonParsingUtils.checkNotNull(builder.showDurationMs, this, "showDurationMs");
            JsonParsingUtils.checkNotNull(builder.actionHint, this, "actionHint");

            return builder.build();
        }

        @Nonnull
        private NotificationCardData parseInternal(@Nonnull final JsonParser parser) throws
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
                    // Any token other than FIELD_NAME at this level is passed over; after a
                    // field's value is handled, the loop header advances to the next token.
                    continue;
                }

                // Load in field name
                final String fieldName = parser.getCurrentName();
                // Read value
                nextToken = parser.nextToken();

                // fieldToken is the value's first token: START_OBJECT for an object, a scalar
                // token for a number or string, or VALUE_NULL. It decides below whether the value
                // still needs skipping.
                final JsonToken fieldToken = parser.getCurrentToken();
                // Set only for unknown field names; a known field whose parse fails is skipped
                // inside the catch instead, so its value is not skipped a second time below.
                boolean failed = false;

                try {
                    switch (fieldName) {
                    case "jitterMs":
                        builder.jitterMs =
                        (nextToken == JsonToken.VALUE_NULL) ? null : this.mLongParser.parse(parser);
                        break;
                    case "title":
                        builder.title =
                        (nextToken == JsonToken.VALUE_NULL) ? null : this.mStringParser.parse(parser);
                        break;
                    case "action":
                        // Nested parsers receive the parser already moved onto the value's first
                        // token, so the NotificationAction parser starts on the action object's
                        // own START_OBJECT.
                        builder.action = (nextToken == JsonToken.VALUE_NULL) ? null : this.mNotificationActionParser.parse(parser);
                        break;
                    case "image":
                        builder.image = (nextToken == JsonToken.VALUE_NULL) ? null : this.mImageParser.parse(parser);
                        break;
                    case "trigger":
                        builder.trigger =
                                (nextToken == JsonToken.VALUE_NULL) ? null : this.mNotificationTriggerParser.parse(parser);
                        break;
                    case "showDurationMs":
                        // For "showDurationMs":5000 the Long parser reads the current number
                        // token. A later duplicate key overwrites this value, and a later null
                        // resets it to null.
                        builder.showDurationMs =
                        (nextToken == JsonToken.VALUE_NULL) ? null : this.mLongParser.parse(parser);
                        break;
                    case "accessibility":
                        builder.accessibility =
                        (nextToken == JsonToken.VALUE_NULL) ? null :
                            this.mNotificationAccessibilityParser.parse(parser);
                        break;
                    case "actionHint":
                        builder.actionHint =
                        (nextToken == JsonToken.VALUE_NULL) ? null : this.mActionHintParser.parse(parser);
                        break;
                    case "subtitle":
                        builder.subtitle =
                        (nextToken == JsonToken.VALUE_NULL) ? null : this.mStringParser.parse(parser);
                        break;
                    // Unknown field name
                    default:
                        // skip its value
                        failed = true;
                        break;
                    }
                } catch (final JsonContractException e) {
                    // skipChildren acts only when the current token opens an object or array,
                    // moving to its matching close; otherwise it does nothing. The builder field
                    // keeps whatever it held before this field.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName +
                        " failed to parse when parsing NotificationCardData so we may drop this from the" +
                            " response (if field was required). Will try to continue parsing.");
                }

                // A VALUE_NULL needs no skip, and skipChildren leaves scalars alone, so only
                // object or array values of unknown fields move the parser here.
                if (failed && (fieldToken != JsonToken.VALUE_NULL)) {
                    parser.skipChildren();
                }
            }

            // ensure required fields are populated
            JsonParsingUtils.checkNotNull(builder.title, this, "title");
            // Checked after the loop has walked this card's tokens, so a missing required field is
            // detected only once the whole object has been read.
            JsonParsingUtils.checkNotNull(builder.action, this, "action");
            JsonParsingUtils.checkNotNull(builder.image, this, "image");
            JsonParsingUtils.checkNotNull(builder.trigger, this, "trigger");
            JsonParsingUtils.checkNotNull(builder.showDurationMs, this, "showDurationMs");
            JsonParsingUtils.checkNotNull(builder.actionHint, this, "actionHint");

            return builder.build();
        }
    }
}
