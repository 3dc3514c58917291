/*
 * Defines the fixed set of device authorization outcomes, each tied to a string value for JSON
 * mapping through NamedEnum, with a lookup from that string back to a constant.
 */
package com.amazon.rounders.partneraccountlinkingservice;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public enum DeviceAuthorizationStatus implements NamedEnum {
    NO_SESSION("NO_SESSION"),
    SUCCESS("SUCCESS"),
    ACCESS_DENIED("ACCESS_DENIED"),
    CODE_EXPIRED("CODE_EXPIRED"),
    BAD_REQUEST("BAD_REQUEST"),
    PENDING("PENDING"),
    TIMEOUT("TIMEOUT"),
    UNKNOWN_ERROR("UNKNOWN_ERROR");

    @Nonnull
    private final String strValue;

    private DeviceAuthorizationStatus(@Nonnull final String strValue) {
        this.strValue = strValue;
    }

    @Override
    @Nonnull
    public String getValue() {
        return strValue;
    }

    /**
     * Does a linear, case-sensitive scan of all constants. Each string value equals its constant's
     * name, so a known string gives the same result as valueOf. An unknown string returns null
     * instead of throwing IllegalArgumentException, and a null argument throws
     * NullPointerException.
     */
    @Nullable
    public static DeviceAuthorizationStatus forValue(@Nonnull final String value) {
        Preconditions.checkNotNull(value);
        for (final DeviceAuthorizationStatus enumValue : DeviceAuthorizationStatus.values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
