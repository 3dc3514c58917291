/*
 * Models a placeholder item, an Item subtype with optional display text and a required
 * placeHolderType string, and builds it from JSON. Parser offers two paths, one over a JsonNode
 * tree and one over a streaming JsonParser. Both fill a mutable Builder field by field, log and
 * skip any field that fails to parse, then check the required fields type, version and
 * placeHolderType before calling build(). The private constructor is reached only through
 * Builder.build(). It hands the builder to Item's constructor for the shared fields, then wraps or
 * validates the two fields declared here.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PlaceHolder extends Item {

    /**
     * super(builder) sets the inherited fields first. A null text becomes an absent Optional,
     * while a null placeHolderType makes Guava's checkNotNull throw NullPointerException, so
     * build() can't return a PlaceHolder without one.
     */
    private PlaceHolder(@Nonnull final Builder builder) {
        super(builder);

        text = Optional.fromNullable(builder.text);

        placeHolderType = Preconditions.checkNotNull(builder.placeHolderType, "Unexpected null field: placeHolderType");
    }

    /**
     * String containing the text to display.
     */
    public final Optional<String> text;

    /**
     * Identifies the type of this PlaceHolder.
     */
    @Nonnull
    public final String placeHolderType;

    /**
     * Identity returns true at once, and instanceof rejects null and other types. The inherited
     * Item state must then match through super.equals before the two local fields are compared;
     * Objects.equal treats two absent Optionals as equal.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof PlaceHolder)) {
            return false;
        }

        final PlaceHolder otherObj = (PlaceHolder) other;
        return super.equals(other) &&
                Objects.equal(text, otherObj.text) &&
                Objects.equal(placeHolderType, otherObj.placeHolderType);
    }

    /**
     * Mixes super.hashCode() with the same two fields that equals compares, so equal objects get
     * equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(super.hashCode(), text, placeHolderType);
    }

    /**
     * Only text and placeHolderType are printed; state held by Item does not appear in this
     * output.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("text", text)
                .add("placeHolderType", placeHolderType)
                .toString();
    }

    /**
     * Mutable holder with public fields and no checks of its own. Besides text and
     * placeHolderType, the parser sets type, version, metadata, analytics and debugAttributes
     * through fields inherited from Item.Builder. Validation happens only when build() runs the
     * constructor.
     */
    public static class Builder extends Item.Builder {

        public String text;

        public String placeHolderType;

        @Nonnull
        public PlaceHolder build() {
            return new PlaceHolder(this);
        }
    }
    /**
     * Each parser instance builds its own enum parser, its own string-to-string map parser for
     * metadata, and an Analytics parser bound to the same ObjectMapper. The string parser is a
     * shared singleton.
     */
    public static class Parser extends JacksonJsonParserBase<PlaceHolder> {
        private final EnumParser<ItemType> mItemTypeParser = EnumParser.newParser(ItemType.class);
        private final MapParser<String, String> mStringMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE,
                SimpleParsers.StringParser.INSTANCE);
        private final Analytics.Parser mAnalyticsParser;
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper om) {
            super(om);
            mAnalyticsParser = new Analytics.Parser(om);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * The trace is opened before parsing and closed in finally, so it ends even when
         * parseInternal throws.
         */
        @Override
        @Nonnull
        public PlaceHolder parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTreeTraceHandle = proxy.beginTrace("PlaceHolder:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(parseTreeTraceHandle);
            }
        }

        /**
         * Same tracing as the tree overload; jp must already sit on the object's START_OBJECT
         * token, which the internal method checks.
         */
        @Override
        @Nonnull
        public PlaceHolder parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTraceHandle = proxy.beginTrace("PlaceHolder:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(parseTraceHandle);
            }
        }

        @Nonnull
        private PlaceHolder parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Non-object roots are rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "PlaceHolder");

            final Builder builder = new Builder();

            final Iterator<String> it = root.fieldNames();
            while (it.hasNext()) {
                final String fieldName = it.next();
                final JsonNode childNode = root.get(fieldName);
                // The try covers one field, so a contract failure costs only that field and the
                // loop moves on to the next name.
                try {
                    switch (fieldName) {
                      case "type":
                        builder.type = !childNode.isNull() ? mItemTypeParser.parse(childNode) : null;
                        break;
                      // A JSON null becomes a contract failure here, and the catch below logs it
                      // like any other bad value instead of letting it leave this method.
                      case "version":
                    	if (childNode.isNull()) {
                          throw new JsonContractException("primitive field version can't be null");
                        } else {
                          builder.version = SimpleParsers.parsePrimitiveInt(childNode);
                        }
                        break;
                      case "metadata":
                        builder.metadata = !childNode.isNull() ? mStringMapParser.parse(childNode) : null;
                        break;
                      case "analytics":
                        builder.analytics = !childNode.isNull() ? mAnalyticsParser.parse(childNode) : null;
                        break;
                      case "debugAttributes":
                        builder.debugAttributes = !childNode.isNull() ? mStringParser.parse(childNode) : null;
                        break;
                      case "text":
                        builder.text = !childNode.isNull() ? mStringParser.parse(childNode) : null;
                        break;
                      case "placeHolderType":
                        builder.placeHolderType = !childNode.isNull() ? mStringParser.parse(childNode) : null;
                        break;
                      // Unknown names are ignored; in the tree each value is a separate node, so
                      // nothing needs skipping.
                      default:
                        break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + "PlaceHolder" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked only after every name is read, so their order in the
            // JSON does not matter; text, metadata, analytics and debugAttributes may stay null.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            JsonParsingUtils.checkNotNull(builder.placeHolderType, this, "placeHolderType");

            return builder.build();
        }

        @Nonnull
        private PlaceHolder parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // Fails unless the parser is positioned on START_OBJECT, so callers must advance to
            // the object before calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken cur;
            // Each pass reads one token, and the loop runs while JsonValidator.isInsideObject
            // accepts it; tokens other than field names are passed over.
            while (JsonValidator.isInsideObject(cur = jp.nextToken())) {
                if (cur != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Moves onto the field's value. curToken separates a JSON null, a single token the
                // next nextToken passes over, from a value the chosen parser consumes.
                jp.nextToken();
                final JsonToken curToken = jp.getCurrentToken();
                try {
                switch (fieldName) {
                  case "type":
                    builder.type = curToken != JsonToken.VALUE_NULL ? mItemTypeParser.parse(jp) : null;
                    break;
                  case "version":
                	if (curToken == JsonToken.VALUE_NULL) {
                        throw new JsonContractException("primitive field version can't be null");
                      } else {
                        builder.version = SimpleParsers.parsePrimitiveInt(jp);
                      }
                    break;
                  case "metadata":
                    builder.metadata = curToken != JsonToken.VALUE_NULL ? mStringMapParser.parse(jp) : null;
                    break;
                  case "analytics":
                    builder.analytics = curToken != JsonToken.VALUE_NULL ? mAnalyticsParser.parse(jp) : null;
                    break;
                  case "debugAttributes":
                    builder.debugAttributes = curToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                    break;
                  case "text":
                    builder.text = curToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                    break;
                  case "placeHolderType":
                    builder.placeHolderType = curToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                    break;
                  default:
                    // skipChildren jumps past a whole unknown object or array and does nothing on
                    // a scalar, so the next nextToken lands at the following field.
                    jp.skipChildren();
                    break;
                }
                } catch (final JsonContractException e) {
                    // When the current token still opens an object or array, skipChildren moves
                    // past its end before the failure is logged, so the loop resumes at a field
                    // boundary.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " + "PlaceHolder" + " so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.type, this, "type");

            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            JsonParsingUtils.checkNotNull(builder.placeHolderType, this, "placeHolderType");

            return builder.build();
        }
    }
}
