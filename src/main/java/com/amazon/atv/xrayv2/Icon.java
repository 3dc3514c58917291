/*
 * Models an icon read from JSON as an immutable value with a required id and size string, an int
 * version and an optional IconType. The nested Parser fills a mutable Builder from a Jackson tree
 * or a streaming JsonParser, logging and skipping fields that break their contract. It then runs
 * required-field checks and calls build, whose private constructor rejects a null iconId or size.
 * Both parse paths are traced through ServiceTypesProxy.
 */
package com.amazon.atv.xrayv2;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Icon {
    @Nonnull
    public final String iconId;
    /**
     * Primitive with no presence tracking: an absent or unparsable version reads as 0, so a stored
     * 0 cannot be told apart from a missing value.
     */
    public final int version;
    @Nonnull
    public final String size;
    /**
     * Absent when iconType was omitted or given as JSON null.
     */
    @Nonnull
    public final Optional<IconType> iconType;

    /**
     * Reads the builder's values once. iconId and size throw NullPointerException with the quoted
     * message if null, and version is taken as it is.
     */
    private Icon(@Nonnull final Builder builder) {
        this.iconId = Preconditions.checkNotNull(builder.iconId, "Unexpected null field: iconId");
        this.version = builder.version;
        this.size = Preconditions.checkNotNull(builder.size, "Unexpected null field: size");
        this.iconType = Optional.fromNullable(builder.iconType);
    }

    /**
     * Equal only to another Icon with the same id, version, size and iconType, with absent
     * iconTypes counting as equal; hashCode covers the same four fields, so the two stay
     * consistent.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof Icon)) {
            return false;
        }

        final Icon that = (Icon) obj;
        return Objects.equal(this.iconId, that.iconId) &&
                Objects.equal(this.version, that.version) &&
                Objects.equal(this.size, that.size) &&
                Objects.equal(this.iconType, that.iconType);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(
                this.iconId,
                this.version,
                this.size,
                this.iconType);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("iconId", this.iconId)
                .add("version", this.version)
                .add("size", this.size)
                .add("iconType", this.iconType)
                .toString();
    }

    /**
     * Builds Icon from JSON with a shared string parser and an IconType enum parser, both created
     * once per Parser instance.
     */
    public static class Parser extends JacksonJsonParserBase<Icon> {
        @Nonnull
        private final SimpleParsers.StringParser mStringParser;
        @Nonnull
        private final EnumParser<IconType> mIconTypeParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
            mIconTypeParser = EnumParser.newParser(IconType.class);
        }

        /**
         * Runs the tree parse inside a trace and closes the trace in finally, even when parsing
         * throws.
         */
        @Override
        @Nonnull
        public Icon parse(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timerHandle = proxy.beginTrace("Icon:ParseTree");
            try {
                return parseInternal(tree);
            } finally {
                proxy.endTrace(timerHandle);
            }
        }

        @Override
        @Nonnull
        public Icon parse(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object timerHandle = proxy.beginTrace("Icon:Parse");
            try {
                return parseInternal(p);
            } finally {
                proxy.endTrace(timerHandle);
            }
        }

        /**
         * Visits each field of the object node once. Unknown names are ignored, and JSON null
         * leaves a string or iconType as null, while a null version raises a contract error that
         * is logged as parsing continues. Example: {"iconId":"a","size":"s"} builds an Icon with
         * version 0 and iconType absent.
         */
        @Nonnull
        private Icon parseInternal(@Nonnull final JsonNode tree) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(tree, "Icon");

            final Icon.Builder builder = new Icon.Builder();

            for (final Iterator<String> it = tree.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode value = tree.get(fieldName);
                try {
                    String stringCase = fieldName;
                    // The hash selects a candidate case and equals confirms the exact name, so a
                    // different name with the same hash is ignored.
                    switch (stringCase.hashCode()) {
                        case -1194062988:
                            if (stringCase.equals("iconId")) {
                                builder.iconId = value.isNull() ? null : mStringParser.parse(value);
                            }

                            break;
                        case 3530753:
                            if (stringCase.equals("size")) {
                                builder.size = value.isNull() ? null : mStringParser.parse(value);
                            }

                            break;
                        case 351608024:
                            if (stringCase.equals("version")) {
                                // An int cannot hold null, so null is reported as a contract
                                // error; after the catch logs it, version keeps its previous
                                // value, or 0 if none was read.
                                if (value.isNull()) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(value);
                            }

                            break;
                        case -737911981:
                            if (stringCase.equals("iconType")) {
                                builder.iconType = value.isNull() ? null : mIconTypeParser.parse(value);
                            }

                            break;
                    }
                } catch (JsonContractException ex) {
                    // Only contract errors are caught, one field at a time; IOException and any
                    // other exception end the parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Icon so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs after every field is seen, so field order does not matter; iconId and size must
            // also be non-null for build, whose constructor rejects null for both.
            JsonParsingUtils.checkNotNull(builder.iconId, this, "iconId");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.size, this, "size");

            return builder.build();
        }

        /**
         * Streaming form of the same mapping; the caller must leave the parser on START_OBJECT. On
         * return, the current token is the first one JsonValidator reports as outside the object.
         */
        @Nonnull
        private Icon parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException {
            final Icon.Builder builder = new Icon.Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);

            while (JsonValidator.isInsideObject(p.nextToken())) {
                if (JsonToken.FIELD_NAME != p.getCurrentToken()) {
                    continue;
                }

                final String fieldName = p.getCurrentName();

                // Steps onto the value so a VALUE_NULL can be detected before a sub-parser reads
                // it; the null is a single token and needs no skipping.
                p.nextToken();
                final JsonToken valueToken = p.getCurrentToken();
                try {
                    String stringCase = fieldName;
                    // Matched fields end with continue so skipChildren is bypassed; a name seen
                    // twice keeps its last parsed value.
                    switch (stringCase.hashCode()) {
                        case -1194062988:
                            if (stringCase.equals("iconId")) {
                                builder.iconId = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(p);
                                continue;
                            }

                            break;
                        case 3530753:
                            if (stringCase.equals("size")) {
                                builder.size = valueToken == JsonToken.VALUE_NULL ? null : mStringParser.parse(p);
                                continue;
                            }

                            break;
                        case 351608024:
                            if (stringCase.equals("version")) {
                                if (valueToken == JsonToken.VALUE_NULL) {
                                    throw new JsonContractException("primitive field version can't be null");
                                }
                                builder.version = SimpleParsers.parsePrimitiveInt(p);
                                continue;
                            }

                            break;
                        case -737911981:
                            if (stringCase.equals("iconType")) {
                                builder.iconType = valueToken == JsonToken.VALUE_NULL ? null : mIconTypeParser.parse(p);
                                continue;
                            }

                            break;
                        // Unmatched names fall through to skipChildren, which jumps over a nested
                        // object or array and leaves a scalar in place, keeping the loop aligned
                        // on field names.
                        default:
                            break;
                    }
                    // Unknown field: skip its value
                    p.skipChildren();
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing Icon so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.iconId, this, "iconId");
            JsonParsingUtils.checkNotNull(builder.version, this, "version");
            JsonParsingUtils.checkNotNull(builder.size, this, "size");

            return builder.build();
        }
    }

    /**
     * Mutable holder that the Parser writes directly; version defaults to 0, and nothing is
     * checked until build, which creates a new Icon from the current values on every call.
     */
    public static class Builder {
        public String iconId;
        public int version;
        public String size;
        public IconType iconType;

        public Icon build() {
            return new Icon(this);
        }
    }
}
