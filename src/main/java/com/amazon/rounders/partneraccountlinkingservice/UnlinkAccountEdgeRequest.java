/*
 * Holds an immutable pair of a partner id and an unlinked-from-partner flag, and reads it from
 * JSON. Parser has two entry points, one over a Jackson tree and one over a streaming JsonParser.
 * Each wraps its work in a trace, fills a Builder field by field, logs and tolerates per-field
 * contract failures, then requires both fields before Builder.build hands the Builder to the
 * private constructor. The constructor rejects nulls again, so every instance, however it was
 * built, has both fields set.
 */
package com.amazon.rounders.partneraccountlinkingservice;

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
import javax.annotation.Nullable;

public class UnlinkAccountEdgeRequest {
    /**
     * Both fields are final and non-null after construction; Boolean and String are immutable, so
     * an instance never changes.
     */
    public final Boolean unlinkedFromPartner;
    public final String partnerId;

    /**
     * Only Builder.build calls this; Preconditions.checkNotNull throws NullPointerException with
     * the given message for a field left null, e.g. a Builder with only partnerId set fails on
     * unlinkedFromPartner.
     */
    private UnlinkAccountEdgeRequest(final Builder builder) {
        this.unlinkedFromPartner = Preconditions.checkNotNull(builder.unlinkedFromPartner,
                "Unexpected null field: unlinkedFromPartner");
        this.partnerId = Preconditions.checkNotNull(builder.partnerId,
                "Unexpected null field: partnerId");
    }

    @Override
    public boolean equals(@Nullable final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof UnlinkAccountEdgeRequest)) {
            return false;
        }
        final UnlinkAccountEdgeRequest rhs = (UnlinkAccountEdgeRequest) obj;
        // Objects.equal is null-safe, though both fields are non-null here; hashCode below hashes
        // the same two fields, so equal requests hash alike.
        return Objects.equal(this.unlinkedFromPartner, rhs.unlinkedFromPartner)
                && Objects.equal(this.partnerId, rhs.partnerId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.unlinkedFromPartner, this.partnerId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("unlinkedFromPartner", this.unlinkedFromPartner)
                .add("partnerId", this.partnerId)
                .toString();
    }

    public static class Parser extends JacksonJsonParserBase<UnlinkAccountEdgeRequest> {
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Override
        @Nonnull
        public UnlinkAccountEdgeRequest parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The trace is opened before parsing and closed in finally, so it ends whether
            // parseInternal returns or throws.
            final Object trace = proxy.beginTrace("UnlinkAccountEdgeRequest:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                proxy.endTrace(trace);
            }
        }

        @Override
        @Nonnull
        public UnlinkAccountEdgeRequest parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object trace = proxy.beginTrace("UnlinkAccountEdgeRequest:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                proxy.endTrace(trace);
            }
        }

        /**
         * Singleton INSTANCE parsers, reused for every field of every call.
         */
        private final SimpleParsers.BooleanParser mBooleanParser =
                SimpleParsers.BooleanParser.INSTANCE;
        private final SimpleParsers.StringParser mStringParser =
                SimpleParsers.StringParser.INSTANCE;

        @Nonnull
        private UnlinkAccountEdgeRequest parseInternal(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // The root is checked to be a JSON object before its field names are iterated.
            JsonParsingUtils.throwIfNotObject(jsonNode, "UnlinkAccountEdgeRequest");
            final Builder parsedObject_ = new Builder();

            // Field order does not matter; each known name sets its Builder field and unknown
            // names are ignored.
            final Iterator<String> fieldNames_ = jsonNode.fieldNames();
            while (fieldNames_.hasNext()) {
                final String fieldName_ = fieldNames_.next();
                final JsonNode value_ = jsonNode.get(fieldName_);
                try {
                    switch (fieldName_) {
                        case "unlinkedFromPartner":
                            // An explicit JSON null is stored as null, so {"unlinkedFromPartner":
                            // null} ends up treated like a missing field by the checks after the
                            // loop.
                            parsedObject_.unlinkedFromPartner =
                                    value_.isNull() ? null : mBooleanParser.parse(value_);
                            break;
                        case "partnerId":
                            parsedObject_.partnerId =
                                    value_.isNull() ? null : mStringParser.parse(value_);
                            break;
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    // A value that breaks its contract is logged, its Builder field keeps its
                    // earlier value, and the loop goes on to the next name.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName_
                                    + " failed to parse when parsing UnlinkAccountEdgeRequest"
                                    + " so we may drop this from the response (if field was"
                                    + " required). Will try to continue parsing.");
                }
            }
            // These checks run only after every field has been seen, so a missing, null or
            // unparseable required field is reported here rather than by build's Preconditions.
            JsonParsingUtils.checkNotNull(parsedObject_.unlinkedFromPartner, this,
                    "unlinkedFromPartner");
            JsonParsingUtils.checkNotNull(parsedObject_.partnerId, this, "partnerId");

            return parsedObject_.build();
        }

        @Nonnull
        @SuppressWarnings("checkstyle:innerassignment")
        private UnlinkAccountEdgeRequest parseInternal(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder parsedObject_ = new Builder();
            // The parser must already sit on this object's START_OBJECT, because the loop begins
            // by advancing past it.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jsonParser.getCurrentToken(),
                    jsonParser);

            // Each pass reads the next token and stops once it is no longer inside the object;
            // tokens other than field names are passed over.
            for (JsonToken token_; JsonValidator.isInsideObject(token_ = jsonParser.nextToken());) {
                if (token_ != JsonToken.FIELD_NAME) {
                    continue;
                }
                final String fieldName_ = jsonParser.getCurrentName();
                // One more advance moves from the field name to its value, so token_ holds the
                // value's first token and the element parsers read from there.
                token_ = jsonParser.nextToken();
                try {
                    switch (fieldName_) {
                        case "unlinkedFromPartner":
                            parsedObject_.unlinkedFromPartner =
                                    token_ == JsonToken.VALUE_NULL ? null
                                            : mBooleanParser.parse(jsonParser);
                            break;
                        case "partnerId":
                            parsedObject_.partnerId =
                                    token_ == JsonToken.VALUE_NULL ? null
                                            : mStringParser.parse(jsonParser);
                            break;
                        default:
                            // An unknown field may hold an object or array; skipChildren jumps to
                            // its matching end, so in {"partnerId":"a","x":{"partnerId":"b"}} the
                            // nested partnerId never overwrites "a". On a scalar value it does
                            // nothing.
                            jsonParser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // If the failing value was an object or array, this moves past it so the loop
                    // resumes at the request's next field.
                    jsonParser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName_
                                    + " failed to parse when parsing UnlinkAccountEdgeRequest"
                                    + " so we may drop this from the response (if field was"
                                    + " required). Will try to continue parsing.");
                }
            }
            JsonParsingUtils.checkNotNull(parsedObject_.unlinkedFromPartner, this,
                    "unlinkedFromPartner");
            JsonParsingUtils.checkNotNull(parsedObject_.partnerId, this, "partnerId");

            return parsedObject_.build();
        }
    }

    /**
     * Mutable holder that the parser fills one field at a time; nothing is checked until build.
     */
    public static class Builder {
        public Boolean unlinkedFromPartner;
        public String partnerId;

        public UnlinkAccountEdgeRequest build() {
            return new UnlinkAccountEdgeRequest(this);
        }
    }
}
