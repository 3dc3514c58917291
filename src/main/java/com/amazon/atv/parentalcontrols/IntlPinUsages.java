/*
 * Models two boolean PIN usage flags and parses them from JSON. Parser has a tree entry point and
 * a streaming entry point. Each opens a ServiceTypesProxy trace, delegates to the matching
 * parseInternal, and closes the trace in finally. Both walkers set Builder fields as they meet
 * known keys and build once at the end, so a flag that is missing, null or malformed stays false
 * while the rest of the object is still read. Only JsonContractException is absorbed per field;
 * IOException ends the whole parse.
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

public class IntlPinUsages {

    // Fields
    public final boolean purchase;
    /**
     * Both flags are primitives with no absent state, so false can mean the JSON said false or
     * that the key was missing, null or unparseable.
     */
    public final boolean parentalControls;


    // Constructor and related classes

    private IntlPinUsages(Builder builder) {
        // The flags are copied by value, so changing the builder after build() does not affect
        // this instance.
        purchase = builder.purchase;
        parentalControls = builder.parentalControls;
    }

    public static class Builder {
        public boolean purchase;
        public boolean parentalControls;

        public IntlPinUsages build() {
            return new IntlPinUsages(this);
        }
    }


    // Object implementations

    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof IntlPinUsages)) return false;
        final IntlPinUsages obj = (IntlPinUsages)o;
         // Objects.equal autoboxes each boolean; the objects are equal only when both flags match.
         return Objects.equal(purchase, obj.purchase) && Objects.equal(parentalControls, obj.parentalControls);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode hashes the two boxed flags as an array, so order matters. With Boolean
        // hashes 1231 for true and 1237 for false, (true,false) gives (31+1231)*31+1237 = 40359,
        // while (false,true) gives (31+1237)*31+1231 = 40539.
        return Objects.hashCode(purchase, parentalControls);
    }

    @Override
    public String toString() {
         return MoreObjects.toStringHelper(this)
                            .add("purchase", purchase)
                            .add("parentalControls", parentalControls)
                            .toString();
    }


    // Parsers

    /**
     * Parses IntlPinUsages fields, skipping unknown fields.
     */
    public static class Parser extends JacksonJsonParserBase<IntlPinUsages> {



        /**
         * No per-field parser is kept because both flags go through the static
         * SimpleParsers.parsePrimitiveBoolean.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public IntlPinUsages parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block closes the trace whether parseInternal returns or throws.
            final Object refMarker = proxy.beginTrace(IntlPinUsages.class.getSimpleName() + ":ParseTree");
            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(refMarker);
            }
        }

        @Nonnull
        @Override
        public IntlPinUsages parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object refMarker = proxy.beginTrace(IntlPinUsages.class.getSimpleName() + ":Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(refMarker);
            }
        }

        // Tree-based parse implementation
        @Nonnull
        private IntlPinUsages parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException {

            // fieldNames() is empty on non-object Jackson nodes, so without this check an array or
            // scalar would yield both flags false with no error.
            JsonParsingUtils.throwIfNotObject(node, IntlPinUsages.class.getSimpleName());

            final Builder builder = new Builder();
            final Iterator<String> iterator = node.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode fieldNode = node.get(fieldName);

                switch (fieldName) {

                    case "purchase":
                        try {
                            // A JSON null cannot be stored in a primitive, so it becomes a
                            // contract failure that is caught just below and reported, and the
                            // flag keeps its default false. For example,
                            // {"purchase":null,"parentalControls":true} gives purchase=false and
                            // parentalControls=true, with one exception report.
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field purchase can't be null");
                            }
                            builder.purchase = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                        } catch (final JsonContractException e) {
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + IntlPinUsages.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    case "parentalControls":
                        try {
                            if (fieldNode.isNull()) {
                                throw new JsonContractException("primitive field parentalControls can't be null");
                            }
                            builder.parentalControls = SimpleParsers.parsePrimitiveBoolean(fieldNode);
                        } catch (final JsonContractException e) {
                            ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + IntlPinUsages.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                        }
                        break;

                    default:
                        break;
                    }
            }

            return builder.build();
        }

        // Stream-based parse implementation
        @Nonnull
        private IntlPinUsages parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // The caller must position jp on this object's START_OBJECT token before calling.
            JsonValidator.checkEqual(JsonToken.START_OBJECT,
                    jp.getCurrentToken(),
                    jp);

            do {
                final JsonToken token = jp.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }

                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();

                    // Advances from the key to its value token, which the null check and the
                    // boolean parser both read as current.
                    jp.nextToken();
                    final JsonToken value = jp.getCurrentToken();
                    switch (fieldName) {
                        case "purchase":
                            try {
                                // The null check runs on the value token before any parse call, so
                                // parsePrimitiveBoolean never sees VALUE_NULL.
                                if (value == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field purchase can't be null");
                                }
                                builder.purchase = SimpleParsers.parsePrimitiveBoolean(jp);
                            } catch (final JsonContractException e) {
                                // On a scalar value skipChildren does nothing. If the bad value
                                // was an object or array, it moves to the matching end so that
                                // value's contents are not read as fields here.
                                jp.skipChildren();
                                ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + IntlPinUsages.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                            }
                            break;

                        case "parentalControls":
                            try {
                                if (value == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field parentalControls can't be null");
                                }
                                // A repeated key is parsed again, and the later value overwrites
                                // the earlier one.
                                builder.parentalControls = SimpleParsers.parsePrimitiveBoolean(jp);
                            } catch (final JsonContractException e) {
                                jp.skipChildren();
                                ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + IntlPinUsages.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                            }
                            break;

                        default:
                            // Skipping the whole value of an unknown key stops its nested keys,
                            // such as an inner "purchase", from being taken as this object's
                            // flags.
                            jp.skipChildren();
                    }

                }
            } while (true);

            // The loop stops at the first token that JsonValidator.isInsideObject rejects; any
            // flag not seen by then stays false.
            return builder.build();
        }
    }

}
