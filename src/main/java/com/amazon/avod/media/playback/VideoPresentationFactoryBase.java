/*
 * A VideoPresentationFactory base that copies the given MIME types into a hash set, so duplicates
 * collapse.
 */
package com.amazon.avod.media.playback;

import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Base implementation for {@link VideoPresentationFactory} that keeps track of the
 * supported MIME types.
 */
public abstract class VideoPresentationFactoryBase implements VideoPresentationFactory {

    private final HashSet<String> mSupportedMimeTypes;

    public VideoPresentationFactoryBase(final List<String> supportedMimeTypes) {
        mSupportedMimeTypes = Sets.newHashSet(supportedMimeTypes);
    }

    @Deprecated
    protected VideoPlayerLifecyleEventHandler newLifecycleEventHandler() {
        return new VideoPlayerLifecyleEventHandler();
    }

    protected boolean supportsMimeType(final String mimeType) {
        // The query is lower-cased with Locale.US before lookup but the stored entries are not, so
        // only lower-case entries can match; a null query throws NullPointerException.
        return mSupportedMimeTypes.contains(mimeType.toLowerCase(Locale.US));
    }

}
