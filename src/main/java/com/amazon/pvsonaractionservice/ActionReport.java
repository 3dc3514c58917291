/*
 * Holds one action result that may carry any of four optional sub-reports (cdnRank, http,
 * traceroute, ping), none of them required, together with a mutable Builder and a JSON Generator
 * and Parser. Builder fields left null become Optional.absent in the built value. Generator writes
 * only the sub-reports that are present, each through its own type's generator, so an instance
 * with all four absent becomes an empty object. Parser reads a JsonNode tree or a streaming
 * JsonParser, sends each known field name to the matching sub-report parser, ignores other names,
 * and logs and skips any field whose parse throws JsonContractException. Each public parse call
 * opens a ServiceTypesProxy trace and closes it in finally.
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.fasterxml.jackson.core.JsonGenerator;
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

public class ActionReport
{
    /**
     * Each field is absent when the builder held null and is never null itself, so callers check
     * isPresent() before calling get().
     */
    public final Optional<CdnRankActionReport> cdnRank;
    public final Optional<HttpActionReport> http;
    public final Optional<TracerouteActionReport> traceroute;
    public final Optional<PingActionReport> ping;

    /**
     * Optional.fromNullable turns null builder fields into absent values. No field is checked, so
     * a Builder with nothing set still builds.
     */
    private ActionReport(@Nonnull final ActionReport.Builder builder)
    {
        this.cdnRank = Optional.fromNullable(builder.cdnRank);
        this.http = Optional.fromNullable(builder.http);
        this.traceroute = Optional.fromNullable(builder.traceroute);
        this.ping = Optional.fromNullable(builder.ping);
    }

    @Override
    public boolean equals(final Object object)
    {
        if ( object == this ) { return true; }
        if ( !(object instanceof ActionReport) ) { return false; }

        final ActionReport rhs = (ActionReport)object;
        // Guava Optional equality treats two absent values as equal and compares present values
        // with their own equals, so this compares all four sub-reports pair by pair.
        return Objects.equal(this.cdnRank, rhs.cdnRank) &&
                Objects.equal(this.http, rhs.http) &&
                Objects.equal(this.traceroute, rhs.traceroute) &&
                Objects.equal(this.ping, rhs.ping);
    }

    @Override
    public int hashCode()
    {
        // Uses the same four fields as equals, so equal reports produce equal hash codes.
        return Objects.hashCode(this.cdnRank,
                this.http,
                this.traceroute,
                this.ping);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this)
                .add("cdnRank", cdnRank)
                .add("http", http)
                .add("traceroute", traceroute)
                .add("ping", ping)
                .toString();
    }

    /** A generator for the type {@link ActionReport}. */
    public static class Generator implements JacksonJsonGenerator<ActionReport>
    {
        /**
         * One generator per sub-report type, created once in the constructor and reused for every
         * value written.
         */
        private final CdnRankActionReport.Generator cdnRankActionReportGenerator;
        private final HttpActionReport.Generator httpActionReportGenerator;
        private final TracerouteActionReport.Generator tracerouteActionReportGenerator;
        private final PingActionReport.Generator pingActionReportGenerator;

        /** Constructs a new generator. */
        public Generator()
        {
            this.cdnRankActionReportGenerator = new CdnRankActionReport.Generator();
            this.httpActionReportGenerator = new HttpActionReport.Generator();
            this.tracerouteActionReportGenerator = new TracerouteActionReport.Generator();
            this.pingActionReportGenerator = new PingActionReport.Generator();
        }

        @Override
        public void generate(
                @Nonnull final ActionReport value,
                @Nonnull final JsonGenerator generator)
                throws IOException
        {
            generator.writeStartObject();
            // Braces are kept out of writeFields so a caller can add these fields to an object it
            // has already opened.
            writeFields(value, generator);
            generator.writeEndObject();
        }

        /** Writes Json fields for all present fields of the value. */
        public void writeFields(
                @Nonnull final ActionReport value,
                @Nonnull final JsonGenerator generator)
                throws IOException
        {
            // Absent sub-reports are left out rather than written as null, and present ones follow
            // the fixed order cdnRank, http, traceroute, ping. For example, a value with only ping
            // present produces an object holding just the "ping" field followed by whatever
            // PingActionReport.Generator writes.
            if ( value.cdnRank.isPresent() )
            {
                generator.writeFieldName("cdnRank");
                this.cdnRankActionReportGenerator.generate(value.cdnRank.get(), generator);
            }
            if ( value.http.isPresent() )
            {
                generator.writeFieldName("http");
                this.httpActionReportGenerator.generate(value.http.get(), generator);
            }
            if ( value.traceroute.isPresent() )
            {
                generator.writeFieldName("traceroute");
                this.tracerouteActionReportGenerator.generate(value.traceroute.get(), generator);
            }
            if ( value.ping.isPresent() )
            {
                generator.writeFieldName("ping");
                this.pingActionReportGenerator.generate(value.ping.get(), generator);
            }
        }
    }

    /** A parser for the type {@link ActionReport}. */
    public static class Parser extends JacksonJsonParserBase<ActionReport>
    {
        /**
         * Each sub-report parser is built with the same ObjectMapper that was passed to this
         * parser.
         */
        private final CdnRankActionReport.Parser cdnRankActionReportParser;
        private final HttpActionReport.Parser httpActionReportParser;
        private final TracerouteActionReport.Parser tracerouteActionReportParser;
        private final PingActionReport.Parser pingActionReportParser;

        /** Constructs a new parser which uses the passed in {@link ObjectMapper}. */
        public Parser(@Nonnull final ObjectMapper objectMapper)
        {
            super(objectMapper);
            this.cdnRankActionReportParser = new CdnRankActionReport.Parser(objectMapper);
            this.httpActionReportParser = new HttpActionReport.Parser(objectMapper);
            this.tracerouteActionReportParser = new TracerouteActionReport.Parser(objectMapper);
            this.pingActionReportParser = new PingActionReport.Parser(objectMapper);
        }

        @Override
        public @Nonnull ActionReport parse(@Nonnull final JsonNode tree)
                throws IOException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The ParseTree and Parse trace names distinguish the two entry points. The finally
            // block closes the trace even when the sub-report parsing throws.
            final Object trace = proxy.beginTrace("ActionReport:ParseTree");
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
        public @Nonnull ActionReport parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("ActionReport:Parse");
            try
            {
                return parseInternal(jsonParser);
            }
            finally
            {
                proxy.endTrace(trace);
            }
        }

        private @Nonnull ActionReport parseInternal(@Nonnull final JsonNode tree)
                throws IOException, JsonContractException
        {
            // Checks that the tree is a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(tree, "ActionReport");
            final ActionReport.Builder builder = new ActionReport.Builder();

            // Only the four known names are dispatched to parsers. Any other name hits default and
            // is ignored.
            for ( final Iterator<String> iter = tree.fieldNames(); iter.hasNext(); )
            {
                final String fieldName = iter.next();
                final JsonNode fieldNode = tree.get(fieldName);

                try
                {
                    switch ( fieldName )
                    {
                        case "cdnRank":
                            // JSON null is stored as null, which the constructor turns into
                            // absent. A later generate call then omits the field, so an object
                            // with "cdnRank": null and one without cdnRank parse to equal reports.
                            builder.cdnRank = fieldNode.isNull() ? null : this.cdnRankActionReportParser.parse(fieldNode);
                            break;
                        case "http":
                            builder.http = fieldNode.isNull() ? null : this.httpActionReportParser.parse(fieldNode);
                            break;
                        case "traceroute":
                            builder.traceroute = fieldNode.isNull() ? null : this.tracerouteActionReportParser.parse(fieldNode);
                            break;
                        case "ping":
                            builder.ping = fieldNode.isNull() ? null : this.pingActionReportParser.parse(fieldNode);
                            break;
                        default:
                            break;
                    }
                }
                catch ( final JsonContractException jce )
                {
                    // A failing sub-report is logged and left unset, so it becomes absent in the
                    // result while the remaining sub-reports are still parsed. Unlike
                    // ActionGroupReport, no required-field check follows.
                    ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing ActionReport so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Once the loop ends, a report is returned even when every field was missing, null or
            // failed to parse.
            return builder.build();
        }

        private @Nonnull ActionReport parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException
        {
            // Expects the parser to be positioned on the object's START_OBJECT, and leaves each
            // nested value to the matching sub-report parser.
            final ActionReport.Builder builder = new ActionReport.Builder();

            // the current token must start an object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(), jsonParser);

            // loop through the fields in the thing
            for ( JsonToken jsonToken = jsonParser.nextToken(); JsonValidator.isInsideObject(jsonToken); jsonToken = jsonParser.nextToken() )
            {
                if ( jsonToken == JsonToken.FIELD_NAME )
                {
                    // now we have a single field, so get ready to process it.
                    final String fieldName = jsonParser.getCurrentName();
                    // Advances onto the value so the VALUE_NULL test and the sub-report parser
                    // both see the value's first token.
                    jsonParser.nextToken();
                    jsonToken = jsonParser.getCurrentToken();

                    try
                    {
                        switch ( fieldName )
                        {
                            case "cdnRank":
                                // A repeated name overwrites the earlier value. A repeat that
                                // fails to parse keeps the earlier value because the assignment
                                // never runs.
                                builder.cdnRank = jsonToken == JsonToken.VALUE_NULL ? null : this.cdnRankActionReportParser.parse(jsonParser);
                                break;
                            case "http":
                                builder.http = jsonToken == JsonToken.VALUE_NULL ? null : this.httpActionReportParser.parse(jsonParser);
                                break;
                            case "traceroute":
                                builder.traceroute = jsonToken == JsonToken.VALUE_NULL ? null : this.tracerouteActionReportParser.parse(jsonParser);
                                break;
                            case "ping":
                                builder.ping = jsonToken == JsonToken.VALUE_NULL ? null : this.pingActionReportParser.parse(jsonParser);
                                break;
                            default:
                                // Skips an unknown field's nested object or array in one step; for
                                // a scalar value, skipChildren does nothing and the loop moves on.
                                jsonParser.skipChildren();
                                break;
                        }
                    }
                    catch ( final JsonContractException jce )
                    {
                        ServiceTypesProxy.getInstance().exception(jce, fieldName + " failed to parse when parsing ActionReport so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
            }

            return builder.build();
        }
    }

    /** A builder for the type {@link ActionReport}. */
    public static class Builder
    {
        /**
         * Plain nullable fields. A null left here becomes Optional.absent in the built report, and
         * each build() call creates a new ActionReport from the current values.
         */
        public CdnRankActionReport cdnRank;
        public HttpActionReport http;
        public TracerouteActionReport traceroute;
        public PingActionReport ping;

        public Builder() {}

        public ActionReport build()
        {
            return new ActionReport(this);
        }
    }
}
