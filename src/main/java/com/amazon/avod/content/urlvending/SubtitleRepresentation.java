/*
 * Lists how subtitles are delivered; Jackson writes each constant as its string value and reads it
 * back through forValue.
 */
package com.amazon.avod.content.urlvending;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import javax.annotation.Nullable;

public enum SubtitleRepresentation {
    NotInManifestNorStream("NotInManifestNorStream"),
    SeparateStreamInManifest("SeparateStreamInManifest"),
    EmbeddedInStream("EmbeddedInStream"),
    BurnedIn("BurnedIn"),
    Unknown("Unknown"),
    ;

    private final String strValue;

    private SubtitleRepresentation(final String value) {
        strValue = value;
    }

    @JsonValue
    public String getValue() {
        return strValue;
    }

    @JsonCreator
    @Nullable
    public static SubtitleRepresentation forValue(final String strValue) {
        if (strValue == null) {
            return null;
        }
        for (SubtitleRepresentation s : SubtitleRepresentation.values()) {
            // Matching ignores case, so "burnedin" maps to BurnedIn; null or a value matching no
            // constant yields null rather than Unknown.
            if (strValue.equalsIgnoreCase(s.getValue())) {
                return s;
            }
        }

        return null;
    }
}
