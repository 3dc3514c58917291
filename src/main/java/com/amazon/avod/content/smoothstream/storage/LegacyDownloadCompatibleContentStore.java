/*
 * Adapts a MediaComponentContentStore so every manifest, fragment and stat-file call reaches it
 * without the caller's encode ID: each override passes ENCODE_ID_OVERRIDE in its place. Manifest
 * calls also swap the content for a copy built by removeAudioTrackId. Fragment and stat-file calls
 * take their session type, storage path and content from the ContentSessionContext and call the
 * media store's overloads that take these values explicitly. No state is kept beyond the wrapped
 * store, so calls can come in any order.
 */
package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.MediaComponentContentStore;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.google.common.base.Preconditions;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Decorator over a {@link MediaComponentContentStore} that ignores the encode ID and strips the audio track ID
 * from the playable content when accessing manifests.
 */
public class LegacyDownloadCompatibleContentStore extends AbstractDecoratingContentStore {
    /**
     * The store that every override forwards to; getDelegate hands this same store to the base
     * class.
     */
    private final MediaComponentContentStore mMediaStore;
    
    /**
     * Null encode ID passed to every delegated call in place of the caller's encodeId. The
     * delegate is therefore always asked about content with no encode ID, whatever the caller
     * supplied.
     */
    private static final String ENCODE_ID_OVERRIDE = null;
    
    public LegacyDownloadCompatibleContentStore(final MediaComponentContentStore mediaStore) {
        mMediaStore = mediaStore;
    }

    /**
     * Returns mMediaStore for every session type, so the base class and these overrides reach one
     * and the same store.
     */
    @Override
    protected SmoothStreamingContentStore getDelegate(final ContentSessionType sessionType) {
        return  mMediaStore;
    }

    @Override
    public boolean isManifestAvailable(final ContentSessionType sessionType,
                                       final File storagePath,
                                       final PlayableContent content,
                                       final String encodeId) {
        // The availability check, load and store for manifests all use the same stripped content
        // and null encode ID. A manifest stored while one audio track was set is therefore looked
        // up exactly as it would be for any other track.
        return mMediaStore.isManifestAvailable(sessionType, storagePath, removeAudioTrackId(content), ENCODE_ID_OVERRIDE);
    }

    @Override
    public ByteBuffer loadManifest(final ContentSessionType sessionType,
                                   final File storagePath,
                                   final PlayableContent content,
                                   final String encodeId) throws ContentException {
        // Loads under the same stripped content that storeManifest writes under. A
        // ContentException from the delegate propagates unchanged.
        return mMediaStore.loadManifest(sessionType, storagePath, removeAudioTrackId(content), ENCODE_ID_OVERRIDE);
    }

    @Override
    public void storeManifest(final ContentSessionType sessionType,
                              final File storagePath,
                              final PlayableContent content,
                              final String encodeId,
                              final InputStream data,
                              final int length,
                              final boolean compressed) throws ContentException {
        // Only the content and the encode ID are replaced; the data stream, length and compressed
        // flag pass through as given.
        mMediaStore.storeManifest(sessionType, storagePath, removeAudioTrackId(content), ENCODE_ID_OVERRIDE, data, length, compressed);
    }

    @Override
    public boolean isFragmentAvailable(final ContentSessionContext context, final SmoothStreamingURI ssu) {
        // Unlike the manifest calls, fragment calls pass the context's content as is, keeping its
        // audio track ID. Only the encode ID is replaced by null.
        return mMediaStore.isFragmentAvailable(context.getSessionType(), context.getStoragePath(), context.getContent(), ENCODE_ID_OVERRIDE, ssu);
    }

    @Override
    public boolean isAnyFragmentAvailable(final ContentSessionContext context, final SmoothStreamingURI ssu) {
        return mMediaStore.isAnyFragmentAvailable(context.getSessionType(), context.getStoragePath(), context.getContent(), ENCODE_ID_OVERRIDE, ssu);
    }

    @Override
    public SmoothStreamingURI getBestQualityAvailable(final ContentSessionContext context, final SmoothStreamingURI ssu) throws ContentException {
        // Returns the delegate's URI unchanged, and a ContentException from the delegate reaches
        // the caller.
        return mMediaStore.getBestQualityAvailable(context.getSessionType(), context.getStoragePath(), context.getContent(), ENCODE_ID_OVERRIDE, ssu);
    }

    @Override
    public int getFragmentSize(final ContentSessionContext context, final SmoothStreamingURI ssu) {
        return mMediaStore.getFragmentSize(context.getSessionType(), context.getStoragePath(), context.getContent(), ENCODE_ID_OVERRIDE, ssu);
    }

    @Override
    public ByteBuffer loadFragment(final ContentSessionContext context, final SmoothStreamingURI ssu) throws ContentException {
        return mMediaStore.loadFragment(context.getSessionType(), context.getStoragePath(), context.getContent(), ENCODE_ID_OVERRIDE, ssu);
    }

    @Override
    public void storeFragment(final ContentSessionContext context, final SmoothStreamingURI ssu, final InputStream data, final int length,
                              @Nullable String encoding) throws ContentException {
        mMediaStore.storeFragment(context.getSessionType(), context.getStoragePath(), context.getContent(), ENCODE_ID_OVERRIDE, ssu, data, length,
                                  encoding);
    }

    @Override
    public void validateAndStoreFragment(final ContentSessionContext context, final SmoothStreamingURI ssu, final InputStream data, final int length,
                                         FragmentValidator validator, @Nullable String encoding) throws ContentException {
        // The validator goes to the delegate along with the data; this class does no checking of
        // its own.
        mMediaStore.validateAndStoreFragment(context.getSessionType(), context.getStoragePath(), context.getContent(), ENCODE_ID_OVERRIDE, ssu, data, length,
                                             validator, encoding);
    }

    @Override
    public void releaseFragment(final ContentSessionContext context, final SmoothStreamingURI ssu) {
        // Releasing maps to deleting the fragment at all qualities, not only at the quality that
        // ssu names.
        mMediaStore.deleteFragmentAtAllQualities(context.getSessionType(), context.getStoragePath(), context.getContent(), ENCODE_ID_OVERRIDE, ssu);
    }

    @Override
    public ByteBuffer loadStatFile(final ContentSessionContext context,
                                   final StreamIndex stream,
                                    final String statName) throws ContentException {
        // Stat-file calls follow the fragment pattern: the context is unpacked, the content keeps
        // its audio track ID, and the encode ID is null.
        return mMediaStore.loadStatFile(context.getSessionType(), context.getStoragePath(), context.getContent(), ENCODE_ID_OVERRIDE, stream, statName);
    }

    @Override
    public boolean isStatFileAvailable(final ContentSessionContext context, final StreamIndex index, final String statName) {
        return mMediaStore.isStatFileAvailable(context.getSessionType(), context.getStoragePath(), context.getContent(), ENCODE_ID_OVERRIDE, index,
                                               statName);
    }

    @Override
    public void storeStatFile(final ContentSessionContext context,
                              final StreamIndex stream,
                              final InputStream stat,
                              final int len,
                              final String statName) throws ContentException {
        mMediaStore.storeStatFile(context.getSessionType(), context.getStoragePath(), context.getContent(), ENCODE_ID_OVERRIDE, stream, stat, len, statName);
    }

    @Nonnull
    private PlayableContent removeAudioTrackId(@Nonnull PlayableContent content) {
        Preconditions.checkNotNull(content, "content");

        // Builds a new PlayableContent and leaves the caller's object untouched. It copies the
        // title ID, trailer flag, rapid-recap flag and player identifier, and puts null in the
        // audio track position. A null content fails the check above with a NullPointerException
        // carrying the message "content".
        return new PlayableContent(content.getTitleId(), content.isTrailer(), content.isRapidRecap(), null, content.getPlayerIdentifier());
    }
}
