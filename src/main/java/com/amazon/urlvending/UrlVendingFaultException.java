/*
 * Defines a subtype of UrlVendingBaseException that adds no fields of its own, and parses one from
 * JSON. Its Builder only supplies build(); the debInfo and message values set by the parser go
 * into fields of the inherited builder, which reaches the base through super(builder). Parser
 * reads just those two fields, from either a Jackson tree or a token stream. It wraps each parse
 * in a trace and reports each failed field through ServiceTypesProxy before going on.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class UrlVendingFaultException extends UrlVendingBaseException {

    /**
     * Protected so instances come from Builder.build(); all field handling is passed to the base
     * constructor.
     */
    protected UrlVendingFaultException(@Nonnull final Builder builder) {
        super(builder);
    }
    
    /**
     * Inherits every field from the base builder; only the type returned by build() differs.
     */
    public static class Builder extends UrlVendingBaseException.Builder {
        
        public UrlVendingFaultException build() {
            return new UrlVendingFaultException(this);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        
        // The instanceof check limits equality to this type before the base comparison runs on the
        // inherited fields.
        if (!(obj instanceof UrlVendingFaultException)) {
            return false;
        }

        final UrlVendingFaultException that = (UrlVendingFaultException)obj;
        final boolean result =
                   super.equals(obj);
                    
        return result;
    }

    @Override
    public int hashCode() {
        // Objects.hashCode of one value is 31 plus that value's hash, so a base hash of 10 gives
        // 41; equal objects still get equal hashes.
        return Objects.hashCode(
            super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added to the helper, so the output is just the simple class name with
        // empty braces.
        return MoreObjects.toStringHelper(this)
                .toString();
    }
    
    /**
     * Only debInfo and message are read; any other key in the input leaves the built value
     * unchanged.
     */
    public static class Parser extends JacksonJsonParserBase<UrlVendingFaultException> {
        private final MapParser<String, ImmutableList<DebStep>> mDebInfoMapParser;
        private final SimpleParsers.StringParser mStringParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Each string key maps to a list parsed element by element with DebStep.Parser.
            mDebInfoMapParser = MapParser.newParser(
                SimpleParsers.StringParser.INSTANCE,
                ListParser.newParser(new DebStep.Parser(objectMapper)));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public UrlVendingFaultException parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The trace is ended in finally, so it closes even when parsing throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object timer = serviceTypesProxy.beginTrace("UrlVendingFaultException:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(timer);
            }
        }

        @Override
        @Nonnull
        public UrlVendingFaultException parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object timer = serviceTypesProxy.beginTrace("UrlVendingFaultException:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(timer);
            }
        }

        @Nonnull
        private UrlVendingFaultException parseInternal(@Nonnull JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "UrlVendingFaultException");
            final UrlVendingFaultException.Builder builder = new UrlVendingFaultException.Builder();

            // A field name not listed in the switch matches no case and is ignored.
            Iterator<String> it = node.fieldNames();
            while (it.hasNext() ) {
              final String fieldName = it.next();
              final JsonNode fieldNode = node.get(fieldName);

              try {
                switch (fieldName) {
                    case "debInfo":
                        ImmutableMap<String, ImmutableList<DebStep>> debInfo = null;
                        // A JSON null skips the sub-parser and leaves the builder field null.
                        if (!fieldNode.isNull()) {
                            debInfo = mDebInfoMapParser.parse(fieldNode);
                        }
                        builder.debInfo = debInfo;
                        break;
                    case "message":
                        String message = null;
                        if (!fieldNode.isNull()) {
                            message = mStringParser.parse(fieldNode);
                        }
                        builder.message = message;
                        break;
                }
              } catch (final JsonContractException jce) {
                  ServiceTypesProxy.getInstance().exception(jce,
                    fieldName + " failed to parse when parsing UrlVendingFaultException" +
                    " so we may drop this from the response (if field was required). Will try to continue parsing.");
              }
            }

            return builder.build();
        }

        @Nonnull
        private UrlVendingFaultException parseInternal(@Nonnull JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final UrlVendingFaultException.Builder builder = new UrlVendingFaultException.Builder();

            // The stream must already sit on START_OBJECT when parse is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken eventType;
            // Loops until the end of this object, passing over any token that is not a field name.
            while (JsonValidator.isInsideObject(eventType = parser.nextToken())) {
                if (eventType != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the value so the sub-parser starts at its first token and the null
                // check can test it.
                eventType = parser.nextToken();

                try {
                    switch (fieldName) {
                        case "debInfo":
                            ImmutableMap<String, ImmutableList<DebStep>> debInfo = null;
                            if (eventType != JsonToken.VALUE_NULL) {
                                debInfo = mDebInfoMapParser.parse(parser);
                            }
                            builder.debInfo = debInfo;
                            break;
                        case "message":
                            String message = null;
                            if (eventType != JsonToken.VALUE_NULL) {
                                message = mStringParser.parse(parser);
                            }
                            builder.message = message;
                            break;
                        // skipChildren passes over an unknown object or array value whole and does
                        // nothing for a scalar.
                        default: {
                            parser.skipChildren();
                        }
                    }
                } catch (final JsonContractException jce) {
                    // Skips the rest of a failed value if the parser still sits on its start
                    // token, so the loop stays aligned with the next field name.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce,
                            fieldName
                            + " failed to parse when parsing UrlVendingFaultException"
                            + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }
    }
}
