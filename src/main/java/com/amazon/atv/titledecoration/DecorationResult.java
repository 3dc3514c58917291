/*
 * Turns a JSON object holding an optional "titleId" string and an optional nested "title" object
 * into an immutable pair of Optionals. The Builder collects raw values, and build wraps each null
 * as absent. The nested Parser reads either a JsonNode tree or a streaming JsonParser, each path
 * traced through ServiceTypesProxy around a private parseInternal. "titleId" goes to the shared
 * string parser, and "title" is handed to a Title.Parser built from the same ObjectMapper. A field
 * that breaks its contract is reported and left absent, while the other field can still be read.
 */
package com.amazon.atv.titledecoration;

import com.amazon.atv.title.Title;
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
 * Example:
 * <pre><code>
 * {
 *   titleId : (String) [optional],
 *   title : (Title) [optional]
 * }
 * </code></pre>
 */
public class DecorationResult {

    /**
     * The title Id
     */
    public final Optional<String> titleId;
    /**
     * The title object
     */
    public final Optional<Title> title;

    /**
     * Each field is wrapped separately, so a result can carry a titleId without a title or the
     * reverse.
     */
    private DecorationResult(final Builder builder)
    {
        this.titleId = Optional.fromNullable(builder.titleId);
        this.title = Optional.fromNullable(builder.title);
    }

    /**
     * Builder class to construct DecorationResult
     */
    public static class Builder
    {
        /**
         * Both Builder fields stay null unless the parser or a caller sets them to a non-null
         * value.
         */
        public String titleId;
        public Title title;


        public Builder()
        {

        }

        public DecorationResult build()
        {
            return new DecorationResult(this);
        }
    }

    /**
     * @return True if other is equivalent to this
     */
    @Override
    public boolean equals(final Object other)
    {
        if ( other == this )
        {
            return true;
        }

        if (!(other instanceof DecorationResult))
        {
            return false;
        }

        final DecorationResult that = (DecorationResult)other;
        // Both Optionals must match, and Title's own equals decides the title comparison; e.g. two
        // results with the same titleId, where only one holds a title, are not equal.
        boolean isEqual = Objects.equal(this.titleId, that.titleId) &&
                          Objects.equal(this.title, that.title);
        return isEqual;
    }

    @Override
    public int hashCode()
    {
        // Hashes both fields that equals checks, so equal results share a hash.
        return Objects.hashCode(titleId, title);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                   .add("titleId", this.titleId)
                   .add("title", this.title)
                   .toString();
    }

    /**
     * Parsing support
     */
    public static class Parser extends JacksonJsonParserBase<DecorationResult>
    {
        //Dependencies
        private final Title.Parser mTitleParser;
        private final SimpleParsers.StringParser mTitleIdParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * Constructor.
         *
         * @param mapper Jackson ObjectMapper
         */
        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);

            // Built once per Parser and reused for every nested title; it shares this parser's
            // mapper.
            mTitleParser = new Title.Parser(mapper);
        }

        @Override
        @Nonnull
        public DecorationResult parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // endTrace sits in finally, so the trace closes on both a return and an exception.
            final Object tracer = serviceTypesProxy.beginTrace("DecorationResult:ParseTree");
            try
            {
                return parseInternal(node);
            }
            finally {
                  serviceTypesProxy.endTrace(tracer);
            }
        }

        @Override
        @Nonnull
        public DecorationResult parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object tracer = serviceTypesProxy.beginTrace("DecorationResult:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally {
                  serviceTypesProxy.endTrace(tracer);
            }
        }

        @Nonnull
        private DecorationResult parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            // Fails fast for anything that is not a JSON object, before the builder is touched.
            JsonParsingUtils.throwIfNotObject(node, "DecorationResult");

            final Builder builder = new Builder();

            for (Iterator<String> iterator = node.fieldNames(); iterator.hasNext(); ) {
                final String fieldName = iterator.next();
                final JsonNode currentNode = node.get(fieldName);

                try {
                    switch (fieldName)
	                {
                        case "titleId":
                        {
                            builder.titleId = currentNode.isNull() ? null : mTitleIdParser.parse(currentNode);
                            break;
                        }
                        case "title":
                        {
                            // The whole subtree under "title" goes to the Title parser; if that
                            // throws JsonContractException the title stays absent, but titleId is
                            // kept whether it was read before or after.
                            builder.title = currentNode.isNull() ? null : mTitleParser.parse(currentNode);
                            break;
                        }

                        default:
	                        // do nothing for unknown properties.
                    }
                }
                catch ( final JsonContractException jce ) {
                    // Only contract errors are swallowed here; IOException from either field
                    // parser is not caught and ends the parse.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing DecorationResult so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private DecorationResult parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();

            // The streaming path needs the parser already on the opening token of this object,
            // just as the tree path needs an object node.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            for (JsonToken token = parser.nextToken(); JsonValidator.isInsideObject(token); token = parser.nextToken()) {
                    if (token != JsonToken.FIELD_NAME) {
                          continue;
                    }

                    final String fieldName = parser.getCurrentName();
                    // Steps onto the value, so the null check and the field parsers see the value
                    // token rather than the name.
                    parser.nextToken();
                    final JsonToken nextToken = parser.getCurrentToken();

                    try {
                        switch (fieldName)
	                    {
                            case "titleId":
                            {
                                builder.titleId = (nextToken == JsonToken.VALUE_NULL ? null : mTitleIdParser.parse(parser));
                                break;
                            }
                            case "title":
                            {
                                // The Title parser is called with the parser on the value's first
                                // token; a JSON null skips the call and leaves the title absent.
                                builder.title = (nextToken == JsonToken.VALUE_NULL ? null : mTitleParser.parse(parser));
                                break;
                            }

                            // Unknown keys, including nested objects or arrays, are skipped whole
                            // by skipChildren, so the loop resumes at the next field of this
                            // object.
                            default:
                                // skip unknown properties.
                                parser.skipChildren();
                        }
                    }
                    catch ( final JsonContractException jce ) {
                        ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing DecorationResult so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
          }

          // Example: {"titleId": "t1", "extra": [1,2]} yields titleId Optional.of("t1") and an
          // absent title.
          return builder.build();
        }
    }
}
