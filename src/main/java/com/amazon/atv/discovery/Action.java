/*
 * Holds the fields shared by every discovery action (optional analytics and text, a required
 * ActionType and a version) and the code to read and write them as JSON. Concrete subclasses fill
 * a Builder subclass and pass it to the protected constructor, which wraps the optional fields in
 * Optional and rejects a null type. Parser hands the choice of subtype to PolymorphicJsonParser
 * through ParserConstants.ACTION_TYPE_PARSER_MAP_FUNCTION. Generator writes the base fields and
 * then passes the same JSON object to each matching subtype generator, so one object holds both
 * base and subtype members.
 */
package com.amazon.atv.discovery;


import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.amazon.avod.util.json.SimpleGenerators;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * 
 * This class defines the supertype for all actions
 */
public abstract class Action {
    
    /**
     * analytics and text are optional and type is required. version is a primitive int, so a
     * builder that never sets it yields 0.
     */
    public final Optional<Analytics> analytics;
    public final Optional<String> text;
    public final ActionType type;
    public final int version;
    
    
    /**
     * Only subclasses construct this. A null type throws NullPointerException.
     */
    protected Action(final Builder builder) {
        // fromNullable turns a null builder field into Optional.absent(), so readers test
        // isPresent instead of checking for null.
        analytics = Optional.fromNullable(builder.analytics);
        text = Optional.fromNullable(builder.text);
        type = Preconditions.checkNotNull(builder.type, "Unexpected null field: type");
        version = builder.version;
    }
    
    /**
     * Compares only the fields declared in this class, and accepts any Action subtype.
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Action)) {
            return false;
        }
        final Action rhs = (Action) obj;
        // Objects.equal on Optionals compares their contents, so two actions that both lack text
        // are equal in that field.
        return Objects.equal(this.analytics, rhs.analytics)
                && Objects.equal(this.text, rhs.text)
                && Objects.equal(this.type, rhs.type)
                && Objects.equal(this.version, rhs.version);
    }
    
    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal actions share a hash code;
        // subtype fields do not affect it.
        return Objects.hashCode(
                this.analytics, this.text, this.type, this.version);
    }
    
    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("analytics", this.analytics)
                .add("text", this.text)
                .add("type", this.type)
                .add("version", this.version)
            .toString();
    }
    
    /**
     * Abstract, so a concrete subclass builder must supply the build step.
     */
    public static abstract class Builder {
        
        /**
         * Public, mutable fields that subclass builders and parsers set directly; nothing is
         * checked until the Action constructor runs.
         */
        public Analytics analytics;
        public String text;
        public ActionType type;
        public int version;
    }
    
    /**
     * 
     * Parser for {@link Action}.
     */
    public static class Parser extends PolymorphicJsonParser<Action> {
        
        public Parser(@Nonnull final ObjectMapper objectMapper) {
            // The concrete Action subtype is chosen by the map function passed to
            // PolymorphicJsonParser.
            super(objectMapper, ParserConstants.ACTION_TYPE_PARSER_MAP_FUNCTION);
        }
    }
    
    /**
     * 
     * Generator for {@link Action}.
     */
    public static class Generator implements JacksonJsonGenerator<Action> {
        /**
         * Field generators are created once per Generator and reused for every object written.
         */
        private final Analytics.Generator mAnalyticsGenerator = new Analytics.Generator();
        private final EnumGenerator<ActionType> mActionTypeGenerator =
                EnumGenerator.newGenerator(ActionType.class);
        private final SimpleGenerators.StringGenerator mStringGenerator =
                SimpleGenerators.StringGenerator.INSTANCE;
        
        /**
         * Each subtype generator is created on first use and then reused by this Generator
         * instance.
         */
        private final Supplier<ChangeAction.Generator> mChangeActionGenerator = Suppliers.memoize(new Supplier<ChangeAction.Generator>() {
            @Override
            public ChangeAction.Generator get() {
                return new ChangeAction.Generator();
            }
        });
        
        private final Supplier<PaginationActionBase.Generator> mPaginationActionBaseGenerator = Suppliers.memoize(new Supplier<PaginationActionBase.Generator>() {
            @Override
            public PaginationActionBase.Generator get() {
                return new PaginationActionBase.Generator();
            }
        });
        
        private final Supplier<NavigationalActionBase.Generator> mNavigationalActionBaseGenerator = Suppliers.memoize(new Supplier<NavigationalActionBase.Generator>() {
            @Override
            public NavigationalActionBase.Generator get() {
                return new NavigationalActionBase.Generator();
            }
        });
        
        @Override
        public void generate(@Nonnull final Action object, @Nonnull final JsonGenerator jg) throws IOException {
            // generate wraps the object braces. writeFields writes only the members, so subtype
            // generators can add to the same object.
            jg.writeStartObject();
            writeFields(object, jg);
            jg.writeEndObject();
        }
        
        public void writeFields(@Nonnull final Action object, @Nonnull final JsonGenerator jg) throws IOException {
            // An absent optional field is left out of the JSON entirely, not written as null.
            if (object.analytics.isPresent()) {
                jg.writeFieldName("analytics");
                mAnalyticsGenerator.generate(object.analytics.get(), jg);
            }
            
            if (object.text.isPresent()) {
                jg.writeFieldName("text");
                mStringGenerator.generate(object.text.get(), jg);
            }
            
            // type and version are always written. version is written as 0 when it was never set.
            jg.writeFieldName("type");
            mActionTypeGenerator.generate(object.type, jg);
            
            jg.writeFieldName("version");
            SimpleGenerators.generatePrimitiveInt(object.version, jg);
            
            // These are separate ifs, not else-if. An object matching several subtypes gets each
            // one's fields, always after the base fields.
            if (object instanceof ChangeAction) {
                // A subtype generator is built only when an object of that subtype is first
                // written.
                mChangeActionGenerator.get().writeFields((ChangeAction) object, jg);
            }
            if (object instanceof PaginationActionBase) {
                mPaginationActionBaseGenerator.get().writeFields((PaginationActionBase) object, jg);
            }
            if (object instanceof NavigationalActionBase) {
                mNavigationalActionBaseGenerator.get().writeFields((NavigationalActionBase) object, jg);
            }
        }
    }
}
