/*
 * Turns a JSON object into an immutable value holding a required map of sections keyed by
 * SectionType and an optional map of debug attribute lists keyed by DebugType. The nested Parser
 * accepts either a Jackson tree node or a streaming JsonParser. Both paths open a
 * ServiceTypesProxy trace, copy recognised fields into a mutable Builder, and report per-field
 * contract errors without stopping. They then check that sections was set before calling
 * Builder.build. Fields may be filled in any order, because only build decides whether the result
 * is valid.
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
import javax.annotation.Nullable;

public class GetSectionsResponse  {
    /**
     * Never null, because the constructor rejects a builder whose sections is null with a
     * NullPointerException.
     */
    public final ImmutableMap<SectionType, Section> sections;
    /**
     * Absent when the builder's debugAttributes was null, which includes a JSON field that was
     * missing or given as an explicit null.
     */
    public final Optional<ImmutableMap<DebugType, ImmutableList<DebugAttribute>>> debugAttributes;

    private GetSectionsResponse(@Nonnull Builder builder) {
        // This is the last guard for callers who fill a Builder by hand instead of going through
        // Parser.
        sections = Preconditions.checkNotNull(builder.sections, "Unexpected null field: sections");
        // fromNullable turns a null builder value into Optional.absent(), so equals and hashCode
        // work on an Optional rather than a raw null.
        debugAttributes = Optional.fromNullable(builder.debugAttributes);
    }

    /**
     * Returns true if two {@code GetSectionsResponse} instances are equal.
     *
     * @param that the other object to compare to.
     * @return true if two {@code GetSectionsResponse} instances are equal, otherwise false.
     */
    @Override
    public boolean equals(@Nullable  Object that) {
        if (that == this) {
            return true;
        } else if (!(that instanceof GetSectionsResponse)) {
            return false;
        }

        final GetSectionsResponse obj = (GetSectionsResponse) that;
        // Two responses are equal when their section maps are equal and their debugAttributes are
        // equal, or both absent.
        return Objects.equal(sections, obj.sections)
                && Objects.equal(debugAttributes, obj.debugAttributes);
    }

    /**
     * @return the hash code of this object.
     */
    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances give equal hash
        // codes.
        return Objects.hashCode(
                sections,
                debugAttributes);
    }

    /**
     * @return the MoreObjects.ToStringHelper string of this object.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("sections", sections)
                .add("debugAttributes", debugAttributes)
                .toString();
    }


    /**
     * The sub-parsers are built once in the constructor and reused on every parse call, so one
     * Parser instance can handle many responses.
     */
    public static class Parser extends JacksonJsonParserBase<GetSectionsResponse> {
        // Enclosed strongly typed map parsers
        private final MapParser<SectionType, Section> mSectionMapParser;
        /**
         * Reads a JSON object whose keys are decoded by EnumParser into DebugType and whose values
         * are arrays parsed element by element with DebugAttribute.Parser.
         */
        private final MapParser<DebugType, ImmutableList<DebugAttribute>> mDebugAttributesParser;

        /**
         * Creates an instance of {@code Parser}.
         *
         * @param objectMapper a javax.annotation.Nonnull {@code ObjectMapper} instance.
         */
        public Parser(@Nonnull  ObjectMapper objectMapper) {
            super(objectMapper);
            // EnumParser decodes the section map keys into SectionType, and Section.Parser reads
            // each value using the same ObjectMapper.
            mSectionMapParser =
                    MapParser.newParser(EnumParser.newParser(SectionType.class), new Section.Parser(objectMapper));
            mDebugAttributesParser =
                    MapParser.newParser(EnumParser.newParser(DebugType.class), ListParser.newParser(new DebugAttribute.Parser(objectMapper)));
        }

        @Nonnull
        @Override
        public GetSectionsResponse parse(@Nonnull  JsonNode $GetSectionsResponseNode) throws IOException,
                JsonContractException {
            // Tree entry point; the trace begins before parsing and ends in finally, so it closes
            // whether parseInternal returns or throws.
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            Object token = serviceTypesProxy.beginTrace("GetSectionsResponse:ParseTree");
            try {
                return parseInternal($GetSectionsResponseNode);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public GetSectionsResponse parse(@Nonnull  JsonParser $GetSectionsResponseParser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // Streaming entry point, traced under a label different from the tree path so the two
            // can be told apart.
            Object token = serviceTypesProxy.beginTrace("GetSectionsResponse:Parse");
            try {
                return parseInternal($GetSectionsResponseParser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        /**
         * Parses a GetSectionsResponse from the given JsonNode.
         *
         * @param $GetSectionsResponseNode a javax.annotation.Nonnull JsonNode
         * @return a javax.annotation.Nonnull GetSectionsResponse
         */
        @Nonnull
        private GetSectionsResponse parseInternal(@Nonnull JsonNode $GetSectionsResponseNode) throws IOException,
                JsonContractException {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject($GetSectionsResponseNode, "GetSectionsResponse");

            final Builder builder = new Builder();

            // Walks the object's own field names; any name other than sections or debugAttributes
            // matches no case and is ignored, since this switch has no default.
            final Iterator<String> $fieldNames = $GetSectionsResponseNode.fieldNames();
            while ($fieldNames.hasNext()) {
                final String $currentFieldName = $fieldNames.next();
                final JsonNode $currentField = $GetSectionsResponseNode.get($currentFieldName);

                try {
                    switch ($currentFieldName) {
                            case "sections":
                            // A JSON null leaves builder.sections null, and the required-field
                            // check after the loop then catches it; for example, {"sections":
                            // null} yields no map.
                            builder.sections =
                            $currentField.isNull() ?
                            null
                            : mSectionMapParser.parse($currentField)
                            ;
                            break;

                            case "debugAttributes":
                            builder.debugAttributes =
                            $currentField.isNull() ?
                            null
                            : mDebugAttributesParser.parse($currentField)
                            ;
                            break;
                    }
                } catch(JsonContractException e) {
                    // A JsonContractException from one field's sub-parser is reported and
                    // swallowed, so that builder field keeps whatever it held before (null if
                    // never set) and the remaining fields are still parsed.
                    ServiceTypesProxy.getInstance().exception(e, $currentFieldName  + " failed to parse when parsing GetSectionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }


            // The required-field check runs after the loop because sections may appear anywhere in
            // the object.
            JsonParsingUtils.checkNotNull(builder.sections, this, "sections");


            // build repeats the null check in the constructor and wraps debugAttributes in an
            // Optional.
            return builder.build();
        }

        /**
         * Parses a GetSectionsResponse from the given JsonParser.
         *
         * @param $GetSectionsResponseParser a javax.annotation.Nonnull JsonParser
         * @return a javax.annotation.Nonnull GetSectionsResponse
         */
        @Nonnull
        private GetSectionsResponse parseInternal(@Nonnull JsonParser $GetSectionsResponseParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the caller must have left the parser on the object's START_OBJECT
            // token, because this method checks the current token and does not advance to it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, $GetSectionsResponseParser.getCurrentToken(),
                                     $GetSectionsResponseParser);

            // Each pass reads one token, and tokens at this level other than FIELD_NAME are passed
            // over; the loop stops once isInsideObject reports the token as outside the object.
            while (JsonValidator.isInsideObject($GetSectionsResponseParser.nextToken())) {
                if ($GetSectionsResponseParser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String $currentFieldName = $GetSectionsResponseParser.getCurrentName();
                    // Steps from the field name onto its value, so the null test and the
                    // sub-parsers start on the value token.
                    $GetSectionsResponseParser.nextToken();
                    final JsonToken $currentToken = $GetSectionsResponseParser.getCurrentToken();

                    try {
                        switch ($currentFieldName) {
                                case "sections":
                                // Follows the same null rule as the tree path: VALUE_NULL gives a
                                // null builder field, and otherwise the map parser consumes the
                                // value from the stream.
                                builder.sections =
                                $currentToken == JsonToken.VALUE_NULL ?
                                null
                                : mSectionMapParser.parse($GetSectionsResponseParser)
                                ;
                                break;

                                case "debugAttributes":
                                builder.debugAttributes =
                                $currentToken == JsonToken.VALUE_NULL ?
                                null
                                : mDebugAttributesParser.parse($GetSectionsResponseParser)
                                ;
                                break;

                            default:
                            // For an unknown field, skipChildren jumps to the end of a nested
                            // object or array, so the next nextToken lands on the following field
                            // name or the closing brace. For a single-token scalar it does
                            // nothing. For example, "extra": [1,2] moves the parser from
                            // START_ARRAY to its matching END_ARRAY.
                            $GetSectionsResponseParser.skipChildren();
                            break;
                        }
                    } catch(JsonContractException e) {
                        // Reports the exception and continues, as the tree path does, so one bad
                        // field does not abort the whole stream.
                        ServiceTypesProxy.getInstance().exception(e, $currentFieldName  + " failed to parse when parsing GetSectionsResponse so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            JsonParsingUtils.checkNotNull(builder.sections, this, "sections");

            return builder.build();
        }
    }

    /**
     * Mutable holder with public fields, filled by the parsers or by callers and not validated
     * until build.
     */
    public static class Builder {
        public ImmutableMap<SectionType, Section> sections;
        public ImmutableMap<DebugType, ImmutableList<DebugAttribute>> debugAttributes;

        /**
         * @return a javax.annotation.Nonnull GetSectionsResponse built from this builder.
         * @throws NullPointerException if any required field (for example, sections) in the builder is null.
         */
        @Nonnull
        public GetSectionsResponse build() {
            // Hands this builder to the private constructor, which throws NullPointerException if
            // sections is null.
            return new GetSectionsResponse(this);
        }
    }
}
