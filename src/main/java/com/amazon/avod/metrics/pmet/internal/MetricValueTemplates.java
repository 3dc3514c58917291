package com.amazon.avod.metrics.pmet.internal;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Template to enforce the metric value construction of sets of concatenated {@link MetricParameter} items.
 * The list of parameters to render is validated at runtime to ensure they match the type specified
 * in the template definition.
 */
public class MetricValueTemplates {
    /**
     * These two lists are parallel, and index i of each describes one reported value.
     */
    private final ImmutableList<String> mBaseNames;
    private final ImmutableList<ImmutableList<Class<? extends MetricParameter>>> mRequiredParameterClasses;

    /**
     * @return templates holding only the default "Counter" base with no parameters.
     */
    public static MetricValueTemplates counterOnly() {
        return defaultBuilder().build();
    }

    public static MetricValueTemplates.Builder defaultBuilder() {
        return new MetricValueTemplates.Builder(true);
    }

    public static MetricValueTemplates.Builder emptyBuilder() {
        return new MetricValueTemplates.Builder(false);
    }

    /**
     * Constructs a new {@link MetricValueTemplates}, which may contain any number of bases and
     * arbitrary parameters passed by each.
     *
     * @param baseNames              A list of the names which will be used in the reported class.
     * @param requiredParameterClasses An ordered list of each parameterization required to format
     *                               each name.
     */
    private MetricValueTemplates(@Nonnull final ImmutableList<String> baseNames,
                                 @Nonnull final ImmutableList<ImmutableList<Class<? extends MetricParameter>>> requiredParameterClasses) {
        mBaseNames = Preconditions.checkNotNull(baseNames, "baseNames");
        mRequiredParameterClasses = Preconditions.checkNotNull(requiredParameterClasses, "requiredParameterClasses");

        // This is a hard check. The Builder always adds a base and a class list together, so it
        // can only fail through direct construction.
        Preconditions.checkState(mBaseNames.size() == mRequiredParameterClasses.size(),
                "MetricValueTemplates requires a parameter list for each base name provided; got %d names and %d lists", mBaseNames.size(), mRequiredParameterClasses.size());
    }

    /**
     * Formats each base name with its parameter in sequence.
     */
    public ImmutableList<String> format(@Nonnull final ImmutableList<ImmutableList<MetricParameter>> allParameters) {
        Preconditions.checkNotNull(allParameters, "allParameters");
        // When this check returns, the loop below still pairs lists by position and drops whatever
        // lies beyond the shortest list.
        Preconditions2.checkStateWeakly(mRequiredParameterClasses.size() == allParameters.size(),
                "Bases (%s) expect %s parameter lists but was formatted with %s",
                mBaseNames, mRequiredParameterClasses.size(), allParameters.size());

        // Iteration stops at the end of the shortest of the three lists
        final Iterator<ImmutableList<Class<? extends MetricParameter>>> requiredParameters
            = mRequiredParameterClasses.iterator();
        final Iterator<ImmutableList<MetricParameter>> bindings = allParameters.iterator();
        final Iterator<String> baseNames = mBaseNames.iterator();
        final ImmutableList.Builder<String> results = ImmutableList.builder();
        // For example, bases [Counter, Location:, Quality:] formatted with two lists yield only
        // the Counter and Location: values.
        while (requiredParameters.hasNext() && bindings.hasNext() && baseNames.hasNext()) {
            final String value = PmetMetricUtils.appendParametersIfValid(
                    requiredParameters.next(), bindings.next(), baseNames.next()
            );

            // Only an empty base with nothing appended yields an empty string, and it is left out,
            // so the result can be shorter than the base list.
            if (!Strings.isNullOrEmpty(value)) {
                results.add(value);
            }
        }

        return results.build();
    }

    /**
     * A null array gives an empty list. A null element becomes an empty list, keeping its slot so
     * later parameters still align: (null, x) gives [[], [x]].
     */
    public static ImmutableList<ImmutableList<MetricParameter>> combineIndividualParameters(
            @Nullable final MetricParameter... parameters) {
        if (parameters == null) {
            return ImmutableList.of();
        }

        final ImmutableList.Builder<ImmutableList<MetricParameter>> results = ImmutableList.builder();

        for (@Nullable final MetricParameter parameter : parameters) {
            results.add((parameter == null) ? ImmutableList.<MetricParameter>of() : ImmutableList.of(parameter));
        }

        return results.build();
    }

    /**
     * @note Creating a default builder will initialize a default counter base name,
     * and an empty parameter list as the first values in these collections.
     */
    public static class Builder {
        private final ImmutableList.Builder<String> mBases = ImmutableList.builder();
        private final ImmutableList.Builder<ImmutableList<Class<? extends MetricParameter>>> mParameterTypes = ImmutableList.builder();

        /**
         * An emptyBuilder starts with no bases, so its templates have no "Counter" value unless
         * one is added.
         */
        private Builder(final boolean withDefaultBase) {
            // Make sure there is at least one base which can be reported, with no modifiers.
            // NOTE: This only comes into effect if `build()` is called.
            if (withDefaultBase) {
                mBases.add("Counter");
                mParameterTypes.add(ImmutableList.<Class<? extends MetricParameter>>of());
            }
        }

        public Builder add(@Nonnull final String basename) {
            // The base is reported on its own, and the caller must bind an empty list to it.
            return add(basename, ImmutableList.<Class<? extends MetricParameter>>of());
        }

        public Builder add(@Nonnull final String basename, @Nonnull final Class<? extends MetricParameter> parameter1) {
            Preconditions.checkNotNull(parameter1, "parameterType");
            return add(basename, ImmutableList.<Class<? extends MetricParameter>>of(parameter1));
        }


        public Builder add(@Nonnull final String basename, @Nonnull final Class<? extends MetricParameter> parameter1, @Nonnull final Class<? extends MetricParameter> parameter2) {
            Preconditions.checkNotNull(parameter1, "parameterType1");
            Preconditions.checkNotNull(parameter2, "parameterType2");
            return add(basename, ImmutableList.<Class<? extends MetricParameter>>of(parameter1, parameter2));
        }

        public Builder add(@Nonnull final String basename, @Nonnull final ImmutableList<Class<? extends MetricParameter>> parameterTypes) {
            mBases.add(Preconditions.checkNotNull(basename, "baseName"));
            mParameterTypes.add(Preconditions.checkNotNull(parameterTypes, "parameterTypes"));
            return this;
        }

        /**
         * The builders are not cleared, so build can be called again and later adds extend the
         * next result.
         */
        public MetricValueTemplates build() {
            return new MetricValueTemplates(mBases.build(), mParameterTypes.build());
        }
    }
}
