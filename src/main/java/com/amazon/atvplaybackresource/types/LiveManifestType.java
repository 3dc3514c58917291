/*
 * Three live manifest kinds in mixed-case constant names, each tied to a wire string spelled the
 * same way.
 */
package com.amazon.atvplaybackresource.types;

import com.amazon.avod.util.json.NamedEnum;
import com.google.common.base.Preconditions;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public enum LiveManifestType implements NamedEnum {
    Accumulating("Accumulating"), Live("Live"), PatternTemplate("PatternTemplate");

    private final String strValue;

    public String getValue() {
        return strValue;
    }

    /**
     * Matching uses String.equals, so "live" finds nothing and yields null while "Live" yields
     * Live; a null argument is rejected by checkNotNull.
     */
    public static LiveManifestType forValue(final String value) {
        Preconditions.checkNotNull(value);
        for (final LiveManifestType enumValue : values()) {
            if (enumValue.strValue.equals(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
