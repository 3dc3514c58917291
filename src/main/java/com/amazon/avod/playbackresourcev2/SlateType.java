/*
 * Lists the two allowed slate types. Each type serializes to JSON and reports to metrics under its
 * constant name. A static set of all names is built once, so metric reporting can check a name
 * against the known ones.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.metrics.pmet.util.ReportableString;
import com.amazon.avod.util.json.NamedEnum;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Preconditions;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Enum denoting the allowed slate types.
 */
public enum SlateType implements MetricParameter, NamedEnum
{
    Intro,
    Outro;

    /**
     * Populated only by the static block below with the name of every constant, for example
     * "Intro" and "Outro"; it is not modified afterwards.
     */
    private static final Set<String> SLATE_TYPES = new HashSet<String>();

    static {
        for (final SlateType slateType : SlateType.values()) {
            SLATE_TYPES.add(slateType.name());
        }
    }

    /**
     * @return the string value of this {@link SlateType}, as used within a JSON representation.
     */
    @Override
    @JsonValue
    @Nonnull
    public String getValue() {
        // The JSON form is the constant name, so Intro is written as "Intro".
        return name();
    }

    @Override
    @Nonnull
    public String toReportableString() {
        return name();
    }

    @Nonnull
    public static ReportableString toReportableString(@Nonnull final SlateType slateType)
    {
        Preconditions.checkNotNull(slateType, "slateType");

        // Wraps the name together with the set of known names and the fallback label
        // "UNKNOWN_SLATETYPE_METRIC" in a ReportableString.
        return new ReportableString(slateType.name(), SLATE_TYPES, "UNKNOWN_SLATETYPE_METRIC");
    }
}
