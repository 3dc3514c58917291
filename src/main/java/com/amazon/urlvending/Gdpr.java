/*
 * Reads a JSON object with an optional boolean "enabled" and an optional string-to-string
 * "consent" map into an immutable value. Parser takes either a Jackson tree node or a streaming
 * JsonParser, traces the call through ServiceTypesProxy, and fills Builder one member at a time.
 * Unknown members are skipped. A member whose value throws a JsonContractException is reported and
 * left unset instead of failing the object. Builder.build wraps each field with
 * Optional.fromNullable, so a missing or null member reads as absent.
 */
package com.amazon.urlvending;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.MapParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Constructed only through Builder.build.
 */
public class Gdpr
{
    /**
     * Absent is a third state alongside true and false. A missing "enabled" is not read as false
     * anywhere here.
     */
    public final Optional<Boolean> enabled;
    /**
     * Guava ImmutableMap, so consent cannot be modified through this object.
     */
    public final Optional<ImmutableMap<String, String>> consent;

    private Gdpr(@Nonnull final Builder builder)
    {
        // The Boolean is boxed, so null can stand for unset and becomes Optional.absent().
        enabled = Optional.fromNullable(builder.enabled);
        consent = Optional.fromNullable(builder.consent);
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (!(object instanceof Gdpr))
        {
            return false;
        }
        final Gdpr casted = (Gdpr) object;
        // Map equality ignores entry order, so two consent maps with the same pairs compare equal.
        // hashCode uses the same members.
        return Objects.equal(enabled, casted.enabled)
            && Objects.equal(consent, casted.consent);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(enabled, consent);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("enabled", enabled)
                .add("consent", consent)
                .toString();
    }

    /**
     * The boolean parser and the String-to-String map parser are both created once and reused for
     * every parse call on this instance.
     */
    public static class Parser extends JacksonJsonParserBase<Gdpr>
    {
        private final SimpleParsers.BooleanParser mBooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        private final MapParser<String, String> mGdprConsentMapParser = MapParser.newParser(SimpleParsers.StringParser.INSTANCE, SimpleParsers.StringParser.INSTANCE);

        public Parser(@Nonnull final ObjectMapper mapper)
        {
            super(mapper);
        }

        @Override
        @Nonnull
        public Gdpr parse(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            // The trace is closed in finally, so it ends even when parsing throws.
            final Object trace = proxy.beginTrace("Gdpr:ParseTree");
            try
            {
                return parseInternal(objectNode);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public Gdpr parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            final Object trace = proxy.beginTrace("Gdpr:Parse");
            try
            {
                return parseInternal(parser);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        /**
         * Tree form. Example: {"enabled":true,"consent":{"k":"v"},"other":1} gives enabled
         * Optional.of(true), consent holding k to v, and ignores other.
         */
        @Nonnull
        private Gdpr parseInternal(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException
        {
            // A non-object node throws here, outside the per-member catch, so the caller receives
            // that error.
            JsonParsingUtils.throwIfNotObject(objectNode, "Gdpr");

            final Builder builder = new Builder();

            for (final Iterator<String> i = objectNode.fieldNames(); i.hasNext(); )
            {
                final String field = i.next();
                final JsonNode node = objectNode.get(field);

                try
                {
                    switch (field)
                    {
                        case "enabled":
                            // Checking isNull first keeps an explicit JSON null from reaching the
                            // boolean parser and makes it absent rather than false.
                            builder.enabled = (node.isNull()) ? null : mBooleanParser.parse(node);
                            break;
                        case "consent":
                            // If the map parser throws a JsonContractException, no partial map is
                            // assigned and consent stays absent.
                            builder.consent = (node.isNull()) ? null : mGdprConsentMapParser.parse(node);
                            break;
                        default:
                            // Ignore unknown field
                            break;
                    }
                }
                catch(JsonContractException jce)
                {
                    // Absorb the exception, carry on parsing.
                    ServiceTypesProxy.getInstance().exception(jce, field + " failed to parse when parsing Gdpr so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Members that were missing or failed are still null in the builder and come out
            // absent.
            return builder.build();
        }

        /**
         * Streaming form. Requires the current token to be this object's START_OBJECT. Member
         * tokens are then read until JsonValidator.isInsideObject rejects one.
         */
        @Nonnull
        private Gdpr parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();

            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken nextToken;
            while (JsonValidator.isInsideObject(nextToken = parser.nextToken()))
            {
                // Only field names begin a member, so other tokens are passed over.
                if (nextToken != JsonToken.FIELD_NAME)
                {
                    continue;
                }

                final String fieldName = parser.getCurrentName();
                // Steps onto the value, so the checks below see the value token rather than the
                // field name.
                parser.nextToken();
                final JsonToken valueToken = parser.getCurrentToken();

                try
                {
                    switch (fieldName)
                    {
                        case "enabled":
                            // A VALUE_NULL is left for the next loop iteration to step past. A
                            // repeated "enabled" overwrites the earlier value.
                            builder.enabled = (valueToken == JsonToken.VALUE_NULL) ? null : mBooleanParser.parse(parser);
                            break;
                        case "consent":
                            builder.consent = (valueToken == JsonToken.VALUE_NULL) ? null : mGdprConsentMapParser.parse(parser);
                            break;
                        // skipChildren consumes an unknown member's nested object or array, so its
                        // inner names are not mistaken for this object's members. Scalars need no
                        // skipping.
                        default:
                            // Ignore unknown field
                            parser.skipChildren();
                            break;
                    }
                }
                catch(JsonContractException jce)
                {
                    // Absorb the exception, carry on parsing.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing Gdpr so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            return builder.build();
        }

    }

    /**
     * Public mutable fields written directly by Parser. A null field means unset.
     */
    public static class Builder {
        public Boolean enabled;
        public ImmutableMap<String, String> consent;

        /**
         * Each call returns a fresh immutable instance built from the current field values.
         */
        @Nonnull
        public Gdpr build()
        {
            return new Gdpr(this);
        }
    }
}
