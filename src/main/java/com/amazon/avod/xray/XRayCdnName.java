/*
 * Maps the CDN names found in X-Ray JSON to enum constants and back. getValue gives the wire
 * string, and forValue looks a string up by exact match.
 */
package com.amazon.avod.xray;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

/** Enumerated data type for the CDN serving X-Ray fragments */
@SuppressWarnings("all")
public enum XRayCdnName implements NamedEnum {
    /** Constant for CDN Akamai */
    AKAMAI("Akamai"),
    /** Constant for CDN Cloudfront */
    CLOUDFRONT("Cloudfront");

    /**
     * The exact string used in JSON, which differs from the constant's name. For example, AKAMAI
     * is written as "Akamai".
     */
    private final String strValue;

    XRayCdnName(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return this.strValue;
    }

    /**
     * Get XRayCdnName based on value from JSON
     * @param strValue
     * @return XRayCdnName, or null when no constant has this value
     */
    public static XRayCdnName forValue(final String strValue) {
        // A null argument throws NullPointerException instead of returning null.
        Preconditions.checkNotNull(strValue);
        // A linear scan with case-sensitive equals, so "akamai" matches nothing and returns null.
        for (XRayCdnName cdnName : XRayCdnName.values()) {
            if (cdnName.strValue.equals(strValue)) {
                return cdnName;
            }
        }
        return null;
    }
}
