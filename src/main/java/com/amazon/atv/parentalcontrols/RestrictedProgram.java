/*
 * Holds one program's rating, optional parental-controls restriction, start time and identifier
 * list, and builds that immutable value from JSON. Parser has two entry points: one reads an
 * already built JsonNode tree, the other reads a streaming JsonParser. Each entry point wraps its
 * work in a trace begun and ended through ServiceTypesProxy, then hands off to the matching
 * parseInternal. Both walks fill a Builder field by field and log and skip any field whose value
 * breaks its contract. They then require rating, startTime and identifiers before build(), whose
 * private constructor checks the same three again and wraps restriction in an Optional.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.atv.catalog.ratings.Rating;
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
import javax.annotation.Nullable;

/** Exposes additional information related to the access restriction decision for this title. */
public class RestrictedProgram {

    /** The rating of the program. */
    public final Rating rating;

    /** Parental controls restriction, if any, which applies to program. */
    public final Optional<LinearRestriction> restriction;

    /** Start time of this program. Expect this to be Unix time in milliseconds. */
    public final Long startTime;

    /** Identifiers for the title. */
    public final ImmutableList<String> identifiers;

    /** Builder pattern, for use in parsing and testing. */
    public static class Builder {
        /**
         * These fields stay null until set. build() throws NullPointerException if rating,
         * startTime or identifiers is still null, but restriction may be left null.
         */
        public Rating rating;
        public LinearRestriction restriction;
        public Long startTime;
        public ImmutableList<String> identifiers;

        public RestrictedProgram build() {
            return new RestrictedProgram(this);
        }
    }

    /**
     * The constructor repeats the required-field checks with Guava's checkNotNull, so a Builder
     * filled by hand without the parser still cannot produce an instance missing rating, startTime
     * or identifiers.
     */
    private RestrictedProgram(final Builder builder) {
        this.rating = Preconditions.checkNotNull(builder.rating,
                "Unexpected null field: rating");
        // A null restriction becomes Optional.absent(), so callers test presence instead of
        // checking for null.
        this.restriction = Optional.fromNullable(builder.restriction);
        this.startTime = Preconditions.checkNotNull(builder.startTime,
                "Unexpected null field: startTime");
        this.identifiers = Preconditions.checkNotNull(builder.identifiers,
                "Unexpected null field: identifiers");
    }

    @Override
    public boolean equals(@Nullable final Object that) {
        if (that == this) {
            return true;
        }
        if (!(that instanceof RestrictedProgram)) {
            return false;
        }
        final RestrictedProgram first = (RestrictedProgram) that;
        // All four fields are compared. Restriction is compared as an Optional, so two programs
        // that both lack a restriction are equal when the other three fields match.
        return (Objects.equal(this.rating, first.rating)) &&
                (Objects.equal(this.restriction, first.restriction)) &&
                (Objects.equal(this.startTime, first.startTime)) &&
                (Objects.equal(this.identifiers, first.identifiers));
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal programs get equal hash
        // codes.
        return Objects.hashCode(rating, restriction, startTime, identifiers);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("rating", rating)
                .add("restriction", restriction)
                .add("startTime", startTime)
                .add("identifiers", identifiers)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<RestrictedProgram> {

        /**
         * Each sub-parser is created once per Parser and reused for every field value.
         */
        private final Rating.Parser mRatingParser;

        private final LinearRestriction.Parser mLinearRestrictionParser;

        private final ListParser<String> midentifierListParser;

        private final SimpleParsers.LongParser mepochMilliParser;

        /** @param objectMapper the mapper to use for all parsing (this will be shared between
         * parsers). */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // The base class and the rating and restriction sub-parsers all receive the same
            // ObjectMapper.
            super(objectMapper);
            mRatingParser = new Rating.Parser(objectMapper);
            mLinearRestrictionParser = new LinearRestriction.Parser(objectMapper);
            // Identifiers parse as a list of plain strings, and startTime as a Long read as epoch
            // milliseconds.
            midentifierListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mepochMilliParser = SimpleParsers.LongParser.INSTANCE;
        }

        @Nonnull
        @Override
        public RestrictedProgram parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace sits in finally, so this trace is closed even when parseInternal throws.
            Object traceHandle = serviceTypesProxy.beginTrace("RestrictedProgram:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        @Override
        public RestrictedProgram parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // This uses the same tracing as the tree entry point but under its own label, so
            // streaming and tree parsing are traced separately.
            Object traceHandle = serviceTypesProxy.beginTrace("RestrictedProgram:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private RestrictedProgram parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "RestrictedProgram");
            final RestrictedProgram.Builder builder = new RestrictedProgram.Builder();
            // The loop walks the object's field names, and each name is looked up in the node
            // again to get its value.
            final Iterator<String> fieldIterator = jsonNode.fieldNames();
            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "rating":
                        {
                            Rating result = null;
                            // An explicit JSON null is not handed to the sub-parser and leaves the
                            // builder field null. For rating, that later fails the required-field
                            // check.
                            if (!fieldNode.isNull()) {
                                result = mRatingParser.parse(fieldNode);
                            }
                            builder.rating = result;
                            break;
                        }
                        case "restriction":
                        {
                            LinearRestriction result = null;
                            if (!fieldNode.isNull()) {
                                // A null restriction ends up as Optional.absent() through the
                                // constructor, so null and a missing field give the same result.
                                result = mLinearRestrictionParser.parse(fieldNode);
                            }
                            builder.restriction = result;
                            break;
                        }
                        case "startTime":
                        {
                            Long result = null;
                            if (!fieldNode.isNull()) {
                                // For example, "startTime": 1500 sets the builder field to 1500L,
                                // while "startTime": null leaves it null and stops the parse at
                                // the check after the loop.
                                result = mepochMilliParser.parse(fieldNode);
                            }
                            builder.startTime = result;
                            break;
                        }
                        case "identifiers":
                        {
                            ImmutableList<String> result = null;
                            if (!fieldNode.isNull()) {
                                result = midentifierListParser.parse(fieldNode);
                            }
                            builder.identifiers = result;
                            break;
                        }
                        // An unknown name is ignored. The tree is already fully built, so unlike
                        // the streaming path nothing needs skipping.
                        default:
                        {
                            // We should fail if server has sent us an unknown field?
                        }
                    }
                } catch (final JsonContractException e) {
                    // Parse errors mean we have to drop the field, but we might be able to
                    // continue otherwise.
                    ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    String errorMessage = fieldName + " failed to parse when parsing " +
                            "RestrictedProgram so we may drop this from the response (if field " +
                            "was required). Will try to continue parsing.";
                    // Only JsonContractException is caught for each field, and a failed field
                    // keeps whatever the builder held before. IOException is not caught and still
                    // aborts the whole parse.
                    serviceTypesProxy.exception(e, errorMessage);
                }
            }
            // Required fields are checked after the loop, so a required field that was missing,
            // null or failed to parse is caught here. For example, {"rating": {...},
            // "identifiers": []} with no startTime stops at the startTime check.
            JsonParsingUtils.checkNotNull(builder.rating, this, "rating");
            JsonParsingUtils.checkNotNull(builder.startTime, this, "startTime");
            JsonParsingUtils.checkNotNull(builder.identifiers, this, "identifiers");
            return builder.build();
        }

        @Nonnull
        private RestrictedProgram parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final RestrictedProgram.Builder builder = new RestrictedProgram.Builder();
            JsonToken token;
            // The caller must leave the parser on the object's START_OBJECT token, and this check
            // enforces that before any token is consumed.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Each pass advances one token, and the loop ends once isInsideObject rejects the
            // token. Only FIELD_NAME tokens start a field.
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // This steps from the field name onto its value, so each sub-parser starts on
                    // the value's first token and fieldToken can detect a literal null.
                    jp.nextToken();
                    final JsonToken fieldToken = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "rating":
                            {
                                Rating result = null;
                                if (fieldToken != JsonToken.VALUE_NULL) {
                                    result = mRatingParser.parse(jp);
                                }
                                // A repeated field name overwrites the earlier value. If the
                                // repeat fails to parse, the exception skips this assignment and
                                // the earlier value stays.
                                builder.rating = result;
                                break;
                            }
                            case "restriction":
                            {
                                LinearRestriction result = null;
                                if (fieldToken != JsonToken.VALUE_NULL) {
                                    result = mLinearRestrictionParser.parse(jp);
                                }
                                builder.restriction = result;
                                break;
                            }
                            case "startTime":
                            {
                                Long result = null;
                                if (fieldToken != JsonToken.VALUE_NULL) {
                                    // As in the tree path, a literal null leaves startTime null,
                                    // and the check after the loop then rejects the object.
                                    result = mepochMilliParser.parse(jp);
                                }
                                builder.startTime = result;
                                break;
                            }
                            case "identifiers":
                            {
                                ImmutableList<String> result = null;
                                if (fieldToken != JsonToken.VALUE_NULL) {
                                    result = midentifierListParser.parse(jp);
                                }
                                builder.identifiers = result;
                                break;
                            }
                            // An unknown field's object or array value is skipped whole with
                            // skipChildren; otherwise this loop would read its nested field names
                            // as the program's own fields. skipChildren leaves a scalar value
                            // alone, and the next nextToken moves past it.
                            default:
                            {
                                // We should fail if server has sent us an unknown field?
                                jp.skipChildren();
                            }
                        }
                    } catch (final JsonContractException e) {
                        // When the parser still sits on the failed value's opening object or array
                        // token, skipChildren skips the rest of that value so the loop can resume
                        // at the next field.
                        jp.skipChildren();
                        // Parse errors mean we have to drop the field, but we might be able to
                        // continue otherwise.
                        ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                        String errorMessage = fieldName + " failed to parse when parsing " +
                                "RestrictedProgram so we may drop this from the response (if field " +
                                "was required). Will try to continue parsing.";
                        serviceTypesProxy.exception(e, errorMessage);
                    }
                }
            }
            // These are the same required-field checks as in the tree path, so both entry points
            // require the same three fields.
            JsonParsingUtils.checkNotNull(builder.rating, this, "rating");
            JsonParsingUtils.checkNotNull(builder.startTime, this, "startTime");
            JsonParsingUtils.checkNotNull(builder.identifiers, this, "identifiers");
            return builder.build();
        } 
    }
}
