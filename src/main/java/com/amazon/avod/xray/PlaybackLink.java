/*
 * Models a link carrying a single long timecode parsed from JSON. build() copies the Builder's
 * public field into an immutable PlaybackLink, and the constructor does no checking. Parser reads
 * the same object either from a Jackson tree or from a streaming JsonParser, wrapping each in a
 * ServiceTypesProxy trace. Both paths assign timecode when it is present, report a null or
 * unparseable timecode through the proxy and continue, and ignore every other field.
 */
package com.amazon.avod.xray;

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
 * Client-side model representing a playback link
 */
public class PlaybackLink {

    /**
     * Because the builder field is a primitive, an object with no timecode field builds with 0,
     * and a rejected value leaves whatever was set before, such as 0 or the value from an earlier
     * duplicate field.
     */
    public final long timecode;

    private PlaybackLink(final Builder builder) {
        timecode = builder.timecode;
    }

    /**
     * Public staging field with no checks; build() copies its current value, so later changes to
     * the builder do not affect links already built.
     */
    public static class Builder {

        public long timecode;

        public PlaybackLink build() {
            return new PlaybackLink(this);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PlaybackLink)) {
            return false;
        }
        final PlaybackLink that = (PlaybackLink) obj;
        // Equality and hashCode both depend only on timecode, so two links with the same timecode
        // are interchangeable, for example as set members.
        return Objects.equal(timecode, that.timecode);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(timecode);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("timecode", timecode)
                .toString();
    }

    /**
     * {@link Parser} for the {@link PlaybackLink} object.
     */
    public static class Parser extends JacksonJsonParserBase<PlaybackLink> {

        /**
         * @param objectMapper The ObjectMapper to use to parse the document.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public PlaybackLink parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Ending the trace in finally closes it on both normal return and exception.
            final Object trace = proxy.beginTrace("PlaybackLink:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public PlaybackLink parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("PlaybackLink:Parse");
            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private PlaybackLink parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // Non-object nodes are rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "PlaybackLink");

            final Builder builder = new Builder();

            final Iterator<String> fieldNames = jsonNode.fieldNames();
            while (fieldNames.hasNext()) {
                final String currFieldName = fieldNames.next();
                final JsonNode currField = jsonNode.get(currFieldName);
                try {
                    switch (currFieldName) {
                        case "timecode":
                            // A null can't be stored in a long, so it becomes a
                            // JsonContractException that the catch below reports, leaving timecode
                            // unchanged.
                            if (currField.isNull()) {
                                throw new JsonContractException("primitive field timecode can't be null");
                            }
                            builder.timecode = SimpleParsers.parsePrimitiveLong(currField);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Reporting rather than rethrowing means one bad field does not stop the rest
                    // of the object from being read.
                    ServiceTypesProxy.getInstance().exception(e, currFieldName + " failed to parse when parsing PlaybackLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.timecode, this, "timecode");

            return builder.build();
        }

        @Nonnull
        private PlaybackLink parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {

            final Builder builder = new Builder();

            // Precondition: the parser must already sit on the object's START_OBJECT token; the
            // loop reads from the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // Consume via a single iterator
            for (JsonToken t = parser.nextToken(); JsonValidator.isInsideObject(t); t = parser.nextToken()) {

                if (t == JsonToken.FIELD_NAME) {
                    final String name = parser.getCurrentName();
                    // Advances from the field name to its value token, so the null check and
                    // parsePrimitiveLong both see the value.
                    parser.nextToken();

                    final JsonToken currToken = parser.getCurrentToken();
                    try {
                        switch (name) {
                            case "timecode":
                                if (currToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field timecode can't be null");
                                }
                                // A repeated timecode field overwrites the earlier one, because
                                // each occurrence reassigns the builder.
                                builder.timecode = SimpleParsers.parsePrimitiveLong(parser);
                                break;
                            default:
                                // Skips a nested object or array value as a whole; for a scalar it
                                // does nothing, and the loop's nextToken moves on.
                                parser.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException e) {
                        // In the null case the current token is VALUE_NULL, so skipChildren does
                        // nothing; for a failed object or array value it moves past the matching
                        // end token to keep the loop in step.
                        parser.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e, name + " failed to parse when parsing PlaybackLink so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            JsonParsingUtils.checkNotNull(builder.timecode, this, "timecode");

            return builder.build();
        }
    }
}
