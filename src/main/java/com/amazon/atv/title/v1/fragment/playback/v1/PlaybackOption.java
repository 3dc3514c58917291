/*
 * Describes one playback option with four optional fields: a token string, an ASIN string, a list
 * of DisplayTreatment values and nested RentalTerms. It can be parsed from JSON. Parser holds a
 * nested parser per field, built once and reused: two string parsers sharing one instance, a list
 * parser wrapping an enum parser for DisplayTreatment, and a RentalTerms.Parser sharing the
 * ObjectMapper. Each parse overload opens a trace, delegates to parseInternal for a tree node or a
 * token stream, fills one Builder and builds it at the end. No field is required, so an empty
 * object yields an option with all four fields absent.
 */
package com.amazon.atv.title.v1.fragment.playback.v1;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Each field is wrapped in Optional, so a field that was missing, JSON null or failed to parse is
 * absent rather than null.
 */
public class PlaybackOption {
    /**
    * (Optional) Playback token
    */
    public final Optional<String> playbackToken;

    /**
    * (Optional) ASIN of the resource to play
    */
    public final Optional<String> playbackAsin;

    /**
    * (Optional) Display information about the result which can be used for rendering.
    */
    public final Optional<ImmutableList<DisplayTreatment>> displayTreatments;

    /**
    * (Optional) The rental terms for the result.
    */
    public final Optional<RentalTerms> rentalTerms;

    private PlaybackOption(final Builder builder) {
        // fromNullable turns each null builder field into an absent Optional.
        playbackToken = Optional.fromNullable(builder.playbackToken);
        playbackAsin = Optional.fromNullable(builder.playbackAsin);
        displayTreatments = Optional.fromNullable(builder.displayTreatments);
        rentalTerms = Optional.fromNullable(builder.rentalTerms);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PlaybackOption)) {
            return false;
        }

        final PlaybackOption that = (PlaybackOption) obj;
        // Compares all four Optional fields, and two absent values compare equal, so options
        // parsed from {} and from {"playbackToken": null} are equal.
        return Objects.equal(this.playbackToken, that.playbackToken) && 
               Objects.equal(this.playbackAsin, that.playbackAsin) && 
               Objects.equal(this.displayTreatments, that.displayTreatments) && 
               Objects.equal(this.rentalTerms, that.rentalTerms);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hashCode(this.playbackToken, this.playbackAsin, this.displayTreatments, this.rentalTerms);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("playbackToken", this.playbackToken).
                add("playbackAsin", this.playbackAsin).add("displayTreatments", this.displayTreatments).
                add("rentalTerms", this.rentalTerms).toString();
    }

    /**
     * Fields start null and stay null unless the parser sets them; build may be called more than
     * once.
     */
    public static class Builder {
        public String playbackToken;
        public String playbackAsin;
        public ImmutableList<DisplayTreatment> displayTreatments;
        public RentalTerms rentalTerms;

        public PlaybackOption build() {
            return new PlaybackOption(this);
        }
    }

    /**
     * A stateless parser that translates a PlaybackOption object from JSON. Each property of the
     * JSON object is translated as a member variable of the Java object.
     * Nested Java objects are translated using their own parsers.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackOption> {
        private final RentalTerms.Parser mRentalTermsParser;
        /**
         * Set at its declaration, unlike the other parsers, because it is built from the
         * DisplayTreatment class alone and needs no ObjectMapper.
         */
        private final ListParser<DisplayTreatment> mDisplayTreatmentListParser = ListParser.newParser(EnumParser.newParser(DisplayTreatment.class));
        private final SimpleParsers.StringParser mPlaybackTokenParser;
        private final SimpleParsers.StringParser mASINParser;

        /**
         * Create a new Parser with the given ObjectMapper
         * @param objectMapper The ObjectMapper to use for all Jackson operations during parsing.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            // RentalTerms is parsed with the same ObjectMapper as this parser; the token and ASIN
            // parsers share one StringParser INSTANCE.
            mRentalTermsParser = new RentalTerms.Parser(objectMapper);
            mPlaybackTokenParser = SimpleParsers.StringParser.INSTANCE;
            mASINParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Nonnull
        @Override
        public PlaybackOption parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // finally ends the trace even when parseInternal throws.
            final Object token = serviceTypesProxy.beginTrace("PlaybackOption:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public PlaybackOption parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("PlaybackOption:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private PlaybackOption parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Non-object input fails here before the builder is created.
            JsonParsingUtils.throwIfNotObject(node, "PlaybackOption");

            final PlaybackOption.Builder builder = new PlaybackOption.Builder();

            final Iterator<String> it = node.fieldNames();

            // Each field name is visited once; names outside the four cases are ignored.
            while(it.hasNext()) {
                final String name = it.next();
                final JsonNode child = node.get(name);

                try {
                    switch(name) {
                        case "playbackToken":
                            // Each case maps a JSON null to a null builder field without calling
                            // the nested parser, so that field is absent after build.
                            builder.playbackToken = child.isNull() ? null : mPlaybackTokenParser.parse(child);
                            break;
                        case "playbackAsin":
                            builder.playbackAsin = child.isNull() ? null : mASINParser.parse(child);
                            break;
                        case "displayTreatments":
                            builder.displayTreatments = child.isNull() ? null : mDisplayTreatmentListParser.parse(child);
                            break;
                        case "rentalTerms":
                            builder.rentalTerms = child.isNull() ? null : mRentalTermsParser.parse(child);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // A failing field is logged and skipped, and its builder field keeps whatever
                    // it held before, while the remaining fields are still read. Example: if
                    // rentalTerms fails but playbackAsin is a string, the option comes back with
                    // the ASIN present and rentalTerms absent.
                    ServiceTypesProxy.getInstance().exception(ex,
                            name + " failed to parse when parsing PlaybackOption so we may drop this from the response " +
                                    "(if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private PlaybackOption parseInternal(@Nonnull final JsonParser jsonParser) throws IOException,
                JsonParseException, JsonContractException {
            final PlaybackOption.Builder builder = new PlaybackOption.Builder();
            // The stream must already be on the object's opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // Reads one token per pass until isInsideObject rejects one; tokens that are not field
            // names are passed over.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jsonParser.getCurrentName();
                // Moves onto the value, so each parser below reads starting from the value token.
                jsonParser.nextToken();
                final JsonToken fieldValue = jsonParser.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "playbackToken":
                            builder.playbackToken =
                                    fieldValue == JsonToken.VALUE_NULL ? null : mPlaybackTokenParser.parse(jsonParser);
                            break;
                        case "playbackAsin":
                            builder.playbackAsin =
                                    fieldValue == JsonToken.VALUE_NULL ? null : mASINParser.parse(jsonParser);
                            break;
                        case "displayTreatments":
                            // If a key repeats in the stream, each occurrence is parsed in turn,
                            // and the last one that parses without error is kept.
                            builder.displayTreatments =
                                    fieldValue == JsonToken.VALUE_NULL ? null : mDisplayTreatmentListParser.parse(jsonParser);
                            break;
                        case "rentalTerms":
                            builder.rentalTerms =
                                    fieldValue == JsonToken.VALUE_NULL ? null : mRentalTermsParser.parse(jsonParser);
                            break;
                        default:
                            // Unknown keys are skipped; for an object or array value, skipChildren
                            // jumps to its closing token, so the next pass lands on the next field
                            // name.
                            jsonParser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // Skips the rest of a failed value when the parser still sits on its opening
                    // token, so reading resumes at the next field.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex,
                            fieldName + " failed to parse when parsing PlaybackOption so we may drop this from the response " +
                                    "(if field was required). Will try to continue parsing.");
                }
            }

            // No field is checked after the loop, since all four are optional.
            return builder.build();
        }
    }

}
