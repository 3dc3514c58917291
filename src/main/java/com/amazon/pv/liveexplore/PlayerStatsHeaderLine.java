/*
 * Holds one player-stats header row, made of an optional list of detail labels, an optional
 * content group id and an optional main label, and reads it from JSON. Parser fills a Builder from
 * a JsonNode tree or from a streaming JsonParser. Both paths map the three known keys, pass over
 * all other keys, and log and carry on past any field whose sub-parser throws
 * JsonContractException. No field is required, so an empty JSON object parses into a line with all
 * three values absent.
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
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class PlayerStatsHeaderLine {
    /**
     * Absent when the key was missing, held a JSON null, or failed to parse.
     */
    public final Optional<ImmutableList<String>> detailDataLabels;
    public final Optional<String> contentGroupId;
    public final Optional<String> mainLabel;

    /**
     * Every field is optional, so the constructor never rejects input and turns each null builder
     * value into Optional.absent().
     */
    private PlayerStatsHeaderLine(@Nonnull final Builder builder) {
        this.detailDataLabels = Optional.fromNullable(builder.detailDataLabels);
        this.contentGroupId = Optional.fromNullable(builder.contentGroupId);
        this.mainLabel = Optional.fromNullable(builder.mainLabel);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PlayerStatsHeaderLine)) {
            return false;
        }
        final PlayerStatsHeaderLine target = (PlayerStatsHeaderLine) obj;
        // Optionals compare their contents, and ImmutableList compares element by element, so two
        // lines with the same labels in a different order are not equal.
        return Objects.equal(this.detailDataLabels, target.detailDataLabels)
                && Objects.equal(this.contentGroupId, target.contentGroupId)
                && Objects.equal(this.mainLabel, target.mainLabel);
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal lines share a hash code.
        return Objects.hashCode(this.detailDataLabels, this.contentGroupId, this.mainLabel);
    }

    @Override
    @Nonnull
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("detailDataLabels", this.detailDataLabels)
                .add("contentGroupId", this.contentGroupId)
                .add("mainLabel", this.mainLabel)
                .toString();
    }

    /**
     * Performs no checks, so build() succeeds even on a fresh Builder with nothing set.
     */
    public static class Builder {
        public ImmutableList<String> detailDataLabels;
        public String contentGroupId;
        public String mainLabel;

        @Nonnull
        public PlayerStatsHeaderLine build() {
            return new PlayerStatsHeaderLine(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PlayerStatsHeaderLine> {
        private final SimpleParsers.StringParser mStringParser;
        private final ListParser<String> mPlayerStatsHeaderLineDetailDataLabelsListParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            // The list parser wraps the same string parser singleton, so each element of
            // detailDataLabels is read under the same string rules as mainLabel and
            // contentGroupId.
            mPlayerStatsHeaderLineDetailDataLabelsListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        }

        @Override
        @Nonnull
        public PlayerStatsHeaderLine parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace is closed in finally, so it ends even when parsing throws.
            final Object handle = serviceTypes.beginTrace("PlayerStatsHeaderLine:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                serviceTypes.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public PlayerStatsHeaderLine parse(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object handle = serviceTypes.beginTrace("PlayerStatsHeaderLine:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypes.endTrace(handle);
            }
        }

        @Nonnull
        private PlayerStatsHeaderLine parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // Rejects a node that is not a JSON object before reading any field.
            JsonParsingUtils.throwIfNotObject(node, "PlayerStatsHeaderLine");
            final Builder builder = new Builder();
            Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                String fieldName = fieldNames.next();
                JsonNode jsonField = node.get(fieldName);
                try {
                    // The equals test in each case keeps a different name with the same hash from
                    // being taken as a known key; names that match no case are ignored.
                    switch (fieldName.hashCode()) {
                        case -269142853:
                            if (fieldName.equals("mainLabel")) {
                                builder.mainLabel = jsonField.isNull() ? null : mStringParser.parse(jsonField);
                                break;
                            } else {
                                break;
                            }
                        case -151857286:
                            if (fieldName.equals("detailDataLabels")) {
                                // A JSON null here leaves detailDataLabels null, so the built line
                                // reports the list as absent rather than empty.
                                builder.detailDataLabels = jsonField.isNull() ? null : mPlayerStatsHeaderLineDetailDataLabelsListParser.parse(jsonField);
                                break;
                            } else {
                                break;
                            }
                        case 648705345:
                            if (fieldName.equals("contentGroupId")) {
                                builder.contentGroupId = jsonField.isNull() ? null : mStringParser.parse(jsonField);
                                break;
                            } else {
                                break;
                            }
                    }
                } catch (JsonContractException e) {
                    // A failed field is logged and left unset, so it ends up absent, and the loop
                    // continues with the next key.
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                            + " failed to parse when parsing PlayerStatsHeaderLine"
                            + " so we may drop this from the response (if field was required)."
                            + " Will try to continue parsing.");
                }
            }
            // No required-field checks are needed before build(), because every field may be null.
            return builder.build();
        }

        @Nonnull
        private PlayerStatsHeaderLine parseInternal(@Nonnull final JsonParser jsonParser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on the object's START_OBJECT token; the loop below
            // starts by reading the token after it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);
            while (true) {
                JsonToken token = jsonParser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                } else if (token == JsonToken.FIELD_NAME) {
                    String fieldName = jsonParser.getCurrentName();
                    // Moves from the key onto its value so the null test and the sub-parser both
                    // start on the value's first token.
                    jsonParser.nextToken();
                    JsonToken subToken = jsonParser.getCurrentToken();
                    try {
                        switch (fieldName.hashCode()) {
                            case -269142853:
                                if (fieldName.equals("mainLabel")) {
                                    builder.mainLabel = subToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    break;
                                }
                                // A colliding but unknown name still has its value skipped, so the
                                // loop resumes at the next field name instead of inside that
                                // value.
                                jsonParser.skipChildren();
                                break;
                            case -151857286:
                                if (fieldName.equals("detailDataLabels")) {
                                    // A repeated key replaces the earlier list, so the last
                                    // occurrence wins.
                                    builder.detailDataLabels = subToken == JsonToken.VALUE_NULL ? null : mPlayerStatsHeaderLineDetailDataLabelsListParser.parse(jsonParser);
                                    break;
                                }
                                jsonParser.skipChildren();
                                break;
                            case 648705345:
                                if (fieldName.equals("contentGroupId")) {
                                    builder.contentGroupId = subToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(jsonParser);
                                    break;
                                }
                                jsonParser.skipChildren();
                                break;
                            default:
                                // Unknown keys are skipped whole: skipChildren passes a nested
                                // object or array and leaves a scalar for the next nextToken to
                                // step over.
                                jsonParser.skipChildren();
                                break;
                        }
                    } catch (JsonContractException e) {
                        // Same log-and-continue handling as the tree path, keeping the parser loop
                        // going.
                        ServiceTypesProxy.getInstance().exception(e, fieldName
                                + " failed to parse when parsing PlayerStatsHeaderLine"
                                + " so we may drop this from the response (if field was required)."
                                + " Will try to continue parsing.");
                    }
                }
            }
            // Returns whatever was collected, so an input of {} yields a line with all three
            // fields absent.
            return builder.build();
        }
    }
}
