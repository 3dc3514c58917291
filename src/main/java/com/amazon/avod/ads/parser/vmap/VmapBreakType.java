/*
 * Parses a comma-separated VMAP break type attribute into a set of known types, answers membership
 * queries on it, and prints it back in enum order.
 */
package com.amazon.avod.ads.parser.vmap;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

public class VmapBreakType {
    public enum BreakType { linear, nonlinear, display };

    private final Set<BreakType> mBreakTypes;

    /** Specifies the type of content in which your ad could run */
    VmapBreakType(final Set<BreakType> breakTypes) {
        mBreakTypes = breakTypes;
    }

    public boolean hasLinear() {
        return mBreakTypes.contains(BreakType.linear);
    }

    public boolean hasNonLinear() {
        return mBreakTypes.contains(BreakType.nonlinear);
    }

    public boolean hasDisplay() {
        return mBreakTypes.contains(BreakType.display);
    }

    @Override
    public String toString() {
        // Walking values() keeps output in declaration order, e.g. a set of display and linear
        // prints as linear,display.
        final List<String> results = Lists.newArrayListWithCapacity(3);
        for (final BreakType breakType : BreakType.values()) {
            if (mBreakTypes.contains(breakType)) {
                results.add(breakType.name());
            }
        }

        return Joiner.on(",").join(results);
    }

    public static VmapBreakType parseXmlString(final String breakTypeStr) {
        final ImmutableSet.Builder<BreakType> breakTypeBuilder = ImmutableSet.builder();

        // Each token is trimmed first, so "linear, display" yields both types; matching is
        // case-sensitive against the lowercase constant names, and a null argument throws
        // NullPointerException.
        for (String typeStr : breakTypeStr.split(",")) {
            try {
                // Unknown tokens are skipped, so input with none known, including an empty string,
                // gives an empty set and every has-check returns false.
                breakTypeBuilder.add(BreakType.valueOf(typeStr.trim()));
            } catch (IllegalArgumentException e) {
                // Ignore any unidentified break types.
            }
        }

        return new VmapBreakType(breakTypeBuilder.build());
    }
}
