/*
 * Turns an X-Ray item action target, a JSON object with "type", "version" and "item", into an
 * immutable XRayItemActionTarget. The nested Parser takes either a parsed JsonNode tree or a
 * streaming JsonParser, and each entry point wraps its parseInternal variant in a trace span. Both
 * variants fill a Builder field by field and report per-field contract errors without stopping.
 * They then run the missing-field checks and call build(). The private constructor requires a
 * non-null item, so a target without one cannot be built by any route.
 */
package com.amazon.atv.xrayv2;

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
 * Adds a required item to the fields inherited from XRayActionTargetBase, whose builder supplies
 * type and version.
 */
public class XRayItemActionTarget extends XRayActionTargetBase {

    /**
     * Preconditions.checkNotNull throws NullPointerException with the given message when
     * builder.item is null, so a Builder whose item was never set fails at build() rather than
     * producing a target without one.
     */
    private XRayItemActionTarget(final Builder builder) {
        super(builder);
        item = Preconditions.checkNotNull(builder.item,
                "Unexpected null field: item");
    }

    public final Item item;

    /**
     * Two targets are equal only when both are XRayItemActionTarget, the inherited fields match by
     * super.equals, and the items are equal (two null items would also count as equal, though the
     * constructor never allows null).
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof XRayItemActionTarget)) {
            return false;
        }
        final XRayItemActionTarget other = (XRayItemActionTarget)obj;
        return super.equals(obj) &&
            Objects.equal(this.item, other.item);
    }

    @Override
    public int hashCode() {
        // Combines the inherited hash with the item's hash, so objects that are equal under equals
        // above get the same hash code.
        return Objects.hashCode(
                super.hashCode(),
                this.item);
    }

    @Override
    public String toString() {
        // The string shows only the item; the inherited type and version are not printed.
        return MoreObjects.toStringHelper(this)
                .add("item", item)
                .toString();
    }

    /**
     * Mutable, public-field holder that both parse paths fill in; build() hands it to the private
     * constructor, which reads item once.
     */
    public static class Builder extends XRayActionTargetBase.Builder {

        public Item item;

        public XRayItemActionTarget build() {
            return new XRayItemActionTarget(this);
        }
    }

    /**
     * A parser for objects of type {@link XRayItemActionTarget}.
     */
    public static class Parser extends JacksonJsonParserBase<XRayItemActionTarget> {

        /**
         * The item parser shares this parser's ObjectMapper, so nested "item" objects are read
         * with the same configuration.
         */
        public Parser(@Nonnull ObjectMapper objMapper) {
            super(objMapper);
            mItemParser = new Item.Parser(objMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public XRayItemActionTarget parse(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            // endTrace runs in the finally block, so the span is closed even when parsing throws.
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object tracingHandle = proxy.beginTrace("XRayItemActionTarget:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(tracingHandle);
            }
        }

        @Override
        @Nonnull
        public XRayItemActionTarget parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object tracingHandle = proxy.beginTrace("XRayItemActionTarget:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(tracingHandle);
            }
        }

        @Nonnull
        private XRayItemActionTarget parseInternal(@Nonnull final JsonNode tree)
            throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read, so the loop below can assume
            // fieldNames() lists object keys.
            JsonParsingUtils.throwIfNotObject(tree, "XRayItemActionTarget");
            final Builder objBuilder = new Builder();
            Iterator<String> fieldNameIter = tree.fieldNames();

            // Keys are handled in whatever order the tree gives them; a key other than the three
            // known names matches no case and is ignored.
            while (fieldNameIter.hasNext()) {
                String currentField = fieldNameIter.next();
                JsonNode currentNode = tree.get(currentField);
                try {
                    switch (currentField) {
                        case "type":
                            objBuilder.type =
                                    currentNode.isNull() ? null :
                                    mStringParser.parse(currentNode);
                            break;

                        case "version":
                            // A JSON null for version is turned into a contract error here rather
                            // than being stored, because the value is read as a primitive int.
                            if (currentNode.isNull()) {
                                throw new JsonContractException(
                                    "primitive field version can't be null");
                            }
                            objBuilder.version = SimpleParsers.parsePrimitiveInt(currentNode);
                            break;

                        case "item":
                            objBuilder.item =
                                    currentNode.isNull() ? null :
                                    mItemParser.parse(currentNode);
                            break;
                    }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex,
                            currentField + " failed to parse when parsing XRayItemActionTarget" +
                                    " so we may drop this from the response (if field was " +
                                    "required). Will try to continue parsing.");
                }
            }
            // Do a few basic sanity checks
            JsonParsingUtils.checkNotNull(objBuilder.type, this, "type");
            JsonParsingUtils.checkNotNull(objBuilder.version, this, "version");
            JsonParsingUtils.checkNotNull(objBuilder.item, this, "item");

            // Even if the checks above let a null item through, the constructor's Preconditions
            // check still rejects it.
            return objBuilder.build();

        }

        @Nonnull
        private XRayItemActionTarget parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException {
            final Builder objBuilder = new Builder();
            String fieldName;
            JsonToken nextToken;
            // Precondition: the caller must have the parser positioned on the object's
            // START_OBJECT token; this method consumes everything up to the object's end.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

             // Each pass reads one token; only FIELD_NAME tokens start work, and the loop stops
             // once JsonValidator.isInsideObject rejects the token read.
             while (JsonValidator.isInsideObject(nextToken = jp.nextToken())) {
                 if (nextToken != JsonToken.FIELD_NAME) {
                     continue;
                 }
                 fieldName = jp.getCurrentName();
                 // Moves onto the value token so the null test and the sub-parsers below see the
                 // value, not the name.
                 nextToken = jp.nextToken();
                 try {
                     switch (fieldName) {
                         case "type":
                             objBuilder.type =
                                     nextToken == JsonToken.VALUE_NULL ? null :
                                     mStringParser.parse(jp);
                             break;
                         case "version":
                             if (nextToken == JsonToken.VALUE_NULL) {
                                 throw new JsonContractException(
                                     "primitive field version can't be null");
                             }
                             objBuilder.version = SimpleParsers.parsePrimitiveInt(jp);
                             break;
                         case "item":
                             objBuilder.item =
                                     nextToken == JsonToken.VALUE_NULL ? null :
                                     mItemParser.parse(jp);
                             break;
                        // For an unknown key such as "extra":[1,2], skipChildren jumps to the
                        // matching closing token; for a scalar value it does nothing, which is
                        // also correct since the scalar is a single token.
                        default:
                            // skip the value so as to not disrupt the parser position
                            jp.skipChildren();
                            break;
                     }
                 } catch (JsonContractException ex) {
                     ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing XRayItemActionTarget" +
                                    " so we may drop this from the response (if field was " +
                                    "required). Will try to continue parsing.");
                 }
             }
            // Do a few basic sanity checks
            JsonParsingUtils.checkNotNull(objBuilder.type, this, "type");
            JsonParsingUtils.checkNotNull(objBuilder.version, this, "version");
            JsonParsingUtils.checkNotNull(objBuilder.item, this, "item");

             return objBuilder.build();
        }

        /**
         * Both sub-parsers are created once in the constructor and reused for every field and
         * every call.
         */
        private final Item.Parser mItemParser;
        private final SimpleParsers.StringParser mStringParser;
    }
}
