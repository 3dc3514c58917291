/*
 * Holds an immutable record of an instruction set: an id, four lists of string ids, a time-to-live
 * in seconds and an optional list of troubleshooting ids. JSON reaches it through the nested
 * Parser, either as a Jackson tree or as a token stream. Each path fills the public fields of a
 * Builder, checks the six required fields, and then calls build(). The private constructor checks
 * those six fields again and wraps the troubleshooting list in an Optional. The result's equals,
 * hashCode and toString all cover the same seven fields.
 */
package com.amazon.pvsonaractionservice;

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
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Instances come only from Builder.build(), so every field is final and set exactly once in the
 * constructor.
 */
public class ReducedInstructionSet {
    public final String instructionSetId;
    public final ImmutableList<String> actionGroupIdList;
    public final ImmutableList<String> triggerConditionIdList;
    public final ImmutableList<String> desiredDeviceMetricIdList;
    public final ImmutableList<String> triggerIdList;
    /**
     * Never null after construction; the constructor rejects a builder whose ttlSeconds was left
     * unset.
     */
    public final Long ttlSeconds;
    /**
     * Absent both when the JSON omits the key and when it carries an explicit null, so the two
     * inputs give equal objects.
     */
    public final Optional<ImmutableList<String>> troubleshootingIdList;
    

    /**
     * Six fields are mandatory and the seventh is optional; Preconditions.checkNotNull throws
     * NullPointerException with the quoted message for the first null it meets, in declaration
     * order. The builder's list references are stored as they are, with no copy, which is
     * acceptable because ImmutableList cannot change under the new instance.
     */
    private ReducedInstructionSet(Builder builder) {
        this.instructionSetId = Preconditions.checkNotNull(builder.instructionSetId, "Unexpected null field: instructionSetId");
        this.actionGroupIdList = Preconditions.checkNotNull(builder.actionGroupIdList, "Unexpected null field: actionGroupIdList");
        this.triggerConditionIdList = Preconditions.checkNotNull(builder.triggerConditionIdList, "Unexpected null field: triggerConditionIdList");
        this.desiredDeviceMetricIdList = Preconditions.checkNotNull(builder.desiredDeviceMetricIdList, "Unexpected null field: desiredDeviceMetricIdList");
        this.triggerIdList = Preconditions.checkNotNull(builder.triggerIdList, "Unexpected null field: triggerIdList");
        this.ttlSeconds = Preconditions.checkNotNull(builder.ttlSeconds, "Unexpected null field: ttlSeconds");
        // fromNullable maps a null builder value to Optional.absent() rather than failing, which
        // is what makes this the one field that may be missing.
        this.troubleshootingIdList = Optional.fromNullable(builder.troubleshootingIdList);
        

    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof ReducedInstructionSet)) {
            return false;
        }

        ReducedInstructionSet other = (ReducedInstructionSet) obj;

        return Objects.equal(this.instructionSetId, other.instructionSetId)
            && Objects.equal(this.actionGroupIdList, other.actionGroupIdList)
            && Objects.equal(this.triggerConditionIdList, other.triggerConditionIdList)
            && Objects.equal(this.desiredDeviceMetricIdList, other.desiredDeviceMetricIdList)
            && Objects.equal(this.triggerIdList, other.triggerIdList)
            && Objects.equal(this.ttlSeconds, other.ttlSeconds)
            && Objects.equal(this.troubleshootingIdList, other.troubleshootingIdList);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.instructionSetId,
            this.actionGroupIdList,
            this.triggerConditionIdList,
            this.desiredDeviceMetricIdList,
            this.triggerIdList,
            this.ttlSeconds,
            this.troubleshootingIdList);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("instructionSetId", this.instructionSetId)
            .add("actionGroupIdList", this.actionGroupIdList)
            .add("triggerConditionIdList", this.triggerConditionIdList)
            .add("desiredDeviceMetricIdList", this.desiredDeviceMetricIdList)
            .add("triggerIdList", this.triggerIdList)
            .add("ttlSeconds", this.ttlSeconds)
            .add("troubleshootingIdList", this.troubleshootingIdList)
            .toString();
    }

    /**
     * Turns JSON into instances along either of two paths, a parsed JsonNode tree or a live
     * JsonParser stream. Both paths share the field parsers declared below and follow the same
     * rules for required fields.
     */
    public static class Parser extends JacksonJsonParserBase<ReducedInstructionSet> {
        /**
         * Each list field gets its own ListParser, and all of them wrap the shared StringParser
         * instance, so every list element must parse as a string.
         */
        private final ListParser<String> mReducedInstructionSetActionGroupIdListListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final ListParser<String> mReducedInstructionSetTriggerConditionIdListListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final ListParser<String> mReducedInstructionSetDesiredDeviceMetricIdListListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final ListParser<String> mReducedInstructionSetTriggerIdListListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        private final ListParser<String> mReducedInstructionSetTroubleshootingIdListListParser = ListParser.newParser(SimpleParsers.StringParser.INSTANCE);
        /**
         * The two scalar parsers are shared singleton instances, reused for the id and for
         * ttlSeconds.
         */
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;

        public Parser(@Nonnull final ObjectMapper mapper) {
            super(mapper);
        }
        
        @Override
        @Nonnull
        public ReducedInstructionSet parse(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object parseTreeHandle = serviceTypesProxy.beginTrace("ReducedInstructionSet:ParseTree");

            try {
                return parseInternal(node);
            }
            finally {
                serviceTypesProxy.endTrace(parseTreeHandle);
            }
        }

        @Override
        @Nonnull
        public ReducedInstructionSet parse(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
            final Object parseHandle = serviceTypesProxy.beginTrace("ReducedInstructionSet:Parse");

            try {
                return parseInternal(parser);
            }
            finally {
                serviceTypesProxy.endTrace(parseHandle);
            }
        }

        @Nonnull
        private ReducedInstructionSet parseInternal(@Nonnull final JsonNode node)
                throws IOException, JsonContractException {
            // Rejects arrays, scalars and other non-object roots before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "ReducedInstructionSet");

            final Builder builder = new Builder();

            final Iterator<String> fieldIter = node.fieldNames();
            while (fieldIter.hasNext()) {
                final String fieldName = fieldIter.next();
                // node.get returns the value for this name, which is never a missing node here
                // because the name came from the node's own iterator.
                final JsonNode fieldNode = node.get(fieldName);
                // A field that fails to parse is reported and parsing continues with the next field.
                try {
                    switch(fieldName) {
                    case "instructionSetId":
                    {
                        final String value;
                        if (!fieldNode.isNull()) {
                            // The parse call is guarded by the isNull check, so a JSON null never
                            // reaches the value parser.
                            value = mstringParser.parse(fieldNode);
                        } else {
                            value = null;
                        }

                        builder.instructionSetId = value;
                        break;
                    }
                    case "actionGroupIdList":
                    {
                        final ImmutableList<String> value;
                        if (!fieldNode.isNull()) {
                            value = mReducedInstructionSetActionGroupIdListListParser.parse(fieldNode);
                        } else {
                            value = null;
                        }

                        builder.actionGroupIdList = value;
                        break;
                    }
                    case "triggerConditionIdList":
                    {
                        final ImmutableList<String> value;
                        if (!fieldNode.isNull()) {
                            value = mReducedInstructionSetTriggerConditionIdListListParser.parse(fieldNode);
                        } else {
                            value = null;
                        }

                        builder.triggerConditionIdList = value;
                        break;
                    }
                    case "desiredDeviceMetricIdList":
                    {
                        final ImmutableList<String> value;
                        if (!fieldNode.isNull()) {
                            value = mReducedInstructionSetDesiredDeviceMetricIdListListParser.parse(fieldNode);
                        } else {
                            value = null;
                        }

                        builder.desiredDeviceMetricIdList = value;
                        break;
                    }
                    case "triggerIdList":
                    {
                        final ImmutableList<String> value;
                        if (!fieldNode.isNull()) {
                            value = mReducedInstructionSetTriggerIdListListParser.parse(fieldNode);
                        } else {
                            value = null;
                        }

                        builder.triggerIdList = value;
                        break;
                    }
                    case "ttlSeconds":
                    {
                        final Long value;
                        if (!fieldNode.isNull()) {
                            value = mlongParser.parse(fieldNode);
                        } else {
                            value = null;
                        }

                        builder.ttlSeconds = value;
                        break;
                    }
                    case "troubleshootingIdList":
                    {
                        final ImmutableList<String> value;
                        if (!fieldNode.isNull()) {
                            value = mReducedInstructionSetTroubleshootingIdListListParser.parse(fieldNode);
                        } else {
                            value = null;
                        }

                        
                        builder.troubleshootingIdList = value;
                        break;
                    }
                    
                    default:
                        break;
                    }
                } catch (final JsonContractException exception) {
                    final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                    serviceTypesProxy.exception(exception, fieldName
                            + " failed to parse when parsing ReducedInstructionSet so we may drop"
                            + " this from the response (if field was required). Will try to"
                            + " continue parsing.");
                }
            }

            // Runs after the loop, so a required field that failed above is caught here as
            // missing. For example, if "ttlSeconds" held the text "abc", the field error is
            // reported and parsing goes on, but builder.ttlSeconds stays null and this check flags
            // it. The troubleshooting list has no check because it is optional.
            JsonParsingUtils.checkNotNull(builder.instructionSetId, this, "instructionSetId");
            JsonParsingUtils.checkNotNull(builder.actionGroupIdList, this, "actionGroupIdList");
            JsonParsingUtils.checkNotNull(builder.triggerConditionIdList, this, "triggerConditionIdList");
            JsonParsingUtils.checkNotNull(builder.desiredDeviceMetricIdList, this, "desiredDeviceMetricIdList");
            JsonParsingUtils.checkNotNull(builder.triggerIdList, this, "triggerIdList");
            JsonParsingUtils.checkNotNull(builder.ttlSeconds, this, "ttlSeconds");

            // By this point the six required fields have passed the checks above, so the
            // constructor's own null checks act only as a second guard.
            return builder.build();
        }

        @Nonnull
        private ReducedInstructionSet parseInternal(@Nonnull final JsonParser parser)
                throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();

            // Fails at once if the caller has not already moved the parser onto the opening brace.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, parser.getCurrentToken(), parser);
            JsonToken token = parser.nextToken();
            while (JsonValidator.isInsideObject(token)) {
                // Only FIELD_NAME tokens are handled; any other token inside the object matches no
                // case and is passed over by the nextToken call at the bottom of the loop.
                switch(token) {
                case FIELD_NAME:
                {
                    final String fieldName = parser.getCurrentName();
                    // Moves from the key onto its value, so fieldToken is the first token of the
                    // value and the value parsers read from that position.
                    parser.nextToken();
                    final JsonToken fieldToken = parser.getCurrentToken();
                    // A field that fails to parse is reported and parsing continues with the next field.
                    try {
                        switch(fieldName) {
                        case "instructionSetId":
                        {
                            final String value;
                            // For VALUE_NULL nothing needs to be consumed, because the null is a
                            // single token that the loop's trailing nextToken steps over.
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                value = mstringParser.parse(parser);
                            } else {
                                value = null;
                            }

                            builder.instructionSetId = value;
                            break;
                        }
                        case "actionGroupIdList":
                        {
                            final ImmutableList<String> value;
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                value = mReducedInstructionSetActionGroupIdListListParser.parse(parser);
                            } else {
                                value = null;
                            }

                            builder.actionGroupIdList = value;
                            break;
                        }
                        case "triggerConditionIdList":
                        {
                            final ImmutableList<String> value;
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                value = mReducedInstructionSetTriggerConditionIdListListParser.parse(parser);
                            } else {
                                value = null;
                            }

                            builder.triggerConditionIdList = value;
                            break;
                        }
                        case "desiredDeviceMetricIdList":
                        {
                            final ImmutableList<String> value;
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                value = mReducedInstructionSetDesiredDeviceMetricIdListListParser.parse(parser);
                            } else {
                                value = null;
                            }

                            builder.desiredDeviceMetricIdList = value;
                            break;
                        }
                        case "triggerIdList":
                        {
                            final ImmutableList<String> value;
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                value = mReducedInstructionSetTriggerIdListListParser.parse(parser);
                            } else {
                                value = null;
                            }

                            builder.triggerIdList = value;
                            break;
                        }
                        case "ttlSeconds":
                        {
                            final Long value;
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                value = mlongParser.parse(parser);
                            } else {
                                value = null;
                            }

                            builder.ttlSeconds = value;
                            break;
                        }
                        case "troubleshootingIdList":
                        {
                            final ImmutableList<String> value;
                            if (fieldToken != JsonToken.VALUE_NULL) {
                                value = mReducedInstructionSetTroubleshootingIdListListParser.parse(parser);
                            } else {
                                value = null;
                            }

                            
                            builder.troubleshootingIdList = value;
                            break;
                        }
                        
                        default:
                            // An unknown key's value may be a whole object or array; skipChildren
                            // moves to its closing token so the next nextToken lands on the
                            // following key. For a scalar value the parser is already on the
                            // value's last token, so no skipping is needed.
                            parser.skipChildren();
                        }
                    } catch (final JsonContractException exception) {
                        // Skips the rest of the value only when the current token is a container
                        // start, so the loop can resume at the next key after a failed field. For
                        // example, if "ttlSeconds" held an array, the whole array is skipped
                        // before the error is reported.
                        parser.skipChildren();
                        final ServiceTypesProxy serviceTypesProxy = ServiceTypesProxy.getInstance();
                        serviceTypesProxy.exception(exception, fieldName
                                + " failed to parse when parsing ReducedInstructionSet so we may drop"
                                + " this from the response (if field was required). Will try to"
                                + " continue parsing.");
                    }
                }
                }
                // Steps past the value just read, or past the skipped one, and onto the next key
                // or the object's closing token.
                token = parser.nextToken();
            }

            // Applies the same required-field rules as the tree path, so both entry points accept
            // and reject the same documents.
            JsonParsingUtils.checkNotNull(builder.instructionSetId, this, "instructionSetId");
            JsonParsingUtils.checkNotNull(builder.actionGroupIdList, this, "actionGroupIdList");
            JsonParsingUtils.checkNotNull(builder.triggerConditionIdList, this, "triggerConditionIdList");
            JsonParsingUtils.checkNotNull(builder.desiredDeviceMetricIdList, this, "desiredDeviceMetricIdList");
            JsonParsingUtils.checkNotNull(builder.triggerIdList, this, "triggerIdList");
            JsonParsingUtils.checkNotNull(builder.ttlSeconds, this, "ttlSeconds");

            return builder.build();
        }
    }

    /**
     * A mutable holder with public fields, written directly by Parser as it reads each key. Any
     * field may stay null until build() is called. build() can be called more than once, and each
     * call creates a new instance from the current field values.
     */
    public static class Builder {
        @Nullable public String instructionSetId;
        @Nullable public ImmutableList<String> actionGroupIdList;
        @Nullable public ImmutableList<String> triggerConditionIdList;
        @Nullable public ImmutableList<String> desiredDeviceMetricIdList;
        @Nullable public ImmutableList<String> triggerIdList;
        @Nullable public Long ttlSeconds;
        @Nullable public ImmutableList<String> troubleshootingIdList;
        
        public ReducedInstructionSet build() {
            // Validation happens in the constructor, so a builder missing a required field throws
            // here rather than returning a partly filled object.
            return new ReducedInstructionSet(this);
        }
    }
}
