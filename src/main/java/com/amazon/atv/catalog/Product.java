/*
 * Maps a JSON object to an immutable Product that carries one required string, asin.
 * Product.Parser has two entry points, one over an already built JsonNode tree and one over a
 * streaming JsonParser. Each wraps a private parseInternal in a ServiceTypesProxy trace, collects
 * the value into a mutable Builder and hands that Builder to the protected constructor. Unknown
 * fields are ignored, and a field that fails with JsonContractException is logged and skipped, so
 * apart from I/O errors it is the asin checks that reject input.
 */
package com.amazon.atv.catalog;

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

public class Product {
    /**
     * Mutable holder filled during parsing; asin may still be null here, and the constructor
     * rejects that.
     */
    public static class Builder {
        public String asin;

        public Product build() {
            return new Product(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Product> {
        /**
         * One shared string parser reads asin in both parse paths.
         */
        private final SimpleParsers.StringParser mbasicStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public Product parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // beginTrace returns an opaque token that must be passed back to endTrace; the finally
            // block closes the trace even when parsing throws.
            final Object metricEvent = proxy.beginTrace("Product:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(metricEvent);
            }
        }

        @Override
        @Nonnull
        public Product parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object metricEvent = proxy.beginTrace("Product:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(metricEvent);
            }
        }

        @Nonnull
        private Product parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {

        // Rejects a root that is not a JSON object before any field is read.
        JsonParsingUtils.throwIfNotObject(root, "Product");
        final Product.Builder builder = new Product.Builder();

        // In the tree path the whole object is already in memory, so unknown names fall through to
        // default with nothing to skip.
        Iterator<String> childIt = root.fieldNames();
        while (childIt.hasNext()) {
            final String childName = childIt.next();
            final JsonNode childValue = root.get(childName);
            try {
            switch (childName) {
            case "asin": {
                // An explicit JSON null and an absent key both leave asin null.
                builder.asin = childValue.isNull() ? null : mbasicStringParser.parse(childValue);
                break;
            }
            default: {
                break;
            }
            }
            } catch (final JsonContractException exc) {
                // Only JsonContractException is caught; it is logged and the loop moves on to the
                // next field, while IOException still propagates. An asin that failed here stays
                // null and meets the check after the loop.
                ServiceTypesProxy.getInstance().exception(exc, childName + " failed to parse when parsing " +
                "Product so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
        }

        // The required-field check runs after every field is seen, so asin may sit anywhere in the
        // object.
        JsonParsingUtils.checkNotNull(builder.asin, this, "asin");

            return builder.build();
        }

        @Nonnull
        private Product parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
        final Product.Builder builder = new Product.Builder();

        // Precondition: the caller must leave the parser on this object's START_OBJECT token; the
        // loop then consumes tokens through the object's end.
        JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
        while (JsonValidator.isInsideObject(parser.nextToken())) {
            // Each pass advances one token, and any token at this level that is not a field name
            // is passed over.
            if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                continue;
            }

            final String childName = parser.getCurrentName();
            // Steps from the field name onto its value, so the null test and the string parser see
            // the value token.
            parser.nextToken();
            final JsonToken childToken = parser.getCurrentToken();
            try {
            switch (childName) {
            case "asin": {
                builder.asin = childToken == JsonToken.VALUE_NULL ? null :
                        mbasicStringParser.parse(parser);
                break;
            }
            default: {
                // skipChildren jumps from a START_OBJECT or START_ARRAY to its matching end and
                // does nothing on a scalar. Example: for {"asin":"B1","x":{"y":1}} the x object is
                // skipped whole, and the next pass reads the root END_OBJECT and stops.
                parser.skipChildren();
                break;
            }
            }
            } catch (final JsonContractException exc) {
                // If the failed value's opening token is still current, this skips its subtree so
                // the loop stays aligned on field names.
                parser.skipChildren();
                ServiceTypesProxy.getInstance().exception(exc, childName + " failed to parse when parsing " +
                "Product so we may drop this from the response (if field was required). Will try to continue parsing.");
            }
        }

        JsonParsingUtils.checkNotNull(builder.asin, this, "asin");

            return builder.build();
        }
    }

    public final String asin;

    protected Product(final Product.Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with this message, so no Product
        // holds a null asin, even one built straight from a Builder.
        this.asin = Preconditions.checkNotNull(builder.asin, "Unexpected null field: asin");
    }

    /**
     * @return true if the given object is equal to this object.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        // instanceof, not an exact class test, lets a subclass instance compare equal when its
        // asin matches.
        if (!(other instanceof Product)) {
            return false;
        }

        final Product otherProduct = (Product)other;
        // Identity rests on asin alone, the same value hashCode uses.
        return Objects.equal(asin, otherProduct.asin);
    }

    /**
     * @return the hash code for this object.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(asin);
    }

    /**
     * @return a debug string representation.
     */
    @Override
    @Nonnull
    public String toString() {
        final MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("asin", asin);
        return helper.toString();
    }
}
