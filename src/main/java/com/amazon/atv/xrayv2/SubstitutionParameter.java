/*
 * Holds two required strings, a value type and a key, and converts them to and from JSON. The
 * nested Parser reads either a parsed tree or a streaming token parser, fills a Builder field by
 * field, checks that both strings were found, then calls Builder.build, whose private constructor
 * rejects nulls a second time. The nested Generator writes the same two fields back as a JSON
 * object. Both parse entry points run the real work inside a trace that is opened first and closed
 * in a finally block.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SubstitutionParameter {

    public final String paramValueType;
    public final String paramKey;

    /**
     * Guava's checkNotNull throws NullPointerException with the given message, so a Builder
     * missing either string cannot produce an instance, even when build is called outside the
     * parser.
     */
    private SubstitutionParameter(final Builder builder) {
        paramValueType = Preconditions.checkNotNull(builder.paramValueType, "Unexpected null field: paramValueType");
        paramKey = Preconditions.checkNotNull(builder.paramKey, "Unexpected null field: paramKey");
    }

    @Override
    public boolean equals(final Object objOther) {
        if (objOther == this) {
            return true;
        }

        if (!(objOther instanceof SubstitutionParameter)) {
            return false;
        }

        final SubstitutionParameter other = (SubstitutionParameter)objOther;

        // Both fields are compared; because the constructor guarantees they are non-null, the
        // null-safe Objects.equal only ever sees real strings here.
        return Objects.equal(paramValueType, other.paramValueType) &&
                Objects.equal(paramKey, other.paramKey);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal instances always get equal
        // hash codes.
        return Objects.hashCode(paramValueType, paramKey);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("paramValueType", paramValueType)
                .add("paramKey", paramKey)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<SubstitutionParameter> {

        private final SimpleParsers.StringParser mStringParser =
                    SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public SubstitutionParameter parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is ended in finally, so it is closed whether parseInternal returns or
            // throws.
            final Object tag = proxy.beginTrace("SubstitutionParameter:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(tag);
            }
        }

        @Override
        @Nonnull
        public SubstitutionParameter parse(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object tag = proxy.beginTrace("SubstitutionParameter:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(tag);
            }
        }

        @Nonnull
        private SubstitutionParameter parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {

            JsonParsingUtils.throwIfNotObject(node, "SubstitutionParameter");

            final Builder builder = new Builder();

            // Visits every field of the node; names other than the two known ones match no case
            // and are ignored, so extra fields in the input do not stop parsing.
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode jsonNode = node.get(fieldName);

                try {
                    switch(fieldName) {
                        case "paramValueType":
                            // An explicit JSON null leaves the field null, which the checks after
                            // the loop then treat as missing.
                            builder.paramValueType = jsonNode.isNull() ? null : mStringParser.parse(jsonNode);
                            break;
                        case "paramKey":
                            builder.paramKey = jsonNode.isNull() ? null : mStringParser.parse(jsonNode);
                    }
                } catch (final JsonContractException ex) {
                    // A bad value for one field is reported and swallowed so the loop goes on; the
                    // field keeps its earlier value, normally null, and the required-field checks
                    // below decide the outcome.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing SubstitutionParameter " +
                                    "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Both fields are required; checking only after every field is read means a missing or
            // failed field is caught here, with this parser passed for context, before build's own
            // null check would run.
            JsonParsingUtils.checkNotNull(builder.paramValueType, this, "paramValueType");
            JsonParsingUtils.checkNotNull(builder.paramKey, this, "paramKey");

            return builder.build();
        }

        @Nonnull
        private SubstitutionParameter parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The streaming parser must already sit on the object's START_OBJECT token; this
            // method then reads tokens until isInsideObject reports the object has ended.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken token;
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                // Only a field name starts a field; any other token at this level is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Steps from the field name onto its value, so currentToken is the value's first
                // token, for example VALUE_STRING for "paramKey":"id".
                parser.nextToken();
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch(fieldName) {
                        case "paramValueType":
                            // If the same field appears twice in the stream, the later value
                            // overwrites the earlier one.
                            builder.paramValueType = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "paramKey":
                            builder.paramKey = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        default:
                            // Unknown fields are skipped with skipChildren, which jumps over a
                            // nested object or array whole so its inner field names are not read
                            // as this object's own; on a scalar it does nothing.
                            parser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // If the parser still sits on a failed value's opening token, skipChildren
                    // moves past the rest of it, keeping the stream aligned on the next field
                    // before the error is reported.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing SubstitutionParameter " +
                                    "so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.paramValueType, this, "paramValueType");
            JsonParsingUtils.checkNotNull(builder.paramKey, this, "paramKey");

            return builder.build();
        }
    }

    /**
     * Mutable holder whose public fields the parser fills; each build call creates a new instance
     * and re-checks that both fields are non-null.
     */
    public static class Builder {
        public String paramValueType;
        public String paramKey;

        public SubstitutionParameter build() {
            return new SubstitutionParameter(this);
        }
    }

    public static class Generator implements JacksonJsonGenerator<SubstitutionParameter> {

        private final SimpleGenerators.StringGenerator mStringGenerator =
                    SimpleGenerators.StringGenerator.INSTANCE;

        @Override
        public void generate(final SubstitutionParameter object, final JsonGenerator generator) throws IOException {
            // generate adds the enclosing braces around writeFields; calling writeFields alone
            // lets a caller add these two fields to an object it has already opened.
            generator.writeStartObject();
            writeFields(object, generator);
            generator.writeEndObject();
        }

        public void writeFields(final SubstitutionParameter object, final JsonGenerator generator) throws IOException {
            // Fields are always written in the same order, value type first, then key.
            generator.writeFieldName("paramValueType");
            mStringGenerator.generate(object.paramValueType, generator);
            generator.writeFieldName("paramKey");
            mStringGenerator.generate(object.paramKey, generator);
        }
    }
}
