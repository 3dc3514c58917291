package com.amazon.avod.metrics.pmet.internal;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Template to enforce the metric name construction of a set of concatenated {@link MetricParameter} items.
 * The list of parameters to render is validated at runtime to ensure they match the type specified
 * in the template definition.
 */
public class MetricNameTemplate {
    private final String mBaseName;
    /**
     * The order matters: the parameter at position i must be an instance of the class at position
     * i.
     */
    private final List<Class<? extends MetricParameter>> mRequiredParameterClasses;
    /**
     * Constructs a new {@link MetricNameTemplate}.
     * @param baseName Base string which identifies the name template.
     * @param requiredParameterClasses An ordered list of all parameterizations required to
     *        format the name.
     */
    public MetricNameTemplate(@Nonnull final String baseName, @Nonnull final List<Class<? extends MetricParameter>> requiredParameterClasses) {
        mBaseName = Preconditions.checkNotNull(baseName, "baseName");
        mRequiredParameterClasses = Preconditions.checkNotNull(requiredParameterClasses, "requiredParameterClasses");
    }

    /**
     * Constructs a new {@link MetricNameTemplate}.
     * @param baseName Base string which identifies the name template.
     */
    public MetricNameTemplate(@Nonnull final String baseName) {
        // With no required classes, any name parameters passed to format are dropped and only the
        // base name is returned.
        this(baseName, ImmutableList.<Class<? extends MetricParameter>>of());
    }

    /**
     * Formats the name with the given list of parameters.
     */
    public String format(@Nonnull final ImmutableList<MetricParameter> parameters) {
        Preconditions.checkNotNull(parameters, "parameters");

        // Parameters are appended with no separator added. A base ending in "Operation:" plus a
        // Cause yields "…Operation:" followed by the cause's string.
        return PmetMetricUtils.appendParametersIfValid(mRequiredParameterClasses, parameters, mBaseName);
    }
}
