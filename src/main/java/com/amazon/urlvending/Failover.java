/*
 * Reads a failover JSON object into an immutable pair of optional strings, a mode and a URL set
 * id. The nested Parser fills a mutable Builder from either a Jackson tree node or a streaming
 * JsonParser. build then wraps each value in a Guava Optional, with null becoming absent. Each
 * public parse call is wrapped in a ServiceTypesProxy trace. Per-field contract failures are
 * reported and skipped, so the other field can still be set.
 */
package com.amazon.urlvending;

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
import javax.annotation.Nullable;

/**
 * Both fields are absent unless the JSON carried a non-null string that parsed for that key.
 */
public class Failover {

    /**
     * Null builder fields become Optional.absent(), and the builder is not kept after
     * construction.
     */
    private Failover(@Nonnull final Builder builder) {
        this.mode = Optional.fromNullable(builder.mode);
        this.urlSetId = Optional.fromNullable(builder.urlSetId);
    }

    public final Optional<String> mode;
    public final Optional<String> urlSetId;

    public static class Parser extends JacksonJsonParserBase<Failover> {

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }

        @Override
        @Nonnull
        public Failover parse(@Nonnull final JsonNode jsonNode) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceContext = serviceTypesProxy.beginTrace("Failover:ParseTree");
            // The trace opened just above is closed in finally whether parseInternal returns or
            // throws.
            try {
                return parseInternal(jsonNode);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Override
        @Nonnull
        public Failover parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException,
        JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object traceContext = serviceTypesProxy.beginTrace("Failover:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(traceContext);
            }
        }

        @Nonnull
        private Failover parseInternal(@Nonnull final JsonNode jsonNode) throws IOException,
        JsonContractException {
            // The node must be an object. For example, a JSON array fails here instead of yielding
            // an empty Failover.
            JsonParsingUtils.throwIfNotObject(jsonNode, "Failover");
            final Builder builder = new Builder();
            for (final Iterator<String> fieldNamesIter = jsonNode.fieldNames(); fieldNamesIter.hasNext();) {
                final String fieldName = fieldNamesIter.next();
                // Each key's value node is fetched by name. Keys other than "mode" and "urlSetId"
                // are ignored by the switch.
                final JsonNode fieldNode = jsonNode.get(fieldName);

                try {
                  switch (fieldName){
                    case "mode":
                        // {"mode": null} leaves mode absent. {"mode": "x"} yields Optional.of("x")
                        // through the shared StringParser.
                        builder.mode = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "urlSetId":
                        builder.urlSetId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    default:
                        break;
                    }
                } catch (final JsonContractException ex) {
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing Failover so we may drop this from "
                            + "the response (if field was required). Will try to continue " + "parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private Failover parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException,
        JsonContractException {
            final Builder builder = new Builder();
            // The streaming path requires the current token to be START_OBJECT. The caller
            // positions the parser, and this method reads up to the end of the object.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken token;
            while (true) {
                token = jp.nextToken();
                // The scan ends when isInsideObject rejects a token.
                if (!JsonValidator.isInsideObject(token)) {
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // The parser moves from the FIELD_NAME onto its value before the null check, so
                // currentToken describes the value.
                jp.nextToken();
                JsonToken currentToken = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                    case "mode":
                        // A repeated "mode" key in the stream overwrites the earlier value, so the
                        // last one read is kept.
                        builder.mode = currentToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    case "urlSetId":
                        builder.urlSetId = currentToken != JsonToken.VALUE_NULL ? mStringParser.parse(jp) : null;
                        break;
                    default:
                        // An unknown field's nested object or array is skipped whole, so its inner
                        // keys are never mistaken for "mode" or "urlSetId". A scalar value needs
                        // no skipping.
                        jp.skipChildren();
                        break;
                    }

                } catch (JsonContractException ex) {
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(ex, fieldName + " failed to parse when parsing Failover so we may drop this from "
                            + "the response (if field was required). Will try to continue " + "parsing.");
                }
            }
            return builder.build();
        }

        /**
         * The one StringParser instance is shared by both fields and both parse paths.
         */
        private final SimpleParsers.StringParser mStringParser = SimpleParsers.StringParser.INSTANCE;
    }

    /**
     * The builder is mutable with public fields, and each build call creates a new Failover from
     * their current values.
     */
    public static class Builder {
        public String mode;
        public String urlSetId;

        public Failover build() {
            return new Failover(this);
        }
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
          return true;
        } else if (!(obj instanceof Failover)) {
          return false;
        }
        final Failover that = (Failover) obj;
        // Two Failovers are equal when both Optionals match, including both being absent. hashCode
        // hashes the same two fields.
        return Objects.equal(mode, that.mode) &&
               Objects.equal(urlSetId, that.urlSetId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(mode, urlSetId);
    }

    @Override
    public String toString() {
      return MoreObjects.toStringHelper(this)
              .add("mode", mode)
              .add("urlSetId", urlSetId)
              .toString();
    }
}
