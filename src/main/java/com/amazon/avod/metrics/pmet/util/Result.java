package com.amazon.avod.metrics.pmet.util;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

public enum Result implements MetricParameter {
    //Intended String value: "Success"
    Success,

    //Intended String value: "Failure"
    Failure,

    //Intended String value: "UpToDate"
    UpToDate,

    //Intended String value: "Unknown"
    Unknown,

    //Intended String value: "Cancelled"
    Cancelled;

    /**
     * Matches case-insensitively, so "success" yields Success; null or any unrecognised text falls
     * back to Unknown.
     */
    public static Result fromString(final String result) {
        if (Success.name().equalsIgnoreCase(result)) {
            return Success;
        }

        if (Failure.name().equalsIgnoreCase(result)) {
            return Failure;
        }

        if (UpToDate.name().equalsIgnoreCase(result)) {
            return UpToDate;
        }

        if (Cancelled.name().equalsIgnoreCase(result)) {
            return Cancelled;
        }

        return Unknown;
    }

    @Override
    @Nonnull
    public String toReportableString() {
        // Reports the constant name, so the reported strings stay tied to the declared names
        // above.
        return name();
    }
}
