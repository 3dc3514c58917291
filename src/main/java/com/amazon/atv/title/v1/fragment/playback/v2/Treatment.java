/*
 * Lists the treatment values that a JSON string can map to, each keeping the exact string used for
 * matching.
 */
package com.amazon.atv.title.v1.fragment.playback.v2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum Treatment implements NamedEnum {
    PROVENANCE("PROVENANCE");

    private final String strValue;

    private Treatment(final String value) {
        this.strValue = value;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Returns the constant whose string equals the argument exactly, null for no match, and throws
     * NullPointerException on null.
     */
    public static Treatment forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final Treatment e : values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
