package com.amazon.avod.media.error;

import com.amazon.avod.metrics.pmet.MetricParameter;

import javax.annotation.Nonnull;

/**
 * Convenience class for defining errors associated with the Media (i.e. player, sync, entitlement, etc) stack. Specific {@link MediaErrorCode}
 * implementations are responsible for defining the number and name of media errors.
 */
public interface MediaErrorCode extends MetricParameter {
    /**
     * This value is being marked as an explicit constant until errors which have no number are properly accounted for.
     */
    @Deprecated
    int UNKNOWN_ERROR_NUMBER = 0x0000;

    /**
     * {@inheritDoc}
     * Note: {@link Enum}s implementing {@link MediaErrorCode#getName()} will by default return their name (ie. {@link Enum#name()}).
     */
    @Nonnull
    String getName();

    /**
     * The number represents the error that will be used in the pMET reporting format (#Axxxx).
     * @return  The {@link MediaErrorCode}'s number.
     */
    int getNumber();

    /**
     * Returns the enum name by default.
     */
    @Nonnull
    @Override
    String toReportableString();
}
