/*
 * Maps a JSON object to an immutable value with two optional fields: an identifier string and a
 * list of ProfileToChallengeDetails. Parser reads either a finished tree node or a streaming
 * JsonParser, and wraps each read in a ServiceTypesProxy trace span. It fills a Builder field by
 * field, then build copies the values into Optionals. On both paths, unknown keys are ignored and
 * JSON null leaves a field absent. A JsonContractException on one field is caught and passed to
 * ServiceTypesProxy.exception, and the loop moves on to the next field. No field is required, so
 * an empty object yields a title with both fields absent.
 */
package com.amazon.atv.parentalcontrols;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avod.util.json.JacksonJsonParserBase;
import com.amazon.avod.util.json.JsonContractException;
import com.amazon.avod.util.json.JsonParsingUtils;
import com.amazon.avod.util.json.JsonValidator;
import com.amazon.avod.util.json.ListParser;
import com.amazon.avod.util.json.SimpleParsers;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class DownloadRestrictedTitle {
    /**
     * Absent when the JSON omits "identifier", gives it as null, or its value raises a contract
     * error while parsing.
     */
    public final Optional<String> identifier;
    
    /**
     * Follows the same absence rules as identifier; when present, the list was produced by
     * ListParser over ProfileToChallengeDetails.Parser.
     */
    public final Optional<ImmutableList<ProfileToChallengeDetails>> profileToChallengeDetails;
    
    private DownloadRestrictedTitle(final Builder builder) {
        // Optional.fromNullable turns a Builder field that was never set into absent, so build
        // succeeds even on a fresh Builder.
        this.identifier = Optional.fromNullable(builder.identifier);
        this.profileToChallengeDetails = Optional.fromNullable(builder.profileToChallengeDetails);
    }
    
    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof DownloadRestrictedTitle)) {
            return false;
        }

        final DownloadRestrictedTitle o = (DownloadRestrictedTitle) other;
        // Both Optionals are compared, so two titles are equal only when each field is absent in
        // both or holds equal content in both.
        return Objects.equal(identifier, o.identifier)
            && Objects.equal(profileToChallengeDetails, o.profileToChallengeDetails)
        ;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, which keeps the two methods consistent.
        return Objects.hashCode(identifier, profileToChallengeDetails);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("identifier", identifier)
            .add("profileToChallengeDetails", profileToChallengeDetails)
            .toString();
    }
    
    /**
     * Mutable holder with no checks; Parser assigns its public fields directly, and any, all or
     * none may be set before build.
     */
    public static class Builder {
        public String identifier;
        public ImmutableList<ProfileToChallengeDetails> profileToChallengeDetails;
        
        public DownloadRestrictedTitle build() {
            return new DownloadRestrictedTitle(this);
        }
    }
    
    public static class Parser extends JacksonJsonParserBase<DownloadRestrictedTitle> {
        /**
         * Built once in the constructor and reused for every "profileToChallengeDetails" value
         * this Parser reads.
         */
        private final ListParser<ProfileToChallengeDetails> mprofileToChallengeDetailsListParser;
        private final SimpleParsers.StringParser midentifierParser;
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mprofileToChallengeDetailsListParser = ListParser.newParser(new ProfileToChallengeDetails.Parser(objectMapper));
            midentifierParser = SimpleParsers.StringParser.INSTANCE;
        }
        
        @Override
        @Nonnull
        public DownloadRestrictedTitle parse(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            // The token returned by beginTrace must be handed back to endTrace; the finally block
            // ends the span even when parseInternal throws.
            Object token = proxy.beginTrace("DownloadRestrictedTitle:ParseTree");
            try {
                return parseInternal(objectNode);
            } finally {
                proxy.endTrace(token);
            }
        }
        
        @Override
        @Nonnull
        public DownloadRestrictedTitle parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            Object token = proxy.beginTrace("DownloadRestrictedTitle:Parse");
            try {
                return parseInternal(jp);
            } finally {
                proxy.endTrace(token);
            }
        }
        
        @Nonnull
        private DownloadRestrictedTitle parseInternal(@Nonnull final JsonNode objectNode) throws IOException, JsonContractException {
            // Rejects a node that is not an object before any field is read.
            JsonParsingUtils.throwIfNotObject(objectNode, "DownloadRestrictedTitle");
            
            final Builder builder = new Builder();
            final Iterator<String> iterator = objectNode.fieldNames();
            while (iterator.hasNext()) {
                final String fieldName = iterator.next();
                final JsonNode fieldValue = objectNode.get(fieldName);
                try {
                    switch (fieldName) {
                        case "profileToChallengeDetails":
                            // JSON null is stored as null rather than passed to the list parser,
                            // so it ends up absent instead of raising a contract error.
                            builder.profileToChallengeDetails = fieldValue.isNull() ? null : mprofileToChallengeDetailsListParser.parse(fieldValue);
                            break;
                        case "identifier":
                            builder.identifier = fieldValue.isNull() ? null : midentifierParser.parse(fieldValue);
                            break;
                        // Unknown keys need no skipping here, because the tree is already fully
                        // read.
                        default:
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DownloadRestrictedTitle so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }
        
        @Nonnull
        private DownloadRestrictedTitle parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            // The caller must leave the parser on START_OBJECT; this method then consumes tokens
            // through the matching END_OBJECT.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            
            JsonToken token = jp.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                // Any token inside the object that is not a field name is stepped over, so each
                // pass starts on a field name.
                if (token != JsonToken.FIELD_NAME) {
                   token = jp.nextToken();
                   continue;
                }
                final String fieldName = jp.getCurrentName();
                // Sub-parsers expect the parser to sit on the value's first token, which is why
                // the parser advances past the name first.
                jp.nextToken(); // Field name -> field value
                final JsonToken fieldValue = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "profileToChallengeDetails":
                            // On VALUE_NULL nothing is consumed, so the nextToken at the bottom of
                            // the loop steps past the null.
                            builder.profileToChallengeDetails = fieldValue == JsonToken.VALUE_NULL ? null : mprofileToChallengeDetailsListParser.parse(jp);
                            break;
                        case "identifier":
                            // If "identifier" appears twice, the later value overwrites the
                            // earlier one in the builder.
                            builder.identifier = fieldValue == JsonToken.VALUE_NULL ? null : midentifierParser.parse(jp);
                            break;
                        default:
                            // skipChildren jumps to the closing token of an object or array value
                            // and leaves a scalar in place. For example, in
                            // {"x":{"a":1},"identifier":"t"} it stops on the inner END_OBJECT, and
                            // the next nextToken reaches FIELD_NAME "identifier".
                            jp.skipChildren();
                            break;
                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing DownloadRestrictedTitle so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
                // Advancing after the value relies on each branch leaving the parser on that
                // value's last token.
                token = jp.nextToken();
            }
            // No required-field check runs before build, so either field may still be unset here.
            return builder.build();
        }
    }
}
