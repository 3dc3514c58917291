/*
 * Turns a JSON object into an immutable LineupHeader that holds a required label and an optional
 * content group id. It can read either an already built JsonNode tree or a stream of tokens from a
 * JsonParser. Both paths fill a mutable Builder one field at a time, log and pass over any field
 * whose value fails with JsonContractException, and then require label before build wraps the
 * optional value in Optional. Each public parse call is wrapped in a ServiceTypesProxy trace that
 * a finally block ends.
 */
package com.amazon.pv.liveexplore;

import static com.fasterxml.jackson.core.JsonToken.FIELD_NAME;
import static com.fasterxml.jackson.core.JsonToken.START_OBJECT;
import static com.fasterxml.jackson.core.JsonToken.VALUE_NULL;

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
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;

public class LineupHeader {
    /**
     * Never null, because the constructor rejects a Builder whose label is null.
     */
    public final String label;

    /**
     * Absent when the builder value was null, which includes the case where the JSON gave an
     * explicit null.
     */
    public final Optional<String> contentGroupId;

    private LineupHeader(Builder builder) {
        // Preconditions.checkNotNull throws NullPointerException with this message, so a Builder
        // with no label cannot produce an instance.
        label = Preconditions.checkNotNull(builder.label, "Unexpected null field: label");
        contentGroupId = Optional.fromNullable(builder.contentGroupId);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof LineupHeader)) {
            return false;
        }
        LineupHeader other = (LineupHeader)obj;
        // Objects.equal treats two nulls as equal and Optional compares by its contained value, so
        // two headers with the same label and both ids absent are equal.
        return Objects.equal(label, other.label) &&
               Objects.equal(contentGroupId, other.contentGroupId);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal headers produce equal hash
        // codes.
        return Objects.hashCode(label, contentGroupId);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("label", label)
            .add("contentGroupId", contentGroupId)
            .toString();
    }

    /**
     * Its public mutable fields are filled by the Parser or by hand, and each build call makes a
     * new LineupHeader from the values the fields hold at that moment.
     */
    public static class Builder {
        public String label;

        public String contentGroupId;

        public LineupHeader build() {
            return new LineupHeader(this);
        }
    }

    public static class Parser extends JacksonJsonParserBase<LineupHeader> {

        /**
         * One stateless shared instance serves both string fields.
         */
        private final SimpleParsers.StringParser mStringParser;

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
            mStringParser = SimpleParsers.StringParser.INSTANCE;
        }

        @Override
        @Nonnull
        public LineupHeader parse(@Nonnull final JsonNode treeRoot) throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            // The token returned here must go to endTrace, and the finally block below ends the
            // trace even when parsing throws.
            final Object token = serviceTypesProxy.beginTrace("LineupHeader:ParseTree");
            try {
                return parseInternal(treeRoot);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private LineupHeader parseInternal(@Nonnull final JsonNode treeRoot) throws IOException, JsonContractException {
            // Rejects a root that is not an object before any field is read.
            JsonParsingUtils.throwIfNotObject(treeRoot, "LineupHeader");
            final Builder builder = new Builder();

            // Field names that match no case fall through the switch untouched, so unknown keys
            // are ignored on this path.
            for (final Iterator<String> it = treeRoot.fieldNames(); it.hasNext();) {
                final String fieldName = it.next();
                final JsonNode fieldNode = treeRoot.get(fieldName);
                try {
                    switch (fieldName) {
                    case "label":
                        // An explicit JSON null leaves label null, and the check after the loop
                        // then reports it.
                        builder.label = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    case "contentGroupId":
                        builder.contentGroupId = fieldNode.isNull() ? null : mStringParser.parse(fieldNode);
                        break;
                    }
                } catch (final JsonContractException e) {
                    // Logs the failure and carries on, so one bad field does not abort the whole
                    // object. The affected builder field keeps whatever it held before, which is
                    // null if it was never set.
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                        "LineupHeader so we may drop this from the response (if field was required). Will try to " +
                         "continue parsing.");
                }
            }

            // A label that is missing, null or failed to parse leaves builder.label null in every
            // case, and all of those cases are caught here before build.
            JsonParsingUtils.checkNotNull(builder.label, this, "label");
            return builder.build();
        }

        @Override
        @Nonnull
        public LineupHeader parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object token = serviceTypesProxy.beginTrace("LineupHeader:Parse");
            try {
                return parseInternal(jp);
            } finally {
                serviceTypesProxy.endTrace(token);
            }
        }

        @Nonnull
        private LineupHeader parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // The caller must hand over the parser already positioned on the object's START_OBJECT
            // token.
            JsonValidator.checkEqual(START_OBJECT, jp.getCurrentToken(), jp);

            while (JsonValidator.isInsideObject(jp.nextToken())) {
                if (jp.getCurrentToken() != FIELD_NAME) {
                    continue;
                }
                // The name is captured while on the FIELD_NAME token. The nextToken call below
                // then moves onto the value, so the VALUE_NULL test and the string parser see the
                // value itself.
                final String fieldName = jp.getCurrentName();

                jp.nextToken();

                final JsonToken currentToken = jp.getCurrentToken();
                try {
                    switch (fieldName) {
                    case "label":
                        // If the label key appears twice, the later value overwrites the earlier
                        // one.
                        builder.label = currentToken == VALUE_NULL ? null : mStringParser.parse(jp);
                        break;
                    case "contentGroupId":
                        builder.contentGroupId = currentToken == VALUE_NULL ? null : mStringParser.parse(jp);
                        break;
                    default:
                        // skipChildren jumps from a START_OBJECT or START_ARRAY to its matching
                        // end and does nothing on a scalar. For example, with
                        // {"label":"A","extra":{"x":1}} the whole extra object is passed over, and
                        // the next nextToken yields the closing END_OBJECT.
                        jp.skipChildren();
                    }
                } catch (final JsonContractException e) {
                    // Passes over any nested value still under the parser so the loop can go on to
                    // the next field, then logs the failure as the tree path does.
                    jp.skipChildren();
                    ServiceTypesProxy.getInstance().exception(e, fieldName + " failed to parse when parsing " +
                        "LineupHeader so we may drop this from the response (if field was required). Will try to " +
                        "continue parsing.");
                }
            }

            // The same required-label rule as the tree path applies, so both inputs accept and
            // reject the same objects.
            JsonParsingUtils.checkNotNull(builder.label, this, "label");
            return builder.build();
        }
    }
}
