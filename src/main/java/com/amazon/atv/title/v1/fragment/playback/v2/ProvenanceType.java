/*
 * Lists the provenance types that a JSON string can map to, each holding the exact string it
 * matches.
 */
package com.amazon.atv.title.v1.fragment.playback.v2;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

public enum ProvenanceType implements NamedEnum {
    SUBSCRIPTION("SUBSCRIPTION");

    private final String strValue;

    private ProvenanceType(final String value) {
        this.strValue = value;
    }

    @Override
    public String getValue() {
        return strValue;
    }

    /**
     * Matches exactly, case included, returning null when nothing matches and throwing
     * NullPointerException for a null argument.
     */
    public static ProvenanceType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final ProvenanceType e : values()) {
            if (e.strValue.equals(value)) {
                return e;
            }
        }
        return null;
    }
}
