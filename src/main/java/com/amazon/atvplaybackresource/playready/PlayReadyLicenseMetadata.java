/*
 * Holds the metadata for one PlayReady license and builds it from JSON in two ways: from a
 * JsonNode tree that has already been read, or straight from a streaming JsonParser. Both paths
 * fill a mutable Builder one field at a time, and build() then wraps every value in a Guava
 * Optional. A field that was missing, explicitly null or failed to parse therefore ends up absent.
 * Nested values go to PlayReadyRightsWindow.Parser, OutputProtection.Parser, an EnumParser and a
 * shared string parser. A contract failure in one field is logged and skipped rather than failing
 * the whole object.
 */
package com.amazon.atvplaybackresource.playready;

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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * An object containing various metadata for a PlayReady license.
 * This does not include the license itself, only metadata about the license returned
 */
public class PlayReadyLicenseMetadata {
    /** The value is in ISO 8601 Duration format. */
    public final Optional<String> consumptionDuration;
    /**
     * Output protection settings read by OutputProtection.Parser from the "outputProtection"
     * field; absent when that field is missing, null or rejected.
     */
    public final Optional<OutputProtection> outputProtection;
    /** The grace period, in ISO 8601 Duration format. */
    public final Optional<String> gracePeriod;
    /** Whether this license is persistent or non-persistent */
    public final Optional<PlayReadyLicensePersistence> persistenceType;
    /**
     * The raw string from the "keyId" field; no format check is applied to it here.
     */
    public final Optional<String> keyId;
    /**
     * Start and end of the license's rights, read by PlayReadyRightsWindow.Parser from the
     * "rightsWindow" field.
     */
    public final Optional<PlayReadyRightsWindow> rightsWindow;

    /**
     * Only Builder.build calls this. Each null builder field becomes Optional.absent(), so callers
     * test isPresent() rather than checking for null.
     */
    private PlayReadyLicenseMetadata(final Builder builder) {
        this.consumptionDuration = Optional.fromNullable(builder.consumptionDuration);
        this.outputProtection = Optional.fromNullable(builder.outputProtection);
        this.gracePeriod = Optional.fromNullable(builder.gracePeriod);
        this.persistenceType = Optional.fromNullable(builder.persistenceType);
        this.keyId = Optional.fromNullable(builder.keyId);
        this.rightsWindow = Optional.fromNullable(builder.rightsWindow);
    }

    /**
     * Equal only to another PlayReadyLicenseMetadata whose six Optionals are pairwise equal. Two
     * absent Optionals are equal, so an object parsed from {} equals one parsed from {"keyId":
     * null}.
     */
    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof PlayReadyLicenseMetadata)) {
            return false;
        }

        PlayReadyLicenseMetadata rhs = (PlayReadyLicenseMetadata) object;
        return Objects.equal(consumptionDuration, rhs.consumptionDuration) &&
                Objects.equal(outputProtection, rhs.outputProtection) &&
                Objects.equal(gracePeriod, rhs.gracePeriod) &&
                Objects.equal(persistenceType, rhs.persistenceType) &&
                Objects.equal(keyId, rhs.keyId) &&
                Objects.equal(rightsWindow, rhs.rightsWindow);
    }

    /**
     * Hashes the same six fields that equals compares, so equal objects get equal hashes as
     * hash-based collections require.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            consumptionDuration,
            outputProtection,
            gracePeriod,
            persistenceType,
            keyId,
            rightsWindow
        );
    }

    /**
     * Debug text that lists each field inside its Optional wrapper; a missing key shows as
     * keyId=Optional.absent().
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("consumptionDuration", consumptionDuration)
            .add("outputProtection", outputProtection)
            .add("gracePeriod", gracePeriod)
            .add("persistenceType", persistenceType)
            .add("keyId", keyId)
            .add("rightsWindow", rightsWindow)
            .toString();
    }

    /**
     * Mutable staging area that the parsers fill one field at a time. Every field starts null, and
     * null means absent in the built object. build() may be called again after further changes,
     * and each call makes a new object.
     */
    public static class Builder {
        public String consumptionDuration;
        public OutputProtection outputProtection;
        public String gracePeriod;
        public PlayReadyLicensePersistence persistenceType;
        public String keyId;
        public PlayReadyRightsWindow rightsWindow;

        public PlayReadyLicenseMetadata build() {
            return new PlayReadyLicenseMetadata(this);
        }
    }

    /**
     * Reads PlayReadyLicenseMetadata from JSON. The sub-parsers are created once in the
     * constructor and reused for every object this instance reads.
     */
    public static class Parser extends JacksonJsonParserBase<PlayReadyLicenseMetadata> {
        private final PlayReadyRightsWindow.Parser mPlayReadyRightsWindowParser;
        private final OutputProtection.Parser mOutputProtectionParser;
        /**
         * Duration fields are read as plain strings by the shared StringParser instance; the ISO
         * 8601 name is only a label, and this class checks no duration syntax.
         */
        private final SimpleParsers.StringParser mIso8601DurationParser;
        /**
         * The same StringParser instance as the duration parser, held under its own name for the
         * keyId field.
         */
        private final SimpleParsers.StringParser mkeyIdParser;
        /**
         * Built for PlayReadyLicensePersistence, whose declared values are "Persistent" and
         * "Non-persistent".
         */
        private final EnumParser<PlayReadyLicensePersistence> mPlayReadyLicensePersistenceParser;

        public Parser(final @Nonnull ObjectMapper objectMapper) {
            super(objectMapper);
            this.mPlayReadyRightsWindowParser = new PlayReadyRightsWindow.Parser(objectMapper);
            this.mOutputProtectionParser = new OutputProtection.Parser(objectMapper);
            this.mIso8601DurationParser = SimpleParsers.StringParser.INSTANCE;
            this.mkeyIdParser = SimpleParsers.StringParser.INSTANCE;
            this.mPlayReadyLicensePersistenceParser = EnumParser.newParser(PlayReadyLicensePersistence.class);
        }

        /**
         * Tree entry point: runs the real work inside a trace named
         * "PlayReadyLicenseMetadata:ParseTree". The finally block ends the trace whether parsing
         * returns or throws.
         */
        @Override
        public @Nonnull PlayReadyLicenseMetadata parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseTreeStopwatch = proxy.beginTrace("PlayReadyLicenseMetadata:ParseTree");
            try {
                final PlayReadyLicenseMetadata parsedEntity = parseInternal(node);
                return parsedEntity;
            } finally {
                proxy.endTrace(parseTreeStopwatch);
            }
        }

        /**
         * Streaming entry point, traced as "PlayReadyLicenseMetadata:Parse". The parser must
         * already sit on the object's START_OBJECT token, which parseInternal checks.
         */
        @Override
        public @Nonnull PlayReadyLicenseMetadata parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object parseStopwatch = proxy.beginTrace("PlayReadyLicenseMetadata:Parse");
            try {
                final PlayReadyLicenseMetadata parsedEntity = parseInternal(jp);
                return parsedEntity;
            } finally {
                proxy.endTrace(parseStopwatch);
            }
        }

        private @Nonnull PlayReadyLicenseMetadata parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Rejects a non-object node before any field is read, so an array or scalar fails the
            // whole object instead of yielding an empty one.
            JsonParsingUtils.throwIfNotObject(node, "PlayReadyLicenseMetadata");
            final Builder builder = new Builder();

            // Walks only the fields that are actually present; a field that never appears keeps
            // its null builder value and becomes absent.
            final Iterator<String> nodeIterator = node.fieldNames();
            while (nodeIterator.hasNext()) {
                final String fieldName = nodeIterator.next();
                final JsonNode fieldNode = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "consumptionDuration":
                            // An explicit JSON null is stored as null rather than passed to the
                            // sub-parser, so it ends up absent exactly like a missing field.
                            builder.consumptionDuration = fieldNode.isNull() ? null : this.mIso8601DurationParser.parse(fieldNode);
                            break;
                        case "outputProtection":
                            builder.outputProtection = fieldNode.isNull() ? null : this.mOutputProtectionParser.parse(fieldNode);
                            break;
                        case "gracePeriod":
                            builder.gracePeriod = fieldNode.isNull() ? null : this.mIso8601DurationParser.parse(fieldNode);
                            break;
                        case "persistenceType":
                            builder.persistenceType = fieldNode.isNull() ? null : this.mPlayReadyLicensePersistenceParser.parse(fieldNode);
                            break;
                        case "keyId":
                            builder.keyId = fieldNode.isNull() ? null : this.mkeyIdParser.parse(fieldNode);
                            break;
                        case "rightsWindow":
                            builder.rightsWindow = fieldNode.isNull() ? null : this.mPlayReadyRightsWindowParser.parse(fieldNode);
                            break;
                        // Unknown field names are ignored, so extra fields in the JSON do not
                        // break parsing.
                        default:
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // A contract failure in one field is reported through ServiceTypesProxy and
                    // the loop moves on. That builder field keeps whatever it held before,
                    // normally null. IOException is not caught here and ends the parse.
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PlayReadyLicenseMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        private @Nonnull PlayReadyLicenseMetadata parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Precondition: the caller must have moved jp onto this object's START_OBJECT token.
            // Any other current token fails the check before the builder is touched.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            // Each pass advances one token, and the loop continues while
            // JsonValidator.isInsideObject accepts that token.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                // Only a FIELD_NAME token starts a field; any other token at this level is passed
                // over.
                if (jp.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Steps from the field name onto its value, so the sub-parsers below receive jp
                // positioned on the value's first token.
                jp.nextToken();
                // Captured before dispatch so that a VALUE_NULL can be stored as null without
                // calling a sub-parser.
                final JsonToken fieldToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        // If a field name repeats, each occurrence is parsed and the last one
                        // assigned wins.
                        case "consumptionDuration":
                            builder.consumptionDuration = fieldToken == JsonToken.VALUE_NULL ? null : this.mIso8601DurationParser.parse(jp);
                            break;
                        case "outputProtection":
                            builder.outputProtection = fieldToken == JsonToken.VALUE_NULL ? null : this.mOutputProtectionParser.parse(jp);
                            break;
                        case "gracePeriod":
                            builder.gracePeriod = fieldToken == JsonToken.VALUE_NULL ? null : this.mIso8601DurationParser.parse(jp);
                            break;
                        case "persistenceType":
                            builder.persistenceType = fieldToken == JsonToken.VALUE_NULL ? null : this.mPlayReadyLicensePersistenceParser.parse(jp);
                            break;
                        case "keyId":
                            builder.keyId = fieldToken == JsonToken.VALUE_NULL ? null : this.mkeyIdParser.parse(jp);
                            break;
                        case "rightsWindow":
                            builder.rightsWindow = fieldToken == JsonToken.VALUE_NULL ? null : this.mPlayReadyRightsWindowParser.parse(jp);
                            break;
                        default:
                            // skipChildren moves past a nested object or array so its inner field
                            // names are not read as fields of this object. For example, with
                            // {"extra": {"keyId": "a"}}, keyId stays absent. On a scalar it does
                            // nothing, and the next nextToken moves on.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException ex) {
                    // If the parser is still on a START_OBJECT or START_ARRAY token, this jumps
                    // past the rest of the failed value so the loop resumes at the next field; on
                    // any other token it has no effect.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing PlayReadyLicenseMetadata so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Fields that were missing, null or failed all become absent here; this method
            // requires no field to be present.
            return builder.build();
        }
    }
}
