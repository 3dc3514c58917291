/*
 * Holds four boolean flags for the kinds of PIN usage a profile supports. The flags are built
 * through a mutable Builder and read from JSON by a nested Parser. The Parser has two entry
 * points, one over an already built JsonNode tree and one over a streaming JsonParser. Each entry
 * point wraps its private parseInternal counterpart in a trace that is closed in a finally block.
 * Both paths fill a fresh Builder key by key and then call build(), so a flag that is missing,
 * null or rejected with a contract error stays false instead of aborting the whole object.
 */
package com.amazon.atv.parentalcontrols;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * <p> Represents the types of PIN usage supported by a profile.</p>
 */
public class PinUsages {
    /**
     * Every flag is false when the JSON omits its key, because the Builder's boolean fields start
     * false and the parser only overwrites keys it finds.
     */
    public final boolean parentalControls;

    public final boolean purchase;

    public final boolean legacyWeb;

    public final boolean legacyRoku;

    /**
     * Copies the Builder's four flags by value, so changing the Builder after build() does not
     * alter an instance that already exists.
     */
    private PinUsages(final Builder builder) {
        this.parentalControls = builder.parentalControls;
        this.purchase = builder.purchase;
        this.legacyWeb = builder.legacyWeb;
        this.legacyRoku = builder.legacyRoku;
    }

    /**
     * Equality compares all four flags and nothing else, so two objects parsed from JSON that
     * differs only in keys the parser ignores are equal.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof PinUsages)) { return false; }

        PinUsages objInstance = (PinUsages)obj;
        return Objects.equal(this.parentalControls, objInstance.parentalControls) &&
            Objects.equal(this.purchase, objInstance.purchase) &&
            Objects.equal(this.legacyWeb, objInstance.legacyWeb) &&
            Objects.equal(this.legacyRoku, objInstance.legacyRoku);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four flags that equals compares, which keeps the two consistent for
        // use in hash-based collections.
        return Objects.hashCode(this.parentalControls, this.purchase, this.legacyWeb, this.legacyRoku);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("parentalControls", parentalControls)
            .add("purchase", purchase)
            .add("legacyWeb", legacyWeb)
            .add("legacyRoku", legacyRoku)
            .toString();
    }

    /**
     * Mutable staging area that the Parser fills one key at a time; build() may be called at any
     * point, and any flag never set comes out false.
     */
    public static class Builder {
        public boolean parentalControls;

        public boolean purchase;

        public boolean legacyWeb;

        public boolean legacyRoku;

        public PinUsages build() {
            return new PinUsages(this);
        }
    }

    /**
     * Both parse overloads go through the same per-key null rule and contract-error logging, so
     * callers can hand in either a parsed tree or a live token stream.
     */
    public static class Parser extends JacksonJsonParserBase<PinUsages> {

        public Parser(@Nonnull final ObjectMapper objMapper) {
            super(objMapper);
        }

        @Override
        public @Nonnull PinUsages parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            // The trace opened here is ended in the finally block, so it is closed whether
            // parseInternal returns normally or throws.
            final ServiceTypesProxy traceManager = ServiceTypesProxy.getInstance();
            final Object trace = traceManager.beginTrace("PinUsages:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                traceManager.endTrace(trace);
            }
        }

        @Override
        public @Nonnull PinUsages parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy traceManager = ServiceTypesProxy.getInstance();
            final Object trace = traceManager.beginTrace("PinUsages:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                traceManager.endTrace(trace);
            }
        }

        private @Nonnull PinUsages parseInternal(@Nonnull final JsonNode root)
                throws JsonContractException, IOException {
            // A root that is not a JSON object is rejected before any key is read; an empty object
            // passes and yields all four flags false.
            JsonParsingUtils.throwIfNotObject(root, "PinUsages");
            final Builder builder = new Builder();

            Iterator<String> fieldNames = root.fieldNames();
            while (fieldNames.hasNext()) {
                final String key = fieldNames.next();
                final JsonNode value = root.get(key);
                try {
                    // Keys other than the four flag names fall through the switch with no effect;
                    // the tree form has no default case because nothing needs to be skipped.
                    switch (key) {
                    case "parentalControls":
                        // don't leave primitives as null
                        if (value.isNull()) {
                            // A null value becomes a contract exception, which the catch below
                            // logs so the flag keeps its default; for example {"purchase": null,
                            // "legacyWeb": true} yields purchase false and legacyWeb true.
                            throw new JsonContractException("primitive field parentalControls can't be null");
                        }
                        builder.parentalControls = SimpleParsers.parsePrimitiveBoolean(value);
                        break;
                    case "purchase":
                        // don't leave primitives as null
                        if (value.isNull()) {
                            throw new JsonContractException("primitive field purchase can't be null");
                        }
                        builder.purchase = SimpleParsers.parsePrimitiveBoolean(value);
                        break;
                    case "legacyWeb":
                        // don't leave primitives as null
                        if (value.isNull()) {
                            throw new JsonContractException("primitive field legacyWeb can't be null");
                        }
                        builder.legacyWeb = SimpleParsers.parsePrimitiveBoolean(value);
                        break;
                    case "legacyRoku":
                        // don't leave primitives as null
                        if (value.isNull()) {
                            throw new JsonContractException("primitive field legacyRoku can't be null");
                        }
                        builder.legacyRoku = SimpleParsers.parsePrimitiveBoolean(value);
                        break;
                    }
                } catch (final JsonContractException ex) {
                    // catch and log parse errors
                    final ServiceTypesProxy traceManager = ServiceTypesProxy.getInstance();
                    // Only JsonContractException is caught, so IOException still escapes to the
                    // caller; logging here and continuing means one bad key costs only that flag,
                    // not the whole object.
                    traceManager.exception(
                        ex,
                        key + " failed to parse when parsing PinUsages so we may drop this from the response" +
                            " (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        private @Nonnull PinUsages parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            // The stream must already sit on the object's opening brace, as the check below
            // requires; this method reads from there and does not advance onto it itself.
            final Builder builder = new Builder();

            // check that the object starts correctly
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // parse until end of outer object ("}" token)
            do{
                // Each pass reads one token; once JsonValidator reports the token as outside the
                // object, the loop ends and leaves the stream on that token for the caller.
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    // we have reached the end of the object
                    break;
                }
                // Only a field name starts a new entry; value tokens are consumed by the switch
                // below, so any other token at this point is passed over.
                if (token != JsonToken.FIELD_NAME) {
                    // not a field? keep going
                    continue;
                }

                final String key = parser.getCurrentName();
                parser.nextToken();  // move token from field name to the value
                // The value's token is captured before any parsing, so the null checks below test
                // the value itself rather than the field name.
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (key) {
                    case "parentalControls":
                        if (currentToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field parentalControls can't be null");
                        }
                        builder.parentalControls = (SimpleParsers.parsePrimitiveBoolean(parser));
                        break;
                    case "purchase":
                        if (currentToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field purchase can't be null");
                        }
                        builder.purchase = (SimpleParsers.parsePrimitiveBoolean(parser));
                        break;
                    case "legacyWeb":
                        if (currentToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field legacyWeb can't be null");
                        }
                        builder.legacyWeb = (SimpleParsers.parsePrimitiveBoolean(parser));
                        break;
                    case "legacyRoku":
                        if (currentToken == JsonToken.VALUE_NULL) {
                            throw new JsonContractException("primitive field legacyRoku can't be null");
                        }
                        builder.legacyRoku = (SimpleParsers.parsePrimitiveBoolean(parser));
                        break;
                    default:
                        // Unknown keys are stepped over with skipChildren, which jumps past a
                        // nested object or array and does nothing for a scalar, so the next
                        // nextToken reads the following field name.
                        parser.skipChildren();
                    }

                } catch (final JsonContractException ex) {
                    // A rejected value is skipped the same way, so the loop resumes at the next
                    // field instead of inside the value that failed.
                    parser.skipChildren();
                    final ServiceTypesProxy traceManager = ServiceTypesProxy.getInstance();
                    traceManager.exception(
                        ex,
                        key + " failed to parse when parsing PinUsages so we may drop this from the response" +
                            " (if field was required). Will try to continue parsing.");
                }
            }while (true);

            return builder.build();
        }
    }

}
