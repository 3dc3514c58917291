/*
 * Holds a page's sections keyed by section type, and builds that holder from a JSON object. The
 * Parser accepts either a Jackson tree node or a streaming JsonParser. Both paths walk the
 * object's fields, fill a Builder and pass it to the private constructor, which rejects a null
 * sections map. debugAttributes goes into the inherited builder state and sections into this one,
 * and any other field is ignored. A field that throws JsonContractException is reported to
 * ServiceTypesProxy and parsing continues, so only a missing, null or failed sections field keeps
 * a response from being built.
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class GetPageSectionsResponse extends BaseResponse {
    /**
     * Required and never null once constructed, because the constructor rejects a null builder
     * value; keys come from the SectionType enum key parser.
     */
    @Nonnull
    public final ImmutableMap<SectionType, SectionBase> sections;

    /**
     * The superclass reads its fields from the builder first; a null sections value then throws
     * NullPointerException with a message naming the field, so sections must be assigned before
     * build.
     */
    private GetPageSectionsResponse(@Nonnull final Builder builder) {
        super(builder);
        this.sections = Preconditions.checkNotNull(
            builder.sections,
            "Unexpected null field: sections"
        );
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetPageSectionsResponse)) {
            return false;
        }
        final GetPageSectionsResponse that = (GetPageSectionsResponse) obj;
        // Equal only when the inherited fields (via super.equals) and the sections map both match;
        // hashCode folds in super.hashCode() the same way so equal objects hash alike.
        return super.equals(obj)
            && Objects.equal(this.sections, that.sections);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
            super.hashCode(),
            this.sections
        );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("sections", this.sections)
            .toString();
    }

    /**
     * Public mutable fields; each build call makes a new response from the values set at that
     * moment.
     */
    public static class Builder extends BaseResponse.Builder {
        public ImmutableMap<SectionType, SectionBase> sections;

        @Nonnull
        public GetPageSectionsResponse build() {
            return new GetPageSectionsResponse(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<GetPageSectionsResponse> {
        /**
         * Both sub-parsers are created once per Parser and reused for every parse call.
         */
        private final MapParser<SectionType, SectionBase> mSectionMapBaseParser;

        private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Keys go through an enum parser for SectionType and values through
            // SectionBase.Parser, which shares the same ObjectMapper.
            mSectionMapBaseParser = MapParser.newParser(EnumParser.newParser(SectionType.class), new SectionBase.Parser(objectMapper));
            // DebugType keys, each mapped to a list of DebugAttribute values.
            mDebugAttributesParser = MapParser.newParser(EnumParser.newParser(DebugType.class), ListParser.newParser(new DebugAttribute.Parser(objectMapper)));
        }

        @Override
        @Nonnull
        public GetPageSectionsResponse parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace is opened before parsing and ended in finally, so it closes whether
            // parsing returns or throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetPageSectionsResponse:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public GetPageSectionsResponse parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("GetPageSectionsResponse:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetPageSectionsResponse parseInternal(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // A non-object node is rejected before the loop, so a top-level array or scalar never
            // reaches field handling.
            JsonParsingUtils.throwIfNotObject(jsonNode, "GetPageSectionsResponse");
            final Builder builder = new GetPageSectionsResponse.Builder();
            for (final Iterator<String> fieldNameIter = jsonNode.fieldNames(); fieldNameIter.hasNext();) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldNode = jsonNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "debugAttributes":
                            // An explicit JSON null leaves the field null without calling the
                            // sub-parser; debugAttributes belongs to the inherited builder.
                            builder.debugAttributes = fieldNode.isNull() ? null : mDebugAttributesParser.parse(fieldNode);
                            break;
                        case "sections":
                            builder.sections = fieldNode.isNull() ? null : mSectionMapBaseParser.parse(fieldNode);
                            break;
                        default:
                            // Skipping unknown field
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught: the failure is reported and the field
                    // keeps its earlier value, while an IOException still ends the parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetPageSectionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Runs after all fields are read, so a sections field that was absent, null or failed
            // to parse is caught here; for example {"sections": null} leaves builder.sections
            // null.
            JsonParsingUtils.checkNotNull(builder.sections, this, "sections");
            return builder.build();
        }

        @Nonnull
        private GetPageSectionsResponse parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new GetPageSectionsResponse.Builder();
            // The caller must leave the parser on the object's START_OBJECT token; the loop
            // advances from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Reads tokens until JsonValidator.isInsideObject reports the object has ended, and
            // passes over any token that is not a field name.
            for (JsonToken currentToken = jp.nextToken(); JsonValidator.isInsideObject(currentToken); currentToken = jp.nextToken()) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // Moves onto the value so that the null test and the sub-parsers see the value
                // token rather than the name.
                jp.nextToken();
                final JsonToken fieldToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "debugAttributes":
                            builder.debugAttributes = fieldToken == JsonToken.VALUE_NULL ? null : mDebugAttributesParser.parse(jp);
                            break;
                        case "sections":
                            // If sections appears twice in the stream, the later value replaces
                            // the earlier one.
                            builder.sections = fieldToken == JsonToken.VALUE_NULL ? null : mSectionMapBaseParser.parse(jp);
                            break;
                        // skipChildren passes over a nested object or array and does nothing for a
                        // scalar, so the next nextToken lands on the following field name.
                        default:
                            // Skipping unknown field
                            jp.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // skipChildren acts on whatever token the failed sub-parser stopped on,
                    // passing over a container's remaining contents when that token opens one, so
                    // the loop can resume at a later field.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing GetPageSectionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.sections, this, "sections");
            return builder.build();
        }
    }
}
