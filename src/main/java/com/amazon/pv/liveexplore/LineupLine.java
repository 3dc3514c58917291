/*
 * Turns a JSON object into an immutable LineupLine. Its required fields are an actor name and an
 * actor image, and its optional fields are a detail string, a detail descriptor, a list of icons
 * and a content group id. Nested values are handed to the Image, ImageWithText and list parsers
 * built in the constructor, and it can read either a JsonNode tree or a streaming JsonParser. Each
 * path fills a Builder, logs and continues past any field that fails with JsonContractException,
 * checks the two required fields and then builds the result. The constructor turns every null
 * optional field into Optional.absent.
 */
package com.amazon.pv.liveexplore;

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class LineupLine {
    public final Optional<String> actorDetail;

    public final Optional<ImageWithText> actorDetailDescriptor;

    /**
     * Never null, because the constructor rejects a Builder without an image.
     */
    public final Image actorImage;

    /**
     * Never null, because the constructor rejects a Builder without an actor.
     */
    public final String actor;

    /**
     * Absent when the key was missing, explicitly null or failed to parse. A present list may
     * still be empty if the JSON array was empty.
     */
    public final Optional<ImmutableList<ImageWithText>> actorIcons;

    public final Optional<String> contentGroupId;

    private LineupLine(Builder builder) {
        actorDetail = Optional.fromNullable(builder.actorDetail);
        actorDetailDescriptor = Optional.fromNullable(builder.actorDetailDescriptor);
        // actorImage is checked before actor, so when both are null the NullPointerException names
        // actorImage.
        actorImage = Preconditions.checkNotNull(builder.actorImage, "Unexpected null field: actorImage");
        actor = Preconditions.checkNotNull(builder.actor, "Unexpected null field: actor");
        actorIcons = Optional.fromNullable(builder.actorIcons);
        contentGroupId = Optional.fromNullable(builder.contentGroupId);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LineupLine)) {
            return false;
        }
        LineupLine other = (LineupLine)obj;
        // All six fields take part. Optional and ImmutableList compare by content, so two
        // separately parsed lines from identical JSON are equal.
        return Objects.equal(actorDetail, other.actorDetail) &&
               Objects.equal(actorDetailDescriptor, other.actorDetailDescriptor) &&
               Objects.equal(actorImage, other.actorImage) &&
               Objects.equal(actor, other.actor) &&
               Objects.equal(actorIcons, other.actorIcons) &&
               Objects.equal(contentGroupId, other.contentGroupId);
    }

    @Override
    public int hashCode() {
        // Covers exactly the fields that equals compares, so equal lines produce equal hash codes.
        return Objects.hashCode(actorDetail, actorDetailDescriptor, actorImage, actor, actorIcons, contentGroupId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("actorDetail", actorDetail)
            .add("actorDetailDescriptor", actorDetailDescriptor)
            .add("actorImage", actorImage)
            .add("actor", actor)
            .add("actorIcons", actorIcons)
            .add("contentGroupId", contentGroupId)
            .toString();
    }

    /**
     * Every field starts null. Leaving actorImage or actor null makes build throw, while any other
     * field left null becomes absent.
     */
    public static class Builder {
        public String actorDetail;

        public ImageWithText actorDetailDescriptor;

        public Image actorImage;

        public String actor;

        public ImmutableList<ImageWithText> actorIcons;

        public String contentGroupId;

        public LineupLine build() {
            return new LineupLine(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<LineupLine> {

        /**
         * Used for the single actorDetailDescriptor value.
         */
        private final ImageWithText.Parser mImageWithTextParser;

        /**
         * Wraps its own ImageWithText.Parser and applies it to each element of the actorIcons
         * array.
         */
        private final ListParser<ImageWithText> mLineupLineActorIconsListParser;

        private final SimpleParsers.StringParser mStringParser;

        private final Image.Parser mImageParser;

        /**
         * The same ObjectMapper is passed to every nested parser, so they all share one mapper
         * configuration.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mImageWithTextParser = new ImageWithText.Parser(objectMapper);
            mLineupLineActorIconsListParser = ListParser.<ImageWithText>newParser(new ImageWithText.Parser(objectMapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mImageParser = new Image.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public LineupLine parse(@Nonnull final JsonNode treeRoot) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is ended in the finally block whether parseInternal returns or throws.
            final Object token = serviceTypesProxy.beginTrace("LineupLine:ParseTree");
            try {
                return parseInternal(treeRoot);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private LineupLine parseInternal(@Nonnull final JsonNode treeRoot) throws IOException, JsonContractException {
            // Fails at once on a root that is not an object, before any builder field is set.
            JsonParsingUtils.throwIfNotObject(treeRoot, "LineupLine");
            final Builder builder = new Builder();

            for (final Iterator<String> it = treeRoot.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = treeRoot.get(fieldName);
                try {
                    // There is no default case, so unknown keys in the tree are ignored without
                    // being logged.
                    switch (fieldName) {
                    case "actorDetail":
                        builder.actorDetail = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "actorDetailDescriptor":
                        builder.actorDetailDescriptor = fieldNode.isNull() ? null : mImageWithTextParser.parse(fieldNode);
                        break;
                    case "actorImage":
                        // A failure inside the nested image parser lands in the catch below and
                        // leaves actorImage null, and the required check after the loop then
                        // reports it.
                        builder.actorImage = fieldNode.isNull() ? null : mImageParser.parse(fieldNode);
                        break;
                    case "actor":
                        builder.actor = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "actorIcons":
                        // An explicit null leaves the list unset and the field absent. This is
                        // different from an empty array, which gives a present but empty list.
                        builder.actorIcons = fieldNode.isNull() ? null : mLineupLineActorIconsListParser.parse(fieldNode);
                        break;
                    case "contentGroupId":
                        builder.contentGroupId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    }
                } catch (final JsonContractException e) {
                    // Recovery is per field: a bad optional field only ends up absent, while a bad
                    // required field is reported by the checks after the loop.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                        "LineupLine so we may drop this from the response (if field was required). Will try to " +
                         "continue parsing.");
                }
            }

            // Both required fields are verified here because a missing key, an explicit null and a
            // failed parse all leave them null.
            JsonParsingUtils.checkNotNull(builder.actorImage, this, "actorImage");
            JsonParsingUtils.checkNotNull(builder.actor, this, "actor");
            return builder.build();
        }

        @Override
        @Nonnull
        public LineupLine parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("LineupLine:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private LineupLine parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The parser must already sit on START_OBJECT when this is called.
            JsonValidator.checkEqual(START_OBJECT, jp.getCurrentToken(), jp);

            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() != FIELD_NAME) {
                    continue;
                }
                // The key is read on the FIELD_NAME token before nextToken moves onto its value,
                // so the switch and the VALUE_NULL test both see the right token.
                final String fieldName = jp.getCurrentName();

                jp.nextToken();

                final JsonToken currentToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                    case "actorDetail":
                        builder.actorDetail = currentToken == VALUE_NULL ? null : mStringParser.parse(jp);
                        break;
                    case "actorDetailDescriptor":
                        builder.actorDetailDescriptor = currentToken == VALUE_NULL ? null : mImageWithTextParser.parse(jp);
                        break;
                    case "actorImage":
                        // The image parser receives the stream positioned on the value token and
                        // consumes the nested object itself.
                        builder.actorImage = currentToken == VALUE_NULL ? null : mImageParser.parse(jp);
                        break;
                    case "actor":
                        builder.actor = currentToken == VALUE_NULL ? null : mStringParser.parse(jp);
                        break;
                    case "actorIcons":
                        // The list parser consumes the actorIcons array from the stream, handing
                        // each element to its ImageWithText parser.
                        builder.actorIcons = currentToken == VALUE_NULL ? null : mLineupLineActorIconsListParser.parse(jp);
                        break;
                    case "contentGroupId":
                        builder.contentGroupId = currentToken == VALUE_NULL ? null : mStringParser.parse(jp);
                        break;
                    default:
                        // Passes over an unknown key's value. For example, with "tags":[1,2] the
                        // parser jumps from START_ARRAY to the matching END_ARRAY, so the loop's
                        // next token is the following key.
                        jp.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Moves past a nested value that may be left under the parser after a failed
                    // parse, then logs the failure and keeps reading the remaining fields.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                        "LineupLine so we may drop this from the response (if field was required). Will try to " +
                        "continue parsing.");
                }
            }

            // The streaming path enforces the same two required fields, so the tree and stream
            // inputs give matching results.
            JsonParsingUtils.checkNotNull(builder.actorImage, this, "actorImage");
            JsonParsingUtils.checkNotNull(builder.actor, this, "actor");
            return builder.build();
        }
    }
}
