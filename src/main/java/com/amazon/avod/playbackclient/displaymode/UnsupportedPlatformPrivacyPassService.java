package com.amazon.avod.playbackclient.displaymode;

import com.amazon.avod.PrivacyPassService;
import com.amazon.avod.media.playback.ContentType;

import java.util.List;

/**
 * Stub class which should be used in place of real privacy pass service where privacy pass is not
 * supported.
 */
public class UnsupportedPlatformPrivacyPassService implements PrivacyPassService {

    /**
     * Placeholder implementation to be used on unsupported platforms.
     */
    @Override
    public void attestDevice(final ContentType contentType,
                             final List<String> urlsForAttestation) {
        // Does nothing on purpose, so callers can call attestDevice unconditionally; no request is
        // made for the given URLs.
        return;
    }
}
