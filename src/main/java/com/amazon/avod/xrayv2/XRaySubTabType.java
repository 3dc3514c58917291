/*
 * Names the sub-tab kinds with camel-case strings; forValue walks values() in declaration order
 * and returns the constant whose string equals its argument.
 */
package com.amazon.avod.xrayv2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum XRaySubTabType implements NamedEnum {
    
    VIDEOS_SUB_TAB("videosSubTab"),
    KNOWN_FOR_PRIME_VIDEO_SUB_TAB("knownForPrimeVideoSubTab"),
    PHOTOS_SUB_TAB("photosSubTab"),
    KNOWN_FOR_ALL_SUB_TAB("knownForAllSubTab"),

    ACTOR_SUB_TAB("actorSubTab"),
    CHARACTER_SUB_TAB("characterSubTab");
    
    private final String strValue;
    
    private XRaySubTabType(final String strValue) {
        this.strValue = strValue;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Convert a String equivalent to the correct enum
     */
    public static XRaySubTabType forValue(final String value) {
        // A null argument throws, and an unmatched one returns null: "Actor" returns null, because
        // only "actorSubTab" matches ACTOR_SUB_TAB.
        Preconditions.checkNotNull(value);
        for (final XRaySubTabType type : XRaySubTabType.values()) {
            if (type.strValue.equals(value)) {
                return type;
            }
        }
        return null;
    }
}
