package com.amazon.avod.content.smoothstream.storage;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentSessionContext;
import com.amazon.avod.content.ContentSessionType;
import com.amazon.avod.content.PlayableContent;
import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.event.ContentManagementEventBus;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.pmet.ContentStoreType;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <p>Content store abstraction that handles storing and loading manifests, fragments and stat files.
 */
public interface SmoothStreamingContentStore extends ManifestContentStore {

    /**
     * <p>Sets up the underlying resources required by the content store.
     *
     * @param cacheKey
     * @param type the session type for which to use the given content
     * @param contentManagementBus
     * @param context may be null
     */
    public void begin(final PlayableContent cacheKey,
                      final ContentSessionType type,
                      final ContentManagementEventBus contentManagementBus,
                      @Nullable final ContentSessionContext context) throws ContentException;

    /**
     * <p>Clears any allocated resources used by the content store.
     * @param type the session type for which to use the given content
     */
    public void end(@Nonnull final ContentSessionType type,
                    @Nonnull final PlayableContent content,
                    @Nullable final String encodeId) throws ContentException;

    /**
     * <p>Returns buffers passed out by the {@link #loadFragment(ContentSessionContext, SmoothStreamingURI)} method.
     * @param type the session type for which to use the given content
     */
    public void releaseBuffer(ContentSessionType type, ByteBuffer buffer);

    /**
     * <p>Releases the data of the given fragment.
     *
     * @param ssu - The Smooth Streaming URL that uniquely identifies the fragment
     */
    public void releaseFragment(final ContentSessionContext context, final SmoothStreamingURI ssu);

    /**
     * <p>Returns true if the fragment is stored in the content store, false otherwise.
     * @param ssu - The Smooth Streaming URL that uniquely identifies the fragment
     */
    public boolean isFragmentAvailable(final ContentSessionContext context, final SmoothStreamingURI ssu);

    /**
     * Similar to isFragmentAvailable but return true if the url's associated fragment is available at any quality.
     * @param ssu - The Smooth Streaming URL that uniquely identifies the fragment
     */
    public boolean isAnyFragmentAvailable(final ContentSessionContext context, final SmoothStreamingURI ssu);

    /**
     * Returns the alternative uri with the best quality available
     * @param ssu - The Smooth Streaming URL to search for
     */
    public SmoothStreamingURI getBestQualityAvailable(final ContentSessionContext context, final SmoothStreamingURI ssu) throws ContentException;

    /**
    * Get size of fragment
    * @return value to indicate fragment size
    */
    public int getFragmentSize(final ContentSessionContext context, final SmoothStreamingURI ssu);

    /**
     * <p>Retrieve the specified fragment data from the content store. Buffers returned by this method are given back
     * with {@link #releaseBuffer(ContentSessionType, ByteBuffer)}.
     *
     * @param ssu a unique URL identifying the fragment
     * @throws ContentException if the fragment could not be loaded
     */
    @Nonnull
    public ByteBuffer loadFragment(ContentSessionContext context,
                                   SmoothStreamingURI ssu) throws ContentException;

    /**
     * <p>Stores a fragment in the content store.
     *
     * @param ssu a unique URL identifying the fragment
     * @param data the input stream providing the fragment data
     * @param length the length of the fragment data
     * @throws ContentException if the fragment could not be stored
     */
    public void storeFragment(ContentSessionContext context,
                              SmoothStreamingURI ssu,
                              InputStream data,
                              int length,
                              @Nullable String encoding)  throws ContentException;

    /**
     * <p>Stores a fragment in the content store after validating it.
     *
     * @param ssu a unique URL identifying the fragment
     * @param data the input stream providing the fragment data
     * @param validator validates the fragment before it is stored
     * @throws ContentException if the fragment could not be stored or validated
     */
    public void validateAndStoreFragment(ContentSessionContext context,
                                         SmoothStreamingURI ssu,
                                         InputStream data,
                                         int length,
                                         FragmentValidator validator,
                                         @Nullable String encoding) throws ContentException;

    /**
     * <p>Delete a fragment from the content store after an error.
     *
     * @param ssu a unique URL identifying the fragment
     */
    public void deleteErroredFragment(ContentSessionContext context,
                                      SmoothStreamingURI ssu);

    /**
     * <p>Delete the fragment stored at the given bitrate from the content store.
     */
    public void deleteFragmentAtQuality(final ContentSessionType type,
                                        final File storagePath,
                                        final PlayableContent content,
                                        final String encodeId,
                                        final Integer bitrate,
                                        final SmoothStreamingURI ssu);

    /**
     * <p>Returns true if the named stat file for the given stream is stored in the content store.
     */
    public boolean isStatFileAvailable(final ContentSessionContext context, final StreamIndex stream, final String statName);

    /**
     * Load an entire stat file from the store.
     *
     * @return {@link ByteBuffer} containing the stat file content.
     * @throws ContentException if the stat file could not be loaded
     */
    @Nonnull
    public ByteBuffer loadStatFile(ContentSessionContext context, StreamIndex stream, String statName) throws ContentException;

    /**
     * Stores a stat file in the content store.
     *
     * @param length the length of the stat file data
     * @throws ContentException if the stat file could not be stored
     */
    public void storeStatFile(ContentSessionContext context,
                              StreamIndex stream,
                              InputStream stat,
                              int length,
                              String statName) throws ContentException;

    /**
     * Identify this content store's type
     */
    @Nonnull
    ContentStoreType getContentStoreType(@Nonnull ContentSessionType sessionType);

    /**
     * Takes explicit key parts (session type, storage path, content, encode ID) rather than a
     * session context, like the manifest methods and deleteFragmentAtQuality. The encode ID may be
     * null. Decorators that rewrite keys must rewrite them here in the same way as on store, or
     * the content they stored will not be found. Buffers returned by loadFragment go back through
     * releaseBuffer for the same session type.
     */
    public void deleteErroredContent(final ContentSessionType type,
                                     final File storagePath,
                                     final PlayableContent content,
                                     @Nullable final String encodeId);
}
