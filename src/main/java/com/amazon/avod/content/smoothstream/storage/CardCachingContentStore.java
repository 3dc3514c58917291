/*
 * Sends card fragments through both the card cache and the one wrapped store. Each
 * SmoothStreamingURI becomes a card cache key, and a null key sends the call straight to the
 * delegate. Reads try the card cache first and fall back to the delegate. Writes copy the fragment
 * into memory and give it first to the delegate, then to the card cache. Buffers served from the
 * card cache are remembered by identity so that releaseBuffer keeps them away from the delegate,
 * and begin and end also open and close the card cache's session tracking.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.CacheSupplementalProperties;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Decorates a content store with the {@link CardCache}: fragments of the periods a manifest marks
 * cacheable (auxiliary cards, named by their asset id) are kept in the card cache as well, and
 * served from it to later sessions; everything else goes to the wrapped store alone.
 */
public class CardCachingContentStore extends AbstractDecoratingContentStore {
    private final SmoothStreamingContentStore mDelegate;
    private final CardCache mCardCache;
    /** Buffers handed out from the card cache; the wrapped store must not take them back. */
    private final Set<ByteBuffer> mCardCacheBuffers = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<ByteBuffer, Boolean>()));

    public CardCachingContentStore(@Nonnull final SmoothStreamingContentStore delegate, @Nonnull final CardCache cardCache) {
        mDelegate = Preconditions.checkNotNull(delegate, "delegate");
        mCardCache = Preconditions.checkNotNull(cardCache, "cardCache");
    }

    @Override
    protected SmoothStreamingContentStore getDelegate(final ContentSessionType sessionType) {
        // Every session type maps to the one wrapped store.
        return mDelegate;
    }

    @Override
    public void begin(final PlayableContent playableContent, final ContentSessionType sessionType,
            final ContentManagementEventBus eventBus, @Nullable final ContentSessionContext sessionContext) throws ContentException {
        // The card cache is told first, so its tracking has started even if the delegate's begin
        // then throws.
        mCardCache.onSessionBegin(sessionType, playableContent);
        super.begin(playableContent, sessionType, eventBus, sessionContext);
    }

    @Override
    public void end(@Nonnull final ContentSessionType sessionType, @Nonnull final PlayableContent playableContent,
            final String pmetHierarchy) throws ContentException {
        try {
            super.end(sessionType, playableContent, pmetHierarchy);
        } finally {
            // In a finally block, so the card cache closes the session and reports its statistics
            // even when the delegate's end throws.
            mCardCache.onSessionEnd(sessionType, playableContent);
        }
    }

    @Override
    public boolean isFragmentAvailable(final ContentSessionContext context, final SmoothStreamingURI uri) {
        final String key = getCardCacheKey(uri);
        // A card cache hit answers true without asking the delegate.
        return (key != null && mCardCache.contains(key)) || super.isFragmentAvailable(context, uri);
    }

    @Override
    public int getFragmentSize(final ContentSessionContext context, final SmoothStreamingURI uri) {
        final String key = getCardCacheKey(uri);
        if (key != null) {
            final long size = mCardCache.getSize(key);
            // getSize returns -1 for a missing entry, and any non-negative size is used instead of
            // asking the delegate.
            if (size >= 0) {
                return (int) size;
            }
        }
        return super.getFragmentSize(context, uri);
    }

    @Override
    public ByteBuffer loadFragment(final ContentSessionContext context, final SmoothStreamingURI uri) throws ContentException {
        final String key = getCardCacheKey(uri);
        if (key != null) {
            final ByteBuffer cached = mCardCache.load(context, key);
            if (cached != null) {
                // Recorded so that releaseBuffer can recognise this exact buffer later and keep it
                // from the delegate.
                mCardCacheBuffers.add(cached);
                return cached;
            }
        }
        // A card cache miss, or a fragment with no card key, is loaded from the delegate, and that
        // buffer is not recorded.
        return super.loadFragment(context, uri);
    }

    @Override
    public void storeFragment(final ContentSessionContext context, final SmoothStreamingURI uri,
            final InputStream fragmentInputStream, final int fragmentSizeInBytes, @Nullable final String hierarchy) throws ContentException {
        final String key = getCardCacheKey(uri);
        if (key == null) {
            super.storeFragment(context, uri, fragmentInputStream, fragmentSizeInBytes, hierarchy);
            return;
        }
        // The stream can be read only once, so it is copied into a byte array that feeds both the
        // delegate and the card cache. The size argument is replaced by the array's actual length.
        final byte[] data = readFully(fragmentInputStream);
        super.storeFragment(context, uri, new ByteArrayInputStream(data), data.length, hierarchy);
        // Runs only after the delegate accepted the data; an exception from the delegate skips it.
        // ByteBuffer.wrap shares the array without copying.
        mCardCache.store(context, key, ByteBuffer.wrap(data));
    }

    @Override
    public void validateAndStoreFragment(final ContentSessionContext context, final SmoothStreamingURI uri,
            final InputStream fragmentInputStream, final int fragmentSizeInBytes, final FragmentValidator fragmentValidator,
            @Nullable final String hierarchy) throws ContentException {
        final String key = getCardCacheKey(uri);
        if (key == null) {
            super.validateAndStoreFragment(context, uri, fragmentInputStream, fragmentSizeInBytes, fragmentValidator, hierarchy);
            return;
        }
        final byte[] data = readFully(fragmentInputStream);
        // The wrapped store validates; only data it accepted reaches the card cache.
        super.validateAndStoreFragment(context, uri, new ByteArrayInputStream(data), data.length, fragmentValidator, hierarchy);
        mCardCache.store(context, key, ByteBuffer.wrap(data));
    }

    @Override
    public void deleteErroredFragment(final ContentSessionContext context, final SmoothStreamingURI uri) {
        final String key = getCardCacheKey(uri);
        if (key != null) {
            // Evicted from the card cache before the delegate deletes its copy, so a later load
            // cannot serve the errored data from the card cache again.
            mCardCache.evictErrored(key);
        }
        super.deleteErroredFragment(context, uri);
    }

    @Override
    public void releaseBuffer(final ContentSessionType sessionType, final ByteBuffer byteBuffer) {
        // remove matches by identity, so only the exact buffer handed out by loadFragment matches,
        // and a delegate buffer with equal content still goes to the delegate. Removal also
        // forgets the buffer, so a card buffer is skipped on its first release only.
        if (mCardCacheBuffers.remove(byteBuffer)) {
            return;
        }
        super.releaseBuffer(sessionType, byteBuffer);
    }

    /**
     * @return the card cache key of the fragment, null if its period is not cacheable
     */
    @Nullable
    private static String getCardCacheKey(@Nullable final SmoothStreamingURI uri) {
        // A null URI, or one without a quality level, has no key.
        if (uri == null || uri.getQualityLevel() == null) {
            return null;
        }
        final CacheSupplementalProperties properties = uri.getStream().getSupplementalProperties(uri.getChunkIndex());
        // UNAVAILABLE is compared by reference, as a marker value.
        if (properties == null || properties == CacheSupplementalProperties.UNAVAILABLE || properties.getAssetId() == null) {
            return null;
        }
        // With asset id A, stream type V, bitrate 3000000 and chunk 12 the key is A/V/3000000/12,
        // and an init fragment ends in init instead of the chunk number. Locale.US keeps the
        // digits ASCII whatever the device locale.
        return String.format(Locale.US, "%s/%s/%d/%s", properties.getAssetId(), uri.getStream().getType(),
                uri.getQualityLevel().getBitrate(), uri.isInitFragment() ? "init" : Integer.toString(uri.getChunkIndex()));
    }

    @Nonnull
    private static byte[] readFully(@Nonnull final InputStream inputStream) throws ContentException {
        try {
            return ByteStreams.toByteArray(inputStream);
        } catch (final IOException e) {
            PlayerDLog.warnf("Unable to read fragment for the card cache: %s", e.getMessage());
            // The IOException is wrapped as UNKNOWN_ERROR, so the store call fails before the
            // delegate or the card cache gets any data.
            throw new ContentException(ContentException.ContentError.UNKNOWN_ERROR, e);
        }
    }
}
