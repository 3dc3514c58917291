/*
 * Holds an accessibility fragment, which adds an optional display title to the version and
 * validity fields kept by AccessibilityFragment, and reads it from JSON. Parser fills a mutable
 * Builder from either a Jackson tree or a streaming parser. Builder.build then passes itself to
 * the private constructor, which wraps each nullable builder field in an Optional. Both parse
 * entry points run inside a trace that is closed in a finally block, and both check version before
 * building. A field that fails to parse is reported and skipped rather than failing the whole
 * fragment.
 */
package com.amazon.atv.title.v1.fragment.accessibility.v1;

import com.amazon.atv.title.v1.AccessibilityFragment;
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
 * V1 version of the Accessibility Fragment
 */
public class AccessibilityFragmentV1 extends AccessibilityFragment {

    /**
     * The display title of this object.
     */
    public final Optional<String> title;

    /**
     * The builder is read once, here. A null title, whether never set or set from a JSON null,
     * becomes Optional.absent(), so the title field itself is never null.
     */
    private AccessibilityFragmentV1(@Nonnull final Builder builder) {
        super(builder);
        this.title = Optional.fromNullable(builder.title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj) {
        // Equality needs both the superclass state, compared through super.equals, and the title
        // to match. hashCode below combines the same two parts, so equal objects hash alike.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AccessibilityFragmentV1)) {
            return false;
        }
        final AccessibilityFragmentV1 that = (AccessibilityFragmentV1) obj;
        return super.equals(obj)
            && Objects.equal(title, that.title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Only title is listed; the inherited version and validUntil values do not appear in this
        // string.
        return MoreObjects.toStringHelper(this)
            .add("title", title)
            .toString();
    }

    /**
     * For building an instance of this class from its components.
     */
    public static class Builder extends AccessibilityFragment.Builder{

        /**
         * Stays null unless it is assigned; the parser sets it from the "title" JSON field, and a
         * JSON null also leaves it null.
         */
        public String title;

        @Nonnull
        public AccessibilityFragmentV1 build() {
            return new AccessibilityFragmentV1(this);
        }
    }

    /**
     * Parser to deserialize V1 version of this fragment.
     */
    public static class Parser extends JacksonJsonParserBase<AccessibilityFragmentV1> {
        /**
         * All three field parsers are the same shared StringParser singleton; the separate fields
         * only name the role each one plays.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mFragmentVersionParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.StringParser mValidUntilTimestampParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public AccessibilityFragmentV1 parse(@Nonnull final JsonNode object) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The "ParseTree" trace name tells this tree-based entry point apart from the
            // streaming one. endTrace runs in finally, so the trace is closed even when parsing
            // throws.
            final Object token = serviceTypesProxy.beginTrace("AccessibilityFragmentV1:ParseTree");

            try {
                return parseInternal(object);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public AccessibilityFragmentV1 parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("AccessibilityFragmentV1:Parse");

            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private AccessibilityFragmentV1 parseInternal(@Nonnull final JsonNode object) throws IOException, JsonContractException {
            // A node that is not a JSON object is rejected before any builder is created.
            JsonParsingUtils.throwIfNotObject(object, "AccessibilityFragmentV1");
            final Builder builder = new Builder();
            JsonNode entry;

            // Fields are matched by name, so their order in the JSON does not matter. Names other
            // than title, version and validUntil fall to default and are ignored.
            for (final Iterator<String> iterator = object.fieldNames(); iterator.hasNext();) {
                final String entryFieldName = iterator.next();
                entry = object.get(entryFieldName);
                try {
                    switch(entryFieldName) {
                        case "title":
                            // A JSON null is stored as null without calling the string parser, so
                            // the built object ends up with an absent title.
                            builder.title = entry.isNull() ? null : mStringParser.parse(entry);
                            break;
                        case "version":
                            builder.version = entry.isNull() ? null : mFragmentVersionParser.parse(entry);
                            break;
                        case "validUntil":
                            builder.validUntil = entry.isNull() ? null : mValidUntilTimestampParser.parse(entry);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // When one field throws JsonContractException, the failure is reported and the
                    // loop moves on, leaving that builder field unchanged. For example, if parsing
                    // "title" throws, the fragment is still built, with an absent title.
                    ServiceTypesProxy.getInstance().exception(e,
                            entryFieldName + " failed to parse when parsing AccessibilityFragmentV1 so we may drop this from the response (if field was required). "
                                    + "Will try to continue parsing.");
                }
            }
            // version is the one required field. Whether it was missing, a JSON null or failed to
            // parse, it reaches this check as null; title and validUntil get no such check.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }

        @Nonnull
        private AccessibilityFragmentV1 parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the caller must already have the parser positioned on the object's
            // START_OBJECT token, because this method checks the current token without advancing
            // to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextValue;
            // Each pass reads one token, and isInsideObject on that fresh token decides whether
            // the loop goes on.
            while (JsonValidator.isInsideObject(nextValue = parser.nextToken())) {
                switch (nextValue) {
                    case FIELD_NAME:
                        final String nameValue = parser.getCurrentName();
                        parser.nextToken(); // move past the field name
                        // entryType is the value's first token; VALUE_NULL is how a JSON null is
                        // detected without calling a field parser.
                        final JsonToken entryType = parser.getCurrentToken();

                        try {
                            switch (nameValue) {
                                case "title":
                                    // A repeated "title" key overwrites the earlier value, so the
                                    // last occurrence that parses successfully wins.
                                    builder.title = entryType == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                                    break;
                                case "version":
                                    builder.version = entryType == JsonToken.VALUE_NULL ? null : mFragmentVersionParser.parse(parser);
                                    break;
                                case "validUntil":
                                    builder.validUntil = entryType == JsonToken.VALUE_NULL ? null : mValidUntilTimestampParser.parse(parser);
                                    break;
                                default:
                                    // Unknown fields must still be consumed. skipChildren jumps
                                    // over a nested object or array, so the next nextToken lands
                                    // on the following field name; a scalar needs no skipping.
                                    parser.skipChildren();
                                    break;
                            }
                        } catch (final JsonContractException e) {
                            // If the parser is still on the failed value's opening brace or
                            // bracket, skipChildren moves past it and keeps the loop aligned with
                            // the field names; the failure is then reported and parsing continues.
                            parser.skipChildren();
                            ServiceTypesProxy.getInstance().exception(e,
                                    nameValue + " failed to parse when parsing AccessibilityFragmentV1 so we may drop this from the response (if field was required). "
                                            + "Will try to continue parsing.");
                        }
                        break;

                    default:
                        break;
                }
            }
            // Same required-version check as the tree path, run only after every field has been
            // read.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            return builder.build();
        }
    }
}
