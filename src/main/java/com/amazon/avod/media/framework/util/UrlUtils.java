/*
 * Sorts media addresses by scheme: a file or content scheme, or none at all, counts as on the
 * device, and only an https scheme counts as secure. Schemes are compared lowercased, so "FILE"
 * and "Https" match too. Both isLocal overloads share isLocalScheme.
 */
package com.amazon.avod.media.framework.util;

import android.net.Uri;

import com.google.common.base.Preconditions;

import java.net.URL;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Classifies media URLs: local (files and content on the device) or remote, secure or not.
 */
public final class UrlUtils {
    private static final String SCHEME_FILE = "file";
    private static final String SCHEME_CONTENT = "content";
    private static final String SCHEME_HTTPS = "https";

    private UrlUtils() {
    }

    /**
     * @return true when the URL points to a file on the device
     */
    public static boolean isLocal(@Nonnull final URL url) {
        Preconditions.checkNotNull(url, "url");
        return isLocalScheme(url.getProtocol());
    }

    /**
     * @return true when the URI points to a file or content on the device (a URI without scheme is
     *         a local path)
     */
    public static boolean isLocal(@Nonnull final Uri uri) {
        Preconditions.checkNotNull(uri, "uri");
        final String scheme = uri.getScheme();
        // A bare path such as "/sdcard/movie.mp4" has no scheme and is treated as local.
        return scheme == null || isLocalScheme(scheme);
    }

    /**
     * @return true when the URL uses https
     */
    public static boolean isHttpsUrl(@Nullable final String url) {
        if (url == null) {
            return false;
        }
        // Trimming first means leading blanks cannot hide the scheme.
        final Uri uri = Uri.parse(url.trim());
        return uri.getScheme() != null && SCHEME_HTTPS.equals(uri.getScheme().toLowerCase(Locale.US));
    }

    private static boolean isLocalScheme(@Nullable final String scheme) {
        if (scheme == null) {
            return true;
        }
        final String lowerCase = scheme.toLowerCase(Locale.US);
        return SCHEME_FILE.equals(lowerCase) || SCHEME_CONTENT.equals(lowerCase);
    }
}
