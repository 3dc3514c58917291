/*
 * Holds one client's parental-controls settings, a required client and a ratingsRestricted
 * boolean, and builds them from JSON. As in the sibling parsers, the public parse methods trace
 * and then call a tree or streaming parseInternal that fills a mutable Builder and logs and skips
 * fields that fail. ratingsRestricted is a primitive, so an explicit JSON null for it is turned
 * into a JsonContractException and logged. When the field is missing or null, the Builder's
 * default false is what gets built. The client must be set by the end of parsing, and the
 * constructor rejects a null client.
 */
package com.amazon.atv.parentalcontrols;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * Contains parental controls settings for a client.
 */
public class IntlClientParentalControlsSettings
{
    /**
     * Indicates whether ratings restrictions are on for the client.
     */
    public final boolean ratingsRestricted;

    /**
     * The client these settings apply to.
     */
    public final Client client;

    /**
     * ratingsRestricted is copied as is and cannot be null. client must be non-null, or Guava's
     * checkNotNull throws NullPointerException with the given message.
     */
    private IntlClientParentalControlsSettings(@Nonnull final Builder builder)
    {
        this.ratingsRestricted = builder.ratingsRestricted;
        this.client = Preconditions.checkNotNull(builder.client, "Unexpected null field: client");
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (obj == this)
        {
            return true;
        }

        if (!(obj instanceof IntlClientParentalControlsSettings))
        {
            return false;
        }

        final IntlClientParentalControlsSettings rhs = (IntlClientParentalControlsSettings)obj;

        // The boolean is boxed for Objects.equal. Two settings are equal only when both the flag
        // and the client match.
        return Objects.equal(this.ratingsRestricted, rhs.ratingsRestricted) &&
                Objects.equal(this.client, rhs.client);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares.
        return Objects.hashCode(
                this.ratingsRestricted,
                this.client);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("ratingsRestricted", this.ratingsRestricted)
            .add("client", this.client)
            .toString();
    }

    /**
     * Builder for {@link IntlClientParentalControlsSettings}.
     */
    public static class Builder
    {
        /**
         * Defaults to false, which is the value built whenever the JSON omits ratingsRestricted or
         * its parse fails.
         */
        public boolean ratingsRestricted;
        /**
         * Stays null until a non-null client value is read; build() throws while it is null.
         */
        public Client client;

        public Builder()
        {
            // no-op
        }

        /**
         * Each call returns a new settings object from the Builder's current values.
         */
        public IntlClientParentalControlsSettings build()
        {
            return new IntlClientParentalControlsSettings(this);
        }
    }

    static public class Parser extends JacksonJsonParserBase<IntlClientParentalControlsSettings>
    {
        /**
         * Created once and reused for every client value in both parsing modes.
         */
        private final Client.Parser mClientParser;

        public Parser(final @Nonnull ObjectMapper objectMapper)
        {
            super(objectMapper);
            this.mClientParser = new Client.Parser(objectMapper);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public IntlClientParentalControlsSettings parse(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The finally block ends the trace even when parseInternal throws.
            final Object trace = proxy.beginTrace("IntlClientParentalControlsSettings:ParseTree");
            try
            {
                return parseInternal(node);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        @Nonnull
        public IntlClientParentalControlsSettings parse(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("IntlClientParentalControlsSettings:Parse");
            try
            {
                return parseInternal(p);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        /**
         * Parse steps for tree-walking mode.
         */
        @Nonnull
        private IntlClientParentalControlsSettings parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException
        {
            // Rejects any node that is not a JSON object before reading fields.
            JsonParsingUtils.throwIfNotObject(node, "IntlClientParentalControlsSettings");

            final Builder builder = new Builder();

            final Iterator<String> fieldIterator = node.fieldNames();
            while (fieldIterator.hasNext())
            {
                final String fieldName = fieldIterator.next();
                final JsonNode subNode = node.get(fieldName);

                // Each step of the parse process is wrapped in a try-catch in case an individual tag parses unsuccessfully.
                // The failure is logged and parsing continues with the remaining fields.
                try
                {
                    switch (fieldName)
                    {
                    case "ratingsRestricted":
                        // A primitive cannot hold null, so a null here is raised as a contract
                        // error. For example, {"ratingsRestricted": null, "client": {...}} logs
                        // the error, and the result has ratingsRestricted false and the parsed
                        // client.
                        if (subNode.isNull())
                        {
                            throw new JsonContractException("primitive field ratingsRestricted can't be null");
                        }
                        builder.ratingsRestricted = SimpleParsers.parsePrimitiveBoolean(subNode);
                        break;
                    case "client":
                        // An explicit null for client stores null, which the client check after
                        // the loop treats the same as a missing field.
                        builder.client = subNode.isNull() ? null
                                   : mClientParser.parse(subNode);
                        break;
                    default:
                        // Unrecognized property, ignore
                        break;
                    }
                }
                catch (JsonContractException exception)
                {
                    // Logging instead of rethrowing lets the remaining fields be read; the failed
                    // field keeps its earlier value.
                    ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing IntlClientParentalControlsSettings so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.ratingsRestricted, this, "ratingsRestricted");
            // Required: a client that was missing, null or failed to parse is caught by this check
            // after all fields are read.
            JsonParsingUtils.checkNotNull(builder.client, this, "client");

            return builder.build();
        }

        /**
         * Parse steps for incremental (streaming) mode.
         */
        @Nonnull
        private IntlClientParentalControlsSettings parseInternal(@Nonnull final JsonParser p) throws IOException, JsonParseException, JsonContractException
        {

            final Builder builder = new Builder();

            // The caller must leave the parser on this object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, p.getCurrentToken(), p);

            while (JsonValidator.isInsideObject(p.nextToken()))
            {
                // Only field names begin a read; value tokens are consumed inside the switch.
                if (p.getCurrentToken() != JsonToken.FIELD_NAME)
                {
                    continue;
                }

                final String fieldName = p.getCurrentName();
                // Steps onto the field's value so the null test and the nested parsers see the
                // value token.
                p.nextToken();
                final JsonToken currentToken = p.getCurrentToken();

                // Each step of the parse process is wrapped in a try-catch in case an individual tag parses unsuccessfully.
                // The failure is logged and parsing continues with the remaining fields.
                try
                {
                    switch (fieldName)
                    {
                    case "ratingsRestricted":
                        // Same rule as tree mode: a JSON null for the primitive is reported,
                        // logged by the catch below, and leaves the flag at its earlier value.
                        if (currentToken == JsonToken.VALUE_NULL)
                        {
                            throw new JsonContractException("primitive field ratingsRestricted can't be null");
                        }
                        builder.ratingsRestricted = SimpleParsers.parsePrimitiveBoolean(p);
                        break;
                    case "client":
                        // If client appears twice, the later value overwrites the earlier one.
                        builder.client = currentToken == JsonToken.VALUE_NULL ? null
                                   : mClientParser.parse(p);
                        break;
                    default:
                        // Skips a nested object or array under an unknown field so its contents
                        // are not read as this object's fields.
                        p.skipChildren();
                        break;
                    }
                }
                catch (JsonContractException exception)
                {
                    ServiceTypesProxy.getInstance().exception(exception, fieldName + " failed to parse when parsing IntlClientParentalControlsSettings so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.ratingsRestricted, this, "ratingsRestricted");
            // Checked after the whole object is read, so field order in the stream does not
            // matter.
            JsonParsingUtils.checkNotNull(builder.client, this, "client");

            return builder.build();
        }
    }
}
