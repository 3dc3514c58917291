package com.amazon.avod.upscaler;

import com.amazon.avod.metrics.pmet.MetricParameter;
import com.google.common.base.Preconditions;
import com.myelin.library.UpScalerStatus;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Enum to represent simplified Upscaler status codes. These are mapped from the
 * statuses of the Myelin and Amazon upscaler libraries and from initialization failures.
 */
public enum UpscalerStatus implements MetricParameter {
    /**
     * These first eight mirror constants of the same name in both library status enums. The
     * mappings below produce only these eight and UNKNOWN; the rest come from
     * fromInitializeException or from other callers.
     */
    SUPPORTED_DSP,
    SUPPORTED_GPU,
    CHIPSET_UNSUPPORTED,
    LIBRARY_LOAD_ERROR,
    LIBRARY_FILE_NOT_FOUND,
    MODEL_FILE_NOT_FOUND,
    MODEL_FILE_ERROR_FOUND,
    POOR_PERFORMANCE_DISABLED,
    UNKNOWN,
    UNSUPPORTED_DRM_SECURITY_LEVEL,
    INITIALIZATION_FAILED,
    INITIALIZATION_FAILED_UNSATISFIED_LINK,
    INITIALIZATION_FAILED_NO_CLASS_DEF_FOUND,
    NO_SUPPORTED_RESOLUTION,
    UNSUPPORTED_CONTENT_TYPE,
    UNSUPPORTED_FRAME_RATE,
    DISABLED_BY_CONFIG,
    UNSUPPORTED_COLOR_PROFILE;

    private static final String TAG = "UpscalerStatus";

    /**
     * Converts the status returned from the Myelin or Amazon Upscaler to the class's enum
     * values.
     *
     * @param status The Upscaler status.
     * @return The class's enum value that represents the native Upscaler status.
     */
    @Nonnull
    static UpscalerStatus fromFoveaUpscalerStatus(@Nonnull final Object status) {
        // Any status that is not a Myelin UpScalerStatus is cast to the Amazon type. An object of
        // any other type throws ClassCastException.
        Preconditions.checkNotNull(status, "status");

        if (status instanceof UpScalerStatus) {
            return fromMyelinUpscalerStatus((UpScalerStatus)status);
        } else {
            return fromAmazonUpscalerStatus((com.amazon.playback.upscaler.UpScalerStatus)status);
        }
    }

    @Nonnull
    private static UpscalerStatus fromMyelinUpscalerStatus(
            @Nonnull final UpScalerStatus status) {
        Preconditions.checkNotNull(status, "status");

        // Library statuses without a counterpart here map to UNKNOWN rather than failing.
        switch (status) {
            case SUPPORTED_DSP:
                return SUPPORTED_DSP;
            case SUPPORTED_GPU:
                return SUPPORTED_GPU;
            case LIBRARY_LOAD_ERROR:
                return LIBRARY_LOAD_ERROR;
            case CHIPSET_UNSUPPORTED:
                return CHIPSET_UNSUPPORTED;
            case MODEL_FILE_NOT_FOUND:
                return MODEL_FILE_NOT_FOUND;
            case MODEL_FILE_ERROR_FOUND:
                return MODEL_FILE_ERROR_FOUND;
            case LIBRARY_FILE_NOT_FOUND:
                return LIBRARY_FILE_NOT_FOUND;
            case POOR_PERFORMANCE_DISABLED:
                return POOR_PERFORMANCE_DISABLED;
            default:
                return UNKNOWN;
        }
    }

    @Nonnull
    private static UpscalerStatus
    fromAmazonUpscalerStatus(@Nonnull final com.amazon.playback.upscaler.UpScalerStatus status) {
        Preconditions.checkNotNull(status, "status");

        // Must stay in step with the Myelin mapping above so both libraries report the same
        // values.
        switch (status) {
            case SUPPORTED_DSP:
                return SUPPORTED_DSP;
            case SUPPORTED_GPU:
                return SUPPORTED_GPU;
            case LIBRARY_LOAD_ERROR:
                return LIBRARY_LOAD_ERROR;
            case CHIPSET_UNSUPPORTED:
                return CHIPSET_UNSUPPORTED;
            case MODEL_FILE_NOT_FOUND:
                return MODEL_FILE_NOT_FOUND;
            case MODEL_FILE_ERROR_FOUND:
                return MODEL_FILE_ERROR_FOUND;
            case LIBRARY_FILE_NOT_FOUND:
                return LIBRARY_FILE_NOT_FOUND;
            case POOR_PERFORMANCE_DISABLED:
                return POOR_PERFORMANCE_DISABLED;
            default:
                return UNKNOWN;
        }
    }

    /**
     * Converts the exception thrown during Upscaler initialization to the class's
     * enum values.
     *
     * @param e The initialize exception.
     * @return The class's enum value that represents the specific exception type.
     */
    @Nonnull
    public static UpscalerStatus fromInitializeException(@Nullable final Throwable e) {
        // A null throwable means no recorded failure, so it maps to UNKNOWN, not
        // INITIALIZATION_FAILED.
        if (e == null) {
            return UNKNOWN;
        }

        // The specific linkage errors are checked before the general fallback. Every other
        // throwable becomes INITIALIZATION_FAILED.
        if (e instanceof UnsatisfiedLinkError) {
            return INITIALIZATION_FAILED_UNSATISFIED_LINK;
        } else if (e instanceof NoClassDefFoundError) {
            return INITIALIZATION_FAILED_NO_CLASS_DEF_FOUND;
        }

        return INITIALIZATION_FAILED;
    }

    @Nonnull
    @Override
    public String toReportableString() {
        // The metric value is the constant name, so renaming a constant changes what gets
        // reported.
        return name();
    }
}
