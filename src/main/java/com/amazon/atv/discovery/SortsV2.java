/*
 * Holds a list of SortBase entries read from JSON, alongside the version field the parser sets on
 * the base builder. The nested Parser accepts either a JsonNode tree or a streaming JsonParser,
 * maps the sortList array through a ListParser wrapping SortBase.Parser, ignores unknown fields,
 * and logs and skips fields that fail their contract. After the loop sortList must be non-null:
 * JsonParsingUtils checks it, and the private constructor throws NullPointerException if it is
 * null.
 */
package com.amazon.atv.discovery;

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

/**
 * This is an immutable {@link SortsV2} object.
 */
public class SortsV2 extends SortsBase {

    //
    // Public members
    //

    public final ImmutableList<SortBase> sortList;


    //
    // Constructor
    //

    private SortsV2 ( final Builder builder )    {
        // Base fields such as version are handled by the SortsBase constructor before sortList is
        // checked and stored.
        super(builder);
        // Do the null check first so that if 'sortList' is required, it will be caught at build time
        sortList = Preconditions.checkNotNull(builder.sortList, "Unexpected null field: sortList");
    }



    //
    // Equality support
    //

    @Override
    public boolean equals ( final Object obj )    {
        if ( obj == this ) { return true; }
        if ( !(obj instanceof SortsV2) )    {
            return false;
        }

        final SortsV2 other = (SortsV2)obj;

        // Equal only when the base fields match and both lists hold equal elements in the same
        // order.
        return super.equals(obj) &&
                Objects.equal(this.sortList, other.sortList);
    }

    @Override
    public int hashCode ( )    {
        // Hashes the base hash and the list, matching the fields that equals compares.
        return Objects.hashCode(
                super.hashCode(),
                sortList);
    }

    @Override
    public String toString ( ) {
        // Prints only the list; the base fields do not appear in the output.
        return MoreObjects.toStringHelper(this)
                .add("sortList", sortList)
                .toString();
    }



    //
    // Static nested types
    //

    public static class Builder extends SortsBase.Builder    {
        /**
         * Set by the parser or by a caller before build; build throws NullPointerException if it
         * is left null.
         */
        public ImmutableList<SortBase> sortList;


        public SortsV2 build ( )    {
            return new SortsV2(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<SortsV2> {

        private final ListParser<SortBase> mSortBaseListParser;


        public Parser ( @Nonnull final ObjectMapper mapper ) {
            super(mapper);

            // Built once per Parser, so every list element is parsed by the same SortBase.Parser
            // instance.
            mSortBaseListParser = ListParser.newParser(new SortBase.Parser(mapper));
        }

        @Override
        @Nonnull
        public SortsV2 parse ( @Nonnull final JsonNode root )
                throws IOException, JsonContractException    {

            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parsing throws.
            final Object traceObject = serviceTypesProxy.beginTrace("SortsV2:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Override
        @Nonnull
        public SortsV2 parse ( @Nonnull final JsonParser jp )
                throws IOException, JsonParseException, JsonContractException    {

            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceTypesProxy.beginTrace("SortsV2:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }


        @Nonnull
        private SortsV2 parseInternal ( @Nonnull final JsonNode root )
                throws IOException, JsonContractException    {

            // Fails fast when the root is not a JSON object.
            JsonParsingUtils.throwIfNotObject(root, "SortsV2");
            final Builder builder = new Builder();
            // Iterates over root's field names (JSON Object)
            Iterator<String> fieldsIter = root.fieldNames();
            while ( fieldsIter.hasNext() ) {

                final String fieldName = fieldsIter.next();
                final JsonNode curChild = root.get(fieldName);
                try {
                    switch ( fieldName ) {
                        case "version" :
                            // A null version is refused; the catch below logs it, and version
                            // keeps the builder's prior value.
                            if (curChild.isNull()) { throw new JsonContractException("primitive field version can't be null"); }
                            builder.version = SimpleParsers.parsePrimitiveInt(curChild);
                            break;

                        case "sortList" :
                            // Example: {"version": 2} with no sortList leaves the list null, which
                            // the check after the loop reports before build is reached.
                            builder.sortList = curChild.isNull() ? null : mSortBaseListParser.parse(curChild);
                            break;

                        default :
                            // Do nothing so we will automatically skip unknown fields
                            break;
                    }
                } catch (final JsonContractException jce) {
                    // The field failure is logged and the loop carries on with the remaining
                    // names.
                    final String errMsg = fieldName + " failed to parse when parsing SortsV2 so we may drop this" +
                            " from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, errMsg);
                }

            }

            // Runs after every field is read, so a sortList that arrives last in the object is
            // still seen.
            JsonParsingUtils.checkNotNull(builder.sortList, this, "sortList");
            return builder.build();
        }


        @Nonnull
        private SortsV2 parseInternal ( @Nonnull final JsonParser jp )
                throws IOException, JsonParseException, JsonContractException    {

            final Builder builder = new Builder();

            // Requires the current token to be this object's START_OBJECT; the caller must
            // position the parser first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            for ( JsonToken t = jp.nextToken(); JsonValidator.isInsideObject(t); t = jp.nextToken() ) {

                if (t != JsonToken.FIELD_NAME) { continue; }

                final String fieldName = jp.getCurrentName();
                // Advances onto the value so the null test and the sub-parser both see its first
                // token.
                t = jp.nextToken(); // Advance token and cache it
                try {
                    switch ( fieldName ) {
                        case "version" :
                            if (t == JsonToken.VALUE_NULL) { throw new JsonContractException("primitive field version can't be null"); }
                            builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            break;

                        case "sortList" :
                            builder.sortList = t == JsonToken.VALUE_NULL ? null : mSortBaseListParser.parse(jp);
                            break;

                        default :
                            // Skips an unknown nested object or array whole, keeping the loop
                            // aligned on field names.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException jce) {
                    // After a failure, moves past the value when the parser is still on its
                    // opening token so the next field can be read.
                    jp.skipChildren();
                    final String errMsg = fieldName + " failed to parse when parsing SortsV2 so we may drop this" +
                            " from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, errMsg);
                }

            }

            JsonParsingUtils.checkNotNull(builder.sortList, this, "sortList");
            return builder.build();
        }

    }

}
