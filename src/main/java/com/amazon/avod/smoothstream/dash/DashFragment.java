/*
 * Wraps one MP4 fragment buffer and answers sample queries by passing the buffer and the parser
 * flags to the native fragment interface on each call. Sample count, fragment presentation time,
 * PSSH header, event messages and codec private data are fetched lazily and cached in fields after
 * first use. Call initialize after construction so that, for video with signed composition offsets
 * enabled, the first sample's presentation time is read and later subtracted from sample times.
 * release frees the native fragment and returns the direct buffer to a pool when both are present.
 */
package com.amazon.avod.smoothstream.dash;

import com.amazon.avod.content.smoothstream.EventMessage;
import com.amazon.avod.content.smoothstream.Fragment;
import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.media.framework.memory.DirectBuffer;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.amazon.avod.util.Base64;
import com.amazon.avod.util.PlayerDLog;

import java.nio.ByteBuffer;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Represents a parsed fragment of Dash audio or video content. A fragment is a sequence of media
 * samples, with each such sample represented via a {@link java.nio.ByteBuffer} and can be parsed
 * via the {@link Mp4FragmentJni} class.
 */
public class DashFragment implements Fragment {

    /**
     * Index of the first sample, treated as the IDR sample whose presentation time becomes the
     * offset.
     */
    private static final int IDR_SAMPLE_INDEX = 0;

    private final Mp4FragmentJni mFragmentJni;
    private final ByteBuffer mFragmentBuffer;
    private final boolean mIsAudio;
    private final DirectBuffer mDirectBuffer;
    private final int mBehaviorFlags;
    /**
     * These cached native results use null to mean not yet fetched.
     */
    private Collection<EventMessage> mEventMessages;
    private ProtectionHeader mProtectionHeader;
    private String mCodecPrivateData;
    private Integer mSampleCount;
    private Long mFragmentPresentationTime;
    private final boolean mShouldSupportSignedCompositionTimeOffset;

    //Only used for video.  This is the presentation time of the first (IDR) sample
    private long mIDRCompositionTimeOffset;

    public DashFragment(@Nonnull final Mp4FragmentJni fragmentJni,
                        @Nonnull final ByteBuffer fragment,
                        final boolean isAudio,
                        final int dashParserFlags,
                        @Nullable final DirectBuffer directBuffer,
                        final boolean shouldSupportSignedCompositionTimeOffset) {
        mFragmentJni = checkNotNull(fragmentJni, "fragmentJni");
        mFragmentBuffer = checkNotNull(fragment, "fragmentBuffer");
        mIsAudio = isAudio;
        mBehaviorFlags = dashParserFlags;
        mDirectBuffer = directBuffer;
        mShouldSupportSignedCompositionTimeOffset = shouldSupportSignedCompositionTimeOffset;
        // Zero means no offset, so presentation times pass through unchanged until initialize
        // reads one.
        mIDRCompositionTimeOffset = 0l;
    }

    public DashFragment initialize() {
        if (mShouldSupportSignedCompositionTimeOffset) {
            if (!mIsAudio) {
                // A failed lookup only logs a warning and leaves the offset at zero, so sample
                // times are then reported unshifted instead of failing setup.
                try {
                    mIDRCompositionTimeOffset = mFragmentJni.getPresentationTime(mFragmentBuffer, IDR_SAMPLE_INDEX, mBehaviorFlags);
                } catch (final Exception e) {
                    PlayerDLog.warnf("Unable to getPresentationTime for %s : %s", mFragmentJni, e.getMessage());
                }
            }
        }
        return this;
    }

    @Override
    public int getSampleCount() {
        // The boxed Integer lets null mark an unfetched count, so the native call happens once.
        if (mSampleCount == null) {
            mSampleCount = mFragmentJni.getSampleCount(mFragmentBuffer, mBehaviorFlags);
        }

        return mSampleCount;
    }

    @Override
    public long getSampleSize(final int sampleIndex) {
        return mFragmentJni.getSampleSize(mFragmentBuffer, sampleIndex, mBehaviorFlags);
    }

    @Override
    public long getSampleDuration(final int sampleIndex) {
        return mFragmentJni.getSampleDuration(mFragmentBuffer, sampleIndex, mBehaviorFlags);
    }

    @Override
    public long getFragmentPresentationTime() {
        if (mFragmentPresentationTime == null) {
            mFragmentPresentationTime = mFragmentJni.getFragmentPresentationTime(mFragmentBuffer, mBehaviorFlags);
        }
        return mFragmentPresentationTime;
    }

    @Override
    public long getPresentationTime(final int sampleIndex) {
        final long originalValue = mFragmentJni.getPresentationTime(mFragmentBuffer, sampleIndex, mBehaviorFlags);
        if (mShouldSupportSignedCompositionTimeOffset) {
            // The offset is subtracted only when it is positive and not larger than the sample
            // time; with an offset of 2002, a native time of 5005 becomes 3003, while a time of
            // 1001 is returned unchanged.
            return mIDRCompositionTimeOffset > 0 && originalValue >= mIDRCompositionTimeOffset
                    ? originalValue - mIDRCompositionTimeOffset : originalValue;
        } else {
            return originalValue;
        }
    }

    @Override
    public ByteBuffer getSampleData(final int sampleIndex) {
        return mFragmentJni.getSampleData(mFragmentBuffer, sampleIndex, mBehaviorFlags);
    }

    @Override
    public SampleEncryptionInfo getEncryptionInfo(final int sampleIndex) {
        return mFragmentJni.getEncryptionInfo(mFragmentBuffer, sampleIndex, mBehaviorFlags);
    }

    @Nullable
    @Override
    public ProtectionHeader getPssh(final boolean isPlayReady) {
        if (mProtectionHeader == null) {
            final ByteBuffer byteBuffer = mFragmentJni.getPssh(mFragmentBuffer, isPlayReady, mBehaviorFlags);
            if (byteBuffer == null) {
                mProtectionHeader = null;
            } else {
                // Copies limit bytes from the buffer's current position; if fewer than that
                // remain, ByteBuffer.get throws BufferUnderflowException.
                final int size = byteBuffer.limit();
                final byte[] dst = new byte[size];
                byteBuffer.get(dst, 0, size);

                // The bytes are stored Base64-encoded, tagged PlayReady when the flag is true and
                // Widevine otherwise.
                mProtectionHeader = new DashProtectionHeader(Base64.encodeBytes(dst), isPlayReady ? DrmScheme.PLAYREADY : DrmScheme.WIDEVINE);
            }
        }
        return mProtectionHeader;
    }

    @Nonnull
    @Override
    public Collection<EventMessage> getEventMessages() {
        // Fetched once, so repeated callers share the same collection.
        if (mEventMessages == null) {
            mEventMessages = mFragmentJni.getEventMessages(mFragmentBuffer, mBehaviorFlags);
        }
        return mEventMessages;
    }

    @Nullable
    @Override
    public String getCodecPrivateData() {
        if (mCodecPrivateData == null) {
            mCodecPrivateData = mFragmentJni.getCodecPrivateData(mFragmentBuffer, mIsAudio, mBehaviorFlags);
        }
        return mCodecPrivateData;
    }

    @Override
    public void release(@Nullable final SurgingResourcePool<DirectBuffer> bufferPool) {
        // The native fragment is released every time; the direct buffer goes back to the pool only
        // when a pool is passed and this fragment was built with a buffer.
        mFragmentJni.releaseFragment();
        if (bufferPool != null && mDirectBuffer != null) {
            bufferPool.releaseResource(mDirectBuffer);
        }
    }

    @Nullable
    @Override
    public DirectBuffer getDirectBuffer() {
        // Null when the fragment was constructed without a direct buffer.
        return mDirectBuffer;
    }
}
