/*
 * Gives the navigational action types one shared abstract parent that adds no state of its own.
 * Parser reads JSON by handing each object to a subclass parser chosen by a map function.
 * Generator checks an object's runtime class and forwards to the matching subclass generator,
 * creating each one lazily once. The Builder is abstract, so instances exist only as subclass
 * objects.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;

import javax.annotation.Nonnull;

public abstract class NavigationalActionBase extends Action {
    /**
     * The constructor is protected and the Builder abstract, so instances come only from a
     * subclass's builder.
     */
    protected NavigationalActionBase(@Nonnull final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(@Nonnull final Object obj) {
        if (obj == this) {
            return true;
        }

        // Any NavigationalActionBase passes this test, including an instance of a different
        // subclass; the actual comparison is left to Action.
        if (!(obj instanceof NavigationalActionBase)) {
            return false;
        }

        final NavigationalActionBase rhs = (NavigationalActionBase)obj;

        // Adds no fields, so equality and hashCode defer to Action alone.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Wrapping super's hash keeps hashCode consistent with equals, which also looks only at
        // Action's state.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        // No fields are added here, so the helper prints only the simple class name with empty
        // braces, and inherited fields do not appear.
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    @Nonnull
    public static class Parser extends PolymorphicJsonParser<NavigationalActionBase> {
        public Parser(@Nonnull final ObjectMapper mapper) {
            // Which subclass parser runs is decided entirely by this map function; this class
            // parses nothing itself.
            super(mapper, ParserConstants.NAVIGATIONALACTIONBASE_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    @Nonnull
    public static class Generator extends Action.Generator {
        /**
         * Memoized, so the subclass generator is built on the first get() and reused after that; a
         * Generator that never writes a V2 object never creates one.
         */
        @Nonnull
        private final Supplier<NavigationalActionV2.Generator> mNavigationalActionV2Generator = Suppliers.memoize(new Supplier<NavigationalActionV2.Generator>() {
            @Nonnull
            @Override
            public NavigationalActionV2.Generator get() {
                return new NavigationalActionV2.Generator();
            }
        });

        @Nonnull
        private final Supplier<NavigationalAction.Generator> mNavigationalActionGenerator = Suppliers.memoize(new Supplier<NavigationalAction.Generator>() {
            @Nonnull
            @Override
            public NavigationalAction.Generator get() {
                return new NavigationalAction.Generator();
            }
        });

        /**
         * Writes only the fields of the concrete subclass. An object that is neither
         * NavigationalActionV2 nor NavigationalAction writes nothing here.
         */
        public void writeFields(@Nonnull final NavigationalActionBase obj,
                                @Nonnull final JsonGenerator generator) throws IOException {

            // Each cast sits behind its own instanceof test, so it cannot throw
            // ClassCastException.
            if (obj instanceof NavigationalActionV2) {
                mNavigationalActionV2Generator.get()
                        .writeFields((NavigationalActionV2)obj, generator);
            }
            if (obj instanceof NavigationalAction) {
                mNavigationalActionGenerator.get()
                        .writeFields((NavigationalAction)obj, generator);
            }
        }
    }

    public abstract static class Builder extends Action.Builder {
    }
}
