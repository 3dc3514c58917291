/*
 * Abstract navigation widget that adds no state of its own to Widget, so its equality, hash and
 * builder all rest on Widget's fields. Its nested Parser reads a navigation object from JSON and
 * leaves the choice of concrete subclass to a type map.
 */
package com.amazon.atv.discovery;

import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;

import javax.annotation.Nonnull;

public abstract class NavigationsBase extends Widget {
    protected NavigationsBase(@Nonnull final Builder builder) {
        super(builder);
    }

    @Override
    public boolean equals(@Nonnull final Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof NavigationsBase)) {
            return false;
        }

        final NavigationsBase rhs = (NavigationsBase)obj;

        // No fields of its own, so equality and hashCode come from Widget alone.
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode wraps the single value in an array, so a Widget hash of 5 becomes 31 +
        // 5 = 36, and equal objects still hash alike.
        return Objects.hashCode(super.hashCode());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .toString();
    }

    @Nonnull
    public static class Parser extends PolymorphicJsonParser<NavigationsBase> {
        public Parser(@Nonnull final ObjectMapper mapper) {
            // Choosing the concrete subclass parser is left entirely to this map function; nothing
            // is parsed here directly.
            super(mapper, ParserConstants.NAVIGATIONSBASE_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    public abstract static class Builder extends Widget.Builder {
    }
}
