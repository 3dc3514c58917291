/*
 * Decorates a content store so that storing a fragment can remove another stored copy of that
 * fragment at a different quality. Both store methods first look up the best quality already
 * stored, then store through the base class, and only after the store succeeds let deleteFragment
 * decide whether the older copy goes. All other operations are left to the base class, which
 * receives mDelegate through getDelegate.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.io.InputStream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Keeps a single quality of each fragment: when a fragment is stored, a previously stored copy of it
 * at a different quality is deleted if the fragment lies beyond the consumption head plus the configured
 * padding.</p>
 */
public class SingleFragmentContentStore extends AbstractDecoratingContentStore {

    private final SmoothStreamingContentStore mDelegate;

    public SingleFragmentContentStore(final SmoothStreamingContentStore delegate) {
        mDelegate = delegate;
    }

    @Override
    protected SmoothStreamingContentStore getDelegate(final ContentSessionType unused) {
        return mDelegate;
    }

    @Override
    public void storeFragment(@Nonnull final ContentSessionContext context,
                              @Nonnull final SmoothStreamingURI ssu,
                              @Nonnull final InputStream data,
                              final int length,
                              @Nullable String encoding)  throws ContentException {
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(ssu, "ssu is null");
        Preconditions.checkNotNull(data, "data is null");

        // Look up the existing copy before the new one is stored.
        final SmoothStreamingURI removeSsu = getUriToBeRemoved(context, ssu);

        // If the store throws, the exception propagates before the check below, so no older copy
        // is deleted.
        super.storeFragment(context, ssu, data, length, encoding);

        // Null means nothing was stored before this call, or the lookup failed; either way there
        // is nothing to delete.
        if (removeSsu != null) {
            deleteFragment(context, ssu, removeSsu);
        }
    }

    @Override
    public void validateAndStoreFragment(ContentSessionContext context,
                                         SmoothStreamingURI ssu,
                                         InputStream data,
                                         int length,
                                         @Nonnull FragmentValidator validator,
                                         @Nullable String encoding) throws ContentException {
        Preconditions.checkNotNull(context, "context is null");
        Preconditions.checkNotNull(ssu, "ssu is null");
        Preconditions.checkNotNull(data, "data is null");
        Preconditions.checkNotNull(validator, "validator is null");

        // Look up the existing copy before the new one is stored.
        final SmoothStreamingURI removeSsu = getUriToBeRemoved(context, ssu);

        // As in storeFragment, a failed validation or store throws here and skips the deletion.
        super.validateAndStoreFragment(context, ssu, data, length, validator, encoding);

        if (removeSsu != null) {
            deleteFragment(context, ssu, removeSsu);
        }
    }

    /**
     * Returns null when no copy exists at any quality or when the best-quality lookup throws. A
     * ContentException from the lookup is logged instead of rethrown, so a failed lookup never
     * stops the store.
     */
    private SmoothStreamingURI getUriToBeRemoved(final ContentSessionContext context, final SmoothStreamingURI ssu) {
        SmoothStreamingURI removeSsu = null;
        if (isAnyFragmentAvailable(context, ssu)) {
            try {
                removeSsu = super.getBestQualityAvailable(context, ssu);
            } catch (ContentException e) {
                PlayerDLog.exceptionf(e, "not able to find an existing fragment");
            }
        }

        return removeSsu;
    }

    private void deleteFragment(final ContentSessionContext context, final SmoothStreamingURI ssu, final SmoothStreamingURI removeSsu) {
        // The padding is in chunk-index units, because it is added to the stream's consumption
        // head and compared with the fragment's chunk index.
        final int consumptionHeadPadding = context.getConfig().getSingleFragmentContentStoreConsumptionHeadPadding();

        // Skip the deletion if the incoming fragment has the same quality as the existing one.
        if (ssu.getQualityLevel().getBitrate() == removeSsu.getQualityLevel().getBitrate()) {
            PlayerDLog.warnf("Deletion of a previous fragment is skipped as incoming fragment is of same quality");
        } else if ((context.getState().getConsumptionHead(ssu.getStream().getIndex()) + consumptionHeadPadding) < ssu.getChunkIndex()) {
                // Reached only when the bitrates differ and the chunk lies past the consumption
                // head plus padding. Example: head 10 and padding 5 give 15, so chunk 16 deletes
                // the old copy, while chunk 15 keeps both copies. The old copy is addressed by its
                // own bitrate and by the encode ID from the context's audio/video URLs.
                try {
                    super.deleteFragmentAtQuality(context.getSessionType(),
                            context.getStoragePath(),
                            context.getContent(),
                            context.getAudioVideoUrls().getEncodeId(),
                            removeSsu.getQualityLevel().getBitrate(),
                            removeSsu);
                } catch (Exception e) {
                    // Any exception is logged and dropped, so the new fragment stays stored and
                    // the caller sees success either way.
                    PlayerDLog.exceptionf(e, "deleting the fragment of a specific quality failed");
                }
        }
    }
}
