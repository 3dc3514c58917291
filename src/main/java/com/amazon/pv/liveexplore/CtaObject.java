/*
 * Holds a call-to-action's path and label as an immutable pair of strings, and turns JSON into
 * that pair in one of two ways: from an already-built Jackson tree or by reading tokens from a
 * streaming parser. Both parse entry points wrap their work in a trace from ServiceTypesProxy and
 * then fill a mutable Builder field by field. A field that fails to parse is reported and skipped,
 * so the others can still be read. Both fields are checked for null after the loop, and the
 * constructor checks them again, so no instance exists without both values.
 */
package com.amazon.pv.liveexplore;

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
 * POJO representing a CTA (call-to-action) object
 */
public class CtaObject {

    /**
     * Set only from a Builder and never null, because the constructor rejects null; with no
     * setters, an instance keeps its values for its whole life.
     */
    public final String path;

    public final String label;

    /**
     * Builder for {@link CtaObject}
     */
    public static class Builder {
        /**
         * Public and mutable so the parser can assign it directly; it stays null until assigned,
         * and an explicit JSON null also leaves it null.
         */
        public String path;

        public String label;

        public CtaObject build() {
            return new CtaObject(this);
        }

    }

    /**
     * Guava's checkNotNull throws NullPointerException with the given message, so build() on a
     * Builder missing either field fails here, even when the parser is bypassed.
     */
    private CtaObject(@Nonnull final Builder builder) {
        path = Preconditions.checkNotNull(builder.path, "Unexpected null field: path");
        label = Preconditions.checkNotNull(builder.label, "Unexpected null field: label");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof CtaObject)) {
            return false;
        } else {
            final CtaObject other = (CtaObject)obj;
            // Compares the same two fields that hashCode combines, which keeps equal objects
            // hashing alike.
            return (Objects.equal(this.path, other.path))
                && (Objects.equal(this.label, other.label));
        }
    }

    @Override
    public int hashCode() {
        //CHECKSTYLE:OFF
        return Objects.hashCode(path, label);
        //CHECKSTYLE:ON
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("path", path)
            .add("label", label)
            .toString();
    }

    /**
     * Parser for {@link CtaObject}
     */
    public static class Parser extends JacksonJsonParserBase<CtaObject> {

        /**
         * One shared string parser is used for both fields; it holds no per-call state in this
         * class.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /**
         * Constructor
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public CtaObject parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token from beginTrace must be handed back to endTrace, and the finally block
            // does this even when parseInternal throws.
            final Object token = serviceTypesProxy.beginTrace("CtaObject:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public CtaObject parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("CtaObject:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private CtaObject parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read, so arrays or scalars never reach
            // the field loop.
            JsonParsingUtils.throwIfNotObject(node, "CtaObject");
            final Builder builder = new Builder();

            final Iterator<String> fieldIter = node.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "path": {
                            // An explicit JSON null is stored as null instead of being given to
                            // the string parser, so {"path": null} gets past the switch but is
                            // caught by the required-field check below.
                            builder.path = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        }
                        case "label": {
                            builder.label = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                            break;
                        }
                        default:
                            // Ignore unknown field
                            break;
                    }
                } catch (final JsonContractException e) {
                    // The failure is reported and the loop moves on; the builder field keeps its
                    // earlier value (null if none), so one bad field does not stop the others from
                    // being read.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CtaObject so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Required fields are checked here, before build(), with this parser passed in; for
            // {"path":"/a"} the loop succeeds but label is still null at this point.
            JsonParsingUtils.checkNotNull(builder.path, this, "path");
            JsonParsingUtils.checkNotNull(builder.label, this, "label");
            return builder.build();
        }

        @Nonnull
        private CtaObject parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must already have moved the parser onto the object's START_OBJECT token;
            // this method reads from the first field onward.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken currentToken;
            // Iterate through the object, stopping every time we find a field name to parse
            while (JsonValidator.isInsideObject(currentToken = jp.nextToken())) {
                if (currentToken == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    // Steps from the field name to its value, so the null test and the string
                    // parser both see the value token, for example VALUE_NULL for "label": null.
                    jp.nextToken();
                    currentToken = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "path": {
                                builder.path = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            }
                            case "label": {
                                builder.label = currentToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                                break;
                            }
                            // skipChildren moves past a whole nested object or array and does
                            // nothing for a scalar, so an unknown field's inner fields are never
                            // read as this object's fields.
                            default:
                                // Ignore unknown field
                                jp.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // Skipping the rest of a container value after a failure leaves the parser
                        // at the end of that value, so the next nextToken reaches the following
                        // field.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing CtaObject so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            // Same required-field check as the tree variant; a field that was missing or failed to
            // parse is still null here.
            JsonParsingUtils.checkNotNull(builder.path, this, "path");
            JsonParsingUtils.checkNotNull(builder.label, this, "label");
            return builder.build();
        }
    }

}
