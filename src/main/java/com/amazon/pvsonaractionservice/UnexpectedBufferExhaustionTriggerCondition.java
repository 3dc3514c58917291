/*
 * Holds one trigger condition read from a JSON object with six fields. Three fields are required
 * (triggerCriteria, isActive, id) and three are optional (triggerTimeoutMs, eventName,
 * sessionStartToTriggerDelaySeconds). The nested Parser reads either a prebuilt JsonNode tree or a
 * streaming JsonParser. Both paths fill a mutable Builder field by field, log and move past a
 * field whose value throws JsonContractException, then check the required fields before calling
 * build. The constructor is private, so instances come only from Builder.build, which wraps
 * optional fields in Optional and rejects nulls in required ones; equals, hashCode and toString
 * all cover the same six fields.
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

/**
 * Represent a trigger condition for an unexpected buffer exhaustion.
 */
public class UnexpectedBufferExhaustionTriggerCondition
{
    /**
     * Timeout applied to the triggering, in milliseconds.
     */
    public final Optional< Long > triggerTimeoutMs;

    /**
     * Name of the event that triggers this condition.
     */
    public final Optional< String > eventName;

    /**
     * Criteria for the triggering.
     */
    @Nonnull
    public final TriggerCriteria triggerCriteria;

    /**
     * Whether this trigger condition is active.
     */
    @Nonnull
    public final Boolean isActive;

    /**
     * Id of the trigger condition.
     */
    @Nonnull
    public final triggerConditionType id;

    /**
     * Delay from the session start until the triggering, in seconds.
     */
    public final Optional< Long > sessionStartToTriggerDelaySeconds;

    /**
     * Keeps no per-call state: each parse call creates a fresh Builder, the two enum parsers are
     * created once per Parser instance, and the simple parsers are shared singletons.
     */
    public static class Parser extends JacksonJsonParserBase< UnexpectedBufferExhaustionTriggerCondition >
    {
        private final EnumParser< triggerConditionType > mtriggerConditionTypeParser = EnumParser.newParser( triggerConditionType.class );
        private final SimpleParsers.BooleanParser mbooleanParser = SimpleParsers.BooleanParser.INSTANCE;
        /**
         * One instance serves both triggerTimeoutMs and sessionStartToTriggerDelaySeconds.
         */
        private final SimpleParsers.LongParser mlongParser = SimpleParsers.LongParser.INSTANCE;
        private final SimpleParsers.StringParser mstringParser = SimpleParsers.StringParser.INSTANCE;
        private final EnumParser< TriggerCriteria > mTriggerCriteriaParser = EnumParser.newParser( TriggerCriteria.class );

        public Parser( @Nonnull final ObjectMapper mapper )
        {
           super( mapper );
        }

        @Nonnull
        @Override
        public UnexpectedBufferExhaustionTriggerCondition parse( @Nonnull final JsonNode root ) throws IOException, JsonContractException
        {
            // Both public parse methods only wrap parseInternal in a trace. The marker returned by
            // beginTrace is passed back to endTrace in the finally block, so the trace is closed
            // whether parsing returns or throws.
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object invocationMarker = proxy.beginTrace( "UnexpectedBufferExhaustionTriggerCondition:ParseTree" );
            try
            {
                return parseInternal( root );
            }
            finally
            {
                proxy.endTrace( invocationMarker );
            }
        }

        /**
         * Streaming entry point with the same trace wrapping as the tree overload, under a
         * different trace label.
         */
        @Nonnull
        @Override
        public UnexpectedBufferExhaustionTriggerCondition parse( @Nonnull final JsonParser jp ) throws IOException, JsonParseException, JsonContractException
        {
            final ServiceTypesProxy proxy = ServiceTypesProxy.getInstance();
            final Object invocationMarker = proxy.beginTrace( "UnexpectedBufferExhaustionTriggerCondition:Parse" );
            try
            {
                return parseInternal( jp );
            }
            finally
            {
                proxy.endTrace( invocationMarker );
            }
        }

        @Nonnull
        private UnexpectedBufferExhaustionTriggerCondition parseInternal( @Nonnull final JsonNode root ) throws IOException, JsonContractException
        {
            // Rejects a root that is not a JSON object before any field is read. Unknown keys fall
            // to the default case and are ignored, since the whole tree is already in memory and
            // nothing has to be skipped.
            JsonParsingUtils.throwIfNotObject( root, "UnexpectedBufferExhaustionTriggerCondition" );

            final Builder builder = new Builder();
            for ( final Iterator< String > iter = root.fieldNames(); iter.hasNext(); )
            {
                final String fieldName = iter.next();
                final JsonNode value =  root.get( fieldName );
                // Each field is parsed in its own try block, so a JsonContractException from one
                // field is reported and the loop moves on to the next key, leaving that builder
                // field null.
                try
                {
                    switch ( fieldName ) {
                        case "triggerTimeoutMs":
                            // An explicit JSON null is stored as null, exactly like an absent key.
                            // After build, both cases give Optional.absent() for an optional
                            // field; for a required field, both reach the required-field checks
                            // after the loop as null.
                            builder.triggerTimeoutMs = value.isNull() ? null : mlongParser.parse( value );
                            break;
                        case "eventName":
                            builder.eventName = value.isNull() ? null : mstringParser.parse( value );
                            break;
                        case "triggerCriteria":
                            builder.triggerCriteria = value.isNull() ? null : mTriggerCriteriaParser.parse( value );
                            break;
                        case "isActive":
                            builder.isActive = value.isNull() ? null : mbooleanParser.parse( value );
                            break;
                        case "id":
                            builder.id = value.isNull() ? null : mtriggerConditionTypeParser.parse( value );
                            break;
                        case "sessionStartToTriggerDelaySeconds":
                            builder.sessionStartToTriggerDelaySeconds = value.isNull() ? null : mlongParser.parse( value );
                            break;
                        default:
                            break;
                    }
                }
                catch ( JsonContractException e )
                {
                    // Only JsonContractException is caught here, so an IOException from a field
                    // parser still propagates out of parse.
                    ServiceTypesProxy.getInstance().exception( e, fieldName + " failed to parse when parsing UnexpectedBufferExhaustionTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // Required fields are checked only after every key is processed, because they may
            // appear in any order. Example: if the boolean parser rejects the value of isActive,
            // the exception is logged in the catch above, isActive stays null, and this check is
            // where the missing value is handled.
            JsonParsingUtils.checkNotNull( builder.triggerCriteria, this, "triggerCriteria" );
            JsonParsingUtils.checkNotNull( builder.isActive, this, "isActive" );
            JsonParsingUtils.checkNotNull( builder.id, this, "id" );
            // build applies the same null checks again through Preconditions, so a Builder filled
            // by hand without these checks fails with a NullPointerException that names the field.
            return builder.build();
        }

        /**
         * jp must be positioned on the object's START_OBJECT token, which is checked first below.
         * The loop then walks tokens until isInsideObject rejects one.
         */
        @Nonnull
        private UnexpectedBufferExhaustionTriggerCondition parseInternal( @Nonnull final JsonParser jp ) throws IOException, JsonParseException, JsonContractException
        {
            final Builder builder = new Builder();
            JsonValidator.checkEqual( JsonToken.START_OBJECT, jp.getCurrentToken(), jp );

            while ( JsonValidator.isInsideObject( jp.nextToken() ) )
            {
                final JsonToken jsonToken = jp.getCurrentToken();
                // Only FIELD_NAME tokens start a field; any other token reached at this level is
                // passed over.
                if ( jsonToken != JsonToken.FIELD_NAME )
                    continue;
                final String fieldName = jp.getCurrentName();
                // Advances from the key to its value, so the VALUE_NULL test and the sub-parsers
                // below see the value's first token.
                jp.nextToken();
                JsonToken valueToken = jp.getCurrentToken();
                try
                {
                    // If a key appears more than once in the stream, each occurrence is assigned
                    // in turn and the last one wins.
                    switch ( fieldName ) {
                        case "triggerTimeoutMs":
                            // VALUE_NULL is a single scalar token, so nothing needs consuming
                            // before the next nextToken call.
                            builder.triggerTimeoutMs = valueToken == JsonToken.VALUE_NULL ? null : mlongParser.parse( jp );
                            break;
                        case "eventName":
                            builder.eventName = valueToken == JsonToken.VALUE_NULL ? null : mstringParser.parse( jp );
                            break;
                        case "triggerCriteria":
                            builder.triggerCriteria = valueToken == JsonToken.VALUE_NULL ? null : mTriggerCriteriaParser.parse( jp );
                            break;
                        case "isActive":
                            builder.isActive = valueToken == JsonToken.VALUE_NULL ? null : mbooleanParser.parse( jp );
                            break;
                        case "id":
                            builder.id = valueToken == JsonToken.VALUE_NULL ? null : mtriggerConditionTypeParser.parse( jp );
                            break;
                        case "sessionStartToTriggerDelaySeconds":
                            builder.sessionStartToTriggerDelaySeconds = valueToken == JsonToken.VALUE_NULL ? null : mlongParser.parse( jp );
                            break;
                        default:
                            // For an object or array value of an unknown key, skipChildren moves
                            // to the matching end token, so the loop resumes at the next key of
                            // this object. For a scalar value it does nothing, and the next
                            // nextToken moves on.
                            jp.skipChildren();
                            break;
                    }
                }
                catch ( JsonContractException e )
                {
                    ServiceTypesProxy.getInstance().exception( e, fieldName + " failed to parse when parsing UnexpectedBufferExhaustionTriggerCondition so we may drop this from the response (if field was required). Will try to continue parsing." );
                }
            }

            // The streaming path ends with the same three required-field checks and build call as
            // the tree path.
            JsonParsingUtils.checkNotNull( builder.triggerCriteria, this, "triggerCriteria" );
            JsonParsingUtils.checkNotNull( builder.isActive, this, "isActive" );
            JsonParsingUtils.checkNotNull( builder.id, this, "id" );
            return builder.build();
        }
    }

    /**
     * Mutable holder with public fields that all start null. A field left null means absent for an
     * optional field and invalid for a required one.
     */
    public static class Builder
    {
        public Long triggerTimeoutMs;
        public String eventName;
        public TriggerCriteria triggerCriteria;
        public Boolean isActive;
        public triggerConditionType id;
        public Long sessionStartToTriggerDelaySeconds;

        @Nonnull
        public UnexpectedBufferExhaustionTriggerCondition build()
        {
            return new UnexpectedBufferExhaustionTriggerCondition( this );
        }
    }

    private UnexpectedBufferExhaustionTriggerCondition( @Nonnull final Builder builder )
    {
        // Optional fields become Optional.absent() when null; for example, triggerTimeoutMs
        // missing from the JSON yields Optional.absent() rather than null.
        this.triggerTimeoutMs = Optional.fromNullable( builder.triggerTimeoutMs );
        this.eventName = Optional.fromNullable( builder.eventName );
        // The three required fields must be non-null here, or construction fails with a
        // NullPointerException carrying the field name.
        this.triggerCriteria = Preconditions.checkNotNull( builder.triggerCriteria, "Unexpected null field: triggerCriteria" );
        this.isActive = Preconditions.checkNotNull( builder.isActive, "Unexpected null field: isActive" );
        this.id = Preconditions.checkNotNull( builder.id, "Unexpected null field: id" );
        this.sessionStartToTriggerDelaySeconds = Optional.fromNullable( builder.sessionStartToTriggerDelaySeconds );
    }

    @Override
    public boolean equals( final Object o )
    {
        if ( o == this )
        {
            return true;
        }
        if ( !( o instanceof UnexpectedBufferExhaustionTriggerCondition ) )
        {
            return false;
        }
        @Nonnull final UnexpectedBufferExhaustionTriggerCondition other = ( UnexpectedBufferExhaustionTriggerCondition ) o;
        // Compares all six fields; an Optional field is equal when both sides are absent or both
        // hold equal values.
        return Objects.equal( this.triggerTimeoutMs, other.triggerTimeoutMs )
            && Objects.equal( this.eventName, other.eventName )
            && Objects.equal( this.triggerCriteria, other.triggerCriteria )
            && Objects.equal( this.isActive, other.isActive )
            && Objects.equal( this.id, other.id )
            && Objects.equal( this.sessionStartToTriggerDelaySeconds, other.sessionStartToTriggerDelaySeconds );
    }

    @Override
    public int hashCode()
    {
        // Hashes the same six fields that equals compares, so equal instances get equal hash
        // codes.
        return Objects.hashCode( this.triggerTimeoutMs, this.eventName, this.triggerCriteria, this.isActive, this.id, this.sessionStartToTriggerDelaySeconds );
    }

    @Override
    public String toString()
    {
        // Optional fields print in their wrapped form, such as Optional.of(...) or
        // Optional.absent().
        return MoreObjects.toStringHelper( this )
            .add( "triggerTimeoutMs", this.triggerTimeoutMs )
            .add( "eventName", this.eventName )
            .add( "triggerCriteria", this.triggerCriteria )
            .add( "isActive", this.isActive )
            .add( "id", this.id )
            .add( "sessionStartToTriggerDelaySeconds", this.sessionStartToTriggerDelaySeconds )
            .toString();
    }
}
