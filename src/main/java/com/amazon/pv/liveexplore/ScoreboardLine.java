/*
 * Models one scoreboard line as six optional values (left and right icons, title names and title
 * descriptors) and builds it from JSON. The nested Parser reads either a Jackson tree or a
 * streaming token parser. It fills the public mutable fields of a Builder as it meets matching
 * keys, then calls build, whose private constructor wraps each field in a Guava Optional. A field
 * that is missing, JSON null, unknown or rejected by its own parser does not abort the line; it is
 * left unset, skipped or logged. Both public parse methods run their work inside a trace begun and
 * ended on the ServiceTypesProxy singleton.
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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/** A representation of a single line of the scoreboard, with optional left and right icons, names and descriptors. */
public class ScoreboardLine {
    /**
     * Once constructed, every field is non-null; a missing value is Optional.absent, so readers
     * test isPresent instead of comparing with null.
     */
    public final Optional<Image> leftIcon;
    public final Optional<Image> rightIcon;
    public final Optional<String> rightTitleName;
    public final Optional<String> leftTitleName;
    public final Optional<String> leftTitleDescriptor;
    public final Optional<String> rightTitleDescriptor;

    /**
     * Converts each nullable builder field to an Optional, so a builder with nothing set yields a
     * line with all six fields absent.
     */
    private ScoreboardLine( final Builder builder ) {
        this.leftIcon = Optional.fromNullable( builder.leftIcon );
        this.rightIcon = Optional.fromNullable( builder.rightIcon );
        this.rightTitleName = Optional.fromNullable( builder.rightTitleName );
        this.leftTitleName = Optional.fromNullable( builder.leftTitleName );
        this.leftTitleDescriptor = Optional.fromNullable( builder.leftTitleDescriptor );
        this.rightTitleDescriptor = Optional.fromNullable( builder.rightTitleDescriptor );
    }

    /**
     * Value equality over all six fields: Optional equality compares the contained values, so two
     * absents match and two present values match when their contents are equal.
     */
    @Override
    public boolean equals( final Object obj ) {
        if ( obj == this ) {
            return true;
        }
        if ( !( obj instanceof ScoreboardLine ) ) {
            return false;
        }
        final ScoreboardLine that = (ScoreboardLine)obj;

        return Objects.equal( this.leftIcon, that.leftIcon ) &&
            Objects.equal( this.rightIcon, that.rightIcon ) &&
            Objects.equal( this.rightTitleName, that.rightTitleName ) &&
            Objects.equal( this.leftTitleName, that.leftTitleName ) &&
            Objects.equal( this.leftTitleDescriptor, that.leftTitleDescriptor ) &&
            Objects.equal( this.rightTitleDescriptor, that.rightTitleDescriptor );
    }

    /**
     * Hashes exactly the six fields that equals compares, so equal lines always produce equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            this.leftIcon,
            this.rightIcon,
            this.rightTitleName,
            this.leftTitleName,
            this.leftTitleDescriptor,
            this.rightTitleDescriptor );
    }

    /**
     * Prints each Optional as it stands, so an absent field appears as Optional.absent() instead
     * of being left out.
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper( this )
            .add( "leftIcon", this.leftIcon )
            .add( "rightIcon", this.rightIcon )
            .add( "rightTitleName", this.rightTitleName )
            .add( "leftTitleName", this.leftTitleName )
            .add( "leftTitleDescriptor", this.leftTitleDescriptor )
            .add( "rightTitleDescriptor", this.rightTitleDescriptor )
            .toString();
    }

    /**
     * Turns JSON objects into ScoreboardLine instances; keys are matched by exact, case-sensitive
     * name, and any other key is ignored.
     */
    public static class Parser extends JacksonJsonParserBase<ScoreboardLine> {

        /** Parsers for fields of type {@link java.lang.String} */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        /** Parsers for fields of type {@link com.amazon.pv.liveexplore.Image} */
        private final Image.Parser mImageParser;

        /**
         * The same mapper goes to the base class and to the nested Image parser, so both icon
         * fields decode under one configuration.
         */
        public Parser( @Nonnull final ObjectMapper mapper ) {
            super( mapper );

            mImageParser = new Image.Parser( mapper );
        }

        @Override
        @Nonnull
        public ScoreboardLine parse( @Nonnull final JsonNode node ) throws IOException, JsonContractException {
            // The trace is ended in finally, so it closes even when parseInternal throws, for
            // example on a node that is not an object.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceCtx = serviceTypesProxy.beginTrace("ScoreboardLine:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(traceCtx);
            }
        }

        @Override
        @Nonnull
        public ScoreboardLine parse( @Nonnull final JsonParser parser ) throws IOException, JsonParseException, JsonContractException {
            // Same tracing as the tree overload but under its own label; this path consumes tokens
            // from the parser as it reads.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceCtx = serviceTypesProxy.beginTrace("ScoreboardLine:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(traceCtx);
            }
        }

        @Nonnull
        private ScoreboardLine parseInternal( @Nonnull final JsonNode node ) throws IOException, JsonContractException {
            // A node that is not an object, such as an array or a string, is rejected before any
            // field is read; an empty object passes and yields a line with every field absent.
            JsonParsingUtils.throwIfNotObject(node, "ScoreboardLine");
            final ScoreboardLine.Builder builder = new ScoreboardLine.Builder();

            // Walks the node's own keys, so the key order in the JSON does not matter and each key
            // is seen once.
            Iterator<String> fieldNameItr = node.fieldNames();
            while (fieldNameItr.hasNext()) {
                final String fieldName = fieldNameItr.next();
                final JsonNode fieldNode = node.get(fieldName);

                // Each field is guarded on its own, so one bad value loses only that field: in
                // {"leftTitleName":"Home","leftIcon":5}, if the Image parser rejects 5 with a
                // JsonContractException, leftTitleName is still "Home" and leftIcon stays absent.
                try {
                    switch( fieldName ) {
                        case "leftIcon":
                            // JSON null is stored as null, which the constructor turns into
                            // absent; this gives the same result as leaving the key out.
                            builder.leftIcon =
                                fieldNode.isNull()
                                    ? ( Image )null
                                    : mImageParser.parse( fieldNode );
                            break;
                        case "rightIcon":
                            builder.rightIcon =
                                fieldNode.isNull()
                                    ? ( Image )null
                                    : mImageParser.parse( fieldNode );
                            break;
                        case "rightTitleName":
                            builder.rightTitleName =
                                fieldNode.isNull()
                                    ? ( String )null
                                    : mStringParser.parse( fieldNode );
                            break;
                        case "leftTitleName":
                            builder.leftTitleName =
                                fieldNode.isNull()
                                    ? ( String )null
                                    : mStringParser.parse( fieldNode );
                            break;
                        case "leftTitleDescriptor":
                            builder.leftTitleDescriptor =
                                fieldNode.isNull()
                                    ? ( String )null
                                    : mStringParser.parse( fieldNode );
                            break;
                        case "rightTitleDescriptor":
                            builder.rightTitleDescriptor =
                                fieldNode.isNull()
                                    ? ( String )null
                                    : mStringParser.parse( fieldNode );
                            break;
                        // Unknown keys are passed over without reading; the tree already holds the
                        // whole value, so nothing needs skipping.
                        default:
                            break;

                    }
                } catch (final JsonContractException exception) {
                    ServiceTypesProxy.getInstance().exception(exception, fieldName +
                            " failed to parse when parsing ScoreboardLine so we may drop this from" +
                            " the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private ScoreboardLine parseInternal( @Nonnull final JsonParser parser ) throws IOException, JsonParseException, JsonContractException {
            // The parser must already sit on the object's opening brace when this is called; this
            // method checks for it but does not advance to it.
            final ScoreboardLine.Builder builder = new ScoreboardLine.Builder();

            // Ensure the current token is the start of an object
            // before we move on to reading its fields
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Advances one token per pass and continues while the token just read is still inside
            // this object; tokens that are not field names are passed over by the check below.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves from the key onto its value, so nextToken can detect null and the
                    // sub-parsers start on the value itself.
                    parser.nextToken();
                    final JsonToken nextToken = parser.getCurrentToken();

                    try {
                        switch( fieldName ) {
                            // If a key repeats, the later value overwrites the earlier one in the
                            // builder; if the repeat fails to parse, the earlier value remains.
                            case "leftIcon":
                                builder.leftIcon =
                                    nextToken == JsonToken.VALUE_NULL
                                        ? ( Image )null
                                        : mImageParser.parse( parser );
                                break;
                            case "rightIcon":
                                builder.rightIcon =
                                    nextToken == JsonToken.VALUE_NULL
                                        ? ( Image )null
                                        : mImageParser.parse( parser );
                                break;
                            case "rightTitleName":
                                builder.rightTitleName =
                                    nextToken == JsonToken.VALUE_NULL
                                        ? ( String )null
                                        : mStringParser.parse( parser );
                                break;
                            case "leftTitleName":
                                builder.leftTitleName =
                                    nextToken == JsonToken.VALUE_NULL
                                        ? ( String )null
                                        : mStringParser.parse( parser );
                                break;
                            case "leftTitleDescriptor":
                                builder.leftTitleDescriptor =
                                    nextToken == JsonToken.VALUE_NULL
                                        ? ( String )null
                                        : mStringParser.parse( parser );
                                break;
                            case "rightTitleDescriptor":
                                builder.rightTitleDescriptor =
                                    nextToken == JsonToken.VALUE_NULL
                                        ? ( String )null
                                        : mStringParser.parse( parser );
                                break;
                            default:
                                // Skips the whole nested object or array of an unknown key, so its
                                // inner field names are not mistaken for this object's keys; for a
                                // scalar value it does nothing.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException exception) {
                        // Runs before logging so that, if the failed value's opening brace or
                        // bracket is still the current token, its contents are skipped and the
                        // loop resumes at the next key.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(exception, fieldName +
                            " failed to parse when parsing ScoreboardLine so we may drop this from" +
                            " the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }

    /** Builder class to generate ScoreboardLine instances. **/
    public static class Builder {
        /**
         * Public mutable fields written directly by the parsers; null means not set, and the
         * constructor turns it into absent.
         */
        public Image leftIcon;
        public Image rightIcon;
        public String rightTitleName;
        public String leftTitleName;
        public String leftTitleDescriptor;
        public String rightTitleDescriptor;

        /**
         * May be called again on the same builder; each call makes a new line from the field
         * values at that moment.
         */
        public ScoreboardLine build() {
            return new ScoreboardLine( this );
        }

    }
}
