/*
 * Holds one required string, target, and reads it from JSON. Callers fill the public Builder field
 * and call build, and the private constructor rejects a null target. Parser has two entry points:
 * one over a JsonNode tree that has already been read, and one over a streaming JsonParser. Each
 * entry point wraps its parseInternal twin in a begin/end trace. Both paths copy recognized keys
 * into a fresh Builder, report per-field contract failures and keep going, and then check target
 * for null before building.
 */
package com.amazon.avod.xray;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Once constructed, target cannot change and is non-null, because the only constructor is private
 * and refuses null.
 */
public class ExitReplayLink {

    public final String target;

    private ExitReplayLink(Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with this message while
        // Builder.target is still null. The parsers run their own JsonParsingUtils.checkNotNull on
        // target before they reach build.
        this.target = Preconditions.checkNotNull(builder.target, "Unexpected null field: target");
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj instanceof ExitReplayLink) {
            ExitReplayLink other = (ExitReplayLink)obj;
            // Equality rests only on target, the same single field that hashCode hashes, so equal
            // instances always share a hash code.
            return Objects.equal(this.target, other.target);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(target);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("target", target)
            .toString();
    }

    /** JSON parser for ExitReplayLink */
    public static class Parser extends JacksonJsonParserBase<ExitReplayLink> {
        /**
         * The shared StringParser.INSTANCE reads the target value on both parse paths.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(final @Nonnull ObjectMapper mapper) {
            super(mapper);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        public @Nonnull ExitReplayLink parse(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace is handed back to endTrace in the finally block, so the
            // trace closes whether parseInternal returns or throws.
            Object traceToken = serviceTypesProxy.beginTrace("ExitReplayLink:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        @Override
        public @Nonnull ExitReplayLink parse(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // This uses the same bracketing as the tree overload, under its own label, so
            // streaming parses are traced apart from tree parses.
            Object traceToken = serviceTypesProxy.beginTrace("ExitReplayLink:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceToken);
            }
        }

        private @Nonnull ExitReplayLink parseInternal(final @Nonnull JsonNode node) throws IOException, JsonContractException {
            // Precondition: node must be a JSON object, and any other node kind is rejected before
            // a builder is created.
            JsonParsingUtils.throwIfNotObject(node, "ExitReplayLink");
            Builder builder = new Builder();
            Iterator<String> fieldIter = node.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                JsonNode fieldNode = node.get(fieldName);
                try {
                    // Keys other than target match no case and are ignored. No skipping is needed,
                    // because the tree is already fully read.
                    switch (fieldName) {
                        case "target":
                            // A JSON null is not handed to the string parser. It leaves target
                            // null, so {"target": null} reaches the check after the loop exactly
                            // like a missing key.
                            builder.target = fieldNode.isNull()
                                    ? null
                                    : mStringParser.parse(fieldNode);
                            break;
                    }
                } catch (JsonContractException jsonContractException) {
                    ServiceTypesProxy.getInstance().exception(jsonContractException,
                            fieldName + " failed to parse when parsing ExitReplayLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.target, this, "target");
            return builder.build();
        }

        private @Nonnull ExitReplayLink parseInternal(final @Nonnull JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            Builder builder = new Builder();
            // Precondition: the caller must leave the parser on the object's START_OBJECT token.
            // Each loop step then advances one token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // This moves from the FIELD_NAME to the first token of its value, which both
                    // the null test and mStringParser.parse then read.
                    parser.nextToken();
                    JsonToken fieldToken = parser.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "target":
                                // If target appears twice, the later value overwrites the earlier
                                // one.
                                builder.target = fieldToken == JsonToken.VALUE_NULL
                                        ? null
                                        : mStringParser.parse(parser);
                                break;
                            default:
                                // An unknown key's value must be skipped. With
                                // {"target":"a","extra":{"k":1}} the parser sits on extra's
                                // START_OBJECT, and skipChildren jumps to the matching END_OBJECT.
                                // The next step then lands on the outer END_OBJECT instead of
                                // reading k as a field here. On scalar values skipChildren leaves
                                // the position unchanged.
                                parser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException jsonContractException) {
                        ServiceTypesProxy.getInstance().exception(jsonContractException,
                                fieldName + " failed to parse when parsing ExitReplayLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            JsonParsingUtils.checkNotNull(builder.target, this, "target");
            return builder.build();
        }
    }

    /**
     * The public fields are filled by the parsers or by callers before build. A field left unset
     * stays null and makes build throw.
     */
    public static class Builder {
        public String target;

        public ExitReplayLink build() {
            return new ExitReplayLink(this);
        }
    }
}
