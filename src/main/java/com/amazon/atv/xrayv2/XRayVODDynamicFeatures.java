/*
 * Holds a single playback timestamp in seconds and reads it from JSON through either a JsonNode
 * tree or a streaming JsonParser. Builder starts the timestamp at 0, and build() copies it into
 * the immutable object. Each public parse wraps its parseInternal in a begin/end trace. Neither
 * route checks for required fields, so an object that lacks the timestamp, or whose timestamp
 * fails to parse, still builds with the value 0.
 */
package com.amazon.atv.xrayv2;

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

import java.util.Iterator;

import javax.annotation.Nonnull;

/**
 * <pre>
 * Dynamic features of a VOD playback.
 * </pre>
 * 
 */
public class XRayVODDynamicFeatures {

    /**
     * 
     * <pre>
     * The current watch timestamp in seconds.
     * </pre>
     * 
     */
    public final long watchTimestampInSec;

    /**
     * Copies a primitive value, so there is no null to reject and any builder yields an object.
     */
    private XRayVODDynamicFeatures(Builder builder) {
        watchTimestampInSec = builder.watchTimestampInSec;
    }

    /**
     * Equality rests solely on the timestamp. Objects.equal boxes both longs and compares the Long
     * values, so two objects holding 5 are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof XRayVODDynamicFeatures)) {
            return false;
        }
        XRayVODDynamicFeatures other = (XRayVODDynamicFeatures) obj;
        return (Objects.equal(watchTimestampInSec, other.watchTimestampInSec));

    }

    @Override
    public int hashCode() {
        // Hashes the boxed timestamp, which keeps it consistent with equals.
        return Objects.hashCode(watchTimestampInSec);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("watchTimestampInSec", watchTimestampInSec)
            .toString();
    }

    /**
     * <pre>
     * A builder for the bean class
     * </pre>
     * 
     */
    public static class Builder {

        /**
         * Defaults to 0 when unset. A parse also leaves it at 0 when the field is absent or
         * rejected.
         */
        public long watchTimestampInSec;

        public XRayVODDynamicFeatures build() {
            return new XRayVODDynamicFeatures(this);
        }
    }

    /**
     * Jackson parser for the bean class
     */
    public static class Parser extends JacksonJsonParserBase<XRayVODDynamicFeatures> {


        /**
         * No sub-parsers are stored, because the only field is read with
         * SimpleParsers.parsePrimitiveLong.
         */
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);

        }

        /**
         * Tree entry point. The trace is ended in finally, so it closes even when parsing throws.
         */
        @Override
        @Nonnull
        public XRayVODDynamicFeatures parse(@Nonnull final JsonNode pNode)
            throws java.io.IOException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("XRayVODDynamicFeatures:ParseTree");
            try {
                return parseInternal(pNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Streaming entry point. The parser must be positioned on the object's START_OBJECT token
         * before this is called.
         */
        @Override
        @Nonnull
        public XRayVODDynamicFeatures parse(@Nonnull final JsonParser jp)
            throws java.io.IOException, JsonParseException, JsonContractException
        {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object trace = proxy.beginTrace("XRayVODDynamicFeatures:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Nonnull
        private XRayVODDynamicFeatures parseInternal(@Nonnull final JsonNode pNode)
            throws java.io.IOException, JsonContractException
        {
            // Rejects input that is not a JSON object before the builder is made.
            JsonParsingUtils.throwIfNotObject(pNode, XRayVODDynamicFeatures.class.getSimpleName());
            XRayVODDynamicFeatures.Builder builder = new XRayVODDynamicFeatures.Builder();
            
            JsonNode childNode;
            for (final Iterator<String> i = pNode.fieldNames(); i.hasNext(); ) {
                final String name = i.next();
                childNode = pNode.get(name);
                try {
                    switch (name) {
                        // A JSON null cannot become a primitive long, so it throws. The catch logs
                        // it and the loop goes on, leaving the builder's 0. Tracing
                        // {"watchTimestampInSec": null} gives an object whose watchTimestampInSec
                        // is 0.
                        case "watchTimestampInSec":
                            if (childNode.isNull()) {
                                throw new JsonContractException("primitive field watchTimestampInSec can't be null");
                            }
                            builder.watchTimestampInSec = SimpleParsers.parsePrimitiveLong(childNode);
                            break;
                        // Any other field name is ignored on the tree route.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    // Only contract failures are caught, one field at a time; IO errors propagate
                    // to the caller.
                    ServiceTypesProxy.getInstance().exception(e, "" + name + " failed to parse when parsing " + XRayVODDynamicFeatures.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");                    
                }
            }
            

            // No required-field check comes before the build, so an empty object {} also yields a
            // timestamp of 0.
            return builder.build();
        }

        @Nonnull
        private XRayVODDynamicFeatures parseInternal(@Nonnull final JsonParser jp)
            throws java.io.IOException, JsonParseException, JsonContractException
        {
            XRayVODDynamicFeatures.Builder builder = new XRayVODDynamicFeatures.Builder();

            JsonToken token;
            // Fails unless the current token is START_OBJECT. The loop then runs until this
            // object's end token.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            while (JsonValidator.isInsideObject(token = jp.nextToken())) {
                if (token != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String name = jp.getCurrentName();
                // Steps from the field name onto its value, so the null test and
                // parsePrimitiveLong both see the value token.
                jp.nextToken();
                token = jp.getCurrentToken();
                try {
                    switch (name) {
                        case "watchTimestampInSec":
                            if (token == JsonToken.VALUE_NULL) {
                                throw new JsonContractException("primitive field watchTimestampInSec can't be null");
                            }
                            builder.watchTimestampInSec = SimpleParsers.parsePrimitiveLong(jp);
                            break;
                        // skipChildren passes over a nested object or array under an unknown name,
                        // so reading resumes at the next field. For a scalar value it does
                        // nothing.
                        default:
                            // Skip unexpected field
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, "" + name + " failed to parse when parsing " + XRayVODDynamicFeatures.class.getSimpleName() + " so we may drop this from the response (if field was required). Will try to continue parsing.");                    
                }
            }
            

            // Builds without any further checks, as the tree route does.
            return builder.build();
        }
    }
}
