package com.amazon.avod.playbackclient.subtitle.internal;

/**
 * A collection of just the namespaces we're supporting
 */
enum Namespaces {

    /** Default namespace */
    DEFAULT_NS("http://www.w3.org/ns/ttml"),
    /** XML namespace */
    XML_NS("http://www.w3.org/XML/1998/namespace"),
    /** Default namespace, TTMLv1 */
    TT_NS("http://www.w3.org/2006/10/ttaf1"),
    /** TTML parameter */
    TTP_NS("http://www.w3.org/ns/ttml#parameter"),
    /** Reference URL for styling, TTMLv2 */
    TTS_NS("http://www.w3.org/ns/ttml#styling"),
    /** Style namespace, TTMLv1 */
    TTS_NS_2("http://www.w3.org/2006/10/ttaf1#style"),
    /** TTML style extension */
    TTSX_NS("http://www.w3.org/2006/10/ttaf1#style-extension"),
    /** TTML metadata namespace */
    TTM_NS("http://www.w3.org/ns/ttml#metadata"),
    /** TTML metadata extension namespace */
    TTMX_NS("http://www.w3.org/2006/10/ttaf1#metadata-extension"),
    /** SMPTE namespace */
    SMPTE_NS("http://www.smpte-ra.org/schemas/2052-1/2010/smpte-tt"),
    /** Catch-all */
    UNRECOGNIZED(null);

    /**
     * Null only for UNRECOGNIZED.
     */
    final String mNamespace;

    Namespaces(final String namespace) {
        mNamespace = namespace;
    }

    /**
     * Find the enum that's associated with this namespace string
     *
     * @param namespaceToFind Namespace string to find
     * @return Namespaces or Namespaces.UNRECOGNIZED if there isn't one
     */
    public static Namespaces findMatch(final String namespaceToFind) {
        // The whole URI must match apart from case. A trailing slash or a different fragment
        // yields UNRECOGNIZED. The null URI of UNRECOGNIZED never matches, so it is only returned
        // as the fallback.
        if (namespaceToFind == null) return UNRECOGNIZED;

        for (Namespaces namespaces : Namespaces.values()) {
            if (namespaceToFind.equalsIgnoreCase(namespaces.mNamespace)) {
                return namespaces;
            }
        }

        return UNRECOGNIZED;
    }
}
