/*
 * Abstract root for title payloads whose concrete type is picked by their version string.
 * Title.Parser hands a payload to the matching subclass parser through a static ParserMapFunction,
 * which is built once when the class loads and shared by every Parser instance. The chosen
 * subclass then constructs itself through this class's only constructor, which requires version.
 */
package com.amazon.atv.title;

import com.amazon.atv.title.v1.TitleV1;
import com.amazon.avod.util.json.ParserMapFunction;
import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;

/**
 * A base class for the polymorphic type which can be constructed by one of the following
 * concrete classes:
 * <ul>
 * <li>{@link TitleV1}</li>
 * </ul>
 */
public abstract class Title {
    /**
     * The "version" value that selected the concrete title type. Required.
     */
    public final String version;

    /**
     * Only subclasses construct this. A null version throws NullPointerException.
     */
    protected Title(@Nonnull final Title.Builder builder) {
        version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
    }

    @Override
    public boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof Title)) {
            return false;
        }
        final Title that = (Title) other;
        // Subclass fields play no part here; a subclass's equals has to compare them itself.
        return Objects.equal(this.version, that.version);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(version);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("version", version)
                .toString();
    }

    public abstract static class Builder {
        /**
         * Public and unchecked until a subclass constructor reaches the Title constructor.
         */
        public String version;
    }

    /**
     * Polymorphic parser that reads "version" from the payload. The value "1.0" routes to
     * TitleV1.
     */
    public static class Parser extends PolymorphicJsonParser<Title> {
        /**
         * Adding a version means adding another addMatch that pairs a parser class with a value of
         * the version key.
         */
        private static final ParserMapFunction<Title> TITLE_TYPE_PARSER_MAP_FUNCTION =
                ParserMapFunction.Builder.<Title>newBuilder()
                        .addMatch(TitleV1.Parser.class, "version", "1.0")
                        .build();

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper, TITLE_TYPE_PARSER_MAP_FUNCTION);
        }
    }
}
