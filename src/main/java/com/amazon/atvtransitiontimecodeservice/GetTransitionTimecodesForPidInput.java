/*
 * Holds a request made of two optional values, a pid string and a ContentType, and reads it from
 * JSON either as a parsed tree or as a token stream. Both read paths in the nested Parser fill a
 * mutable Builder one field at a time and then call build(). build() wraps each value in a Guava
 * Optional, so a missing key, a JSON null and a value that failed to parse all end up as an absent
 * Optional. A field that fails its own sub-parser is reported through ServiceTypesProxy and
 * skipped, and the rest of the object is still read. equals, hashCode and toString all use the
 * same two fields.
 */
package com.amazon.atvtransitiontimecodeservice;

import com.amazon.atvtransitiontimecodeservice.types.ContentType;
import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
 * json request.
 */


public class GetTransitionTimecodesForPidInput {
    /** Gets the pid value for this GetTransitionTimecodesForPidInput. */
    public final Optional<String> pid;

    /** Gets the contentType value for this GetTransitionTimecodesForPidInput. */
    public final Optional<ContentType> contentType;

    /**
     * Optional.fromNullable turns a null builder value into Optional.absent(), so neither field of
     * the instance is ever a null reference.
     */
    private GetTransitionTimecodesForPidInput(@Nonnull final Builder builder) {
        pid = Optional.fromNullable(builder.pid);
        contentType = Optional.fromNullable(builder.contentType);
    }


    /**
     * Staging area shared by both parse paths, with no checks of its own; unset fields stay null.
     * build() may be called more than once, and each call makes a new instance from the current
     * values.
     */
    public static class Builder {
        public String pid;
        public ContentType contentType;
        public GetTransitionTimecodesForPidInput build() {
            return new GetTransitionTimecodesForPidInput(this);
        }
    }    @Override
    public boolean equals(final Object obj) {
        // Guava Optional equality holds when both sides are absent or both are present with equal
        // contents; for example, an instance with absent contentType never equals one with a
        // present contentType, even when the pids match.
        if (obj == this) {
            return true;
        } else if (!(obj instanceof GetTransitionTimecodesForPidInput)) {
            return false;
        } else {
            final GetTransitionTimecodesForPidInput peer = (GetTransitionTimecodesForPidInput)obj;
            return Objects.equal(pid, peer.pid)
                    && Objects.equal(contentType, peer.contentType);
        }
    }

    /**
     * Hashes exactly the fields that equals compares, so equal instances share a hash code.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(pid, contentType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("pid", pid)
                .add("contentType", contentType)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<GetTransitionTimecodesForPidInput> {

        // Parsers for member variables
        private final SimpleParsers.StringParser mpidParser = SimpleParsers.StringParser.INSTANCE;
        /**
         * The enum parser is built once per Parser and reused for every contentType value; the
         * string parser above it is a shared singleton.
         */
        private final EnumParser<ContentType> mcontentTypeParser = EnumParser
                .newParser(ContentType.class);

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Nonnull
        @Override
        public GetTransitionTimecodesForPidInput parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Runs the tree parse inside a trace named ParseTree; the finally block ends the trace
            // even when parseInternal throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("GetTransitionTimecodesForPidInput:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        @Override
        public GetTransitionTimecodesForPidInput parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            // Streaming counterpart of the tree entry point, traced under the Parse label and
            // ended in finally the same way.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("GetTransitionTimecodesForPidInput:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetTransitionTimecodesForPidInput parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Checks that the node is a JSON object before any builder is made or any key is read.
            JsonParsingUtils.throwIfNotObject(node, "GetTransitionTimecodesForPidInput");

            final Builder builder = new Builder();

            // Visits every key of the object. Keys other than pid and contentType fall to default
            // and are ignored. A JsonNode object holds each key once, so each builder field is set
            // at most once on this path.
            Iterator<String> fieldNameIt = node.fieldNames();
            while (fieldNameIt.hasNext()) {
                final String fieldName = fieldNameIt.next();
                final JsonNode fieldValueNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "pid":
                            // JSON null stores null explicitly, which build() turns into an absent
                            // Optional, exactly as if the key were missing.
                            builder.pid = (fieldValueNode.isNull()) ? null
                                    : mpidParser.parse(fieldValueNode);
                            break;
                        case "contentType":
                            builder.contentType = (fieldValueNode.isNull()) ? null
                                    : mcontentTypeParser.parse(fieldValueNode);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(
                            jce,
                            fieldName
                                    + " failed to parse when parsing GetTransitionTimecodesForPidInput"
                                    + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();

        }

        @Nonnull
        private GetTransitionTimecodesForPidInput parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            JsonToken currentToken = parser.getCurrentToken();

            // Precondition: the caller must have placed the parser on the object's START_OBJECT
            // token. The loop below advances from that token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, currentToken, parser);

            // Each pass reads one more token, and the loop keeps going while
            // JsonValidator.isInsideObject accepts it. Only FIELD_NAME tokens start a field.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps from the key to its value, so that valueToken and the sub-parsers see
                    // the value itself.
                    parser.nextToken();
                    JsonToken valueToken = parser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "pid":
                                // If a key repeats in the stream, the later value replaces the
                                // earlier one, and a later null clears it.
                                builder.pid = (valueToken == JsonToken.VALUE_NULL) ? null
                                        : mpidParser.parse(parser);
                                break;
                            case "contentType":
                                builder.contentType = (valueToken == JsonToken.VALUE_NULL) ? null
                                        : mcontentTypeParser.parse(parser);
                                break;
                            default:
                                // Skips an unknown value as a whole. For an object or array value,
                                // skipChildren jumps to its closing token so nested keys are not
                                // mistaken for fields of this object. For a scalar value it does
                                // nothing.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException jce) {
                        // If the parser still sits on the opening brace or bracket of the failed
                        // value, skipChildren moves past the rest of it. The failure is then
                        // logged, and the loop resumes with the next token.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(
                                jce,
                                fieldName
                                        + " failed to parse when parsing GetTransitionTimecodesForPidInput"
                                        + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Neither field is required, so build() succeeds whatever the stream contained.
            return builder.build();

        }
    }
}
