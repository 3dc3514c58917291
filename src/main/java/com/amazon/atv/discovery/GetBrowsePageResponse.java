/*
 * Holds a parsed browse-page response: a required BrowsePage and an optional map from DebugType to
 * lists of DebugAttribute, built through a Builder with public fields. The nested Parser accepts
 * either a Jackson tree (JsonNode) or a streaming JsonParser, and both routes end in a
 * parseInternal overload. Each route walks the object's fields into a Builder and hands browsePage
 * and debugAttributes to child parsers that are created once per Parser. A JsonContractException
 * in one field is reported and that field is left unset. After the loop, browsePage must be
 * present before build() is called.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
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
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetBrowsePageResponse {

    public final BrowsePage browsePage;

    /**
     * Debug attributes grouped by debug type. Each debug attribute refers to an entity in the response hierarchy.
     */
    public final Optional<ImmutableMap<DebugType, ImmutableList<DebugAttribute>>> debugAttributes;

    /**
     * A null browsePage makes Preconditions throw a NullPointerException with the given message. A
     * null debugAttributes becomes Optional.absent().
     */
    private GetBrowsePageResponse(@Nonnull final Builder builder) {
        this.browsePage = Preconditions.checkNotNull(builder.browsePage, "Unexpected null field: browsePage");

        this.debugAttributes = Optional.fromNullable(builder.debugAttributes);
    }

    /**
     * Compares both fields through Objects.equal. Two responses whose debugAttributes are both
     * absent count as equal on that field. This must stay in step with hashCode, which hashes the
     * same two fields.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof GetBrowsePageResponse)) {
            return false;
        }

        final GetBrowsePageResponse obj = (GetBrowsePageResponse) other;

        // @formatter:off
        return Objects.equal(this.browsePage, obj.browsePage)
            && Objects.equal(this.debugAttributes, obj.debugAttributes);
        // @formatter:on
    }

    @Override
    public int hashCode() {
        // @formatter:off
        return Objects.hashCode(
            this.browsePage,
            this.debugAttributes
        );
        // @formatter:on
    }

    @Override
    public String toString() {
        // @formatter:off
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this)
            .add("browsePage", this.browsePage)
            .add("debugAttributes", this.debugAttributes);
        // @formatter:on

        return helper.toString();
    }

    /**
     * Has no setters and does no checks before build(). Each build() call makes a new response
     * from the fields' current values, so the same builder can be filled again and reused.
     */
    public static class Builder {

        public BrowsePage browsePage;

        public ImmutableMap<DebugType, ImmutableList<DebugAttribute>> debugAttributes;

        @Nonnull
        public GetBrowsePageResponse build() {
            return new GetBrowsePageResponse(this);
        }
    }

    /**
     * Child parsers are kept in final fields and reused on every parse call. One Parser therefore
     * serves many documents, all with the same ObjectMapper.
     */
    public static class Parser extends JacksonJsonParserBase<GetBrowsePageResponse> {

        private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;

        private final BrowsePage.Parser mBrowsePageParser;

        public Parser(@Nonnull final ObjectMapper om) {
            super(om);
            // Keys of the JSON object are turned into DebugType constants by EnumParser. Each
            // value is parsed as a list whose elements go through DebugAttribute.Parser.
            mDebugAttributesParser = MapParser.newParser(
                  EnumParser.newParser(DebugType.class)
                , ListParser.newParser(new DebugAttribute.Parser(om))
            );
            mBrowsePageParser = new BrowsePage.Parser(om);
        }

        @Nonnull
        @Override
        public GetBrowsePageResponse parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace runs in the finally block, so the trace opened here is closed even when
            // parseInternal throws.
            final Object traceCookie = serviceTypesProxy.beginTrace("GetBrowsePageResponse:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(traceCookie);
            }
        }

        @Nonnull
        @Override
        public GetBrowsePageResponse parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceCookie = serviceTypesProxy.beginTrace("GetBrowsePageResponse:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceCookie);
            }
        }

        @Nonnull
        private GetBrowsePageResponse parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a root that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "GetBrowsePageResponse");
            final GetBrowsePageResponse.Builder builder = new GetBrowsePageResponse.Builder();

            // Field names the switch does not match fall to the empty default and are ignored. In
            // tree form no skipping is needed, because the whole subtree is already in memory.
            for (final Iterator<String> iter = root.fieldNames(); iter.hasNext();) {
                final String fieldName = iter.next();
                final JsonNode fieldValue = root.get(fieldName);
                // Only JsonContractException is caught per field. IOException and other exceptions
                // still end the whole parse.
                try {
                    switch (fieldName) {
                        case "browsePage": {
                            // A JSON null leaves the builder field null, the same as a missing
                            // field. For browsePage that then fails the check after the loop.
                            final BrowsePage browsePage = fieldValue.isNull() ? null : mBrowsePageParser.parse(fieldValue);
                            builder.browsePage = browsePage;
                            break;
                        } case "debugAttributes": {
                            final ImmutableMap<DebugType, ImmutableList<DebugAttribute>> debugAttributes = fieldValue.isNull() ? null : mDebugAttributesParser.parse(fieldValue);
                            builder.debugAttributes = debugAttributes;
                            break;
                        } default:
                    }
                } catch (final JsonContractException e) {
                    //
                    // If we catch an exception parsing one of the fields of this object, we declare that that field
                    // cannot be parsed (or is unavailable) rather than preventing this object from being parsed.
                    //
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetBrowsePageResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // This check runs after the loop, so a browsePage that failed to parse still stops the
            // parse as a missing required field, even though its error was logged and swallowed
            // above.
            JsonParsingUtils.checkNotNull(builder.browsePage, this, "browsePage");
            return builder.build();
        }

        @Nonnull
        private GetBrowsePageResponse parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final GetBrowsePageResponse.Builder builder = new GetBrowsePageResponse.Builder();
            // The caller must have advanced the parser onto the object's START_OBJECT token before
            // calling. Parsing starts by reading the next token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Tokens that are not field names are passed over. The loop ends when JsonValidator
            // reports that the object has closed.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();

                // Moves from the field name to its value token, which is where the child parsers
                // expect to begin.
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();
                try {
                    // In the default case skipChildren jumps past a nested object or array of an
                    // unknown field. On a scalar it does nothing. Either way the next nextToken
                    // lands on the following field.
                    switch (fieldName) {
                        case "browsePage": {
                            // VALUE_NULL is a single token, so nothing needs to be skipped before
                            // the loop moves on.
                            final BrowsePage browsePage = fieldToken == JsonToken.VALUE_NULL ? null: mBrowsePageParser.parse(jp);
                            builder.browsePage = browsePage;
                            break;
                        } case "debugAttributes": {
                            final ImmutableMap<DebugType, ImmutableList<DebugAttribute>> debugAttributes = fieldToken == JsonToken.VALUE_NULL ? null: mDebugAttributesParser.parse(jp);
                            builder.debugAttributes = debugAttributes;
                            break;
                        } default:
                            jp.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // If the parser is still on the start of an object or array, skipChildren
                    // jumps to its matching end. On any other token it does nothing.
                    jp.skipChildren();
                    //
                    // If we catch an exception parsing one of the fields of this object, we declare that that field
                    // cannot be parsed (or is unavailable) rather than preventing this object from being parsed.
                    //
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing GetBrowsePageResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Same rule as the tree path. A missing, null or failed browsePage makes the whole
            // parse fail here.
            JsonParsingUtils.checkNotNull(builder.browsePage, this, "browsePage");
            return builder.build();
        }
    }
}
