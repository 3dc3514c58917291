/*
 * Holds a list of sort options and an optional display text read from JSON, alongside the version
 * field the parser sets on the base builder. The nested Parser reads either a JsonNode tree or a
 * streaming JsonParser, sends the sortList array through a ListParser built around Sort.Parser,
 * and sends text through the shared string parser before building. sortList is required in two
 * places: a JsonParsingUtils check after the field loop, and the constructor, which throws
 * NullPointerException if it is still null. A single field that fails is logged and skipped, and
 * the rest of the object is still parsed.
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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * This is an immutable {@link Sorts} object.
 */
public class Sorts extends SortsBase {

    //
    // Public members
    //

    public final Optional<String> text;
    /**
     * Elements are Sort values, unlike SortsV2 whose list holds SortBase values; the field is
     * never null after construction.
     */
    public final ImmutableList<Sort> sortList;


    //
    // Constructor
    //

    private Sorts ( final Builder builder )    {
        super(builder);
        // A missing or JSON-null text becomes Optional.absent(); the parser does not require text
        // here, unlike in SortV2.
        text = Optional.fromNullable(builder.text);
        // Do the null check first so that if 'sortList' is required, it will be caught at build time
        sortList = Preconditions.checkNotNull(builder.sortList, "Unexpected null field: sortList");
    }



    //
    // Equality support
    //

    @Override
    public boolean equals ( final Object obj )    {
        if ( obj == this ) { return true; }
        if ( !(obj instanceof Sorts) )    {
            return false;
        }

        final Sorts other = (Sorts)obj;

        // Needs equal base fields, equal text and equal lists, and list equality compares elements
        // pairwise in order.
        return super.equals(obj) &&
                Objects.equal(this.text, other.text) &&
                Objects.equal(this.sortList, other.sortList);
    }

    @Override
    public int hashCode ( )    {
        // Hashes the same fields that equals compares, so equal instances give equal hash codes.
        return Objects.hashCode(
                super.hashCode(),
                text,
                sortList);
    }

    @Override
    public String toString ( ) {
        // Only text and sortList are printed; the base fields are left out.
        return MoreObjects.toStringHelper(this)
                .add("text", text)
                .add("sortList", sortList)
                .toString();
    }



    //
    // Static nested types
    //

    public static class Builder extends SortsBase.Builder    {
        /**
         * Public mutable fields that build reads once; a Builder can be changed and built again,
         * and each build reflects the values at that moment.
         */
        public String text;
        public ImmutableList<Sort> sortList;


        public Sorts build ( )    {
            // Throws NullPointerException from the constructor when sortList was never set.
            return new Sorts(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Sorts> {

        private final ListParser<Sort> mSortListParser;

        private final SimpleParsers.StringParser mStringParser;


        public Parser ( @Nonnull final ObjectMapper mapper ) {
            super(mapper);

            // The list parser is created once per Parser and reused, and it parses each element
            // with a Sort.Parser sharing the same mapper.
            mSortListParser = ListParser.newParser(new Sort.Parser(mapper));
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public Sorts parse ( @Nonnull final JsonNode root )
                throws IOException, JsonContractException    {

            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The trace is closed in the finally block whether parseInternal returns or throws.
            final Object traceObject = serviceTypesProxy.beginTrace("Sorts:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }

        @Override
        @Nonnull
        public Sorts parse ( @Nonnull final JsonParser jp )
                throws IOException, JsonParseException, JsonContractException    {

            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceObject = serviceTypesProxy.beginTrace("Sorts:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceObject);
            }
        }


        @Nonnull
        private Sorts parseInternal ( @Nonnull final JsonNode root )
                throws IOException, JsonContractException    {

            // A non-object root is rejected before the builder is filled.
            JsonParsingUtils.throwIfNotObject(root, "Sorts");
            final Builder builder = new Builder();
            // Iterates over root's field names (JSON Object)
            Iterator<String> fieldsIter = root.fieldNames();
            while ( fieldsIter.hasNext() ) {

                final String fieldName = fieldsIter.next();
                final JsonNode curChild = root.get(fieldName);
                try {
                    switch ( fieldName ) {
                        case "version" :
                            // A null version throws here, is caught and logged below, and leaves
                            // version at the builder's previous value.
                            if (curChild.isNull()) { throw new JsonContractException("primitive field version can't be null"); }
                            builder.version = SimpleParsers.parsePrimitiveInt(curChild);
                            break;

                        case "text" :
                            builder.text = curChild.isNull() ? null : mStringParser.parse(curChild);
                            break;

                        case "sortList" :
                            // Example: {"sortList": null} leaves sortList null, so the check after
                            // the loop reports it; if that check returns, build throws
                            // NullPointerException.
                            builder.sortList = curChild.isNull() ? null : mSortListParser.parse(curChild);
                            break;

                        default :
                            // Do nothing so we will automatically skip unknown fields
                            break;
                    }
                } catch (final JsonContractException jce) {
                    // Logs the failed field and goes on, so one bad field does not discard the
                    // others.
                    final String errMsg = fieldName + " failed to parse when parsing Sorts so we may drop this" +
                            " from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, errMsg);
                }

            }

            // sortList is the only required field; version and text may be missing.
            JsonParsingUtils.checkNotNull(builder.sortList, this, "sortList");
            return builder.build();
        }


        @Nonnull
        private Sorts parseInternal ( @Nonnull final JsonParser jp )
                throws IOException, JsonParseException, JsonContractException    {

            final Builder builder = new Builder();

            // The parser must already be on this object's START_OBJECT token when parse is called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            for ( JsonToken t = jp.nextToken(); JsonValidator.isInsideObject(t); t = jp.nextToken() ) {

                if (t != JsonToken.FIELD_NAME) { continue; }

                final String fieldName = jp.getCurrentName();
                // Moves onto the value so the null test reads it and the sub-parsers start at its
                // first token.
                t = jp.nextToken(); // Advance token and cache it
                try {
                    switch ( fieldName ) {
                        case "version" :
                            if (t == JsonToken.VALUE_NULL) { throw new JsonContractException("primitive field version can't be null"); }
                            builder.version = SimpleParsers.parsePrimitiveInt(jp);
                            break;

                        case "text" :
                            builder.text = t == JsonToken.VALUE_NULL ? null : mStringParser.parse(jp);
                            break;

                        case "sortList" :
                            builder.sortList = t == JsonToken.VALUE_NULL ? null : mSortListParser.parse(jp);
                            break;

                        default :
                            // Skips over a whole nested object or array under an unknown name, so
                            // the loop's next token is the following field name.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException jce) {
                    // When the parser still sits on the failed value's opening token, this moves
                    // past the value so the loop can pick up the next field.
                    jp.skipChildren();
                    final String errMsg = fieldName + " failed to parse when parsing Sorts so we may drop this" +
                            " from the response (if field was required). Will try to continue parsing.";
                    ServiceTypesProxy.getInstance().exception(jce, errMsg);
                }

            }

            JsonParsingUtils.checkNotNull(builder.sortList, this, "sortList");
            return builder.build();
        }

    }

}
