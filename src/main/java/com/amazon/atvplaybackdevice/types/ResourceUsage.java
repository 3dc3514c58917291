package com.amazon.atvplaybackdevice.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Type of Usage of Resource. */
public enum ResourceUsage implements NamedEnum {
    /** Optimistically fulfilled by a streaming service which fails if streaming content is unsuccessful. */
    OptimisticFulfillment("OptimisticFulfillment"),
    /** Cacheable resources are fulfilled just-in-time. An example is an encrypted DRM license that expires after hours */
    CacheResources("CacheResources"),
    /** Immediate consumption of the resource is expected. An example is a stream segment. */
    ImmediateConsumption("ImmediateConsumption");

    /**
     * The wire string that forValue matches and getValue returns. Changing it changes what is
     * accepted, while renaming the constant does not.
     */
    private final String strValue;

    private ResourceUsage(final String strValue) {
        this.strValue = strValue;
    }

    /**
     * Return a String that represents the name of this NamedEnum.
     *
     * @return a String that represents the name of this NamedEnum.
     */
    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Return the enum value specified by the given name.
     *
     * @param value to retrieve. Cannot be
     *     null.
     * @return null if not found.
     */
    public static ResourceUsage forValue(final String value) {
        // A null value throws NullPointerException. An unknown value returns null rather than
        // defaulting to any usage.
        Preconditions.checkNotNull(value);
        for (ResourceUsage rc : values()) {
            // The match is exact and case-sensitive, so "cacheResources" finds nothing.
            if (rc.strValue.equals(value)) {
                return rc;
            }
        }
        return null;
    }
}
