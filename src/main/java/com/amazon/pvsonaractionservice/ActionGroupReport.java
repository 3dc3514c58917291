/*
 * Holds one report group: a required string id and an ordered, immutable list of ActionReport
 * entries, built through the mutable Builder and converted to and from JSON by the nested
 * Generator and Parser. Generator writes an object with both fields and hands each list element to
 * ActionReport.Generator. Parser accepts either a JsonNode tree or a streaming JsonParser. Both
 * paths fill a Builder field by field, ignore unknown names, log and skip fields whose nested
 * parse fails with JsonContractException, and check both required fields before build(). Each
 * public parse call is wrapped in a ServiceTypesProxy trace that is closed in finally, even when
 * parsing throws.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListGenerator;
import com.amazon.avod.util.json.ListParser;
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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class ActionGroupReport
{
    public final String id;
    public final ImmutableList<ActionReport> actionReports;

    /**
     * Rejects a builder whose id or actionReports is null with NullPointerException, so every
     * instance has both fields set. The list is stored as given; because it is an ImmutableList,
     * later reassigning builder.actionReports does not change this instance.
     */
    private ActionGroupReport(@Nonnull final ActionGroupReport.Builder builder)
    {
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.actionReports = Preconditions.checkNotNull(builder.actionReports, "Unexpected null field: actionReports");
    }

    @Override
    public boolean equals(final Object object)
    {
        if ( object == this ) { return true; }
        if ( !(object instanceof ActionGroupReport) ) { return false; }

        final ActionGroupReport rhs = (ActionGroupReport)object;
        // List equality is element by element and depends on order, so the same reports in a
        // different order make two groups unequal.
        return Objects.equal(this.id, rhs.id) &&
                Objects.equal(this.actionReports, rhs.actionReports);
    }

    @Override
    public int hashCode()
    {
        // Hashes exactly the two fields that equals compares, so equal groups produce equal hash
        // codes.
        return Objects.hashCode(this.id,
                this.actionReports);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("id", id)
                .add("actionReports", actionReports)
                .toString();
    }

    /** A generator for the type {@link ActionGroupReport}. */
    public static class Generator implements JacksonJsonGenerator<ActionGroupReport>
    {
        /**
         * Writes the list as a JSON array and sends each element through an
         * ActionReport.Generator, so nested reports come out as objects.
         */
        private final ListGenerator<ActionReport> actionReportsListGenerator;
        private final SimpleGenerators.StringGenerator stringGenerator;

        /** Constructs a new generator. */
        public Generator()
        {
            this.actionReportsListGenerator = ListGenerator.newGenerator(
                    new ActionReport.Generator());
            this.stringGenerator = SimpleGenerators.StringGenerator.INSTANCE;
        }

        @Override
        public void generate(
                @Nonnull final ActionGroupReport value,
                @Nonnull final JsonGenerator generator)
                throws IOException
        {
            generator.writeStartObject();
            // The braces are written here rather than in writeFields, so writeFields can also add
            // these fields to an object that a caller has already opened.
            writeFields(value, generator);
            generator.writeEndObject();
        }

        /** Writes Json fields for all fields of the value. */
        public void writeFields(
                @Nonnull final ActionGroupReport value,
                @Nonnull final JsonGenerator generator)
                throws IOException
        {
            // Both fields are written unconditionally because the constructor guarantees that
            // neither is null.
            generator.writeFieldName("id");
            this.stringGenerator.generate(value.id, generator);
            generator.writeFieldName("actionReports");
            this.actionReportsListGenerator.generate(value.actionReports, generator);
        }
    }

    /** A parser for the type {@link ActionGroupReport}. */
    public static class Parser extends JacksonJsonParserBase<ActionGroupReport>
    {
        private final ListParser<ActionReport> actionReportsListParser;
        private final SimpleParsers.StringParser stringParser;

        /** Constructs a new parser which uses the passed in {@link ObjectMapper}. */
        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            this.actionReportsListParser = ListParser.newParser(
                    new ActionReport.Parser(objectMapper));
            this.stringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        public @Nonnull ActionGroupReport parse(@Nonnull final JsonNode tree)
                throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace name separates the tree path from the streaming path. The finally block
            // ends the trace whether parseInternal returns or throws.
            final Object trace = proxy.beginTrace("ActionGroupReport:ParseTree");
            try
            {
                return parseInternal(tree);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        @Override
        public @Nonnull ActionGroupReport parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("ActionGroupReport:Parse");
            try
            {
                return parseInternal(jsonParser);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        private @Nonnull ActionGroupReport parseInternal(@Nonnull final JsonNode tree)
                throws IOException, JsonContractException
        {
            // Checks that the tree is a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(tree, "ActionGroupReport");
            final ActionGroupReport.Builder builder = new ActionGroupReport.Builder();

            // The tree yields each field name once. Names other than id and actionReports fall to
            // default and are ignored.
            for ( final Iterator<String> iter = tree.fieldNames(); iter.hasNext(); )
            {
                final String fieldName = iter.next();
                final JsonNode fieldNode = tree.get(fieldName);

                try
                {
                    switch ( fieldName )
                    {
                        case "id":
                            // An explicit JSON null leaves the field null, just as a missing field
                            // does, so the required-field check after the loop treats both the
                            // same.
                            builder.id = fieldNode.isNull() ? null : this.stringParser.parse(fieldNode);
                            break;
                        case "actionReports":
                            builder.actionReports = fieldNode.isNull() ? null : this.actionReportsListParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                }
                catch ( final JsonContractException jce )
                {
                    // A JsonContractException from one field's parser is logged and the loop moves
                    // on, leaving that builder field unset. For these required fields, the check
                    // after the loop then sees null.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing ActionGroupReport so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Runs after the loop so each field can appear anywhere in the object. If either field
            // reached build() still null, the constructor's Preconditions would throw
            // NullPointerException instead.
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.actionReports, this, "actionReports");

            return builder.build();
        }

        /**
         * Reads from a parser whose current token must be the object's START_OBJECT. The loop
         * advances token by token until JsonValidator.isInsideObject reports that the object has
         * ended.
         */
        private @Nonnull ActionGroupReport parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException
        {
            final ActionGroupReport.Builder builder = new ActionGroupReport.Builder();

            // the current token must start an object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // loop through the fields in the thing
            for ( JsonToken jsonToken = jsonParser.nextToken(); JsonValidator.isInsideObject(jsonToken); jsonToken = jsonParser.nextToken() )
            {
                if ( jsonToken == JsonToken.FIELD_NAME )
                {
                    // now we have a single field, so get ready to process it.
                    final String fieldName = jsonParser.getCurrentName();
                    // Moves from the field name onto its value, so the VALUE_NULL test and each
                    // field parser start at the value's first token. The loop's next nextToken
                    // call then needs the parser left on that value's last token to reach the
                    // following field name.
                    jsonParser.nextToken();
                    jsonToken = jsonParser.getCurrentToken();

                    try
                    {
                        switch ( fieldName )
                        {
                            case "id":
                                // A repeated field name overwrites the earlier value, so the last
                                // occurrence wins. If the repeat fails to parse, the assignment
                                // never runs and the earlier value stays.
                                builder.id = jsonToken == JsonToken.VALUE_NULL ? null : this.stringParser.parse(jsonParser);
                                break;
                            case "actionReports":
                                builder.actionReports = jsonToken == JsonToken.VALUE_NULL ? null : this.actionReportsListParser.parse(jsonParser);
                                break;
                            default:
                                // Unknown fields are skipped: skipChildren jumps past a nested
                                // object or array and does nothing for a scalar, which the earlier
                                // nextToken already fully read.
                                jsonParser.skipChildren();
                                break;
                        }
                    }
                    catch ( final JsonContractException jce )
                    {
                        ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing ActionGroupReport so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.actionReports, this, "actionReports");

            return builder.build();
        }
    }

    /** A builder for the type {@link ActionGroupReport}. */
    public static class Builder
    {
        /**
         * Public and unchecked until build(), so a Builder can be filled in any order. Each
         * build() call creates a new ActionGroupReport from the current values.
         */
        public String id;
        public ImmutableList<ActionReport> actionReports;

        public Builder() {}

        public ActionGroupReport build()
        {
            return new ActionGroupReport(this);
        }
    }
}
