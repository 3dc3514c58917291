/*
 * Parses a callback, a delay in milliseconds plus an optional URL, from JSON by tree walk or
 * streaming token parser into a Builder, which build freezes into an immutable Callback. Neither
 * field is required. url becomes Optional.absent() when it is missing or null. delayMillis keeps
 * the Builder default of 0 when it is missing, null, or rejected with a JsonContractException;
 * such failures are reported through ServiceTypesProxy and parsing continues.
 */
package com.amazon.atvplaybackoptimizationservice;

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
import com.google.common.base.Optional;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class Callback {
    /**
     * A primitive, so 0 covers both an explicit zero delay and a delay that never arrived.
     */
    public final long delayMillis;
    
    /**
     * Absent when the JSON field is missing or null, present for any string value.
     */
    public final Optional<String> url;
    
    /**
     * The only conversion is wrapping url in Optional; nothing is validated, so an untouched
     * Builder yields delayMillis 0 and an absent url.
     */
    private Callback(Builder builder) {
        delayMillis = builder.delayMillis;
        url = Optional.fromNullable(builder.url);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Callback)) {
            return false;
        }
        Callback other = (Callback)obj;
        // Compares the delay numerically and the url by Optional contents. Callbacks parsed from
        // {"delayMillis": 500} and {"delayMillis": 500, "url": null} are therefore equal.
        return Objects.equal(delayMillis, other.delayMillis) && 
            Objects.equal(url, other.url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(delayMillis, url);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("delayMillis", delayMillis).add("url", url).toString();
    }

    /**
     * Public mutable fields whose defaults, 0 and null, are exactly what build receives for
     * anything a parser never assigned.
     */
    public static class Builder {
        public long delayMillis;
        
        public String url;
        
        public Callback build() {
            return new Callback(this);
        }
    }

    public static class Parser
        extends JacksonJsonParserBase<Callback>
    {
        /**
         * Shared singleton string parser, used here only for url.
         */
        private final SimpleParsers.StringParser stringParser = SimpleParsers.StringParser.INSTANCE;
        
        public Parser(@Nonnull ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public Callback parse(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            final ServiceTypesProxy servProxy = ServiceTypesProxy.getInstance();
            Object tracker = servProxy.beginTrace("Callback:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                servProxy.endTrace(tracker);
            }
        }

        @Override
        @Nonnull
        public Callback parse(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy servProxy = ServiceTypesProxy.getInstance();
            Object tracker = servProxy.beginTrace("Callback:Parse");
            try {
                return parseInternal(jp);
            } finally {
                servProxy.endTrace(tracker);
            }
        }

        @Nonnull
        private Callback parseInternal(@Nonnull final JsonNode node)
            throws IOException, JsonContractException
        {
            // Rejects a node that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "Callback");
            final Builder builder = new Builder();
            final Iterator<String> fieldNames = node.fieldNames();
            while (fieldNames.hasNext()) {
                final String fieldName = fieldNames.next();
                final JsonNode value = node.get(fieldName);
                try {
                    switch (fieldName) {
                        case "delayMillis":
                            // A primitive long cannot take null, so a JSON null is raised as a
                            // JsonContractException; the catch below reports it and delayMillis
                            // stays 0.
                            if (value.isNull()) {
                    throw new JsonContractException("primitive field " + "delayMillis" + " can't be null");
                }
                builder.delayMillis = SimpleParsers.parsePrimitiveLong(value);
                            break;
                        case "url":
                            // A JSON null maps to null without calling the string parser, giving
                            // an absent url.
                            builder.url = (value.isNull()) ? null : stringParser.parse(value);
                            break;
                        default:
                            // Discard unrecognized fields
                            break;
                    }
                }
                catch(JsonContractException e) {
                    // Reporting and continuing means a bad delayMillis does not stop a url later
                    // in the same object from being read.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Callback so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }

            // No required-field check, so every object, even {}, builds a Callback.
            return builder.build();
        }

        @Nonnull
        private Callback parseInternal(@Nonnull final JsonParser jp)
            throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            // The caller must leave the parser on START_OBJECT before calling; otherwise this
            // check fails before any field is read.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            JsonToken token;
            token = jp.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                if (token == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    token = jp.nextToken();
                    final JsonToken value = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                            case "delayMillis":
                                // Same null rule as the tree path, tested on the VALUE_NULL token,
                                // so parsePrimitiveLong is never called on a null.
                                if (value == JsonToken.VALUE_NULL) {
                    throw new JsonContractException("primitive field " + "delayMillis" + " can't be null");
                }
                builder.delayMillis = SimpleParsers.parsePrimitiveLong(jp);
                                break;
                            case "url":
                                builder.url = (value == JsonToken.VALUE_NULL) ? null :
                                            stringParser.parse(jp);
                                break;
                            default:
                                // skipChildren steps past an unknown field's nested object or
                                // array, keeping the loop aligned on field names.
                                jp.skipChildren();
                                break;
                        }
                    }
                    catch(JsonContractException e) {
                        ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing Callback so we may drop this from the response (if field was required). Will try to continue parsing.");
                    }
                }
                // Advances past the handled value. If a key repeats, the later value overwrites
                // the earlier one in the builder.
                token = jp.nextToken();
            }
            return builder.build();
        }
    }
}
