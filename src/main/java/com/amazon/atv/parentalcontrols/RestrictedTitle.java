package com.amazon.atv.parentalcontrols;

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

/** Exposes additional information related to the restriction decision for this title. */
public class RestrictedTitle {

    /** Parental controls restrictions which may apply to title. */
    public final Optional<ImmutableList<TitleRestriction>> restrictions;

    /** Title's ASIN identifier. */
    public final String asin;

    /** Additional data for obfuscating restricted title metadata. */
    public final Optional<TitleObfuscation> obfuscation;

    /** Builder pattern, for use in parsing and testing. */
    public static class Builder {
        /**
         * Only asin must be set before build(), and the other two fields may stay null.
         */
        public ImmutableList<TitleRestriction> restrictions;
        public String asin;
        public TitleObfuscation obfuscation;

        public RestrictedTitle build() {
            return new RestrictedTitle(this);
        }
    }

    /**
     * asin is checked with Guava's checkNotNull, which throws NullPointerException, so a
     * hand-filled Builder that never went through the parser still cannot build a title without an
     * asin.
     */
    private RestrictedTitle(final Builder builder) {
        // A null list becomes absent. That differs from a present empty list parsed from [], which
        // gives Optional.of of an empty list.
        this.restrictions = Optional.fromNullable(builder.restrictions);
        this.asin = Preconditions.checkNotNull(builder.asin,
                "Unexpected null field: asin");
        this.obfuscation = Optional.fromNullable(builder.obfuscation);
    }

    @Override
    public boolean equals(@Nullable final Object that) {
        if (that == this) {
            return true;
        }
        if (!(that instanceof RestrictedTitle)) {
            return false;
        }
        final RestrictedTitle first = (RestrictedTitle) that;
        // Restrictions compare as Optional lists, and list equality depends on order, so the same
        // restrictions in a different order make two titles unequal.
        return (Objects.equal(this.restrictions, first.restrictions)) &&
                (Objects.equal(this.asin, first.asin)) &&
                (Objects.equal(this.obfuscation, first.obfuscation));
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hashCode(restrictions, asin, obfuscation);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("restrictions", restrictions)
                .add("asin", asin)
                .add("obfuscation", obfuscation)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<RestrictedTitle> {

        private final TitleObfuscation.Parser mTitleObfuscationParser;

        /**
         * The list parser wraps one TitleRestriction parser built with the shared mapper and is
         * reused for every parse.
         */
        private final ListParser<TitleRestriction> mtitleRestrictionsListParser;

        private final SimpleParsers.StringParser masinParser;

        /** @param objectMapper the mapper to use for all parsing (this will be shared between
         * parsers). */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTitleObfuscationParser = new TitleObfuscation.Parser(objectMapper);
            mtitleRestrictionsListParser = ListParser.<TitleRestriction>newParser(
                    new TitleRestriction.Parser(objectMapper));
            masinParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public RestrictedTitle parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace closes whether parseInternal returns or
            // throws.
            Object traceHandle = serviceTypesProxy.beginTrace("RestrictedTitle:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        @Override
        public RestrictedTitle parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // This mirrors the tree entry point with its own trace label, so the two parse styles
            // are traced separately.
            Object traceHandle = serviceTypesProxy.beginTrace("RestrictedTitle:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceHandle);
            }
        }

        @Nonnull
        private RestrictedTitle parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Fails at once if the node is not a JSON object.
            JsonParsingUtils.throwIfNotObject(jsonNode, "RestrictedTitle");
            final RestrictedTitle.Builder builder = new RestrictedTitle.Builder();
            final Iterator<String> fieldIterator = jsonNode.fieldNames();
            while (fieldIterator.hasNext()) {
                final String fieldName = fieldIterator.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "restrictions":
                        {
                            ImmutableList<TitleRestriction> result = null;
                            // A literal null skips the list parser and leaves restrictions absent,
                            // not an empty list.
                            if (!fieldNode.isNull()) {
                                result = mtitleRestrictionsListParser.parse(fieldNode);
                            }
                            builder.restrictions = result;
                            break;
                        }
                        case "asin":
                        {
                            String result = null;
                            if (!fieldNode.isNull()) {
                                result = masinParser.parse(fieldNode);
                            }
                            builder.asin = result;
                            break;
                        }
                        case "obfuscation":
                        {
                            TitleObfuscation result = null;
                            if (!fieldNode.isNull()) {
                                result = mTitleObfuscationParser.parse(fieldNode);
                            }
                            builder.obfuscation = result;
                            break;
                        }
                        // An unknown field name is ignored without error. The tree already holds
                        // the whole value, so nothing needs skipping.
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
                            "RestrictedTitle so we may drop this from the response (if field " +
                            "was required). Will try to continue parsing.";
                    // The contract error is reported with the field name and the walk continues.
                    // If asin itself failed, the check after the loop still stops the parse.
                    serviceTypesProxy.exception(e, errorMessage);
                }
            }
            // asin is the only required field. For example, {"asin": null, "restrictions": []}
            // fails here even though restrictions parsed.
            JsonParsingUtils.checkNotNull(builder.asin, this, "asin");
            return builder.build();
        }

        @Nonnull
        private RestrictedTitle parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final RestrictedTitle.Builder builder = new RestrictedTitle.Builder();
            JsonToken token;
            // The parser must already be on the object's START_OBJECT token when parse(jp) is
            // called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // This moves from the field name onto its value, so fieldToken can spot
                    // VALUE_NULL and each sub-parser starts on the value itself.
                    jp.nextToken();
                    final JsonToken fieldToken = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "restrictions":
                            {
                                ImmutableList<TitleRestriction> result = null;
                                if (fieldToken != JsonToken.VALUE_NULL) {
                                    result = mtitleRestrictionsListParser.parse(jp);
                                }
                                builder.restrictions = result;
                                break;
                            }
                            case "asin":
                            {
                                String result = null;
                                if (fieldToken != JsonToken.VALUE_NULL) {
                                    result = masinParser.parse(jp);
                                }
                                // A repeated "asin" overwrites the earlier value. A failing repeat
                                // throws before this assignment, so the earlier value is kept.
                                builder.asin = result;
                                break;
                            }
                            case "obfuscation":
                            {
                                TitleObfuscation result = null;
                                if (fieldToken != JsonToken.VALUE_NULL) {
                                    result = mTitleObfuscationParser.parse(jp);
                                }
                                builder.obfuscation = result;
                                break;
                            }
                            // Skipping an unknown object or array value keeps its nested field
                            // names from being read as fields of this title.
                            default:
                            {
                                // We should fail if server has sent us an unknown field?
                                jp.skipChildren();
                            }
                        }
                    } catch (final JsonContractException e) {
                        // When the parser still sits on the failed value's opening container
                        // token, skipChildren skips the rest of that value before the loop reads
                        // the next field.
                        jp.skipChildren();
                        // Parse errors mean we have to drop the field, but we might be able to
                        // continue otherwise.
                        ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                        String errorMessage = fieldName + " failed to parse when parsing " +
                                "RestrictedTitle so we may drop this from the response (if field " +
                                "was required). Will try to continue parsing.";
                        serviceTypesProxy.exception(e, errorMessage);
                    }
                }
            }
            // This is the same asin check as in the tree path, so both entry points reject a title
            // without an asin.
            JsonParsingUtils.checkNotNull(builder.asin, this, "asin");
            return builder.build();
        } 
    }
}
