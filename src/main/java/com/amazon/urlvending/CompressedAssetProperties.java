/*
 * Turns one JSON object into an immutable record of six optional string properties, read either
 * from a Jackson tree node or from a streaming JsonParser. Both parser paths fill a mutable
 * Builder key by key and then call build, which wraps each value in a Guava Optional, so a missing
 * key and an explicit null both end up absent. A field whose value throws JsonContractException is
 * reported through ServiceTypesProxy, and the rest of the object is still read. Each public parse
 * call wraps its private parseInternal in a begin/end trace pair.
 */
package com.amazon.urlvending;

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

/**
 * Immutable value whose six public final fields are compared one by one in equals and hashCode, so
 * two instances parsed from JSON with the same property values are equal.
 */
public class CompressedAssetProperties {

    /**
     * Absent when the JSON key was missing, was null, or failed to parse; the five fields below
     * follow the same rule.
     */
    public final Optional<String> trickPlayProperties;

    public final Optional<String> audioVideoProperties;

    public final Optional<String> playbackUrlsProperties;

    public final Optional<String> forcedNarrativeProperties;

    public final Optional<String> subtitleProperties;

    public final Optional<String> csaiAdUrlsProperties;

    /**
     * Only Builder.build reaches this constructor; it reads the builder's fields once, so
     * assigning them again afterwards does not change an instance already built.
     */
    private CompressedAssetProperties(final Builder builder) {
        trickPlayProperties = Optional.fromNullable(builder.trickPlayProperties);
        audioVideoProperties = Optional.fromNullable(builder.audioVideoProperties);
        playbackUrlsProperties = Optional.fromNullable(builder.playbackUrlsProperties);
        forcedNarrativeProperties = Optional.fromNullable(builder.forcedNarrativeProperties);
        subtitleProperties = Optional.fromNullable(builder.subtitleProperties);
        csaiAdUrlsProperties = Optional.fromNullable(builder.csaiAdUrlsProperties);
    }

    /**
     * Compares all six Optionals by value; an absent field only equals another absent field, so
     * {"subtitleProperties": null} and {} give equal objects.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CompressedAssetProperties)) {
            return false;
        }
        final CompressedAssetProperties that = (CompressedAssetProperties)other;
        return (Objects.equal(this.trickPlayProperties, that.trickPlayProperties)) &&
               (Objects.equal(this.audioVideoProperties, that.audioVideoProperties)) &&
               (Objects.equal(this.playbackUrlsProperties, that.playbackUrlsProperties)) &&
               (Objects.equal(this.forcedNarrativeProperties, that.forcedNarrativeProperties)) &&
               (Objects.equal(this.subtitleProperties, that.subtitleProperties)) &&
               (Objects.equal(this.csaiAdUrlsProperties, that.csaiAdUrlsProperties));
    }

    /**
     * Hashes the same six fields that equals compares, so equal instances always have equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(this.trickPlayProperties, this.audioVideoProperties, this.playbackUrlsProperties,
                this.forcedNarrativeProperties, this.subtitleProperties, this.csaiAdUrlsProperties);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("trickPlayProperties", this.trickPlayProperties)
                .add("audioVideoProperties", this.audioVideoProperties)
                .add("playbackUrlsProperties", this.playbackUrlsProperties)
                .add("forcedNarrativeProperties", this.forcedNarrativeProperties)
                .add("subtitleProperties", this.subtitleProperties)
                .add("csaiAdUrlsProperties", this.csaiAdUrlsProperties)
                .toString();
    }
    /**
     * Mutable holder with public fields, where null means not set; build may be called more than
     * once and makes a new instance each time from whatever the fields hold then.
     */
    public static class Builder {

        public String trickPlayProperties;

        public String audioVideoProperties;

        public String playbackUrlsProperties;

        public String forcedNarrativeProperties;

        public String subtitleProperties;

        public String csaiAdUrlsProperties;

        public CompressedAssetProperties build()  {
            return new CompressedAssetProperties(this);
        }

    }
    /**
     * Has two entry points, one for an already parsed JsonNode tree and one for a streaming
     * JsonParser; each routes to its own parseInternal overload and produces the same result type.
     */
    public static class Parser extends JacksonJsonParserBase<CompressedAssetProperties> {

        /**
         * One string parser serves all six properties; it is only reached for non-null values,
         * because each case tests for JSON null first.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        /**
         * Tree entry point; the ParseTree label tells it apart from the streaming path's Parse
         * label, and the finally block closes the trace even when parseInternal throws.
         */
        @Override
        @Nonnull
        public CompressedAssetProperties parse(@Nonnull final JsonNode root) throws IOException, JsonContractException  {
            final ServiceTypesProxy profiler = ServiceTypesProxy.getInstance();
            final Object traceToken = profiler.beginTrace("CompressedAssetProperties:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                profiler.endTrace(traceToken);
            }
        }

        /**
         * Streaming entry point; IOException and JsonParseException from the parser leave this
         * method after the trace is closed, while per-field contract errors are absorbed inside
         * parseInternal.
         */
        @Override
        @Nonnull
        public CompressedAssetProperties parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy profiler = ServiceTypesProxy.getInstance();
            final Object traceToken = profiler.beginTrace("CompressedAssetProperties:Parse");
            try {
                return parseInternal(parser);
            } finally {
                profiler.endTrace(traceToken);
            }
        }

        @Nonnull
        private CompressedAssetProperties parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // The root goes through throwIfNotObject before the builder exists, so a non-object
            // root is dealt with by that call and not by the per-field catch below.
            JsonParsingUtils.throwIfNotObject(node, "CompressedAssetProperties");
            final Builder builder = new Builder();
            // Keys that match no case fall out of the switch untouched; the tree is already fully
            // read, so nothing has to be skipped.
            for (final Iterator<String> iter = node.fieldNames(); iter.hasNext();) {
                final String field = iter.next();
                final JsonNode value = node.get(field);
                // The try covers one key at a time: when its parse throws JsonContractException,
                // the builder field keeps its earlier value (null if the key appears once), the
                // error is reported, and the loop moves on to the next key.
                try {
                    switch(field) {
                        case "trickPlayProperties":
                        // A JSON null is stored as null without calling the string parser, so
                        // build turns it into an absent Optional, the same as an omitted key.
                        builder.trickPlayProperties = (value.isNull()) ? null : mStringParser.parse(value);
                        break;
                        case "audioVideoProperties":
                        builder.audioVideoProperties = (value.isNull()) ? null : mStringParser.parse(value);
                        break;
                        case "playbackUrlsProperties":
                        builder.playbackUrlsProperties = (value.isNull()) ? null : mStringParser.parse(value);
                        break;
                        case "forcedNarrativeProperties":
                        builder.forcedNarrativeProperties = (value.isNull()) ? null : mStringParser.parse(value);
                        break;
                        case "subtitleProperties":
                        builder.subtitleProperties = (value.isNull()) ? null : mStringParser.parse(value);
                        break;
                        case "csaiAdUrlsProperties":
                        builder.csaiAdUrlsProperties = (value.isNull()) ? null : mStringParser.parse(value);
                        break;
                    }
                } catch (final JsonContractException jce) {
                    // Report the bad field and keep parsing the rest
                    ServiceTypesProxy.getInstance().exception(jce, field + " failed to parse " +
                            "when parsing CompressedAssetProperties so we may drop this from the response " +
                            "(if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        /**
         * Reads the object straight from the token stream; the caller must already have moved the
         * parser onto the object's START_OBJECT token, because the check reads getCurrentToken
         * instead of advancing.
         */
        @Nonnull
        private CompressedAssetProperties parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            // Each pass advances one token; only FIELD_NAME tokens are acted on, and the loop
            // stops once isInsideObject rejects a token.
            while (JsonValidator.isInsideObject(token = parser.nextToken())) {
                if (token == JsonToken.FIELD_NAME) {
                    final String field = parser.getCurrentName();
                    // Steps onto the value, so the VALUE_NULL test and the string parser both see
                    // the value token rather than the field name.
                    token = parser.nextToken();
                    try {
                        switch(field) {
                            case "trickPlayProperties":
                            // For "trickPlayProperties": null the token is VALUE_NULL, so the
                            // field is set to null and the parser is not called; if a key repeats,
                            // the later value overwrites the earlier one.
                            builder.trickPlayProperties = (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                            case "audioVideoProperties":
                            builder.audioVideoProperties = (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                            case "playbackUrlsProperties":
                            builder.playbackUrlsProperties = (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                            case "forcedNarrativeProperties":
                            builder.forcedNarrativeProperties = (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                            case "subtitleProperties":
                            builder.subtitleProperties = (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                            case "csaiAdUrlsProperties":
                            builder.csaiAdUrlsProperties = (token == JsonToken.VALUE_NULL) ? null : mStringParser.parse(parser);
                            break;
                            default:
                                // The value of an unknown key is skipped: skipChildren jumps past
                                // a whole object or array when the parser is on its opening token
                                // and does nothing for a scalar, so the next nextToken reaches the
                                // following field name in either case.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException jce) {
                    // Runs before reporting so that a failed object or array value is skipped, if
                    // the parser still sits on its opening token, instead of being walked as
                    // though its inner keys belonged to this object.
                    parser.skipChildren();
                    // Report the bad field and keep parsing the rest
                        ServiceTypesProxy.getInstance().exception(jce, field + " failed to parse " +
                                "when parsing CompressedAssetProperties so we may drop this from the response " +
                                "(if field was required). Will try to continue parsing.");
                    }
                }
            }

            // Keys never seen in the stream stay null in the builder and come out absent.
            return builder.build();
        }
    }
}
