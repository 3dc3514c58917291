/*
 * Models a provenance entry with an optional type, an optional subscription name and a required
 * list of video qualities, and builds it from JSON. Parser has two entry points, one over an
 * already-built JsonNode tree and one over a streaming JsonParser. Each entry point wraps its
 * private parseInternal in a trace, fills a Builder field by field, checks that videoQuality was
 * set, and calls build. The Builder is the only route to the private constructor, which wraps the
 * nullable builder fields in Optional and rejects a null videoQuality.
 */
package com.amazon.atv.title.v1.fragment.playback.v2;

import com.amazon.atv.title.v1.VideoQuality;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains information required for display of Provenance.
 */
public class Provenance {
    /**
     * Absent when the JSON lacked "type", held null there, or held a value whose parse failed and
     * was swallowed, since the constructor wraps the builder value with Optional.fromNullable.
     */
    @Nonnull
    public final Optional<ProvenanceType> type;

    @Nonnull
    public final Optional<String> subscriptionName;

    /**
     * Never null: an empty JSON array yields an empty list, while a missing or null array stops
     * construction.
     */
    @Nonnull
    public final ImmutableList<VideoQuality> videoQuality;

    private Provenance(@Nonnull final Provenance.Builder builder) {
        type = Optional.fromNullable(builder.type);
        subscriptionName = Optional.fromNullable(builder.subscriptionName);
        // Guava throws NullPointerException with this message when the builder's list is null, so
        // no Provenance exists without videoQuality.
        videoQuality = Preconditions.checkNotNull(builder.videoQuality, "Unexpected null field: videoQuality");
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        // instanceof also rejects null, and lets a subclass instance compare equal when its three
        // fields match.
        if (!(other instanceof Provenance)) {
            return false;
        }

        final Provenance casted = (Provenance) other;
        return Objects.equal(type, casted.type)
            && Objects.equal(subscriptionName, casted.subscriptionName)
            && Objects.equal(videoQuality, casted.videoQuality);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(type, subscriptionName, videoQuality);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("type", type)
            .add("subscriptionName", subscriptionName)
            .add("videoQuality", videoQuality)
            .toString();
    }
    

    public static class Parser extends JacksonJsonParserBase<Provenance> {
        private final EnumParser<ProvenanceType> mProvenanceTypeParser = EnumParser.newParser(ProvenanceType.class);
        private final ListParser<VideoQuality> mVideoQualityListParser =
            ListParser.newParser(EnumParser.newParser(VideoQuality.class));
        private final SimpleParsers.StringParser mbasicStringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public Provenance parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            // The finally block pairs endTrace with this token even when parsing throws, so a
            // failed parse still closes its trace.
            Object beginTask = instance.beginTrace("Provenance:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                instance.endTrace(beginTask);
            }
        }

        @Override
        @Nonnull
        public Provenance parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy instance = ServiceTypesProxy.getInstance();
            Object beginTask = instance.beginTrace("Provenance:Parse");
            try {
                return parseInternal(parser);
            } finally {
                instance.endTrace(beginTask);

            }
        }

        @Nonnull
        private Provenance parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "Provenance");

            final Builder builder = new Builder();

            // Fields are visited in the node's own order; keys other than the three handled ones
            // fall to the empty default and are ignored.
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode fieldNode = node.get(fieldName);

                try {
                    switch (fieldName) {
                    case "type":
                        // An explicit JSON null leaves the field null, so {"type":null} gives the
                        // same absent Optional as omitting the key.
                        builder.type = fieldNode.isNull() ? null : mProvenanceTypeParser.parse(fieldNode);
                        break;
                    case "subscriptionName":
                        builder.subscriptionName = fieldNode.isNull() ? null : mbasicStringParser.parse(fieldNode);
                        break;
                    case "videoQuality":
                        builder.videoQuality = fieldNode.isNull() ? null : mVideoQualityListParser.parse(fieldNode);
                        break;
                    default:
                    }
                } catch (final JsonContractException ex) {
                    // A contract failure in one field is reported and swallowed, leaving that
                    // builder field at whatever it held before, and the loop moves on to the next
                    // key; a bad "type" still yields a Provenance when videoQuality parsed.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " "
                                                              + "failed to parse when parsing Provenance so we may "
                                                              + "drop this from the response (if field was required). "
                                                              + "Will try to continue parsing.");
                }
            }

            // Runs after the loop because videoQuality may appear anywhere among the keys; a list
            // that failed to parse and was swallowed above also arrives here as null.
            JsonParsingUtils.checkNotNull(builder.videoQuality, this, "videoQuality");

            return builder.build();
        }

        @Nonnull
        private Provenance parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The streaming path expects the caller to have already placed the parser on the
            // object's START_OBJECT token.
            JsonValidator.checkEqual(
                JsonToken.START_OBJECT,
                parser.getCurrentToken(),
                parser);

            // Each nextToken call advances one token; tokens that are not field names are passed
            // over, and the loop stops once isInsideObject no longer reports the token as part of
            // this object.
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                
                // Moves from the field name onto its value, so the sub-parsers below start at the
                // value's first token.
                parser.nextToken();
                final JsonToken nextToken = parser.getCurrentToken();

                try {
                    switch (fieldName) {
                    case "type":
                        builder.type = nextToken == JsonToken.VALUE_NULL
                            ? null
                            : mProvenanceTypeParser.parse(parser);
                        break;
                    case "subscriptionName":
                        builder.subscriptionName = nextToken == JsonToken.VALUE_NULL
                            ? null
                            : mbasicStringParser.parse(parser);
                        break;
                    // For {"videoQuality":null} the null token is consumed here without calling
                    // the list parser, leaving builder.videoQuality null for the check after the
                    // loop.
                    case "videoQuality":
                        builder.videoQuality = nextToken == JsonToken.VALUE_NULL
                            ? null
                            : mVideoQualityListParser.parse(parser);
                        break;
                    default:
                        // Unknown keys may hold objects or arrays; skipChildren jumps to the
                        // matching end token so their inner field names are not read as this
                        // object's fields, while scalars need no skipping.
                        parser.skipChildren();
                    }
                } catch (final JsonContractException ex) {
                    // If the parser still sits on an opening token after the failure, skipChildren
                    // jumps past that whole value so the loop resumes at the next field of this
                    // object.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " "
                                                              + "failed to parse when parsing Provenance so we may "
                                                              + "drop this from the response (if field was required). "
                                                              + "Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(builder.videoQuality, this, "videoQuality");

            return builder.build();
        }
    }
    
    /**
     * Public mutable fields let parseInternal assign values directly; each build call makes a new
     * Provenance from the field values held at that moment.
     */
    public static class Builder {
        @Nullable
        public ProvenanceType type;

        @Nullable
        public String subscriptionName;

        @Nullable
        public ImmutableList<VideoQuality> videoQuality;

        public Provenance build() {
            return new Provenance(this);
        }
    }
}
