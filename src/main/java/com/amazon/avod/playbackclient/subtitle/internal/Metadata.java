package com.amazon.avod.playbackclient.subtitle.internal;

/**
 * A collection of just the metadata values we're supporting
 */
enum Metadata {
    /** Title of file */
    TITLE("title"),
    /** Description */
    DESC("desc"),
    /** Copyright */
    COPYRIGHT("copyright"),
    /** Agent definition element */
    AGENT("agent"),
    /** Name of an agent. Appears inside of an agent element. */
    NAME("name"),
    /** Actor definition element */
    ACTOR("actor"),
    /** Role definition in metadata */
    ROLE("role"),
    /** Catch-all */
    UNRECOGNIZED(null);

    /**
     * Null only for UNRECOGNIZED.
     */
    final String mMetadata;

    Metadata(final String metadata) {
        mMetadata = metadata;
    }

    /**
     * Find the enum based on the metadata item name
     *
     * @param metadataToFind Metadata item to find
     * @return Metadata or Metadata.UNRECOGNIZED if there isn't one
     */
    public static Metadata findMatch(final String metadataToFind) {
        // Matching ignores case. UNRECOGNIZED's null name never matches because
        // equalsIgnoreCase(null) is false, so it is only returned as the fallback.
        if (metadataToFind == null) return UNRECOGNIZED;

        for (Metadata metadata : Metadata.values()) {
            if (metadataToFind.equalsIgnoreCase(metadata.mMetadata)) {
                return metadata;
            }
        }

        return UNRECOGNIZED;
    }
}
