/*
 * Models a scoreboard row header as an optional column header string plus a required list of row
 * header icons, and builds it from JSON. The nested Parser reads either a Jackson tree or a
 * streaming parser into the public fields of a Builder. build passes those fields to a private
 * constructor that wraps the header in an Optional and requires a non-null icon list. A failure on
 * a single field is logged and parsing continues, but after the loop rowHeaderIcons is checked, so
 * a missing, null or unparseable list is caught before building. Both public parse methods run
 * inside a ServiceTypesProxy trace.
 */
package com.amazon.pv.liveexplore;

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

/** Class to hold a column header as well as an array of row header icons corresponding to the column header. */
public class ScoreboardRowHeader {
    public final Optional<String> columnHeader;
    /**
     * Never null: the constructor throws a NullPointerException through Preconditions.checkNotNull
     * when the builder holds no list.
     */
    public final ImmutableList<Image> rowHeaderIcons;

    /**
     * Unlike the optional header, a null icon list fails fast here, with a NullPointerException
     * whose message names the field.
     */
    private ScoreboardRowHeader( final Builder builder ) {
        this.columnHeader = Optional.fromNullable( builder.columnHeader );
        this.rowHeaderIcons = Preconditions.checkNotNull(
            builder.rowHeaderIcons,
            "Unexpected null field: rowHeaderIcons" );
    }

    /**
     * Both the Optional header and the icon list must match; list equality compares elements in
     * order, so the same icons in a different order make the headers unequal.
     */
    @Override
    public boolean equals( final Object obj ) {
        if ( obj == this ) {
            return true;
        }
        if ( !( obj instanceof ScoreboardRowHeader ) ) {
            return false;
        }
        final ScoreboardRowHeader that = (ScoreboardRowHeader)obj;

        return Objects.equal( this.columnHeader, that.columnHeader ) &&
            Objects.equal( this.rowHeaderIcons, that.rowHeaderIcons );
    }

    /**
     * Hashes the same two fields that equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.columnHeader,
            this.rowHeaderIcons );
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper( this )
            .add( "columnHeader", this.columnHeader )
            .add( "rowHeaderIcons", this.rowHeaderIcons )
            .toString();
    }


    /**
     * Reads row header JSON objects; only the keys columnHeader and rowHeaderIcons are used, and
     * any other key is ignored.
     */
    public static class Parser extends JacksonJsonParserBase<ScoreboardRowHeader> {

        /** Parsers for fields of type {@link java.util.List<com.amazon.pv.liveexplore.Image>} */
        private final ListParser<Image> mImageListParser;

        /** Parsers for fields of type {@link java.lang.String} */
        private final SimpleParsers.StringParser mStringParser;

        public Parser( @Nonnull final ObjectMapper mapper ) {
            super( mapper );

            // The list parser wraps a new Image parser built on the same mapper, so each element
            // of the array is parsed as an Image.
            mImageListParser = ListParser.newParser( new Image.Parser( mapper ) );
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public ScoreboardRowHeader parse( @Nonnull final JsonNode node ) throws IOException, JsonContractException {
            // The trace ends in finally, so it closes even when the object check or the
            // required-icons check throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceCtx = serviceTypesProxy.beginTrace("ScoreboardRowHeader:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceCtx);
            }
        }

        @Override
        @Nonnull
        public ScoreboardRowHeader parse( @Nonnull final JsonParser parser ) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceCtx = serviceTypesProxy.beginTrace("ScoreboardRowHeader:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceCtx);
            }
        }

        @Nonnull
        private ScoreboardRowHeader parseInternal( @Nonnull final JsonNode node ) throws IOException, JsonContractException {
            // Rejects anything that is not an object up front; an empty object gets past this
            // check but then has no rowHeaderIcons.
            JsonParsingUtils.throwIfNotObject(node, "ScoreboardRowHeader");
            final ScoreboardRowHeader.Builder builder = new ScoreboardRowHeader.Builder();

            Iterator<String> fieldNameItr = node.fieldNames();
            while (fieldNameItr.hasNext()) {
                final String fieldName = fieldNameItr.next();
                final JsonNode fieldNode = node.get(fieldName);

                // A failure in one field is logged and the loop moves on: if the string parser
                // rejects columnHeader, the header stays absent and rowHeaderIcons is still read.
                try {
                    switch( fieldName ) {
                        case "columnHeader":
                            builder.columnHeader =
                                fieldNode.isNull()
                                    ? ( String )null
                                    : mStringParser.parse( fieldNode );
                            break;
                        case "rowHeaderIcons":
                            // JSON null leaves the list null, and the check after the loop then
                            // treats it the same as a missing key.
                            builder.rowHeaderIcons =
                                fieldNode.isNull()
                                    ? ( ImmutableList<Image> )null
                                    : mImageListParser.parse( fieldNode );
                            break;
                        default:
                            break;

                    }
                } catch (final JsonContractException exception) {
                    ServiceTypesProxy.getInstance().exception(exception, fieldName +
                            " failed to parse when parsing ScoreboardRowHeader so we may drop this from" +
                            " the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs before build, so a missing list is reported through JsonParsingUtils with this
            // parser and the field name instead of reaching the constructor's
            // NullPointerException; {"columnHeader":"Team"} is caught here.
            JsonParsingUtils.checkNotNull(builder.rowHeaderIcons, this, "rowHeaderIcons");

            return builder.build();
        }

        @Nonnull
        private ScoreboardRowHeader parseInternal( @Nonnull final JsonParser parser ) throws IOException, JsonParseException, JsonContractException {
            // The caller must position the parser on the object's opening brace first.
            final ScoreboardRowHeader.Builder builder = new ScoreboardRowHeader.Builder();

            // Ensure the current token is the start of an object
            // before we move on to reading its fields
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Steps onto the value, so the null test sees the value's token and the list
                    // parser starts on the value itself.
                    parser.nextToken();
                    final JsonToken nextToken = parser.getCurrentToken();

                    try {
                        switch( fieldName ) {
                            case "columnHeader":
                                builder.columnHeader =
                                    nextToken == JsonToken.VALUE_NULL
                                        ? ( String )null
                                        : mStringParser.parse( parser );
                                break;
                            // A repeated key overwrites the earlier list; if the repeat fails to
                            // parse, the earlier list remains.
                            case "rowHeaderIcons":
                                builder.rowHeaderIcons =
                                    nextToken == JsonToken.VALUE_NULL
                                        ? ( ImmutableList<Image> )null
                                        : mImageListParser.parse( parser );
                                break;
                            default:
                                // Skips an unknown key's whole object or array, so its inner keys
                                // are not read as this header's keys.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException exception) {
                        // Skips the rest of a failed value while the parser is still on its start
                        // token, letting the loop continue with the next key.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(exception, fieldName +
                            " failed to parse when parsing ScoreboardRowHeader so we may drop this from" +
                            " the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            // The same required-field check as the tree path, run after the loop ends at the
            // object's closing token.
            JsonParsingUtils.checkNotNull(builder.rowHeaderIcons, this, "rowHeaderIcons");

            return builder.build();
        }
    }

    /** Builder class to generate ScoreboardRowHeader instances. **/
    public static class Builder {
        public String columnHeader;
        /**
         * Must be set before build; if it is left null, build throws a NullPointerException.
         */
        public ImmutableList<Image> rowHeaderIcons;

        public ScoreboardRowHeader build() {
            return new ScoreboardRowHeader( this );
        }

    }
}
