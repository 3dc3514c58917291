package com.amazon.avod.content;

import com.amazon.avod.content.downloading.FragmentValidator;
import com.amazon.avod.content.smoothstream.SmoothStreamingURI;
import com.amazon.avod.content.smoothstream.manifest.StreamIndex;
import com.amazon.avod.content.smoothstream.storage.SmoothStreamingContentStore;
import com.amazon.avod.media.framework.MediaComponent;

import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Every fragment method takes the same locating arguments: session type, cache directory, content,
 * playback identifier and URI. Stat-file methods use a StreamIndex and file name in place of the
 * URI.
 */
public interface MediaComponentContentStore extends MediaComponent, SmoothStreamingContentStore  {

    /**
     * Checks if a requested fragment is available at 'exactly' that URI's quality level,
     * without downloading from remote source. This returns true only if it is an exact match.
     *
     * @param context the type of content session.
     * @param fragmentCacheDir the directory where fragments are stored.
     * @param playableContent container for content metadata
     * @param playbackIdentifier a guid indicating the current view event
     * @param uri A {@link SmoothStreamingURI} containing the location of the fragment.
     * @return Whether the fragment is available locally and is an exact match
     */
    boolean isFragmentAvailable(ContentSessionType context,
                                          File fragmentCacheDir,
                                          PlayableContent playableContent,
                                          String playbackIdentifier,
                                          SmoothStreamingURI uri);

    /**
     * Checks if fragment for the requested URI exists, at any quality present in cache.
     *
     * @param context the type of content session.
     * @param fragmentCacheDir the directory where fragments are stored.
     * @param playableContent container for content metadata
     * @param playbackIdentifier a guid indicating the current view event
     * @param uri A {@link SmoothStreamingURI} containing the location of the fragment.
     * @return Whether or not the fragment is available locally.
     */
    boolean isAnyFragmentAvailable(ContentSessionType context,
                                   File fragmentCacheDir,
                                   PlayableContent playableContent,
                                   String playbackIdentifier,
                                   SmoothStreamingURI uri);

    /**
     * Returns the stored bytes for the fragment at the given URI. Failures are reported through
     * ContentException. isFragmentAvailable tells whether this exact quality is present, and
     * isAnyFragmentAvailable whether any quality is.
     */
    ByteBuffer loadFragment(ContentSessionType context,
                            File fragmentCacheDir,
                            PlayableContent playableContent,
                            String playbackIdentifier,
                            SmoothStreamingURI uri
                            ) throws ContentException;


    /**
     * Stores length bytes read from in under the given URI. length is an int, so one fragment is
     * limited to Integer.MAX_VALUE bytes. eTag may be null.
     */
    void storeFragment(ContentSessionType context,
                       File fragmentCacheDir,
                       PlayableContent playableContent,
                       String playbackIdentifier,
                       SmoothStreamingURI uri,
                       InputStream in, int length, @Nullable String eTag)
                       throws ContentException;


    /**
     * Takes the same arguments as storeFragment plus a FragmentValidator for the incoming data.
     * eTag may be null here too.
     */
    void validateAndStoreFragment(ContentSessionType context,
                                  File fragmentCacheDir,
                                  PlayableContent playableContent,
                                  String playbackIdentifier,
                                  SmoothStreamingURI uri,
                                  InputStream in, int length, FragmentValidator validator, @Nullable final String eTag)
                                  throws ContentException;

    /**
     * Deletes the fragment at all qualities. Existing holders will have their associated fragment
     * deleted from the store as soon as they release their references on it.
     */
    void deleteFragmentAtAllQualities(ContentSessionType context,
                     File fragmentCacheDir,
                     PlayableContent content,
                     String playbackIdentifier, SmoothStreamingURI uri);

    /**
     * Gets the Size of the requested video fragment in bytes.
     * <p>
     * If it doesn't exist, 0 is returned.
     */
    int getFragmentSize(ContentSessionType context,
                        File fragmentCacheDir,
                        PlayableContent playableContent,
                        String playbackIdentifier, SmoothStreamingURI uri);

    /**
     * Retrieves the best quality available for a fragment.
     *
     * @param contextType of this view event, e.g. download, playback or preview.
     * @param fragmentCacheDir the directory where fragments are stored.
     * @param playableContent container for content metadata
     * @param playbackIdentifier a guid indicating the current view event
     * @param uri A {@link SmoothStreamingURI} for the requested fragment.
     * @return The highest quality available
     */
    SmoothStreamingURI getBestQualityAvailable(ContentSessionType contextType,
                                               File fragmentCacheDir,
                                               PlayableContent playableContent,
                                               String playbackIdentifier,
                                               SmoothStreamingURI uri) throws ContentException;

    /**
     * Loads a stat file and returns it into a byte buffer.
     * This method is prohibited to use for loading data fragments.
     */
    ByteBuffer loadStatFile(final ContentSessionType contextType,
                            final File baseDir,
                            final PlayableContent playableContent,
                            final String playbackIdentifier,
                            final StreamIndex streamIndex,
                            final String statFile) throws ContentException;

    /**
     * A safe way of storing stat file (avoids interfering with the reservation system)
     */
    void storeStatFile(final ContentSessionType contextType,
                       final File baseDir,
                       final PlayableContent playableContent,
                       final String playbackIdentifier,
                       final StreamIndex streamIndex,
                       final InputStream responseStream,
                       final int length,
                       final String statFileName)  throws ContentException;

    /**
     * Check if a statFile is available, used to avoid triggering heurisitic
     * when bootstrapped data is already available
     *
     * @return true if statfile is available
     */
    boolean isStatFileAvailable(final ContentSessionType contextType,
                                final File baseDir,
                                final PlayableContent playableContent,
                                final String playbackIdentifier,
                                final StreamIndex streamIndex,
                                final String statFileName);

    /**
     * Allow user of the store to release their reference on content without actually removing it, making this
     * content deletable when it is no longer needed
     *
     * @param contextType that is calling this call
     * @param fragmentCacheDir the directory where fragments are stored.
     * @param playableContent the content to be deleted
     * @param playbackIdentifier the unique id of this playback
     * @param uri the fragment to be released
     *
     * @exception NullPointerException if any parameter is null
     * @exception IllegalStateException if contextType have not taken ownership of uri and
     * request this operation.
     */
    void releaseFragmentReferences(@Nonnull ContentSessionType contextType,
                                   @Nonnull File fragmentCacheDir,
                                   @Nonnull PlayableContent playableContent,
                                   @Nonnull String playbackIdentifier,
                                   @Nonnull SmoothStreamingURI uri);

}
