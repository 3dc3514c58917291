/*
 * Holds one mitigation record and reads it from JSON: a required timestamp plus three optional
 * parts, namely free-text details, a MitigationActionType and a plain string type. Parser fills a
 * mutable Builder from either a Jackson tree or a token stream, and build() passes it to the
 * private constructor, which requires the timestamp and wraps each optional part in a Guava
 * Optional. A field that fails to parse is reported and skipped, and only mitigationTimeUTC is
 * checked as required after the loop. mitigationActionType is decoded through an EnumParser over
 * MitigationActionType, while mitigationType and mitigationDetails stay as strings.
 */
package com.amazon.pvsonaractionservice;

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
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class MitigationAction {
    /**
     * Required; this is the only field that the constructor and the parsers refuse to leave null.
     */
    @Nonnull
    public final Long mitigationTimeUTC;
    
    /**
     * Absent when the JSON omitted the field, gave null, or held a value that failed to parse.
     */
    @Nonnull
    public final Optional<String> mitigationDetails;
    
    /**
     * The typed action kind; it is absent under the same conditions as mitigationDetails.
     */
    @Nonnull
    public final Optional<MitigationActionType> mitigationActionType;
    
    /**
     * Separate from mitigationActionType: a raw string that the parser does not check against the
     * enum, so the two can disagree.
     */
    @Nonnull
    public final Optional<String> mitigationType;
    
    /**
     * Preconditions throws NullPointerException if the timestamp is null. The other three become
     * Optional.absent() when null, so the object never holds a null reference.
     */
    private MitigationAction(@Nonnull final Builder builder) {
        mitigationTimeUTC = Preconditions.checkNotNull(builder.mitigationTimeUTC, "Unexpected null field: mitigationTimeUTC");
        mitigationDetails = Optional.fromNullable(builder.mitigationDetails);
        mitigationActionType = Optional.fromNullable(builder.mitigationActionType);
        mitigationType = Optional.fromNullable(builder.mitigationType);
    }

    /**
     * Compares all four fields; under Optional equality two absent values are equal, and two
     * present values are compared by their contents.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof MitigationAction)) {
            return false;
        } else {
            MitigationAction that = (MitigationAction)o;
            return Objects.equal(mitigationTimeUTC, that.mitigationTimeUTC)
            && Objects.equal(mitigationDetails, that.mitigationDetails)
            && Objects.equal(mitigationActionType, that.mitigationActionType)
            && Objects.equal(mitigationType, that.mitigationType);
        }
    }

    /**
     * Hashes the same four fields that equals uses.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(
            mitigationTimeUTC, mitigationDetails, mitigationActionType, mitigationType);
    }

    /**
     * Absent fields print as Optional.absent().
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("mitigationTimeUTC", mitigationTimeUTC)
            .add("mitigationDetails", mitigationDetails)
            .add("mitigationActionType", mitigationActionType)
            .add("mitigationType", mitigationType)
            .toString();
    }
    
    /**
     * Mutable staging area for the parsers; only mitigationTimeUTC must be set before build(), and
     * the rest may stay null.
     */
    public static class Builder {
        
        @Nonnull
        public Long mitigationTimeUTC;
        
        @Nullable
        public String mitigationDetails;
        
        @Nullable
        public MitigationActionType mitigationActionType;
        
        @Nullable
        public String mitigationType;

        public MitigationAction build() {
            return new MitigationAction(this);
        }        
    }

    /**
     * Reads a MitigationAction from a JsonNode tree or a streaming JsonParser, using the same
     * per-field rules for both.
     */
    public static class Parser extends JacksonJsonParserBase<MitigationAction> {
        /**
         * Decodes the mitigationActionType member into MitigationActionType constants.
         */
        @Nonnull
        private final EnumParser<MitigationActionType> mMitigationActionTypeParser = EnumParser.newParser(MitigationActionType.class);
        @Nonnull
        private final SimpleParsers.LongParser mMitigationActionMitigationTimeUTCLongParser = SimpleParsers.LongParser.INSTANCE;
        /**
         * One string parser serves both mitigationType and mitigationDetails.
         */
        @Nonnull
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper om) {
            super(om);
        }

        /**
         * Traces the tree parse as MitigationAction:ParseTree; the span ends in finally whether or
         * not parsing throws.
         */
        @Nonnull
        @Override
        public MitigationAction parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy st = ServiceTypesProxy.getInstance();
            final Object tp = st.beginTrace("MitigationAction:ParseTree");

            try {
                return parseInternal(root);
            } finally {
                st.endTrace(tp);
            }
        }

        /**
         * Stream counterpart, traced as MitigationAction:Parse; jp must be positioned on
         * START_OBJECT.
         */
        @Nonnull
        @Override
        public MitigationAction parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy st = ServiceTypesProxy.getInstance();
            final Object tp = st.beginTrace("MitigationAction:Parse");

            try {
                return parseInternal(jp);
            } finally {
                st.endTrace(tp);
            }
        }

        /**
         * Visits every member of the object node; names outside the four known ones fall to
         * default and are ignored.
         */
        @Nonnull
        private MitigationAction parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            // Non-object input is rejected before the builder is touched.
            JsonParsingUtils.throwIfNotObject(root, "MitigationAction");

            final Builder builder = new MitigationAction.Builder();
            

            final Iterator<String> fieldsIter = root.fieldNames();
            while (fieldsIter.hasNext()) {
                final String fieldName = fieldsIter.next();
                final JsonNode fieldNode = root.get(fieldName);
                // Errors are caught per field: a JsonContractException is reported through
                // ServiceTypesProxy and the loop moves on. A bad mitigationType therefore still
                // yields an action, with mitigationType absent.
                try {
                    switch (fieldName) {
                        case "mitigationActionType":
                            // An explicit JSON null is kept as null, which the constructor later
                            // turns into Optional.absent(); for mitigationTimeUTC the same null is
                            // left for the required check after the loop.
                            builder.mitigationActionType = fieldNode.isNull()
                                ? null
                                : mMitigationActionTypeParser.parse(fieldNode);
                            break;
                        case "mitigationTimeUTC":
                            builder.mitigationTimeUTC = fieldNode.isNull()
                                ? null
                                : mMitigationActionMitigationTimeUTCLongParser.parse(fieldNode);
                            break;
                        case "mitigationType":
                            builder.mitigationType = fieldNode.isNull()
                                ? null
                                : mstringParser.parse(fieldNode);
                            break;
                        case "mitigationDetails":
                            builder.mitigationDetails = fieldNode.isNull()
                                ? null
                                : mstringParser.parse(fieldNode);
                            break;

                        default:
                            break;

                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing MitigationAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Only the timestamp is required, and it is checked after all members have been seen
            // because it may appear anywhere in the object.
            JsonParsingUtils.checkNotNull(builder.mitigationTimeUTC, this, "mitigationTimeUTC");

            return builder.build();
        }

        /**
         * Streaming parse that advances jp through the object's tokens, starting from its opening
         * brace.
         */
        @Nonnull
        private MitigationAction parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new MitigationAction.Builder();

            // The caller must have moved jp onto the opening brace; any other current token fails
            // here.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);

            // One token per pass; anything other than a field name is skipped, so the body always
            // starts at a FIELD_NAME.
            for (JsonToken token = jp.nextToken(); JsonValidator.isInsideObject(token); token = jp.nextToken()) {
                if (token != JsonToken.FIELD_NAME) {
                    // Skip everything else.
                    continue;
                }

                final String fieldName = jp.getCurrentName();
                // Steps onto the value so that token reflects it; the null test and the field
                // parsers all read this value token.
                jp.nextToken();
                token = jp.getCurrentToken();

                try {
                    switch (fieldName) {
                        case "mitigationActionType":
                            builder.mitigationActionType = token == JsonToken.VALUE_NULL
                                ? null
                                : mMitigationActionTypeParser.parse(jp);
                            break;
                        case "mitigationTimeUTC":
                            // Repeated names overwrite earlier ones: with mitigationTimeUTC 5 and
                            // then 7, the builder ends holding 7, and a later null resets it to
                            // null for the required check.
                            builder.mitigationTimeUTC = token == JsonToken.VALUE_NULL
                                ? null
                                : mMitigationActionMitigationTimeUTCLongParser.parse(jp);
                            break;
                        case "mitigationType":
                            builder.mitigationType = token == JsonToken.VALUE_NULL
                                ? null
                                : mstringParser.parse(jp);
                            break;
                        case "mitigationDetails":
                            builder.mitigationDetails = token == JsonToken.VALUE_NULL
                                ? null
                                : mstringParser.parse(jp);
                            break;

                        default:
                            // Skips an unknown nested object or array in full, so its inner names
                            // are not read as this object's fields; a scalar needs no skipping
                            // because the loop's nextToken moves past it.
                            jp.skipChildren();
                            break;

                    }
                } catch (JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing MitigationAction so we may drop this from the response (if field was required). Will try to continue parsing.");
                }
            }
            // Same required-timestamp rule as the tree path.
            JsonParsingUtils.checkNotNull(builder.mitigationTimeUTC, this, "mitigationTimeUTC");

            return builder.build();
        }

    }



}
