package com.amazon.avod.metrics.pmet.internal;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.metrics.pmet.util.Separator;
import com.amazon.avod.util.Preconditions2;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Iterator;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Utility methods that can be shared between the name template, the values
 * template, or the template that combines both of these.
 */
public class PmetMetricUtils {
    /**
     * Validates that the parameter given at runtime matches the corresponding class at compile time in
     * {@code classes}, then appends the reportable string of the parameter to the base name.
     */
    public static String appendParametersIfValid(@Nonnull final List<Class<? extends MetricParameter>> classes,
                                                 @Nonnull final List<MetricParameter> parameters,
                                                 @Nonnull final String base) {
        Preconditions.checkNotNull(classes, "classes");
        Preconditions.checkNotNull(parameters, "parameters");
        Preconditions.checkNotNull(base, "base");

        // When this check returns, the loop pairs classes and parameters up to the shorter list
        // and ignores the rest.
        Preconditions2.checkStateWeakly(classes.size() == parameters.size(),
                "Base (%s) expects %s parameters but was formatted with %s",
                base, classes.size(), parameters.size());

        // No separator is inserted between fragments. Separators must be passed as parameters
        // themselves, which is what the intersperse helpers produce.
        final StringBuilder name = new StringBuilder(base);
        final Iterator<Class<? extends MetricParameter>> designTimeParameters = classes.iterator();
        final Iterator<MetricParameter> runTimeParameters = parameters.iterator();

        while (designTimeParameters.hasNext() && runTimeParameters.hasNext()) {
            final Class<? extends MetricParameter> expectedClass = designTimeParameters.next();
            final MetricParameter enumeration = runTimeParameters.next();
            // Subtypes of expectedClass pass this check.
            final boolean isClassValid = expectedClass.isInstance(enumeration);

            Preconditions2.checkStateWeakly(isClassValid,
                    "Metric class mismatch! Expected %s, but got %s for parameter: %s",
                    expectedClass.getSimpleName(),
                    enumeration.getClass().getSimpleName(),
                    enumeration.toReportableString());

            // A mismatched parameter is omitted but still uses up its slot, so later parameters
            // are checked against their own positions.
            if (isClassValid) {
                // Note - A {@link Separator} is processed as a regular name fragment.
                name.append(enumeration.toReportableString());
            }
        }

        return name.toString();
    }

    /**
     * Returns a copy of the given list of parameter types, each preceded by the {@link Separator} class.
     */
    public static ImmutableList<Class<? extends MetricParameter>> intersperseSeparator(
            @Nonnull final ImmutableList<Class<? extends MetricParameter>> parameters) {
        Preconditions.checkNotNull(parameters, "parameters");

        final ImmutableList.Builder<Class<? extends MetricParameter>> result = ImmutableList.builder();
        for (final Class<? extends MetricParameter> source : parameters) {
            // For example, [A, B] becomes [Separator, A, Separator, B]. The output is twice the
            // input length, and empty input gives an empty list.
            result.add(Separator.class);
            result.add(source);
        }
        return result.build();
    }

    /**
     * Returns a copy of the given list, each parameter preceded by the COLON separator.
     */
    public static ImmutableList<MetricParameter> intersperseColon(
            @Nonnull final ImmutableList<MetricParameter> parameters) {
        Preconditions.checkNotNull(parameters, "parameters");

        final ImmutableList.Builder<MetricParameter> result = ImmutableList.builder();
        for (final MetricParameter source : parameters) {
            // The output is twice the input length, with COLON at every even index, matching the
            // slots produced by intersperseSeparator.
            result.add(Separator.COLON);
            result.add(source);
        }
        return result.build();
    }

}
