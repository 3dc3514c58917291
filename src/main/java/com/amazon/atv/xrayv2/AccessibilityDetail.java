/*
 * Holds an immutable accessibility description (a required label plus an optional role and hint)
 * and reads it from JSON, either as a tree node or from a streaming parser. Both parse paths fill
 * a mutable Builder field by field. They ignore unknown keys, log and skip any field whose value
 * fails its contract, and then require a label before calling build. The private constructor turns
 * null builder values into absent Optionals and rejects a null label, so every instance has a
 * label. equals, hashCode and toString all cover the same three fields.
 */
package com.amazon.atv.xrayv2;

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
 * Accessibility information for an item.
 */
public class AccessibilityDetail {
    
    /**
     * Absent when the builder value was null, which covers a missing key, a JSON null or a role
     * value that failed to parse.
     */
    public final Optional<AccessibilityRoleType> role;
    public final Optional<String> hint;
    
    /**
     * human readable phrase or string that describes the UI
     * for an accessibility reader.
     */
    public final String label;
    
    
    /**
     * Builder for {@link AccessibilityDetail AccessibilityDetails}.
     */
    public static class Builder {
        /**
         * role of the current UI
         */
        public AccessibilityRoleType role;
        /**
         * hint from the context
         */
        public String hint;
        /**
         * human readable phrase or string that describes the UI
         * for an accessibility reader.
         */
        public String label;
        
        /**
         * Builds the object.
         * @return the built object.
         */
        public AccessibilityDetail build() {
            // Each call creates a new instance from the builder's current field values, and the
            // builder stays mutable and reusable afterwards.
            return new AccessibilityDetail(this);
        }
        
    }
    
    private AccessibilityDetail(Builder builder) {
        role = Optional.fromNullable(builder.role);
        hint = Optional.fromNullable(builder.hint);
        // Guava's checkNotNull throws NullPointerException with this message, so a Builder without
        // a label cannot produce an instance.
        label = Preconditions.checkNotNull(builder.label, "Unexpected null field: label");
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof AccessibilityDetail)) {
            return false;
        }
        final AccessibilityDetail rhs = (AccessibilityDetail) obj;
        // Optionals compare by content, so two details with absent hints and equal roles and
        // labels are equal.
        return Objects.equal(this.role, rhs.role)
                && Objects.equal(this.hint, rhs.hint)
                && Objects.equal(this.label, rhs.label);
    }
    
    @Override
    public int hashCode() {
        return Objects.hashCode(this.role, this.hint, this.label);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("role", this.role)
                .add("hint", this.hint)
                .add("label", this.label)
           .toString();
    }
    
    /** 
     * Parser for {@link AccessibilityDetail}
     */
    public static class Parser extends JacksonJsonParserBase<AccessibilityDetail> {
        
        private final SimpleParsers.StringParser mStringParser =
                SimpleParsers.StringParser.INSTANCE;
        private final EnumParser<AccessibilityRoleType> mAccessibilityRoleTypeParser =
                EnumParser.newParser(AccessibilityRoleType.class); 
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper);
        }
        
        @Override
        @Nonnull
        public AccessibilityDetail parse(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            final ServiceTypesProxy ctx = ServiceTypesProxy.getInstance();
            // The trace is closed in the finally block, so it ends even when parsing throws.
            final Object t = ctx.beginTrace("AccessibilityDetail:ParseTree");
            try {
                return parseInternal(node);
            } finally {
                ctx.endTrace(t);
            }
        }
        
        @Override
        @Nonnull
        public AccessibilityDetail parse(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final ServiceTypesProxy ctx = ServiceTypesProxy.getInstance();
            final Object t = ctx.beginTrace("AccessibilityDetail:Parse");
            try {
                return parseInternal(jp);
            } finally {
                ctx.endTrace(t);
            }
        }
        
        @Nonnull
        private AccessibilityDetail parseInternal(@Nonnull final JsonNode node) throws IOException, JsonContractException {
            // A non-object node is rejected before any field is read.
            JsonParsingUtils.throwIfNotObject(node, "AccessibilityDetail");
            
            final Builder builder = new Builder();
            
            // Visits each key once and leaves unrecognized keys untouched. Example:
            // {"label":"Play","hint":null,"extra":[1]} yields label "Play" and an absent hint, and
            // extra is ignored.
            for (final Iterator<String> iterator = node.fieldNames(); iterator.hasNext(); ) {
                final String fieldName = iterator.next();
                final JsonNode fieldValue = node.get(fieldName);
                try {
                    switch (fieldName) {
                    case "role":
                        // A JSON null sets the field to null without calling the enum parser,
                        // which leaves role absent in the built object.
                        builder.role = (fieldValue.isNull()) ? null : mAccessibilityRoleTypeParser.parse(fieldValue);
                        break;
                        
                    case "hint":
                        builder.hint = (fieldValue.isNull()) ? null : mStringParser.parse(fieldValue);
                        break;
                        
                    case "label":
                        builder.label = (fieldValue.isNull()) ? null : mStringParser.parse(fieldValue);
                        break;
                        
                    default:
                        // ignored
                        break;
                    }
                } catch (final JsonContractException e) {
                    // A failing field is reported and left at whatever the builder already held,
                    // and the loop moves on to the next key. A failure on label is left for the
                    // required check below.
                    ServiceTypesProxy.getInstance().exception(e,
                            fieldName + " failed to parse when parsing AccessibilityDetail so we may drop this from "
                                    + "the response (if field was required). Will try to continue parsing.");
                }
            }
            
            // Runs before build, so a missing, null or unparseable label is handed to
            // JsonParsingUtils.checkNotNull first. If that let a null through, build's own check
            // would still throw.
            JsonParsingUtils.checkNotNull(builder.label, this, "label");
            
            return builder.build();
        }
        
        @Nonnull
        private AccessibilityDetail parseInternal(@Nonnull final JsonParser jp) throws IOException, JsonParseException, JsonContractException {
            final Builder builder = new Builder();
            
            // The parser must already sit on this object's opening brace, and the loop advances
            // one token at a time from there.
            JsonValidator.checkEqual(JsonToken.START_OBJECT, jp.getCurrentToken(), jp);
            
            while (JsonValidator.isInsideObject(jp.nextToken())) {
                // Only field-name tokens start a field. After the name is read, nextToken moves
                // onto the value so fieldToken can be tested for null before any sub-parser runs.
                if (jp.getCurrentToken() == JsonToken.FIELD_NAME) {
                    final String fieldName = jp.getCurrentName();
                    jp.nextToken();
                    final JsonToken fieldToken = jp.getCurrentToken();
                    try {
                        switch (fieldName) {
                        case "role":
                            // With a repeated key the later value wins, and a later null clears an
                            // earlier one.
                            builder.role = (fieldToken == JsonToken.VALUE_NULL) ? null : mAccessibilityRoleTypeParser.parse(jp);
                            break;
                            
                        case "hint":
                            builder.hint = (fieldToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;
                            
                        case "label":
                            builder.label = (fieldToken == JsonToken.VALUE_NULL) ? null : mStringParser.parse(jp);
                            break;
                            
                        default:
                            // Ignore unknown fields
                            jp.skipChildren();
                            break;
                        }
                    } catch (final JsonContractException e) {
                        // If the parser still sits on the start of an object or array,
                        // skipChildren passes over it before the failure is logged. The loop then
                        // continues with the following tokens.
                        jp.skipChildren();
                        ServiceTypesProxy.getInstance().exception(e,
                                fieldName + " failed to parse when parsing AccessibilityDetail so we may drop this from "
                                        + "the response (if field was required). Will try to continue parsing.");
                    }
                }
            }
            
            // Same required-label check as the tree path.
            JsonParsingUtils.checkNotNull(builder.label, this, "label");
            
            return builder.build();
        }
    }

}
