package com.amazon.avod.content.downloading;

import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.config.SmoothStreamingPlaybackConfig;
import com.amazon.avod.content.smoothstream.FragmentValidationMode;
import com.amazon.avod.content.smoothstream.Mp4FragmentParser;
import com.amazon.avod.media.framework.memory.DirectBuffer;
import com.amazon.avod.media.framework.memory.GrowableBuffer;
import com.amazon.avod.media.framework.resources.SurgingDirectBufferPool;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.util.DataUnit;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Fragment validator will run a configured validation method to detect
 * corruption of downloaded content.
 */
public class FragmentValidator {

    private final FragmentValidationMode mFragmentValidationMode;
    private final SurgingResourcePool<DirectBuffer> mFragmentValidationBufferPool;
    private final Mp4FragmentParser mMp4FragmentParser;

    private static final int BUFFER_POOL_INITIAL_CAPACITY = 0;
    /**
     * The pool starts with no buffers. Each scrap buffer it creates starts at 256 kilobytes.
     */
    private static final int INITIAL_BUFFER_SIZE_BYTES = (int) DataUnit.KILOBYTES.toBytes(256f);

    /**
     * Constructor.
     *
     * @param validator fragment validator.
     * @param playbackConfig to retrieve values from config file eg. FragmentValidationMode.
     */
    public FragmentValidator(@Nonnull final Mp4FragmentParser validator,
                             final SmoothStreamingPlaybackConfig playbackConfig) {
        // The mode is read once, so a later config change does not affect this instance.
        this.mFragmentValidationMode = playbackConfig.getDownloadValidationMode();
        this.mMp4FragmentParser = validator;
        this.mFragmentValidationBufferPool = new SurgingDirectBufferPool(BUFFER_POOL_INITIAL_CAPACITY,
                INITIAL_BUFFER_SIZE_BYTES);
    }

    /**
     * Validates the downloaded bytes of a fragment and returns an InputStream which
     * will read only the bytes of the fragment.
     *
     * @param source the input stream with fragment data.
     * @param fragmentSizeInBytes the fragment size in bytes.
     * @param isFile indicates whether the stream is buffered file or other type.
     * @param recycledBuffer in which to store the fragment bytes randomly accessible
     *        instead of streaming.
     * @param originalUrl the original URL requested
     * @return an input stream with only the fragment data exposed.
     */
    public InputStream openValidatedStream(@Nonnull final InputStream source,
            final int fragmentSizeInBytes,
            final boolean isFile,
            @Nonnull final GrowableBuffer recycledBuffer,
            @Nullable final URL originalUrl) throws ContentException {
        PlayerDLog.devf("validating fragment with mode %s", this.mFragmentValidationMode.name());
        // With validation off, the caller gets the raw source without reading it. That stream is
        // not limited to fragmentSizeInBytes.
        if (mFragmentValidationMode == FragmentValidationMode.NONE) {
            return source;
        }

        //Use the MP4 fragment parser.
        final DirectBuffer scrap = mFragmentValidationBufferPool.requestResource();

        // The scrap buffer is requested before the try and released in finally, so it goes back to
        // the pool on every path.
        try {
            // recycledBuffer is reused and may be larger than this fragment. Bytes past
            // fragmentSizeInBytes can be left over from earlier use, which is why the returned
            // stream is limited.
            recycledBuffer.ensureCapacity(fragmentSizeInBytes);
            final byte[] fragmentBytes = recycledBuffer.getBuffer();

            // If the source ends before fragmentSizeInBytes bytes, this throws. The catch below
            // turns that into a CDN_ERROR.
            ByteStreams.readFully(source, fragmentBytes, 0, fragmentSizeInBytes);
            // Only HEADER_ONLY asks the parser for a header check. Any other mode except NONE
            // validates the whole fragment.
            final boolean isValid = this.mMp4FragmentParser.validate(fragmentBytes,
                                    /* offset= */ 0,
                                    /* size= */ fragmentSizeInBytes,
                                   (mFragmentValidationMode == FragmentValidationMode.HEADER_ONLY),
                                   isFile,
                                   scrap);

            if (!isValid) {
                throw new ContentException(ContentException.ContentError.CDN_ERROR,
                        "fragment failed validation!",
                        /* cause= */ null,
                        originalUrl);
            }
            //The buffer is limited to 'fragmentSizeInBytes' so that it won't read any unintended
            // bytes from the validation buffer.
            return ByteStreams.limit(new ByteArrayInputStream(fragmentBytes), fragmentSizeInBytes);
        } catch (final Exception e) {
            // Every failure lands here, including the invalid-fragment exception thrown above.
            // Callers always see CDN_ERROR with the original failure as the cause.
            PlayerDLog.warnf("Fragment validation failed with: %s", e);
            throw new ContentException(ContentException.ContentError.CDN_ERROR,
                    "fragment validation threw unexpected exception!",
                    e,
                    originalUrl);
        } finally {
            mFragmentValidationBufferPool.releaseResource(scrap);
        }
    }

    /**
     * Perform validation of fragment instead of content.
     *
     * @param fragment the fragment downloaded.
     * @param isFile indicates whether the stream is buffered file or other type.
     *
     * @return flag whether validation succeeded.
     */
    public boolean validate(@Nonnull final ByteBuffer fragment,
                            final boolean isFile) throws ContentException {
        PlayerDLog.devf("validating fragment with mode %s", this.mFragmentValidationMode.name());
        // NONE short-circuits, so the parser is never called and the result is always true.
        return mFragmentValidationMode == FragmentValidationMode.NONE
                || mMp4FragmentParser.validate(fragment, isFile);
    }
}
