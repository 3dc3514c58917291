/*
 * Turns JSON into a playback fragment, from a Jackson tree node or from a streaming parser sitting
 * on an object. Each path of the nested Parser reads only "version" and "validUntil" as strings
 * into a new Builder and logs a field whose JsonContractException it swallows. It then insists on
 * a non-null version and builds. The fragment adds no fields, so equality and its values come from
 * PlaybackFragment.
 */
package com.amazon.atv.title.v1.fragment.playback.v4;

import com.amazon.atv.title.v1.PlaybackFragment;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Describes PlaybackFragmentV4
 */
public class PlaybackFragmentV4 extends PlaybackFragment {

    private PlaybackFragmentV4( @Nonnull final Builder builder ) {
        super(builder);

    }



    @Override
    public boolean equals( final Object other ) {
        if ( other == this ) {
            return true;
        }

        // A base PlaybackFragment or any other subclass never equals this type, even with
        // identical inherited fields; past this check, super.equals decides.
        if ( !( other instanceof PlaybackFragmentV4 ) ) {
            return false;
        }

        final PlaybackFragmentV4 that = (PlaybackFragmentV4)other;
        return super.equals(other);
    }



    @Override
    public int hashCode() {
        // Wrapping one value in Objects.hashCode yields 31 plus it, so a super hash of 0 gives 31;
        // this still agrees with equals, which also relies on super.
        return Objects.hashCode(super.hashCode());
    }



    @Override
    public String toString() {
        // With nothing appended to the helper, the output is just PlaybackFragmentV4{}, with no
        // inherited values.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    /**
     * JSON parser for PlaybackFragmentV4
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackFragmentV4>
    {
        /**
         * Each field parser treats its value as a string, and both refer to the one shared
         * StringParser instance.
         */
        private final SimpleParsers.StringParser mFragmentVersionParser;

        private final SimpleParsers.StringParser mValidUntilTimestampParser;


        /**
         * Construct a new {@code Parser}
         */
        public Parser( @Nonnull final ObjectMapper objectMapper )
        {
            super(objectMapper);

            mFragmentVersionParser = SimpleParsers.StringParser.INSTANCE;

            mValidUntilTimestampParser = SimpleParsers.StringParser.INSTANCE;

        }

        /**
         * Because the trace ends in finally, it is closed on a normal return and on any exception.
         */
        @Override
        @Nonnull
        public PlaybackFragmentV4 parse ( @Nonnull JsonNode jsonNode )
                throws IOException, JsonContractException
        {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object token = serviceTypes.beginTrace( "PlaybackFragmentV4:ParseTree" );
            try {
                return parseInternal( jsonNode );
            } finally {
                serviceTypes.endTrace( token );
            }
        }

        @Override
        @Nonnull
        public PlaybackFragmentV4 parse( @Nonnull final JsonParser jp )
                throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object token = serviceTypes.beginTrace( "PlaybackFragmentV4:Parse" );
            try {
                return parseInternal( jp );
            } finally {
                serviceTypes.endTrace( token );
            }
        }

        @Nonnull
        private PlaybackFragmentV4 parseInternal ( @Nonnull final JsonNode jsonNode )
                throws IOException, JsonContractException
        {
            // A non-object node is rejected before any field is read; lookup by name makes key
            // order irrelevant.
            JsonParsingUtils.throwIfNotObject(jsonNode, "PlaybackFragmentV4");

            final Builder builder = new Builder();

            for (final Iterator<String> fieldNames = jsonNode.fieldNames(); fieldNames.hasNext(); ) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldValue = jsonNode.get(fieldName);

                try {
                switch (fieldName) {
                    case "version" :
                        // An explicit null skips the string parser and leaves null, exactly as if
                        // the key were absent.
                        builder.version = fieldValue.isNull() ? null : mFragmentVersionParser.parse(fieldValue);
                        break;

                        case "validUntil":
                            builder.validUntil = fieldValue.isNull() ? null : mValidUntilTimestampParser.parse(fieldValue);
                            break;

                    // ignore the rest
                    default :
                        // Keys other than the two known ones are left alone, since the tree holds
                        // them fully and nothing has to be consumed.
                        break;
                }
            } catch ( final JsonContractException jce ) {
                    // if the specific attribute fails parsing, then we can still continue, if required attribute it's checked below
                    final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
                    // Catching only JsonContractException lets the loop go on with that builder
                    // field unchanged, usually null; an IOException still stops the parse.
                    serviceTypes.exception(
                            jce,
                            fieldName + " failed to parse when parsing PlaybackFragmentV4 so we may drop this from the response (if field was required). " +
                                    "Will try to continue parsing."
                    );
                }
            }

            // Absent, null and failed versions all reach this point as null, while validUntil is
            // optional and can remain null.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

        @Nonnull
        private PlaybackFragmentV4 parseInternal ( @Nonnull final JsonParser jp )
                throws IOException, JsonParseException, JsonContractException
        {

            final Builder builder = new Builder();

            // The parser must already be positioned on the object's opening brace when this is
            // called.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            for( JsonToken t = jp.nextToken(); JsonValidator.isInsideObject(t); t = jp.nextToken()) {
                if( t != JsonToken.FIELD_NAME ) { continue; }

                final String fieldName = jp.getCurrentName();
                jp.nextToken(); // move on to the value token
                final JsonToken fieldValue = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "version":
                            // With {"version":"4","version":5}, the first value sets "4"; if the
                            // second throws JsonContractException, "4" is kept, otherwise the
                            // later value replaces it.
                            builder.version = fieldValue == JsonToken.VALUE_NULL ? null : mFragmentVersionParser.parse(jp);
                            break;

                        case "validUntil":
                            builder.validUntil = fieldValue == JsonToken.VALUE_NULL ? null : mValidUntilTimestampParser.parse(jp);
                            break;

                        // ignore the rest
                        default :
                            // Nested objects and arrays under unknown keys are skipped entirely,
                            // so the loop resumes at the following field instead of inside the
                            // nested value. For {"meta":[1,2],"validUntil":"x"} the next field
                            // seen is validUntil; a scalar needs no skipping.
                            jp.skipChildren();
                            break;
                    }

                } catch ( final JsonContractException jce ) {
                    // if the specific attribute fails parsing, then we can still continue, if required attribute it's checked below
                    final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
                    serviceTypes.exception(
                        jce,
                        fieldName + " failed to parse when parsing PlaybackFragmentV4 so we may drop this from the response (if field was required). " +
                        "Will try to continue parsing."
                    );
                }

            }
            // The streaming path applies the same requirement once the loop has run to the end of
            // the object: without a version the fragment is not built.
            JsonParsingUtils.checkNotNull(builder.version, this, "version");

            return builder.build();
        }

    }

    /**
     * version and validUntil are inherited from PlaybackFragment.Builder, and build passes this
     * builder to the private constructor, which is the way to get an instance.
     */
    public static class Builder extends PlaybackFragment.Builder {
        @Nonnull
        public PlaybackFragmentV4 build() {
            return new PlaybackFragmentV4(this);
        }
    }
}
