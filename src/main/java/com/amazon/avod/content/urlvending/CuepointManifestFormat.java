/*
 * Names the cuepoint manifest formats and resolves a format name string to one of them.
 */
package com.amazon.avod.content.urlvending;

import com.google.common.collect.ImmutableMap;

import javax.annotation.Nullable;

public enum CuepointManifestFormat {
    VMAP_VAST,
    SMARTXML;

    /**
     * Maps manifest format names to {@link CuepointManifestFormat}
     */
    private static final ImmutableMap<String, CuepointManifestFormat> MANIFEST_FORMAT =
            ImmutableMap.<String, CuepointManifestFormat>builder()
                    .put(VMAP_VAST.name(), VMAP_VAST)
                    .put(SMARTXML.name(), SMARTXML)
                    .build();

    @Nullable
    public static CuepointManifestFormat lookup(final String format) {
        // Lookup is exact and case-sensitive on the constant name: "SMARTXML" gives SMARTXML,
        // while "smartxml" or null gives null.
        if (format != null && MANIFEST_FORMAT.containsKey(format)) {
            return MANIFEST_FORMAT.get(format);
        }
        return null;
    }

    @Override
    public String toString() {
        // Returns the bare constant name, the same string the lookup map is keyed on.
        return name();
    }
}
