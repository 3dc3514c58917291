package com.amazon.avod.content.urlvending

/** Defines the trickplay availability. */
enum class TrickplayRepresentation {

    /** Static thumbnails are not present in manifest nor stream */
    NotInManifestNorStream,

    /** Separate trickplay stream is present in manifest */
    SeparateStreamInManifest,

    /** Trickplay availability unknown */
    Unknown;

    companion object {
        /**
         * Get trickplay representation enum value for given string, ignoring case
         */
        fun forValue(strValue: String?): TrickplayRepresentation {
            // Null and any string that matches no constant both map to Unknown, so this never
            // throws.
            if (strValue == null) {
                return Unknown
            }
            for (value in values()) {
                // The match ignores case, so "unknown" also returns Unknown.
                if (strValue.equals(value.name, true)) {
                    return value
                }
            }
            return Unknown
        }
    }
}
