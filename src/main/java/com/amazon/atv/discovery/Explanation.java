/*
 * Holds an explanation made of two required strings, itemId and source, and reads it from JSON
 * either as a tree or as a token stream. Each parse entry point wraps a matching parseInternal in
 * a begin/end trace pair. Each parseInternal fills a mutable Builder in whatever order the fields
 * arrive. A field that fails to parse is reported and left null, so the rest of the object is
 * still read. Only after the whole object has been read are both fields checked for null, and then
 * build() runs the constructor, which rejects nulls a second time.
 */
package com.amazon.atv.discovery;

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
 * Every instance has both fields non-null, because the only constructor checks them.
 */
public class Explanation {
    public final String itemId;
    public final String source;

    private Explanation(final Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with this message, so calling
        // build() directly while either builder field is unset fails here.
        itemId = Preconditions.checkNotNull(builder.itemId, "Unexpected null field: itemId");
        source = Preconditions.checkNotNull(builder.source, "Unexpected null field: source");
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Explanation)) {
            return false;
        }
        final Explanation other = (Explanation) o;
        // Both fields are non-null, so this is plain String equality on itemId and source.
        // hashCode uses the same two fields, so equal objects hash alike.
        return Objects.equal(this.itemId, other.itemId) &&
                Objects.equal(this.source, other.source);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(itemId, source);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("itemId", itemId)
                .add("source", source)
                .toString();
    }

    /**
     * Fields may be set in any order and may stay null until build(), which is the first place the
     * non-null rule is applied.
     */
    public static class Builder {
        public String itemId;
        public String source;

        public Explanation build() {
            return new Explanation(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Explanation> {
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public Explanation parse(@Nonnull final JsonNode rootNode) throws IOException,
                JsonContractException {
            final ServiceTypesProxy stInstance = ServiceTypesProxy.getInstance();
            final Object traceId = stInstance.beginTrace("Explanation:ParseTree");
            // The finally block makes endTrace run even when parseInternal throws, including on a
            // missing required field.
            try {
                return parseInternal(rootNode);
            } finally {
                stInstance.endTrace(traceId);
            }
        }

        @Nonnull
        @Override
        public Explanation parse(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException {
            final ServiceTypesProxy stInstance = ServiceTypesProxy.getInstance();
            final Object traceId = stInstance.beginTrace("Explanation:Parse");
            try {
                return parseInternal(jp);
            } finally {
                stInstance.endTrace(traceId);
            }
        }

        @Nonnull
        private Explanation parseInternal(@Nonnull final JsonNode rootNode) throws IOException,
                JsonContractException {
            // A root that is not an object stops here, before any field is read or checked.
            JsonParsingUtils.throwIfNotObject(rootNode, "Explanation");
            final Builder builder = new Builder();

            for (final Iterator<String> iterator = rootNode.fieldNames(); iterator.hasNext(); ) {
                final String fieldName = iterator.next();
                final JsonNode fieldValue = rootNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "itemId":
                            // A JSON null becomes a Java null here without error. The field then
                            // fails the required check after the loop, the same as if it were
                            // absent.
                            builder.itemId = fieldValue.isNull() ?
                                    null : mStringParser.parse(fieldValue);
                            break;
                        case "source":
                            builder.source = fieldValue.isNull() ?
                                    null : mStringParser.parse(fieldValue);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName
                            + " failed to parse when parsing Explanation so we may drop this"
                            + " from the response (if field was required). Will try to continue"
                            + " parsing.");
                }
            }

            // The checks run only after every field is read, because the two fields can appear in
            // either order. Without them, a missing itemId would reach the constructor and surface
            // as a NullPointerException rather than through the parser's own check. Example:
            // {"itemId":"a"} leaves source null, so the source check fails.
            JsonParsingUtils.checkNotNull(builder.itemId, this, "itemId");
            JsonParsingUtils.checkNotNull(builder.source, this, "source");
            return builder.build();
        }

        @Nonnull
        private Explanation parseInternal(@Nonnull final JsonParser jp) throws IOException,
                JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must have advanced the stream to the object's START_OBJECT before calling
            // parse.
            JsonValidator.checkEqual(
                    JsonToken.START_OBJECT,
                    jp.getCurrentToken(),
                    jp);

            JsonToken token;
            // The loop runs until the token leaves the object, and tokens other than field names
            // at this level are passed over.
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = jp.getCurrentName();
                // This moves from the name to its value, so both the null test and the string
                // parser see the value token.
                jp.nextToken();
                final JsonToken fieldValue = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "itemId":
                            builder.itemId = (fieldValue == JsonToken.VALUE_NULL) ?
                                    null : mStringParser.parse(jp);
                            break;
                        case "source":
                            // Example: {"source":"s","itemId":"i"} is read in stream order, source
                            // first, and the order has no effect because both fields are checked
                            // after the loop.
                            builder.source = (fieldValue == JsonToken.VALUE_NULL) ?
                                    null : mStringParser.parse(jp);
                            break;
                        default:
                            // An unknown field's nested object or array is skipped whole, so its
                            // inner names are not read as this object's fields.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException jce) {
                    // If the failing value still sits on an object or array start, this moves past
                    // it so the loop continues at this object's level.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce, fieldName
                            + " failed to parse when parsing Explanation so we may drop this"
                            + " from the response (if field was required). Will try to continue"
                            + " parsing.");
                }
            }

            // These are the same required-field checks as on the tree path, made after the
            // object's end is reached, so a field that failed to parse or arrived as null rejects
            // the whole Explanation here.
            JsonParsingUtils.checkNotNull(builder.itemId, this, "itemId");
            JsonParsingUtils.checkNotNull(builder.source, this, "source");
            return builder.build();
        }
    }
}
