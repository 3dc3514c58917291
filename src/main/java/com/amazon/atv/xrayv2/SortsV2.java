/*
 * Holds an immutable list of SortBase entries on top of the state inherited from SortsBase, and
 * builds that object from JSON. The nested Parser accepts either a Jackson tree node or a
 * streaming JsonParser. Both routes wrap the work in a ServiceTypesProxy trace and fill a Builder
 * field by field. A field whose value breaks the contract is reported and skipped. Both then check
 * that sortList was set before Builder.build passes the builder to the private constructor. Only
 * sortList and version are read from the input.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class SortsV2 extends SortsBase {

    /**
     * Never null on a built instance, because the constructor rejects a null list. Nothing here
     * checks its size.
     */
    @Nonnull
    public final ImmutableList<SortBase> sortList;

    /**
     * Only reachable through Builder.build. super(builder) fills the inherited state first. A null
     * builder.sortList then throws NullPointerException with the given message, so a Builder used
     * by hand without sortList fails here.
     */
    private SortsV2(@Nonnull final SortsV2.Builder builder) {
        super(builder);

        sortList = Preconditions.checkNotNull(builder.sortList, "Unexpected null field: sortList");
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        // The instanceof test also admits subclasses. Inherited state is compared by
        // SortsBase.equals, which runs before sortList is compared.
        if (!(other instanceof SortsV2)) {
            return false;
        }

        final SortsV2 rhs = (SortsV2)other;

        return super.equals(other)
                && Objects.equal(this.sortList, rhs.sortList);
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with sortList, the same two parts that equals compares.
        return Objects.hashCode(super.hashCode(), sortList);
    }

    @Override
    public String toString() {
        // Prints sortList only; state inherited from SortsBase does not appear in the text.
        return MoreObjects.toStringHelper(this)
                .add("sortList", sortList)
                .toString();
    }

    /**
     * Mutable and unchecked: fields may be set in any order and left null until build, where the
     * constructor enforces them. version comes from SortsBase.Builder.
     */
    public static class Builder extends SortsBase.Builder {
        public ImmutableList<SortBase> sortList;

        @Nonnull
        public SortsV2 build() {
            return new SortsV2(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SortsV2> {
        // Cached values for parsing
        @Nonnull private final ListParser<SortBase> mSortBaseListParser;

        /**
         * The SortBase list parser is built once here and reused by every parse call. The same
         * ObjectMapper is handed to the element parser.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

            // Initialize the cached values or cloned parsers
            mSortBaseListParser = ListParser.newParser(new SortBase.Parser(objectMapper));
        }

        @Nonnull
        @Override
        public SortsV2 parse(@Nonnull final JsonNode src) throws IOException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            // The trace opens before parsing and closes in finally, so it ends even when parsing
            // throws. The tree route is tagged ParseTree and the streaming route Parse.
            final Object beginTraceResponse = typesProxy.beginTrace("SortsV2:ParseTree");
            try {
                return parseInternal(src);
            } finally {
                typesProxy.endTrace(beginTraceResponse);
            }
        }

        @Nonnull
        @Override
        public SortsV2 parse(@Nonnull JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy typesProxy = ServiceTypesProxy.getInstance();
            final Object beginTraceResponse = typesProxy.beginTrace("SortsV2:Parse");
            try {
                return parseInternal(jp);
            } finally {
                typesProxy.endTrace(beginTraceResponse);
            }
        }

        @Nonnull
        private SortsV2 parseInternal(@Nonnull final JsonNode src) throws IOException, JsonContractException {
            // Input that is not a JSON object is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(src, "SortsV2");

            final SortsV2.Builder builder = new SortsV2.Builder();

            // Walks every field of the node. Names other than sortList and version match no case
            // and are ignored.
            final Iterator<String> fieldNames = src.fieldNames();
            while (fieldNames.hasNext()) {
                final String currentFieldName = fieldNames.next();
                final JsonNode value = src.get(currentFieldName);

                try {
                    switch (currentFieldName) {
                        case "sortList":
                            // An explicit null clears the field, which the check after the loop
                            // then catches. Otherwise each array element goes through
                            // SortBase.Parser.
                            builder.sortList = value.isNull() ? null : mSortBaseListParser.parse(value);
                            break;
                        case "version":
                            // A null version is a contract error, caught just below like any other
                            // field error. version keeps whatever the Builder held, and parsing
                            // carries on. For example, {"version": null, "sortList": [...]} with a
                            // valid list still reaches build.
                            if (value.isNull()) {
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                builder.version = SimpleParsers.parsePrimitiveInt(value);
                            }
                            break;
                    }
                } catch (JsonContractException e) {
                    // Report the failed field and keep parsing the remaining ones.
                    ServiceTypesProxy.getInstance().exception(e, currentFieldName + " failed to parse when parsing SortsV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // sortList is the only field checked after the loop; version is not checked here.
            JsonParsingUtils.checkNotNull(builder.sortList, this, "sortList");

            return builder.build();
        }

        @Nonnull
        private SortsV2 parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            // Precondition: the parser must already sit on this object's START_OBJECT token, as
            // checked below. The loop then consumes tokens up to the end of this object.
            final SortsV2.Builder builder = new SortsV2.Builder();

            String currentFieldName;
            JsonToken currentToken;
            // Check the first token is START_OBJECT
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Reads tokens while JsonValidator reports they are still inside the object. Any token
            // that is not a field name is passed over.
            while (JsonValidator.isInsideObject(currentToken = jp.nextToken())) {
                if (currentToken != JsonToken.FIELD_NAME) {
                    // go to next token since current token is not a field name
                    continue;
                }

                // Found the field name
                currentFieldName = jp.getCurrentName();

                // Move onto the value
                jp.nextToken();
                // From here the parser sits on the field's value, which each case reads from jp.
                currentToken = jp.getCurrentToken();

                try {
                    switch (currentFieldName) {
                        case "sortList":
                            // Each case assigns the builder field directly, so a repeated field
                            // name overwrites the earlier value.
                            builder.sortList = currentToken == JsonToken.VALUE_NULL ? null : mSortBaseListParser.parse(jp);
                            break;
                        case "version":
                            if (currentToken == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field version can't be null");
                            } else {
                                builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            }
                            break;
                        default:
                            // Unknown fields are skipped whole. skipChildren moves past a nested
                            // object or array and leaves a scalar as is, so keys inside the
                            // unknown value are never read as this object's own fields.
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    // Report the failed field and keep parsing the remaining ones.
                    ServiceTypesProxy.getInstance()
                            .exception(e, currentFieldName + " failed to parse when parsing SortsV2 so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // As in the tree route, only sortList is required.
            JsonParsingUtils.checkNotNull(builder.sortList, this, "sortList");

            return builder.build();
        }
    }
}
