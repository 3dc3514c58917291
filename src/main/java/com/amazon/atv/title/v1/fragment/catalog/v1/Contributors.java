/*
 * Parses a JSON object into four optional lists of name strings: starring cast, producers,
 * supporting cast and directors. The nested Parser reads either a JsonNode tree or a streaming
 * JsonParser. Each public parse wraps its matching parseInternal in a trace span. Each
 * parseInternal walks the object's keys, writes recognised lists into a mutable Builder and then
 * calls build(), which freezes the values into Optionals. A list that fails its contract is
 * reported and skipped rather than failing the whole object, while a non-object input or an
 * IOException still propagates.
 */
package com.amazon.atv.title.v1.fragment.catalog.v1;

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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Contributors {

    public final Optional<ImmutableList<String>> starringCast;
    public final Optional<ImmutableList<String>> producers;
    public final Optional<ImmutableList<String>> supportingCast;
    public final Optional<ImmutableList<String>> directors;

    /**
     * Optional.fromNullable turns an unset builder field and a JSON null into the same absent
     * value, so {} and {"directors":null} yield equal objects.
     */
    private Contributors(final Builder builder) {
        starringCast = Optional.fromNullable(builder.starringCast);
        producers = Optional.fromNullable(builder.producers);
        supportingCast = Optional.fromNullable(builder.supportingCast);
        directors = Optional.fromNullable(builder.directors);
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof Contributors)) {
            return false;
        }
        final Contributors that = (Contributors)object;
        // Optional equality compares the wrapped lists, so two instances parsed from the same JSON
        // are equal even though they are separate objects.
        return Objects.equal(this.starringCast, that.starringCast)
                && Objects.equal(this.producers, that.producers)
                && Objects.equal(this.supportingCast, that.supportingCast)
                && Objects.equal(this.directors, that.directors)
                ;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields that equals compares, which keeps equal objects hashing
        // alike; a field added to one method must be added to the other.
        return Objects.hashCode(new Object[]{
                starringCast,
                producers,
                supportingCast,
                directors
        });
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("starringCast", starringCast)
                .add("producers", producers)
                .add("supportingCast", supportingCast)
                .add("directors", directors)
                .toString();
    }

    /**
     * Null in any field means the key was absent or null; build() reads the fields as they are at
     * call time and can be called more than once.
     */
    public static class Builder {
        public ImmutableList<String> starringCast;
        public ImmutableList<String> producers;
        public ImmutableList<String> supportingCast;
        public ImmutableList<String> directors;

        public Builder() {
            // Do nothing
        }

        public Contributors build() {
            return new Contributors(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Contributors> {

        /**
         * One list parser serves all four keys, since each holds a JSON array of strings.
         */
        private final ListParser<String> mStringListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public Contributors parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // endTrace runs in finally, so the span closes even when parseInternal throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object handle = proxy.beginTrace("Contributors:ParseTree");
            try
            {
                return parseInternal(node);
            }
            finally
            {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        @Override
        public Contributors parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // Same pattern as the tree entry point, but under its own label so the two paths are
            // traced separately.
            final Object handle = proxy.beginTrace("Contributors:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                proxy.endTrace(handle);
            }
        }

        @Nonnull
        private Contributors parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object node throws here before the Builder exists; this failure is not caught
            // below, unlike the per-field failures.
            JsonParsingUtils.throwIfNotObject(node, "Contributors");

            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode child = node.get(fieldName);

                try {
                    switch (fieldName) {
                        case "starringCast":
                            // A JSON null is caught before the list parser sees it and is stored
                            // as null, which the constructor turns into absent.
                            builder.starringCast = child.isNull() ? null : mStringListParser.parse(child);
                            break;
                        case "producers":
                            builder.producers = child.isNull() ? null : mStringListParser.parse(child);
                            break;
                        case "supportingCast":
                            builder.supportingCast = child.isNull() ? null : mStringListParser.parse(child);
                            break;
                        case "directors":
                            builder.directors = child.isNull() ? null : mStringListParser.parse(child);
                            break;
                        // Unknown keys need no work on the tree path, because each child is
                        // fetched by name and nothing has to be consumed.
                        default:
                            // ignore unknown fields
                    }
                } catch (final JsonContractException ex) {
                    // Only JsonContractException is caught, so an IOException still aborts the
                    // parse; the failed field keeps its previous value, which is normally null and
                    // therefore absent.
                    final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                    proxy.exception(ex, fieldName + " failed to parse when parsing Contributors"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }

            return builder.build();
        }

        @Nonnull
        private Contributors parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must leave the parser on the object's START_OBJECT token; this check
            // throws otherwise.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token;
            while (JsonValidator.isInsideObject((token = parser.nextToken()))) {
                // Tokens other than field names are passed over, and the loop advances by one
                // token.
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = parser.getCurrentName();
                    // Moves from the key to its value so that the list parser starts on the
                    // value's first token.
                    parser.nextToken();
                    token = parser.getCurrentToken();

                    try {
                        switch (fieldName) {
                            case "starringCast":
                                // On VALUE_NULL the parser stays on that token, and the loop's
                                // next nextToken steps past it.
                                builder.starringCast = token == JsonToken.VALUE_NULL ? null : mStringListParser.parse(parser);
                                break;
                            case "producers":
                                builder.producers = token == JsonToken.VALUE_NULL ? null : mStringListParser.parse(parser);
                                break;
                            case "supportingCast":
                                builder.supportingCast = token == JsonToken.VALUE_NULL ? null : mStringListParser.parse(parser);
                                break;
                            case "directors":
                                builder.directors = token == JsonToken.VALUE_NULL ? null : mStringListParser.parse(parser);
                                break;
                            default:
                                // skip unknown fields
                                parser.skipChildren();
                        }

                    } catch (final JsonContractException ex) {
                        // If the parser is still on the failed value's START_ARRAY or
                        // START_OBJECT, this jumps to its matching end so the loop can resume with
                        // the next key.
                        parser.skipChildren();
                        final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
                        proxy.exception(ex, fieldName + " failed to parse when parsing Contributors"
                                + " so we may drop this from the response (if field was required)."
                                + " Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }

    }
}
