/*
 * Holds an X-Ray action target that points at a discovery Item, and reads it from JSON either as a
 * built tree or token by token from a stream. Both parse paths fill a Builder one field at a time.
 * They log and skip any field whose value breaks its contract, then require type, version and item
 * before building. The constructor is private, so instances come only through Builder.build(),
 * which rejects a null item and hands the builder to the base class for the inherited fields.
 */
package com.amazon.avod.xray;

import com.amazon.atv.discovery.Item;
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

public class XRayItemActionTarget extends XRayActionTargetBase {
    /**
     * Never null once an instance exists, because the constructor enforces it.
     */
    public final Item item;

    // private: use the Builder
    private XRayItemActionTarget(XRayItemActionTarget.Builder builder) {
        super(builder);
        // Preconditions throws NullPointerException with this message when item is unset, so code
        // that fills a Builder by hand must set item before build().
        this.item = Preconditions.checkNotNull(builder.item, "Unexpected null field: item");

    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof XRayItemActionTarget)) {
            return false;
        }

        XRayItemActionTarget other = (XRayItemActionTarget) o;

        // Inherited fields are compared by super.equals, which receives o itself and so makes its
        // own type check, then item is compared.
        return super.equals(o) &&
                Objects.equal(this.item, other.item);
    }

    @Override
    public int hashCode() {
        // Folds the base hash in with item, so objects that are equal under equals() get the same
        // hash.
        return Objects.hashCode(super.hashCode(), item);
    }

    @Override
    public String toString() {
        // Lists only item; inherited fields such as type and version do not appear in the output.
        return MoreObjects.toStringHelper(this)
            .add("item", item)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<XRayItemActionTarget> {

        /**
         * Built on the same ObjectMapper as this parser, so nested Item values are read with the
         * same mapper.
         */
        private final Item.Parser mItemParser;

        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper oMapper) {
            super(oMapper);
            mItemParser = new Item.Parser(oMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public XRayItemActionTarget parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends even when parsing throws; the ParseTree
            // label tells tree parses apart from streaming ones.
            final Object parseTraceToken = proxy.beginTrace("XRayItemActionTarget:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(parseTraceToken);
            }
        }

        @Nonnull
        @Override
        public XRayItemActionTarget parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTraceToken = proxy.beginTrace("XRayItemActionTarget:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(parseTraceToken);
            }
        }

        @Nonnull
        private XRayItemActionTarget parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects any node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(root, "XRayItemActionTarget");

            final XRayItemActionTarget.Builder builder = new XRayItemActionTarget.Builder();

            // Field names that no case matches are ignored; a tree node needs no skipping.
            for (Iterator<String> fields = root.fieldNames(); fields.hasNext();) {
                final String fieldname = fields.next();
                final JsonNode fieldval = root.get(fieldname);
                try {
                    switch (fieldname) {
                        case "item":
                        {
                            // A JSON null leaves item null, and the required-field check after the
                            // loop then reports it.
                            builder.item = fieldval.isNull() ? null : mItemParser.parse(fieldval);
                            break;
                        }
                        case "type":
                        {
                            builder.type = fieldval.isNull() ? null : mStringParser.parse(fieldval);
                            break;
                        }
                        case "version":
                        {
                            // Throwing here hands the bad field to the catch below to be logged,
                            // which leaves version unset for the required-field check.
                            if (fieldval.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(fieldval);
                            break;
                        }
                    }
                } catch (JsonContractException e) {
                    // A contract failure in one field is logged and the loop goes on, so a bad
                    // type still lets a valid item be read.
                    ServiceTypesProxy.getInstance().exception(e, fieldname + " failed to parse when parsing XRayItemActionTarget so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Required fields are checked only after every field is read, so they may appear in
            // any order in the input.
            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.item, this, "item");

            return builder.build();
        }

        @Nonnull
        private XRayItemActionTarget parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final XRayItemActionTarget.Builder builder = new XRayItemActionTarget.Builder();

            // The parser must already sit on the object's START_OBJECT token, and the loop runs
            // until that object ends.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                // Only field names start work here, because each value token is consumed in the
                // switch.
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldname = jp.getCurrentName();
                // Steps from the name onto its value, so each sub-parser starts on the value
                // token.
                jp.nextToken();
                final JsonToken curToken = jp.getCurrentToken();
                try {
                    switch (fieldname) {
                        case "item":
                        {
                            builder.item = curToken == JsonToken.VALUE_NULL ? null : mItemParser.parse(jp);
                            break;
                        }
                        case "type":
                        {
                            builder.type = curToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;
                        }
                        case "version":
                        {
                            if (curToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            }
                            builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            break;
                        }
                        default:
                        {
                            // For an object or array value this jumps to its closing token, so the
                            // next nextToken() lands on the following field; a scalar needs no
                            // skipping.
                            jp.skipChildren();
                        }
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldname + " failed to parse when parsing XRayItemActionTarget so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.type, this, "type");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.item, this, "item");

            return builder.build();
        }
    }

    /**
     * Its public fields are filled by the parsers, and each build() call makes a new instance from
     * their current values.
     */
    public static class Builder extends XRayActionTargetBase.Builder {
        public Item item;

        public Builder() {
        }

        public XRayItemActionTarget build() {
            return new XRayItemActionTarget(this);
        }
    }
}
