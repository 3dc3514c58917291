package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.EventMessage;
import com.amazon.avod.content.smoothstream.Fragment;
import com.amazon.avod.content.smoothstream.Mp4FragmentParser;
import com.amazon.avod.media.framework.libraries.PlaybackNativeLibrariesLoader;
import com.amazon.avod.media.framework.memory.DirectBuffer;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * An implementation of Mp4FragmentParser that supports CVBR assets.
 */
public class CVBRSupportedFragmentParser implements Mp4FragmentParser {

    private final Mp4FragmentJni mFragmentJni;
    private final int mDashParserFlags;
    /**
     * Guards the single native parser, so parse, validate and release never run on it at the same
     * time.
     */
    private final Object mSyncObj = new Object();
    /**
     * Copy-on-write lets listeners be added or removed while handleEmsg iterates; each iteration
     * sees a fixed snapshot.
     */
    private final Collection<EventMessageListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * This flag and the parser flags are read once here, so later config changes are not seen by
     * this parser.
     */
    private final boolean mShouldSupportSignedCompositionTimeOffset;

    /**
     * Takes the JNI wrapper directly instead of building one from a library loader.
     */
    CVBRSupportedFragmentParser(@Nonnull final Mp4FragmentJni mp4FragmentJni,
                                @Nonnull final SmoothStreamingPlaybackConfig config) {
        mFragmentJni = checkNotNull(mp4FragmentJni, "mp4FragmentJni");
        mDashParserFlags = checkNotNull(config, "config").getDashParserFlags();
        mShouldSupportSignedCompositionTimeOffset = config.shouldSupportSignedCompositionTimeOffset();
    }


    public CVBRSupportedFragmentParser(@Nonnull final PlaybackNativeLibrariesLoader nativeLibraryLoader,
                                       @Nonnull final SmoothStreamingPlaybackConfig config) {
        this(new Mp4FragmentJni(nativeLibraryLoader), config);
    }

    @Override
    public void addEventMessageListener(@Nonnull final EventMessageListener listener) {
        mListeners.add(checkNotNull(listener, "listener"));
    }

    @Override
    public void removeEventMessageListener(@Nonnull final EventMessageListener listener) {
        mListeners.remove(checkNotNull(listener, "listener"));
    }

    /**
     * Parses a fragment.  The fragData byte array is copied into the given direct buffer, which
     * is then parsed.
     *
     * @param fragData The byte stream to parse.
     * @param offset Offset into a byte array that tells where the data resides.  Allows for
     *               restricted amount of data to be processed in one execution
     * @param length The length of the data coming in
     * @param isAudioFragment Indicate whether the fragment is an audio track
     * @param directByteBuffer A direct byte buffer that receives the fragment data.  This param
     *                         is strictly required and should never be null.
     * @return A Fragment
     * @throws ContentException
     */
    @Nonnull
    @Override
    public Fragment parse(final byte[] fragData,
                          final int offset,
                          final int length,
                          final boolean isAudioFragment,
                          @Nonnull final DirectBuffer directByteBuffer) throws ContentException {
        // The ContentException from parseInternal passes straight to the caller.
        return parseInternal(fragData, offset, length, isAudioFragment, directByteBuffer);
    }

    @Nonnull
    @Override
    public Fragment parse(final ByteBuffer fragmentByteBuffer, final boolean isAudio)
            throws ContentException {
        // Event-message listeners are notified while this lock is held.
        synchronized (mSyncObj) {
            return handleEmsg(mFragmentJni.parse(fragmentByteBuffer, isAudio, mDashParserFlags, mShouldSupportSignedCompositionTimeOffset));
        }
    }

    @Override
    public void release() {
        synchronized (mSyncObj) {
            // Takes the same lock as parsing, so release waits for any parse in progress.
            mFragmentJni.release();
        }
    }




    /**
     * Validates a fragment by parsing it.  The fragData byte array is copied into the given
     * direct buffer, which is then parsed.
     *
     * @param fragData - A byte array that contains the fragment data to be parsed
     * @param offset - Offset into a byte array that tells where the data resides  Allows for
     *                 restricted amount of data to be processed in one execution
     * @param length - The length of the data coming in
     * @param checkPosition - not used
     * @param isAudioFragment - Indicate whether the fragment is an audio track
     * @param directByteBuffer A direct byte buffer that receives the fragment data.  This param
     *                         is strictly required and should never be null.
     * @return true when parsing succeeded
     */
    @Override
    public boolean validate(final byte[] fragData,
                          final int offset,
                          final int length,
                          final boolean checkPosition, //not used
                          final boolean isAudioFragment,
                          @Nonnull final DirectBuffer directByteBuffer) throws ContentException {

        // Parsing throws if the fragment is invalid
        parseInternal(fragData, offset, length, isAudioFragment, directByteBuffer);
        // Only reached if parsing did not throw; failure is reported as ContentException, never as
        // false.
        return true;
    }

    @Override
    public boolean validate(final ByteBuffer byteBuffer, final boolean isAudio)
            throws ContentException {
        synchronized (mSyncObj) {
            // Validation also notifies event-message listeners, the same as a real parse.
            handleEmsg(mFragmentJni.parse(byteBuffer, isAudio, mDashParserFlags, mShouldSupportSignedCompositionTimeOffset));
        }
        return true;
    }

    private Fragment parseInternal(final byte[] fragData, final int offset, final int length,
                                   final boolean isAudioFragment, @Nonnull final DirectBuffer directByteBuffer) throws ContentException {

        synchronized (mSyncObj) {
            // The byte array is copied into the direct buffer under the lock, so no other parse
            // can write to it between the copy and the native parse.
            directByteBuffer.ensureCapacity(length);
            directByteBuffer.getByteBufferForWriting().put(fragData, offset, length);
            return handleEmsg(mFragmentJni.parse(directByteBuffer, isAudioFragment, mDashParserFlags, mShouldSupportSignedCompositionTimeOffset));
        }
    }

    /**
     * Listeners are called only when the fragment has event messages, and every listener gets the
     * same collection; the fragment is returned either way.
     */
    private Fragment handleEmsg(final Fragment fragment) {
        final Collection<EventMessage> eventMessages = fragment.getEventMessages();
        if (!eventMessages.isEmpty()) {
            for (final EventMessageListener listener : mListeners) {
                listener.onEventMessage(eventMessages);
            }
        }
        return fragment;
    }

}
