/*
 * Holds an optional list of ChannelSchedule values read from the JSON key "result", and turns JSON
 * into that value. Parser has two entry points: one reads an already-built JsonNode tree and the
 * other reads a streaming JsonParser. Each entry point wraps its private parseInternal in a trace,
 * fills a fresh Builder field by field and then calls build(). The list itself is parsed by a
 * ListParser, which is built once per Parser from the same ObjectMapper. A JsonContractException
 * on a field is logged and parsing goes on, so a bad "result" gives an object with result absent
 * rather than a thrown error.
 */
package com.amazon.atv.schedule;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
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

public class GetSchedulesWithEntryCountResponse  {

    /**
     * Absent both when the key is missing and when its value is JSON null, so callers cannot tell
     * those two cases apart.
     */
    public final Optional<ImmutableList<ChannelSchedule>> result;


    private GetSchedulesWithEntryCountResponse(final Builder builder) {
        // Optional.fromNullable maps a null builder field to Optional.absent(). The field is final
        // and read once here, so assigning builder.result later does not change this object.
        this.result = Optional.fromNullable(builder.result);
    }

    @SuppressWarnings("unused")
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof GetSchedulesWithEntryCountResponse)) {
            return false;
        }
        final GetSchedulesWithEntryCountResponse other = (GetSchedulesWithEntryCountResponse) o;
        // Equality rests on result alone: two absent values are equal, and two present lists
        // compare element by element through List equality.
        return Objects.equal(result, other.result);
    }

    @SuppressWarnings("unused")
    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, which keeps the two consistent.
        return Objects.hashCode(result);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("result", result)
            .toString();
    }

    public static class Parser extends JacksonJsonParserBase<GetSchedulesWithEntryCountResponse> {

        /**
         * Built once in the constructor and reused by every parse call on this Parser instance.
         */
        private final ListParser<ChannelSchedule> mChannelScheduleListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mChannelScheduleListParser = ListParser.newParser(new ChannelSchedule.Parser(objectMapper));
        }

        @Override
        @Nonnull
        public GetSchedulesWithEntryCountResponse parse(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            // endTrace runs in finally, so the trace closes whether parseInternal returns or
            // throws. The ParseTree label suffix keeps this path apart from the streaming one.
            final Object trace = serviceProxy.beginTrace("GetSchedulesWithEntryCountResponse:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceProxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public GetSchedulesWithEntryCountResponse parse(@Nonnull final JsonParser parser)
                throws IOException,
                JsonParseException,
                JsonContractException {
            final ServiceTypesProxy serviceProxy = ServiceTypesProxy.getInstance();
            // Same tracing pattern as the tree overload, under the Parse label suffix.
            final Object trace = serviceProxy.beginTrace("GetSchedulesWithEntryCountResponse:Parse");
            try {
                return parseInternal(parser);
            } finally {
                serviceProxy.endTrace(trace);
            }
        }

        @Nonnull
        private GetSchedulesWithEntryCountResponse parseInternal(@Nonnull final JsonNode node) throws IOException,
                JsonContractException {
            // The node check runs first, before a Builder exists or any field is read.
            JsonParsingUtils.throwIfNotObject(node, "GetSchedulesWithEntryCountResponse");
            final Builder builder = new Builder();
            // Keys other than "result" match no case and have no default branch, so they are
            // ignored. The tree is already fully read, so nothing has to be skipped.
            for (Iterator<String> it = node.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode child = node.get(fieldName);
                try {
                    switch(fieldName) {
                        case "result":
                            // An explicit JSON null stores null, which build() turns into absent.
                            // Any other value, including a non-array, is handed to the list
                            // parser.
                            builder.result = child.isNull() ? null : mChannelScheduleListParser.parse(child);
                            break;
                    }
                } catch (final JsonContractException e) {
                    // Only JsonContractException is caught here. It is reported through
                    // ServiceTypesProxy, builder.result stays null, and the loop moves on to the
                    // next key.
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing GetSchedulesWithEntryCountResponse "
                        + "so we may drop this from the response (if field was required). "
                        + "Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private GetSchedulesWithEntryCountResponse parseInternal(@Nonnull final JsonParser parser)
                throws IOException,
                JsonParseException,
                JsonContractException {
            final Builder builder = new Builder();
            // Precondition: the caller must already have moved the parser onto the object's
            // START_OBJECT. This line compares the current token and does not read a new one
            // first.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            while (JsonValidator.isInsideObject(parser.nextToken())) {
                if (parser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue; // Let nextToken() move to to the next field or the end of the object
                }
                final String fieldName = parser.getCurrentName();
                parser.nextToken();  // Move to the value token
                final JsonToken currentToken = parser.getCurrentToken();
                try {
                    switch(fieldName) {
                        case "result":
                            // A VALUE_NULL token stores null without calling the list parser,
                            // which otherwise reads from the current value token. If "result"
                            // appears twice, the later value overwrites the earlier one.
                            builder.result = currentToken == JsonToken.VALUE_NULL ? null
                                    : mChannelScheduleListParser.parse(parser);
                            break;
                        default:
                            // For an unknown key, skipChildren jumps to the matching end token
                            // when the value is an object or array and does nothing for a scalar.
                            // Either way, the next nextToken() reaches the following field.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // If the parser still sits on the failed value's opening token, this skips the
                    // rest of that value so the loop can resume at the next field. IOException and
                    // JsonParseException are not caught and end the whole parse.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e,
                        fieldName + " failed to parse when parsing GetSchedulesWithEntryCountResponse "
                        + "so we may drop this from the response (if field was required). "
                        + "Will try to continue parsing.");
                }
            }
            return builder.build();
        }

    }

    /**
     * Mutable holder with a public field. build() may be called more than once, and each call
     * creates a new instance from the field's value at that moment.
     */
    public static class Builder {

        public ImmutableList<ChannelSchedule> result;

        public Builder() {

        }


        public GetSchedulesWithEntryCountResponse build() {
            return new GetSchedulesWithEntryCountResponse(this);
        }

    }
}
