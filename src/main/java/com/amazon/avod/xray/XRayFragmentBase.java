/*
 * Defines the abstract base of X-Ray fragments, which holds a required FragmentVersion, together
 * with a parser and a JSON generator for the whole fragment family. Parsing is handed to
 * PolymorphicJsonParser with a type-to-parser mapping function from ParserConstants. The Generator
 * writes version first and then delegates to the generator of each known subclass the fragment is
 * an instance of.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.EnumGenerator;
import com.amazon.avod.util.json.JacksonJsonGenerator;
import com.amazon.avod.util.json.PolymorphicJsonParser;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * A super class for XRay fragments, carrying the fragment version.
 */
public abstract class XRayFragmentBase {

    public final FragmentVersion version;

    /**
     * Only for internal use by sub classes.
     */
    protected XRayFragmentBase(final Builder builder) {
        // Subclass builders pass themselves here. A null version throws NullPointerException, so
        // every constructed fragment has a version.
        this.version = Preconditions.checkNotNull(builder.version, "Unexpected null field: version");
    }

    @Override
    public boolean equals(final Object o) {
        if(o == this) {
            return true;
        }
        if(!(o instanceof XRayFragmentBase)) {
            return false;
        }
        final XRayFragmentBase other = (XRayFragmentBase) o;
        // Only version is compared, and the instanceof test accepts any subclass. Two fragments of
        // different subclasses with the same version are therefore equal under this method.
        return Objects.equal(this.version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.version);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this).add("version", this.version).toString();
    }

    /**
     * Builder class of {@link XRayFragmentBase}.
     */
    public abstract static class Builder {

        public FragmentVersion version;
    }

    /**
     * Parser class for {@link XRayFragmentBase}.
     */
    public static class Parser extends PolymorphicJsonParser<XRayFragmentBase> {

        public Parser(@Nonnull final ObjectMapper objectMapper) {
            super(objectMapper, ParserConstants.XRAYFRAGMENTBASE_TYPE_PARSER_MAP_FUNCTION);
        }
    }

    /**
     * Generator for {@link XRayFragmentBase} and its sub classes.
     */
    public static class Generator implements JacksonJsonGenerator<XRayFragmentBase> {

        /**
         * Writes the FragmentVersion enum value and is created once for each Generator.
         */
        private final EnumGenerator<FragmentVersion> mFragmentVersionGenerator = EnumGenerator.newGenerator(FragmentVersion.class);

        /**
         * Each subclass generator is built lazily on its first get and then reused, because
         * memoize caches the first result. A Generator that never meets a LiveExploreFragment
         * never constructs that generator.
         */
        private final Supplier<LiveExploreFragment.Generator> mLiveExploreFragmentGenerator = Suppliers.memoize(
                new Supplier<LiveExploreFragment.Generator>() {

                    @Override
                    public LiveExploreFragment.Generator get() {
                        return new LiveExploreFragment.Generator();
                    }
                }
        );
        private final Supplier<XRayLegacyFragment.Generator> mXRayLegacyFragmentGenerator = Suppliers.memoize(
                new Supplier<XRayLegacyFragment.Generator>() {

                    @Override
                    public XRayLegacyFragment.Generator get() {
                        return new XRayLegacyFragment.Generator();
                    }
                }
        );
        private final Supplier<XRaySwiftFragment.Generator> mXRaySwiftFragmentGenerator = Suppliers.memoize(
                new Supplier<XRaySwiftFragment.Generator>() {

                    @Override
                    public XRaySwiftFragment.Generator get() {
                        return new XRaySwiftFragment.Generator();
                    }
                }
        );

        @Override
        public void generate(final XRayFragmentBase fragment, final JsonGenerator generator) throws IOException {
            // Opens and closes the object around writeFields, which writes only field entries.
            // Code that already has an object open calls writeFields directly instead.
            generator.writeStartObject();
            writeFields(fragment, generator);
            generator.writeEndObject();
        }

        public void writeFields(final XRayFragmentBase fragment, final JsonGenerator generator) throws IOException {
            generator.writeFieldName("version");
            this.mFragmentVersionGenerator.generate(fragment.version, generator);
            // The three instanceof tests are separate ifs, not an else-if chain. A fragment
            // matching none of them gets only the version field, which is always written before
            // any subclass field.
            if (fragment instanceof LiveExploreFragment) {
                this.mLiveExploreFragmentGenerator.get().writeFields((LiveExploreFragment) fragment, generator);
            }
            if (fragment instanceof XRayLegacyFragment) {
                this.mXRayLegacyFragmentGenerator.get().writeFields((XRayLegacyFragment) fragment, generator);
            }
            if (fragment instanceof XRaySwiftFragment) {
                this.mXRaySwiftFragmentGenerator.get().writeFields((XRaySwiftFragment) fragment, generator);
            }
        }
    }
}
