/*
 * Holds one trigger event's start and end times, which are required Longs, plus an optional reason
 * and free-text subreason, and converts it to and from JSON. Callers fill the public fields of a
 * Builder and call build(); the private constructor rejects a null time and wraps the two optional
 * values in Optional. Generator writes the value as a JSON object and leaves out absent optional
 * fields. Parser reads either a parsed JsonNode tree or a streaming JsonParser. Both paths fill a
 * Builder, ignore unknown fields, report a field that fails to parse and keep going, then check
 * both times before building.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.EnumParser;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.SimpleGenerators;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonGenerator;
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
import javax.annotation.Nullable;

public class TriggerEventContext {
    /**
     * Never null on a built instance, because the constructor rejects a null builder value.
     */
    public final Long triggerEventEndTimeUTC;
    /**
     * Absent rather than null when the builder left it unset, so readers call isPresent() instead
     * of checking for null.
     */
    public final Optional<String> triggerEventSubreason;
    public final Optional<TriggerReason> triggerEventReason;
    public final Long triggerEventStartTimeUTC;

    /**
     * Don't call this constructor directly.
     * @see TriggerEventContext.Builder
     */
    private TriggerEventContext(@Nonnull final Builder builder) {
        // Throws NullPointerException with this message if the builder's end time is null, so no
        // instance can be built without both times.
        this.triggerEventEndTimeUTC = Preconditions.checkNotNull(builder.triggerEventEndTimeUTC,
                "Unexpected null field: triggerEventEndTimeUTC");
        // Optional.fromNullable turns a null builder value into Optional.absent(), so these two
        // fields are themselves never null.
        this.triggerEventSubreason = Optional.fromNullable(builder.triggerEventSubreason);
        this.triggerEventReason = Optional.fromNullable(builder.triggerEventReason);
        this.triggerEventStartTimeUTC = Preconditions.checkNotNull(builder.triggerEventStartTimeUTC,
                "Unexpected null field: triggerEventStartTimeUTC");
    }

    /**
     * Builder for TriggerEventContext.
     */
    public static class Builder {
        
        /**
         * Public, mutable and nullable, with null meaning unset; the parsers assign these fields
         * directly before calling build().
         */
        public Long triggerEventEndTimeUTC;

        public String triggerEventSubreason;

        public TriggerReason triggerEventReason;

        public Long triggerEventStartTimeUTC;

        
        /**
         * Creates a new instance from the builder's current values on each call, and throws
         * NullPointerException if either time is still null.
         */
        public TriggerEventContext build() {
            return new TriggerEventContext(this);
        }
    }

    @Override
    public boolean equals(@Nullable final Object obj) {

        if (obj == this) {
            return true;
        }

        if (!(obj instanceof TriggerEventContext)) {
            return false;
        }

        final TriggerEventContext that = (TriggerEventContext)obj;

        // Compares the Optional wrappers, so two absent values are equal and two present values
        // are compared by their contents.
        return
            Objects.equal(this.triggerEventEndTimeUTC, that.triggerEventEndTimeUTC)
            && Objects.equal(this.triggerEventSubreason, that.triggerEventSubreason)
            && Objects.equal(this.triggerEventReason, that.triggerEventReason)
            && Objects.equal(this.triggerEventStartTimeUTC, that.triggerEventStartTimeUTC);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal instances get equal hash codes.
        return Objects.hashCode(
            this.triggerEventEndTimeUTC,
            this.triggerEventSubreason,
            this.triggerEventReason,
            this.triggerEventStartTimeUTC);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("triggerEventEndTimeUTC", triggerEventEndTimeUTC)
            .add("triggerEventSubreason", triggerEventSubreason)
            .add("triggerEventReason", triggerEventReason)
            .add("triggerEventStartTimeUTC", triggerEventStartTimeUTC)
            .toString();
    }

    /**
     * Generator for TriggerEventContext.
     */
    public static class Generator implements JacksonJsonGenerator<TriggerEventContext> {

        /**
         * Shared singleton generators, so each Generator instance only creates its own enum
         * generator.
         */
        private final SimpleGenerators.LongGenerator mlongGenerator = SimpleGenerators.LongGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        private final EnumGenerator<TriggerReason> mTriggerReasonGenerator =
            EnumGenerator.newGenerator(TriggerReason.class);

        @Override
        public void generate(
            @Nonnull final TriggerEventContext triggerEventContext,
            @Nonnull final JsonGenerator generator)
            throws IOException {

            // generate wraps the fields in an object's start and end; writeFields is public so a
            // caller that already opened an object can write these fields into it.
            generator.writeStartObject();

            writeFields(triggerEventContext, generator);

            generator.writeEndObject();
        }

        public void writeFields(
            @Nonnull final TriggerEventContext triggerEventContext,
            @Nonnull final JsonGenerator generator)
            throws IOException {

            // Fields are written in a fixed order: end time, subreason, reason, then start time;
            // both times are written unconditionally because they cannot be null.
            generator.writeFieldName("triggerEventEndTimeUTC");
            mlongGenerator.generate(triggerEventContext.triggerEventEndTimeUTC, generator);

            // An absent optional is omitted rather than written as JSON null; both parsers treat a
            // missing field and a null one the same way, so absence survives a round trip.
            if (triggerEventContext.triggerEventSubreason.isPresent()) {
                generator.writeFieldName("triggerEventSubreason");
                mstringGenerator.generate(triggerEventContext.triggerEventSubreason.get(), generator);
            }

            if (triggerEventContext.triggerEventReason.isPresent()) {
                generator.writeFieldName("triggerEventReason");
                mTriggerReasonGenerator.generate(triggerEventContext.triggerEventReason.get(), generator);
            }

            generator.writeFieldName("triggerEventStartTimeUTC");
            mlongGenerator.generate(triggerEventContext.triggerEventStartTimeUTC, generator);
        }

    }

    /**
     * Parser for TriggerEventContext.
     */
    public static class Parser extends JacksonJsonParserBase<TriggerEventContext> {

        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
        private final EnumParser<TriggerReason> mTriggerReasonParser =
            EnumParser.newParser(TriggerReason.class);

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // The ObjectMapper is handed to the base class; this class does not use it directly.
            super(objectMapper);
        }

        @Override
        @Nonnull
        public TriggerEventContext parse(@Nonnull final JsonNode jsonNode)
            throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            // The trace is ended in a finally block, so it is closed even when parsing throws.
            final Object parseTreeTrace = serviceTypes.beginTrace("TriggerEventContext:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypes.endTrace(parseTreeTrace);
            }
        }

        @Override
        @Nonnull
        public TriggerEventContext parse(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypes = ServiceTypesProxy.getInstance();
            final Object parseTrace = serviceTypes.beginTrace("TriggerEventContext:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                serviceTypes.endTrace(parseTrace);
            }
        }

        @Nonnull
        private TriggerEventContext parseInternal(@Nonnull final JsonNode jsonNode)
            throws IOException, JsonContractException {
            // A non-object node is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(jsonNode, "TriggerEventContext");

            final TriggerEventContext.Builder builder = new TriggerEventContext.Builder();

            Iterator<String> names = jsonNode.fieldNames();

            while (names.hasNext()) {
                final String fieldName = names.next();
                // Each present field is looked up by name; fields that do not appear leave their
                // builder values null.
                final JsonNode child = jsonNode.get(fieldName);

                // Only JsonContractException is caught, per field, so one bad field is reported
                // and the rest are still read; IOException still propagates.
                try  {
                    switch (fieldName) {
                        case "triggerEventEndTimeUTC":
                            // An explicit JSON null leaves the builder value null, just like a
                            // missing field; for either time, that makes the later required-field
                            // check fail.
                            builder.triggerEventEndTimeUTC = child.isNull() ? null : mlongParser.parse(child);
                            break;
                        case "triggerEventSubreason":
                            builder.triggerEventSubreason = child.isNull() ? null : mstringParser.parse(child);
                            break;
                        case "triggerEventReason":
                            builder.triggerEventReason = child.isNull() ? null : mTriggerReasonParser.parse(child);
                            break;
                        case "triggerEventStartTimeUTC":
                            builder.triggerEventStartTimeUTC = child.isNull() ? null : mlongParser.parse(child);
                            break;
                        default:
                            // Unknown fields are ignored
                            break;
                    }
                } catch (final JsonContractException jce) {
                    ServiceTypesProxy.getInstance().exception(jce, fieldName +
                            " failed to parse when parsing TriggerEventContext so we may drop this from the response " +
                            "(if field was required). Will try to continue parsing.");
                }
            }

            // Runs after the loop, so a required time that was missing, null, or failed to parse
            // is caught here, before build() could throw NullPointerException. For example,
            // {"triggerEventStartTimeUTC":5} reaches this check with a null end time.
            JsonParsingUtils.checkNotNull(builder.triggerEventEndTimeUTC, this, "triggerEventEndTimeUTC");
            JsonParsingUtils.checkNotNull(builder.triggerEventStartTimeUTC, this, "triggerEventStartTimeUTC");
            return builder.build();
        }

        @Nonnull
        private TriggerEventContext parseInternal(@Nonnull final JsonParser jsonParser)
            throws IOException, JsonParseException, JsonContractException {
            final TriggerEventContext.Builder builder = new TriggerEventContext.Builder();

            // The parser must already be positioned on the object's START_OBJECT token when this
            // method is entered.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            String currentFieldName;
            // Advances one token per pass; the loop ends once JsonValidator reports that the token
            // is no longer inside this object.
            while (JsonValidator.isInsideObject(jsonParser.nextToken())) {

                // Any token that is not a field name is skipped; only a field name starts a value
                // to read.
                if (jsonParser.getCurrentToken() != JsonToken.FIELD_NAME) {
                    continue;
                }

                currentFieldName = jsonParser.getCurrentName();
                // Moves to the field's value token, which the value parsers and the VALUE_NULL
                // test read from.
                jsonParser.nextToken();
                JsonToken token = jsonParser.getCurrentToken();

                try {
                    switch (currentFieldName) {
                        case "triggerEventEndTimeUTC":
                            // If a key repeats, each occurrence overwrites the earlier value; a
                            // failed later occurrence leaves the earlier value in place.
                            builder.triggerEventEndTimeUTC = token != JsonToken.VALUE_NULL ? mlongParser.parse(jsonParser) : null;
                            break;
                        case "triggerEventSubreason":
                            builder.triggerEventSubreason = token != JsonToken.VALUE_NULL ? mstringParser.parse(jsonParser) : null;
                            break;
                        case "triggerEventReason":
                            builder.triggerEventReason = token != JsonToken.VALUE_NULL ? mTriggerReasonParser.parse(jsonParser) : null;
                            break;
                        case "triggerEventStartTimeUTC":
                            builder.triggerEventStartTimeUTC = token != JsonToken.VALUE_NULL ? mlongParser.parse(jsonParser) : null;
                            break;

                        default:
                             // Unknown fields are skipped
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException jce) {
                    // Skips the rest of the failed value if the parser is still on an object or
                    // array start, so parsing resumes at the next field of this object.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(jce, currentFieldName +
                            " failed to parse when parsing TriggerEventContext so we may drop this from the response " +
                            "(if field was required). Will try to continue parsing.");
                }
            }

            // Same required-field check as the tree path, applied after the whole object has been
            // consumed.
            JsonParsingUtils.checkNotNull(builder.triggerEventEndTimeUTC, this, "triggerEventEndTimeUTC");
            JsonParsingUtils.checkNotNull(builder.triggerEventStartTimeUTC, this, "triggerEventStartTimeUTC");
            return builder.build();
        }
    }
}
