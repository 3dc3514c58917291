/*
 * Classifies a MIME type by its top-level type, after trimming and lowercasing it. Null never
 * matches any type.
 */
package com.amazon.avod.media;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Classifies MIME types by their top-level type ("video/mp4" is video, "image/jpeg" an image).
 */
public final class MimeTypes {
    /**
     * The trailing slash makes the prefix match only the whole top-level type, so "videotape" is
     * not video.
     */
    private static final String VIDEO = "video/";
    private static final String AUDIO = "audio/";
    private static final String IMAGE = "image/";

    private MimeTypes() {
    }

    public static boolean isVideoType(@Nullable final String mimeType) {
        return hasTopLevelType(mimeType, VIDEO);
    }

    public static boolean isImageType(@Nullable final String mimeType) {
        return hasTopLevelType(mimeType, IMAGE);
    }

    public static boolean isVideo(@Nullable final String mimeType) {
        // Gives the same result as isVideoType.
        return isVideoType(mimeType);
    }

    public static boolean isAudio(@Nullable final String mimeType) {
        return hasTopLevelType(mimeType, AUDIO);
    }

    private static boolean hasTopLevelType(@Nullable final String mimeType, final String topLevelType) {
        // " Video/MP4" matches video; lowercasing uses Locale.US so the result does not depend on
        // the device locale.
        return mimeType != null && mimeType.trim().toLowerCase(Locale.US).startsWith(topLevelType);
    }
}
