/*
 * Holds one reason a title cannot be downloaded: free text passed on from downstream and a
 * NonDownloadableReasonEnum code, each optional. Eligibility parses its nonDownloadableReasons
 * list into instances of this class. Parser offers a tree path and a streaming path; each opens a
 * trace span, reads the object key by key into a Builder and finishes with build. A JSON null, a
 * missing key and a value that fails its contract all leave the matching Optional absent, and
 * unknown keys are ignored.
 */
package com.amazon.avtitleactionaggregationservice.model.detailpage.download;

import com.amazon.avod.servicetypes.ServiceTypesProxy;
import com.amazon.avtitleactionaggregationservice.model.download.NonDownloadableReasonEnum;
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

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class NonDownloadableReason {
   
    /**
     * Raw text read by StringParser; absent when the key was missing, null or failed to parse.
     */
    public final Optional<String> downstreamReason;

    /**
     * Code read by an EnumParser over NonDownloadableReasonEnum, so a value that parser rejects
     * leaves this absent instead of failing the whole reason.
     */
    public final Optional<NonDownloadableReasonEnum> nonDownloadableReason;

    /**
     * Wraps each builder field with Optional.fromNullable, so an unset field becomes absent.
     */
    private NonDownloadableReason(final Builder builder) {
        this.downstreamReason = Optional.fromNullable(builder.downstreamReason);
        this.nonDownloadableReason = Optional.fromNullable(builder.nonDownloadableReason);
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
           return true;
        }
        if (!(other instanceof NonDownloadableReason)) {
            return false;
        }
        final NonDownloadableReason o = (NonDownloadableReason) other;
        // Absent fields compare equal to each other, so two reasons that both lack text and carry
        // the same code are equal; hashCode uses the same two values.
        return Objects.equal(downstreamReason, o.downstreamReason)
            && Objects.equal(nonDownloadableReason, o.nonDownloadableReason);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(downstreamReason, nonDownloadableReason);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("downstreamReason", downstreamReason)
            .add("nonDownloadableReason", nonDownloadableReason)
            .toString();
    }

    /**
     * Mutable step before the immutable result; both parse paths set its public nullable fields
     * and then call build.
     */
    public static class Builder {
        public String downstreamReason;

        public NonDownloadableReasonEnum nonDownloadableReason;

        public NonDownloadableReason build() {
            return new NonDownloadableReason(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<NonDownloadableReason> {

        /**
         * Built once in the constructor from NonDownloadableReasonEnum.class and reused for every
         * reason this Parser reads.
         */
        private final EnumParser<NonDownloadableReasonEnum> mNonDownloadableReasonEnumParser;

        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            this.mNonDownloadableReasonEnumParser = EnumParser.newParser(NonDownloadableReasonEnum.class);
            this.mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public NonDownloadableReason parse(@Nonnull final JsonNode root) throws IOException, JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            // The span is ended in finally, so a thrown parse error does not leave it open;
            // ParseTree marks the tree path.
            final Object token = proxy.beginTrace("NonDownloadableReason:ParseTree");

            try {
                return parseInternal(root);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Override
        @Nonnull
        public NonDownloadableReason parse(@Nonnull final JsonParser parser) throws IOException, JsonParseException,
                JsonContractException {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();

            final Object token = proxy.beginTrace("NonDownloadableReason:Parse");

            try {
                return parseInternal(parser);
            } finally {
                proxy.endTrace(token);
            }
        }

        @Nonnull
        private NonDownloadableReason parseInternal(@Nonnull final JsonNode root) throws IOException, JsonContractException {

            // Sits outside the per-key try, so any exception it raises for a non-object node stops
            // the parse instead of being logged.
            JsonParsingUtils.throwIfNotObject(root, "NonDownloadableReason");

            final Builder builder = new Builder();

            final Iterator<String> fieldNameIter = root.fieldNames();

            // For {"downstreamReason":"x","nonDownloadableReason":null} the first key stores "x"
            // and the second is stored as null without calling the enum parser, giving
            // downstreamReason present and nonDownloadableReason absent.
            while (fieldNameIter.hasNext()) {
                final String fieldName = fieldNameIter.next();
                final JsonNode fieldValue = root.get(fieldName);
                try {
                    switch (fieldName) {
                        case "downstreamReason":
                            builder.downstreamReason = fieldValue.isNull() ? null : mStringParser.parse(fieldValue);
                            break;
                        case "nonDownloadableReason":
                            builder.nonDownloadableReason = fieldValue.isNull() ? null : mNonDownloadableReasonEnumParser.parse(fieldValue);
                            break;
                        // Extra keys in the tree are ignored; their values were already read into
                        // the node, so nothing needs skipping.
                        default:
                            break;
                    }
                } catch (final JsonContractException e) {
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing NonDownloadableReason so we may drop "
                        + "this from the response (if field was required). Will try to continue parsing.");
                }
            }
            return builder.build();
        }

        @Nonnull
        private NonDownloadableReason parseInternal(@Nonnull final JsonParser parser)
            throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must have moved the parser onto this object's START_OBJECT token before
            // calling parse.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);

            JsonToken loopTok = parser.nextToken();
            // Each pass handles one key and its value; the bottom nextToken assumes the value's
            // parser or skipChildren has left the stream on that value's last token.
            while (JsonValidator.isInsideObject(loopTok)) {
                // Tokens that are not field names are stepped over one by one.
                if (loopTok != JsonToken.FIELD_NAME) {
                    loopTok = parser.nextToken();
                    continue;
                }
                final String fieldName = parser.getCurrentName();
                // Moves onto the value so that a VALUE_NULL can be stored as null without invoking
                // a sub-parser.
                parser.nextToken();
                final JsonToken valueTok = parser.getCurrentToken();
                try {
                    switch (fieldName) {
                        case "downstreamReason":
                            builder.downstreamReason = valueTok == JsonToken.VALUE_NULL ? null : mStringParser.parse(parser);
                            break;
                        case "nonDownloadableReason":
                            builder.nonDownloadableReason = valueTok == JsonToken.VALUE_NULL ? null : mNonDownloadableReasonEnumParser.parse(parser);
                            break;
                        default:
                            // skipChildren moves past an unknown object or array to its matching
                            // end token and does nothing on a scalar, so the loop stays aligned on
                            // this object's keys.
                            parser.skipChildren();
                            break;
                    }
                } catch (final JsonContractException e) {
                    // If the parser still sits on the failed value's opening token, this passes
                    // over the rest of it before the log call and the next step.
                    parser.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName
                        + " failed to parse when parsing NonDownloadableReason so we may drop "
                        + "this from the response (if field was required). Will try to continue parsing.");
                }
                // A key seen twice is parsed twice on this path, and the later value replaces the
                // earlier one in the builder.
                loopTok = parser.nextToken();
            }
            return builder.build();
        }
    }
}
