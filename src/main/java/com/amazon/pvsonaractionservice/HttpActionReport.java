/*
 * Holds an immutable record of one HTTP action: its method, timeout in milliseconds, result, id
 * and URL, all five required. Instances are made only through Builder, whose public fields can be
 * filled in any order and are checked for null when build() calls the private constructor.
 * Generator writes a record as a JSON object with the five fields in a fixed order. Parser reads
 * one back from either a Jackson tree node or a streaming JsonParser; both paths fill a Builder
 * field by field, report a field that fails to parse and carry on, then check the required fields
 * before calling build().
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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class HttpActionReport {

    public final httpMethods method;

    public final Integer timeoutMs;

    public final HttpResult httpResult;

    public final String id;

    public final String url;

    /**
     * Each of the five builder fields must be non-null. They are checked in the order method,
     * timeoutMs, httpResult, id, url, and the first null one makes Preconditions throw
     * NullPointerException naming it, so a partly filled report cannot exist. Reassigning a
     * builder field after build() leaves this instance unchanged.
     */
    private HttpActionReport(final Builder builder) {
        this.method = Preconditions.checkNotNull(builder.method, "Unexpected null field: method");
        this.timeoutMs = Preconditions.checkNotNull(builder.timeoutMs, "Unexpected null field: timeoutMs");
        this.httpResult = Preconditions.checkNotNull(builder.httpResult, "Unexpected null field: httpResult");
        this.id = Preconditions.checkNotNull(builder.id, "Unexpected null field: id");
        this.url = Preconditions.checkNotNull(builder.url, "Unexpected null field: url");
    }

    /**
     * Two reports are equal when all five fields match under the null-tolerant Objects.equal, so
     * equality of httpResult rests on HttpResult.equals.
     */
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        
        if (!(other instanceof HttpActionReport)) {
            return false;
        }

        final HttpActionReport otherTyped = (HttpActionReport) other;
        return 
                Objects.equal(method, otherTyped.method) &&
                Objects.equal(timeoutMs, otherTyped.timeoutMs) &&
                Objects.equal(httpResult, otherTyped.httpResult) &&
                Objects.equal(id, otherTyped.id) &&
                Objects.equal(url, otherTyped.url);
    }

    /**
     * Hashes exactly the fields that equals compares, which keeps equal reports' hash codes equal;
     * keep both in step when a field is added.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
                method,
                timeoutMs,
                httpResult,
                id,
                url);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("method", method)
                .add("timeoutMs", timeoutMs)
                .add("httpResult", httpResult)
                .add("id", id)
                .add("url", url)
                .toString();
    }

    /**
     * Mutable and unchecked until build(), which throws NullPointerException if any of the five
     * fields is still null. Parser fills one of these per object it reads.
     */
    public static class Builder {

        public httpMethods method;

        public Integer timeoutMs;

        public HttpResult httpResult;

        public String id;

        public String url;

        public HttpActionReport build() {
            return new HttpActionReport(this);
        }
    }

    public static class Generator implements JacksonJsonGenerator<HttpActionReport> {

        private final EnumGenerator<httpMethods> mhttpMethodsGenerator =
            EnumGenerator.newGenerator(httpMethods.class);
        private final HttpResult.Generator mHttpResultGenerator = new HttpResult.Generator();
        /**
         * Shared INSTANCE singletons; mstringGenerator serves both id and url.
         */
        private final SimpleGenerators.IntegerGenerator mintegerGenerator = SimpleGenerators.IntegerGenerator.INSTANCE;
        private final SimpleGenerators.StringGenerator mstringGenerator = SimpleGenerators.StringGenerator.INSTANCE;

        public Generator() {}

        @Override
        public void generate(@Nonnull final HttpActionReport object, @Nonnull final JsonGenerator obj)
                throws IOException {
            obj.writeStartObject();
            writeFields(object, obj);
            obj.writeEndObject();
        }
        
        /**
         * Writes only the name/value pairs, not the braces, so obj must already have an object
         * open; generate() supplies that by wrapping this call in writeStartObject and
         * writeEndObject. Fields come out in the order method, timeoutMs, httpResult, id, url.
         */
        public void writeFields(@Nonnull final HttpActionReport object, @Nonnull final JsonGenerator obj)
                throws IOException {
            {
                obj.writeFieldName("method");
                mhttpMethodsGenerator.generate(object.method, obj);
            }
            {
                obj.writeFieldName("timeoutMs");
                mintegerGenerator.generate(object.timeoutMs, obj);
            }
            {
                obj.writeFieldName("httpResult");
                mHttpResultGenerator.generate(object.httpResult, obj);
            }
            {
                obj.writeFieldName("id");
                mstringGenerator.generate(object.id, obj);
            }
            {
                obj.writeFieldName("url");
                mstringGenerator.generate(object.url, obj);
            }
        }
    }

    public static class Parser extends JacksonJsonParserBase<HttpActionReport> {

        private final EnumParser<httpMethods> mhttpMethodsParser =
            EnumParser.newParser(httpMethods.class);
        /**
         * Built in the constructor from the same ObjectMapper given to the base class, so nested
         * results are parsed with the same mapper.
         */
        private final HttpResult.Parser mHttpResultParser;
        private final SimpleParsers.IntegerParser mintegerParser;
        private final SimpleParsers.StringParser mstringParser;

        public Parser(@Nonnull final ObjectMapper objMapper) {
            super(objMapper);
            this.mHttpResultParser = new HttpResult.Parser(objMapper);
            this.mintegerParser = SimpleParsers.IntegerParser.INSTANCE;
            this.mstringParser = SimpleParsers.StringParser.INSTANCE;
        }

        /**
         * Runs parseInternal inside a trace begun through ServiceTypesProxy. The finally block
         * ends the trace even when parsing throws, so every beginTrace has a matching endTrace.
         */
        @Override
        @Nonnull
        public HttpActionReport parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceObj = proxy.beginTrace("HttpActionReport:ParseTree");

            try {
                return parseInternal(node);
            } finally {
                proxy.endTrace(traceObj);
            }
        }

        /**
         * Same tracing as the tree overload under its own trace name. The parser's current token
         * must be this object's START_OBJECT.
         */
        @Override
        @Nonnull
        public HttpActionReport parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object traceObj = proxy.beginTrace("HttpActionReport:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(traceObj);
            }
        }

        /**
         * Iterates the object's field names and decodes only the five known ones; any other name
         * falls through the switch untouched. A JSON null leaves the builder field null, just like
         * an absent field, so it then fails the required-field checks below.
         */
        @Nonnull
        private HttpActionReport parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            JsonParsingUtils.throwIfNotObject(node, "HttpActionReport");
            final Builder builder = new Builder();

            final Iterator<String> fieldIter = node.fieldNames();
            while (fieldIter.hasNext()) {
                final String curFieldName = fieldIter.next();
                final JsonNode valueNode = node.get(curFieldName);

                // A JsonContractException from one field is reported and swallowed so the
                // remaining fields are still read. The failed field keeps its earlier value, null
                // unless it was set before, and a required field left null is caught after the
                // loop.
                try {
                switch (curFieldName) {
                    case "method": 
                    {
                        builder.method = valueNode.isNull() ? null : mhttpMethodsParser.parse(valueNode);
                        break;
                    }
                    case "timeoutMs": 
                    {
                        builder.timeoutMs = valueNode.isNull() ? null : mintegerParser.parse(valueNode);
                        break;
                    }
                    case "httpResult": 
                    {
                        builder.httpResult = valueNode.isNull() ? null : mHttpResultParser.parse(valueNode);
                        break;
                    }
                    case "id": 
                    {
                        builder.id = valueNode.isNull() ? null : mstringParser.parse(valueNode);
                        break;
                    }
                    case "url": 
                    {
                        builder.url = valueNode.isNull() ? null : mstringParser.parse(valueNode);
                        break;
                    }
                }
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, curFieldName + " failed to parse when parsing HttpActionReport so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // Each required field is passed with its JSON name to JsonParsingUtils.checkNotNull
            // before build(); a null that gets past these checks still makes the constructor throw
            // NullPointerException.
            JsonParsingUtils.checkNotNull(builder.method, this, "method");
            JsonParsingUtils.checkNotNull(builder.timeoutMs, this, "timeoutMs");
            JsonParsingUtils.checkNotNull(builder.httpResult, this, "httpResult");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.url, this, "url");
            return builder.build();
        }

        /**
         * Consumes tokens from the object's START_OBJECT through its fields. Each known field is
         * handed to its sub-parser with the cursor on the value's first token. If a name repeats,
         * the later value overwrites the earlier one in the builder.
         */
        @Nonnull
        private HttpActionReport parseInternal(@Nonnull final JsonParser parser) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // the parser must be positioned at the start of the object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken curToken;
            // reads the model fields
            while (JsonValidator.isInsideObject(curToken = parser.nextToken())) {
                // Only a FIELD_NAME token starts a field; any other token seen here is passed
                // over.
                if (curToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String curFieldName = parser.getCurrentName();
                parser.nextToken(); // Must advance the cursor to the next token (cannot be FIELD_NAME)
                final JsonToken fieldToken = parser.getCurrentToken();

                try {
                switch (curFieldName) {
                     case "method": 
                        {
                            builder.method = fieldToken == JsonToken.VALUE_NULL ? null : mhttpMethodsParser.parse(parser);
                            // continue goes straight to the next token, so the skipChildren call
                            // below runs only for unknown names.
                            continue;
                        }
                     case "timeoutMs": 
                        {
                            builder.timeoutMs = fieldToken == JsonToken.VALUE_NULL ? null : mintegerParser.parse(parser);
                            continue;
                        }
                     case "httpResult": 
                        {
                            builder.httpResult = fieldToken == JsonToken.VALUE_NULL ? null : mHttpResultParser.parse(parser);
                            continue;
                        }
                     case "id": 
                        {
                            builder.id = fieldToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                            continue;
                        }
                     case "url": 
                        {
                            builder.url = fieldToken == JsonToken.VALUE_NULL ? null : mstringParser.parse(parser);
                            continue;
                        }
                }

                // For an object or array value, Jackson moves to the matching end token. For a
                // scalar, the cursor already sits on the whole value, so nothing is skipped.
                parser.skipChildren(); // skips the value of an unknown field
                } catch (JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, curFieldName + " failed to parse when parsing HttpActionReport so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            JsonParsingUtils.checkNotNull(builder.method, this, "method");
            JsonParsingUtils.checkNotNull(builder.timeoutMs, this, "timeoutMs");
            JsonParsingUtils.checkNotNull(builder.httpResult, this, "httpResult");
            JsonParsingUtils.checkNotNull(builder.id, this, "id");
            JsonParsingUtils.checkNotNull(builder.url, this, "url");
            return builder.build();
        }
    }
}
