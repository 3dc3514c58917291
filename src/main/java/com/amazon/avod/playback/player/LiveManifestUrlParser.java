/*
 * Classifies a URL string by plain substring tests against three fixed markers; each check rejects
 * a null url first, and the checks are independent, so one URL can match several of them.
 */
package com.amazon.avod.playback.player;

import dagger.internal.Preconditions;

import javax.annotation.Nonnull;

/**
 * Used to parse input Urls in order to determine their manifest type or other details
 */
public class LiveManifestUrlParser {
    private static final String LIVE_MANIFEST = "/live";
    private static final String EMT_MANIFEST = "aws.sessionId";
    private static final String ACCUMULATING_MANIFEST = "/startover";

    public static boolean isEMT(@Nonnull final String url) {
        Preconditions.checkNotNull(url, "url");
        // Matches anywhere in the string, path or query alike.
        return url.contains(EMT_MANIFEST);
    }

    public static boolean isAccumulating(@Nonnull final String url) {
        Preconditions.checkNotNull(url, "url");
        return url.contains(ACCUMULATING_MANIFEST);
    }

    public static boolean isLive(@Nonnull final String url) {
        Preconditions.checkNotNull(url, "url");
        return url.contains(LIVE_MANIFEST);
    }
}
