/*
 * Pairs an optional profile identifier string with optional PIN challenge details, both exposed as
 * Guava Optionals. A Builder holds plain nullable fields that the constructor wraps with
 * Optional.fromNullable. As a result, a value that is absent, null, or never set after a logged
 * contract error ends up as Optional.absent(). The nested Parser reads a JsonNode tree or a
 * streaming JsonParser. It hands the challengeDetails value to a PinChallengeDetails.Parser built
 * on the same ObjectMapper, and it logs rather than throws on contract errors for a single key.
 */
package com.amazon.atv.parentalcontrols;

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

/**
 * An individual profile's challenge response details
 */
public class ProfileToChallengeDetails {
    /**
     * Absent when the JSON omitted the key, gave null, or its value raised a contract error during
     * parsing.
     */
    public final Optional<String> profileACI;

    /**
     * The details about this particular profile's challenge
     */
    @Deprecated
    public final Optional<PinChallengeDetails> challengeDetails;

    /**
     * Wrapping here means readers never see a null field, only present or absent Optionals.
     */
    private ProfileToChallengeDetails(final Builder builder) {
        this.profileACI = Optional.fromNullable(builder.profileACI);
        this.challengeDetails = Optional.fromNullable(builder.challengeDetails);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) { return true; }
        if (!(obj instanceof ProfileToChallengeDetails)) { return false; }

        ProfileToChallengeDetails objInstance = (ProfileToChallengeDetails)obj;
        // Compares the Optionals, so two instances that both lack a profile and both lack details
        // are equal.
        return Objects.equal(this.profileACI, objInstance.profileACI) &&
            Objects.equal(this.challengeDetails, objInstance.challengeDetails);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.profileACI, this.challengeDetails);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("profileACI", profileACI)
            .add("challengeDetails", challengeDetails)
            .toString();
    }

    /**
     * Both fields stay null until set, and null turns into an absent Optional at build time.
     */
    public static class Builder {
        public String profileACI;

        @Deprecated
        public PinChallengeDetails challengeDetails;

        public ProfileToChallengeDetails build() {
            return new ProfileToChallengeDetails(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<ProfileToChallengeDetails> {

        /**
         * Created once in the constructor with the same ObjectMapper and reused for every nested
         * challengeDetails value.
         */
        private final PinChallengeDetails.Parser mPinChallengeDetailsParser;
        private final SimpleParsers.StringParser mprofileACIParser;

        public Parser(@Nonnull final ObjectMapper objMapper) {
            super(objMapper);
            mPinChallengeDetailsParser = new PinChallengeDetails.Parser(objMapper);
            mprofileACIParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        public @Nonnull ProfileToChallengeDetails parse(@Nonnull final JsonNode jsonNode)
                throws IOException, JsonContractException {
            // The trace is ended in finally, so it closes whether parsing succeeds or throws.
            final ServiceTypesProxy traceManager = ServiceTypesProxy.getInstance();
            final Object trace = traceManager.beginTrace("ProfileToChallengeDetails:ParseTree");
            try {
                return parseInternal(jsonNode);
            } finally {
                traceManager.endTrace(trace);
            }
        }

        @Override
        public @Nonnull ProfileToChallengeDetails parse(@Nonnull final JsonParser jsonParser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy traceManager = ServiceTypesProxy.getInstance();
            final Object trace = traceManager.beginTrace("ProfileToChallengeDetails:Parse");
            try {
                return parseInternal(jsonParser);
            } finally {
                traceManager.endTrace(trace);
            }
        }

        private @Nonnull ProfileToChallengeDetails parseInternal(@Nonnull final JsonNode root)
                throws JsonContractException, IOException {
            // A root that is not a JSON object is rejected before any key is read.
            JsonParsingUtils.throwIfNotObject(root, "ProfileToChallengeDetails");
            final Builder builder = new Builder();

            Iterator<String> fieldNames = root.fieldNames();
            while (fieldNames.hasNext()) {
                final String key = fieldNames.next();
                final JsonNode value = root.get(key);
                try {
                    switch (key) {
                    case "profileACI":
                        // A JSON null is mapped to null before reaching the string parser, which
                        // makes profileACI absent after build.
                        builder.profileACI = (value.isNull() ? null : mprofileACIParser.parse(value));
                        break;
                    case "challengeDetails":
                        // The nested value goes to the PinChallengeDetails parser as a subtree; a
                        // contract error thrown from it is caught below, leaving challengeDetails
                        // absent while an already read profileACI is kept.
                        builder.challengeDetails = (value.isNull() ? null : mPinChallengeDetailsParser.parse(value));
                        break;
                    }
                } catch (final JsonContractException ex) {
                    // catch and log parse errors
                    final ServiceTypesProxy traceManager = ServiceTypesProxy.getInstance();
                    // Only JsonContractException is logged and swallowed; IOException propagates
                    // to the caller.
                    traceManager.exception(
                        ex,
                        key + " failed to parse when parsing ProfileToChallengeDetails so we may drop this from the response" +
                            " (if field was required). Will try to continue parsing.");
                }
            }
            // Nothing here is required, so an empty object {} builds an instance with both fields
            // absent.
            return builder.build();
        }

        private @Nonnull ProfileToChallengeDetails parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            // The stream must already be on the object's opening brace, as checked below.
            final Builder builder = new Builder();

            // check that the object starts correctly
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            // parse until end of outer object ("}" token)
            do{
                // Ends at the first token JsonValidator treats as outside the object, leaving the
                // stream there for the caller.
                JsonToken token = parser.nextToken();
                if (!JsonValidator.isInsideObject(token)) {
                    // we have reached the end of the object
                    break;
                }
                if (token != JsonToken.FIELD_NAME) {
                    // not a field? keep going
                    continue;
                }

                final String key = parser.getCurrentName();
                parser.nextToken();  // move token from field name to the value
                final JsonToken currentToken = parser.getCurrentToken();

                try {
                    switch (key) {
                    case "profileACI":
                        // A null token bypasses the string parser, leaving profileACI null and so
                        // absent after build.
                        builder.profileACI = (currentToken == JsonToken.VALUE_NULL ? null : mprofileACIParser.parse(parser));
                        break;
                    case "challengeDetails":
                        // Hands the live stream, positioned on the value's first token, to the
                        // nested parser, except for a null token, which leaves challengeDetails
                        // absent.
                        builder.challengeDetails = (currentToken == JsonToken.VALUE_NULL ? null : mPinChallengeDetailsParser.parse(parser));
                        break;
                    default:
                        // Unknown keys are skipped with skipChildren, which passes over a nested
                        // object or array and is a no-op on a scalar.
                        parser.skipChildren();
                    }

                } catch (final JsonContractException ex) {
                    // Skips the rejected value so the loop continues at the next field name rather
                    // than inside the failed value.
                    parser.skipChildren();
                    final ServiceTypesProxy traceManager = ServiceTypesProxy.getInstance();
                    traceManager.exception(
                        ex,
                        key + " failed to parse when parsing ProfileToChallengeDetails so we may drop this from the response" +
                            " (if field was required). Will try to continue parsing.");
                }
            }while (true);

            // Built without any required-field check, unlike types with a mandatory field.
            return builder.build();
        }
    }

}
