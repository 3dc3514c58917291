/*
 * Models partner metadata made of five values that must all be present, and reads it from JSON.
 * The Parser's two entry points, one for a JsonNode tree and one for a streaming JsonParser, each
 * open a ServiceTypesProxy trace, delegate to the matching parseInternal, and close the trace in
 * finally. Each parseInternal fills a Builder field by field, logs any field that fails to parse
 * and carries on, and then passes every required field to JsonParsingUtils.checkNotNull before
 * calling build. The constructor repeats the null checks with Preconditions, so a Builder filled
 * by hand also cannot yield an instance with a null field.
 */
package com.amazon.rounders.partneraccountlinkingservice;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.EnumParser;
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

public class PartnerMetadata {
    public final String partnerId;
    public final String imageUrl;
    public final String hostUrl;
    /**
     * Typed as AccountLinkingStatus and read through an EnumParser built for that class, not as a
     * plain string.
     */
    public final AccountLinkingStatus linkingStatus;
    public final String displayName;

    /**
     * The checks run in declaration order and the first null one throws NullPointerException, so a
     * builder missing both hostUrl and displayName fails with the hostUrl message.
     */
    private PartnerMetadata(@Nonnull final Builder builder) {
        this.partnerId = Preconditions.checkNotNull(builder.partnerId, "Unexpected null field: partnerId");
        this.imageUrl = Preconditions.checkNotNull(builder.imageUrl, "Unexpected null field: imageUrl");
        this.hostUrl = Preconditions.checkNotNull(builder.hostUrl, "Unexpected null field: hostUrl");
        this.linkingStatus = Preconditions.checkNotNull(builder.linkingStatus, "Unexpected null field: linkingStatus");
        this.displayName = Preconditions.checkNotNull(builder.displayName, "Unexpected null field: displayName");
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PartnerMetadata)) {
            return false;
        }
        final PartnerMetadata casted = (PartnerMetadata) obj;
        // Compares all five fields; hashCode below hashes the same five, so equal instances hash
        // equally.
        return Objects.equal(partnerId, casted.partnerId) &&
            Objects.equal(imageUrl, casted.imageUrl) &&
            Objects.equal(hostUrl, casted.hostUrl) &&
            Objects.equal(linkingStatus, casted.linkingStatus) &&
            Objects.equal(displayName, casted.displayName);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(partnerId, imageUrl, hostUrl, linkingStatus, displayName);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("partnerId", this.partnerId)
            .add("imageUrl", this.imageUrl)
            .add("hostUrl", this.hostUrl)
            .add("linkingStatus", this.linkingStatus)
            .add("displayName", this.displayName)
            .toString();
    }

    /**
     * Every field starts null and can be assigned in any order, but build succeeds only once all
     * five are non-null.
     */
    public static class Builder {
        public String partnerId;
        public String imageUrl;
        public String hostUrl;
        public AccountLinkingStatus linkingStatus;
        public String displayName;

        @Nonnull
        public PartnerMetadata build() {
            return new PartnerMetadata(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<PartnerMetadata> {
        /**
         * Each Parser builds its own EnumParser for AccountLinkingStatus, while the string parser
         * is the shared INSTANCE.
         */
        private final EnumParser<AccountLinkingStatus> mAccountLinkingStatusParser
            = EnumParser.newParser(AccountLinkingStatus.class);
        private final SimpleParsers.StringParser mStringParser
            = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }

        @Nonnull
        @Override
        public PartnerMetadata parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object token = tracer.beginTrace("PartnerMetadata:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                // Closing the trace in finally keeps it balanced when parseInternal throws.
                tracer.endTrace(token);
            }
        }

        @Nonnull
        @Override
        public PartnerMetadata parse(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy tracer = ServiceTypesProxy.getInstance();
            final Object token = tracer.beginTrace("PartnerMetadata:Parse");
            try {
                return parseInternal(jp);
            } finally {
                tracer.endTrace(token);
            }
        }

        @Nonnull
        private PartnerMetadata parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Rejects anything that is not a JSON object before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "PartnerMetadata");
            final PartnerMetadata.Builder builder = new PartnerMetadata.Builder();
            Iterator<String> fieldNameIter = node.fieldNames();
            while (fieldNameIter.hasNext()) {
                String fieldName = fieldNameIter.next();
                JsonNode childValue = node.get(fieldName);
                try {
                    // Keys outside the five names match no case and are ignored. A JSON null
                    // stores null, which the required-field checks after the loop then meet
                    // exactly as they would meet a missing key.
                    switch (fieldName) {
                        case "partnerId":
                            builder.partnerId = childValue.isNull() ? null : mStringParser.parse(childValue);
                            break;
                        case "imageUrl":
                            builder.imageUrl = childValue.isNull() ? null : mStringParser.parse(childValue);
                            break;
                        case "hostUrl":
                            builder.hostUrl = childValue.isNull() ? null : mStringParser.parse(childValue);
                            break;
                        case "linkingStatus":
                            builder.linkingStatus = childValue.isNull()
                                ? null
                                : mAccountLinkingStatusParser.parse(childValue);
                            break;
                        case "displayName":
                            builder.displayName = childValue.isNull() ? null : mStringParser.parse(childValue);
                            break;
                    }
                } catch (final JsonContractException ex) {
                    ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when parsing "
                            + "PartnerMetadata so we may drop this from the response (if field was required). Will try "
                            + "to continue parsing.");
                }
            }
            // These checks run only after every key has been visited; for example,
            // {"partnerId":"p1"} reaches here with imageUrl, hostUrl, linkingStatus and
            // displayName still null.
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            JsonParsingUtils.checkNotNull(builder.imageUrl, this, "imageUrl");
            JsonParsingUtils.checkNotNull(builder.hostUrl, this, "hostUrl");
            JsonParsingUtils.checkNotNull(builder.linkingStatus, this, "linkingStatus");
            JsonParsingUtils.checkNotNull(builder.displayName, this, "displayName");
            // If a null still gets past the checks above, the constructor's Preconditions checks
            // throw NullPointerException.
            return builder.build();
        }

        @Nonnull
        private PartnerMetadata parseInternal(@Nonnull final JsonParser jp)
                throws IOException, JsonParseException, JsonContractException {
            // jp must already be on the object's START_OBJECT token, since the check below
            // compares against the current token.
            final PartnerMetadata.Builder builder = new PartnerMetadata.Builder();

            // Check that we're starting on an object
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // Advances one token per pass while JsonValidator.isInsideObject accepts it; only
            // FIELD_NAME tokens lead to a field being read.
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                final JsonToken fieldToken = jp.getCurrentToken();
                if (fieldToken == JsonToken.FIELD_NAME) {
                    String fieldName = jp.getCurrentName();
                    // Steps from the name onto the value, so each parser and skipChildren works on
                    // the value token.
                    jp.nextToken();
                    JsonToken childToken = jp.getCurrentToken();
                    try {
                        switch(fieldName) {
                            case "partnerId":
                                // A repeated key overwrites the earlier value, so a later null in
                                // the same object clears a value set before it.
                                builder.partnerId = childToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mStringParser.parse(jp);
                                break;
                            case "imageUrl":
                                builder.imageUrl = childToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mStringParser.parse(jp);
                                break;
                            case "hostUrl":
                                builder.hostUrl = childToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mStringParser.parse(jp);
                                break;
                            // If the enum parser throws JsonContractException, the catch below
                            // logs it and linkingStatus keeps whatever it held before.
                            case "linkingStatus":
                                builder.linkingStatus = childToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mAccountLinkingStatusParser.parse(jp);
                                break;
                            case "displayName":
                                builder.displayName = childToken == JsonToken.VALUE_NULL
                                    ? null
                                    : mStringParser.parse(jp);
                                break;
                            default:
                                // An unknown object or array value is consumed to its matching end
                                // token so its contents are not read as fields here; a scalar
                                // needs no skip.
                                jp.skipChildren();
                                break;
                        }
                    } catch (final JsonContractException ex) {
                       // Skips a failed object or array value in the same way, so the stream stays
                       // aligned on this object's next field.
                       jp.skipChildren();
                       ServiceTypesProxy.getInstance().exception(ex, fieldName + " failed to parse when " +
                       "parsing PartnerMetadata so we may drop this from the response (if field was required). Will try" +
                       " to continue parsing.");
                    }
                }
            }
            // Checked only once the stream has passed the whole object, so every field has been
            // read before any required field is tested.
            JsonParsingUtils.checkNotNull(builder.partnerId, this, "partnerId");
            JsonParsingUtils.checkNotNull(builder.imageUrl, this, "imageUrl");
            JsonParsingUtils.checkNotNull(builder.hostUrl, this, "hostUrl");
            JsonParsingUtils.checkNotNull(builder.linkingStatus, this, "linkingStatus");
            JsonParsingUtils.checkNotNull(builder.displayName, this, "displayName");
            return builder.build();
        }
    }
}
