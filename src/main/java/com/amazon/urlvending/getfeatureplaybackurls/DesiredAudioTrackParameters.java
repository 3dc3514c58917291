/*
 * Describes the audio tracks a caller asks for, as an optional list of language codes and an
 * optional list of AudioSubType values, and builds it from JSON. Parser walks either a Jackson
 * tree or a streaming JsonParser. It hands each known field to a list parser made from an element
 * parser and stores the resulting ImmutableList in a Builder, whose build call is the only way to
 * create an instance. Missing, null or failed lists stay unset and become Optional.absent, unknown
 * fields are skipped, and each public parse is traced from begin to end.
 */
package com.amazon.urlvending.getfeatureplaybackurls;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.amazon.urlvending.types.AudioSubType;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Parameters describing the audio tracks desired by the user: language codes and audio sub types.
 */
public class DesiredAudioTrackParameters {
    /**
     * Requested audio language codes.
     */
    @Nonnull
    public final Optional<ImmutableList<String>> languageCodes;
    /**
     * Requested audio sub types.
     */
    @Nonnull
    public final Optional<ImmutableList<AudioSubType>> audioSubTypes;

    /**
     * Private, so instances come only from Builder.build. A null list in the builder becomes
     * Optional.absent rather than an empty list.
     */
    private DesiredAudioTrackParameters(@Nonnull final Builder builder) {
        languageCodes = Optional.fromNullable(builder.languageCodes);
        audioSubTypes = Optional.fromNullable(builder.audioSubTypes);
    }

    @Override
    public boolean equals(@Nullable final Object other) {
        if (other == this) {
            return true;
        } else if (!(other instanceof DesiredAudioTrackParameters)){
            return false;
        }
        final DesiredAudioTrackParameters that = (DesiredAudioTrackParameters) other;
        // Lists are compared through Optional and ImmutableList equality, so element order
        // matters: ["en","fr"] and ["fr","en"] are not equal.
        return Objects.equal(this.languageCodes, that.languageCodes)
            && Objects.equal(this.audioSubTypes, that.audioSubTypes);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(languageCodes, audioSubTypes);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("languageCodes", languageCodes)
                .add("audioSubTypes", audioSubTypes)
                .toString();
    }


    /**
     * Parser from JSON to a new immutable instance of DesiredAudioTrackParameters.
     */
    public static class Parser extends JacksonJsonParserBase<DesiredAudioTrackParameters> {

        private final ListParser<String> mStringListParser;
        private final ListParser<AudioSubType> mAudioSubTypesParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // Both list parsers are built once here and reused for every parse. The language list
            // uses the plain string parser for each element, and the sub-type list uses an
            // EnumParser bound to AudioSubType.
            mStringListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
            mAudioSubTypesParser = ListParser.newParser(EnumParser.newParser(AudioSubType.class));
        }

        @Nonnull
        @Override
        public DesiredAudioTrackParameters parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // endTrace runs in finally with the handle from beginTrace, so the trace is closed
            // whether parsing returns or throws.
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object chainedOperation = serviceTypesProxy.beginTrace("DesiredAudioTrackParameters:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(chainedOperation);
            }
        }

        @Nonnull
        @Override
        public DesiredAudioTrackParameters parse(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object chainedOperation = serviceTypesProxy.beginTrace("DesiredAudioTrackParameters:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceTypesProxy.endTrace(chainedOperation);
            }
        }

        /**
         * Performs the actual parsing from a JsonNode.
         */
        @Nonnull
        private DesiredAudioTrackParameters parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Must be an object. Any other node type stops the whole parse before any field is
            // examined.
            JsonParsingUtils.throwIfNotObject(node, "DesiredAudioTrackParameters");

            final Builder ret = new Builder();
            for (final Iterator<String> itr = node.fieldNames(); itr.hasNext();) {
                final String fieldName = itr.next();
                final JsonNode value = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "languageCodes":
                            // A JSON null gives null and so an absent Optional. Optional separates
                            // only a present list from a missing or null one.
                            ret.languageCodes = !value.isNull() ? mStringListParser.parse(value) : null;
                            break;
                        case "audioSubTypes":
                            // If the list or one of its elements cannot be parsed and
                            // JsonContractException is thrown, audioSubTypes stays unset while
                            // languageCodes can still be filled.
                            ret.audioSubTypes = !value.isNull() ? mAudioSubTypesParser.parse(value) : null;
                            break;
                        default:
                            // do nothing for unknown
                    }
                } catch (final JsonContractException ex) {
                    // Reports the failure and keeps parsing. The field keeps whatever the builder
                    // held before, null unless set earlier, and an IOException still ends the
                    // parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing DesiredAudioTrackParameters so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return ret.build();
        }

        /**
         * Performs the actual parsing of fields from JsonParser.
         */
        @Nonnull
        private DesiredAudioTrackParameters parseInternal(@Nonnull final JsonParser parser) throws IOException,
            JsonParseException, JsonContractException {
            final Builder ret = new Builder();

            // The parser has to be on the object's START_OBJECT token when this method starts; the
            // loop then reads from the first field onward.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            for (JsonToken current = parser.nextToken(); JsonValidator.isInsideObject(current); current = parser.nextToken()) {
                if (current != JsonToken.FIELD_NAME) {
                    // This is a value field
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Now on the value's first token, for example START_ARRAY for a list. The list
                // parser must finish on the matching END_ARRAY so that the loop's nextToken
                // reaches the next field name.
                current = parser.nextToken(); // move to value
                final JsonToken valueToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "languageCodes":
                            // When a name repeats in the stream, each occurrence is parsed and the
                            // last one wins.
                            ret.languageCodes = (valueToken != JsonToken.VALUE_NULL) ? mStringListParser.parse(parser) : null;
                            break;
                        case "audioSubTypes":
                            ret.audioSubTypes = (valueToken != JsonToken.VALUE_NULL) ? mAudioSubTypesParser.parse(parser) : null;
                            break;
                        default:
                            // Skip all its children
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // Skips any container the failed list parse was left on, so the remaining
                    // fields of this object are still read in order.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing DesiredAudioTrackParameters so we may " +
                            "drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return ret.build();
        }
    }

    /**
     * Builder of DesiredAudioTrackParameters.
     */
    public static class Builder {
        /**
         * Requested audio language codes.
         */
        @Nullable
        public ImmutableList<String> languageCodes;
        /**
         * Requested audio sub types.
         */
        @Nullable
        public ImmutableList<AudioSubType> audioSubTypes;

        @Nonnull
        public DesiredAudioTrackParameters build() {
            // Each call builds a separate instance from the current builder fields. The lists are
            // ImmutableList, so the built value shares them without risk of later change.
            return new DesiredAudioTrackParameters(this);
        }
    }

}
