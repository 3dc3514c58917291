/*
 * Describes one action as up to five optional sub-actions (http, traceroute, two cdn rank variants
 * and ping) and builds that shape from JSON. Parser creates one child parser per action type in
 * its constructor and reuses them. Its two public parse methods wrap a private parseInternal in a
 * trace, one walking a JsonNode tree and the other a streaming JsonParser. Each recognised key
 * fills the matching Builder field, unknown keys are ignored, and failing keys are reported and
 * left unset. No field is required, so build() always succeeds and any unset field becomes
 * Optional.absent().
 */
package com.amazon.pvsonaractionservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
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

public class Action {
    public final Optional<HttpAction> http;

    public final Optional<TracerouteAction> traceroute;

    /**
     * cdnRankV2 and cdnRank share the CdnRankAction type and are filled by the same child parser;
     * only the JSON key decides which of the two is set.
     */
    public final Optional<CdnRankAction> cdnRankV2;

    public final Optional<CdnRankAction> cdnRank;

    public final Optional<PingAction> ping;

    /**
     * Optional.fromNullable turns each builder field that is unset or was JSON null into absent,
     * so no field of an Action is ever null.
     */
    private Action(final Builder builder) {
        this.http = Optional.fromNullable(builder.http);
        this.traceroute = Optional.fromNullable(builder.traceroute);
        this.cdnRankV2 = Optional.fromNullable(builder.cdnRankV2);
        this.cdnRank = Optional.fromNullable(builder.cdnRank);
        this.ping = Optional.fromNullable(builder.ping);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) { return true; }
        if (!(other instanceof Action)) { return false; }
        final Action t = (Action) other;
        // Optional values compare by content, so two Actions are equal when the same sub-actions
        // are present with equal values and the same ones are absent.
        return Objects.equal(this.http, t.http)
            && Objects.equal(this.traceroute, t.traceroute)
            && Objects.equal(this.cdnRankV2, t.cdnRankV2)
            && Objects.equal(this.cdnRank, t.cdnRank)
            && Objects.equal(this.ping, t.ping);
    }

    @Override
    public int hashCode() { return Objects.hashCode(this.http, this.traceroute, this.cdnRankV2, this.cdnRank, this.ping); }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("http", this.http)
            .add("traceroute", this.traceroute)
            .add("cdnRankV2", this.cdnRankV2)
            .add("cdnRank", this.cdnRank)
            .add("ping", this.ping)
            .toString();
    }

    /**
     * Fields start null, meaning not present, and the parser assigns only the keys it finds.
     */
    public static class Builder {
        public HttpAction http;

        public TracerouteAction traceroute;

        public CdnRankAction cdnRankV2;

        public CdnRankAction cdnRank;

        public PingAction ping;

        public Action build() {
            return new Action(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<Action> {
        private final TracerouteAction.Parser mTracerouteActionParser;

        /**
         * A single instance serves both the cdnRank and cdnRankV2 keys and is reused across parse
         * calls.
         */
        private final CdnRankAction.Parser mCdnRankActionParser;

        private final PingAction.Parser mPingActionParser;

        private final HttpAction.Parser mHttpActionParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mTracerouteActionParser = new TracerouteAction.Parser(objectMapper);
            mCdnRankActionParser = new CdnRankAction.Parser(objectMapper);
            mPingActionParser = new PingAction.Parser(objectMapper);
            mHttpActionParser = new HttpAction.Parser(objectMapper);
        }

        @Override
        @Nonnull
        public Action parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
            // The trace handle is closed in the finally block whether parseInternal returns or
            // throws.
            final Object handle = servicetypesProxy.beginTrace("Action:ParseTree");
            try {
                return parseInternal(root);
            } finally {
                servicetypesProxy.endTrace(handle);
            }
        }

        @Override
        @Nonnull
        public Action parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy servicetypesProxy = ServiceTypesProxy.getInstance();
            final Object handle = servicetypesProxy.beginTrace("Action:Parse");
            try {
                return parseInternal(jp);
            } finally {
                servicetypesProxy.endTrace(handle);
            }
        }

        @Nonnull
        private Action parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Rejects a non-object root before any key is examined.
            JsonParsingUtils.throwIfNotObject(root, "Action");
            final Action.Builder typeBuilder = new Action.Builder();
            final Iterator<String> iter = root.fieldNames();
            while (iter.hasNext()) {
                final String fieldName = iter.next();
                final JsonNode jsonField = root.get(fieldName);
                try {
                    // Keys are matched exactly; any other key has no case and there is no default,
                    // so it is ignored.
                    switch (fieldName) {
                        case "ping": {
                            // An explicit null has the same result as a missing key: the builder
                            // field stays null and becomes absent.
                            typeBuilder.ping = jsonField.isNull() ? null : mPingActionParser.parse(jsonField);
                            break;
                        }
                        case "cdnRank": {
                            typeBuilder.cdnRank = jsonField.isNull() ? null : mCdnRankActionParser.parse(jsonField);
                            break;
                        }
                        case "cdnRankV2": {
                            typeBuilder.cdnRankV2 = jsonField.isNull() ? null : mCdnRankActionParser.parse(jsonField);
                            break;
                        }
                        case "traceroute": {
                            typeBuilder.traceroute = jsonField.isNull() ? null : mTracerouteActionParser.parse(jsonField);
                            break;
                        }
                        case "http": {
                            typeBuilder.http = jsonField.isNull() ? null : mHttpActionParser.parse(jsonField);
                            break;
                        }
                    }
                } catch (final JsonContractException e) {
                    // report the failed field and keep parsing the rest
                    ServiceTypesProxy.getInstance()
                        .exception(e, fieldName + " failed to parse when parsing Action so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // No required-field check follows; for input {} every field is absent, and for
            // {"ping": {...}, "http": null} only ping is present.
            return typeBuilder.build();
        }

        @Nonnull
        private Action parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Action.Builder typeBuilder = new Action.Builder();
            // The stream must already be positioned on the object's START_OBJECT token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            JsonToken nextToken;
            // Loops until isInsideObject reports the end of the object; tokens other than
            // FIELD_NAME are passed over.
            while (JsonValidator.isInsideObject(nextToken = jp.nextToken())) {
                if (nextToken != JsonToken.FIELD_NAME) {
                    continue;
                }

                // Reads the name on FIELD_NAME, then advances so the null test and the child
                // parser start on the value's first token.
                final String fieldName = jp.getCurrentName();
                jp.nextToken();
                final JsonToken currentToken = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "ping": {
                            typeBuilder.ping = currentToken == JsonToken.VALUE_NULL ? null : mPingActionParser.parse(jp);
                            break;
                        }
                        case "cdnRank": {
                            // Uses the same parser as cdnRankV2 below; if cdnRank appears twice in
                            // the stream, the later value wins.
                            typeBuilder.cdnRank = currentToken == JsonToken.VALUE_NULL ? null : mCdnRankActionParser.parse(jp);
                            break;
                        }
                        case "cdnRankV2": {
                            typeBuilder.cdnRankV2 = currentToken == JsonToken.VALUE_NULL ? null : mCdnRankActionParser.parse(jp);
                            break;
                        }
                        case "traceroute": {
                            typeBuilder.traceroute = currentToken == JsonToken.VALUE_NULL ? null : mTracerouteActionParser.parse(jp);
                            break;
                        }
                        case "http": {
                            typeBuilder.http = currentToken == JsonToken.VALUE_NULL ? null : mHttpActionParser.parse(jp);
                            break;
                        }
                        default:
                            // Moves past an unknown key's object or array value so the loop
                            // resumes at the next field name; a scalar needs no skipping.
                            jp.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // skipChildren moves past the rest of the value only if the parser still sits
                    // on its START_OBJECT or START_ARRAY token; the field keeps its earlier value,
                    // usually null.
                    jp.skipChildren();
                    // report the failed field and keep parsing the rest
                    ServiceTypesProxy.getInstance()
                        .exception(e, fieldName + " failed to parse when parsing Action so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Nothing is required, so a stream containing only failed or unknown keys still yields
            // an Action with every field absent.
            return typeBuilder.build();
        }
    }
}
