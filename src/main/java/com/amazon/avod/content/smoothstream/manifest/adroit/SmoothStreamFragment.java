/*
 * Wraps an mp4 sampling fragment as the content layer's Fragment, passing per-sample queries
 * (count, size, duration, presentation time, data and encryption info) straight through to it.
 * Fragment-level data that it does not carry comes back as fixed values: null codec private data
 * and protection header, a fragment presentation time of -1, and no event messages. An optional
 * DirectBuffer is kept alongside, so release can free the wrapped fragment and hand the buffer
 * back to a pool.
 */
package com.amazon.avod.content.smoothstream.manifest.adroit;

import com.amazon.avod.content.smoothstream.EventMessage;
import com.amazon.avod.content.smoothstream.Fragment;
import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.media.framework.memory.DirectBuffer;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;
import com.google.common.base.Preconditions;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SmoothStreamFragment implements Fragment {

    @Nonnull
    private final com.amazon.avod.playback.sampling.mp4.Fragment mAdroitFragment;
    @Nullable
    private final DirectBuffer mDirectBuffer;

    public SmoothStreamFragment(@Nonnull final com.amazon.avod.playback.sampling.mp4.Fragment adroitFragment, @Nullable final DirectBuffer directBuffer) {
        // Fails fast with a NullPointerException naming the argument; the buffer alone may be
        // null.
        mAdroitFragment = Preconditions.checkNotNull(adroitFragment, "adroitFragment");
        mDirectBuffer = directBuffer;
    }

    @Override
    @Nullable
    public String getCodecPrivateData() {
        return null;
    }

    @Override
    public int getSampleCount() {
        return mAdroitFragment.getSampleCount();
    }

    @Override
    public long getSampleSize(final int sampleIndex) {
        return mAdroitFragment.getSampleSize(sampleIndex);
    }

    @Override
    public long getSampleDuration(final int sampleIndex) {
        return mAdroitFragment.getSampleDuration(sampleIndex);
    }

    @Override
    public long getPresentationTime(final int sampleIndex) {
        return mAdroitFragment.getPresentationTime(sampleIndex);
    }

    @Nullable
    @Override
    public ByteBuffer getSampleData(final int sampleIndex) {
        return mAdroitFragment.getSampleData(sampleIndex);
    }

    @Override
    public long getFragmentPresentationTime() {
        // Always -1, so callers needing a time must use the per-sample getPresentationTime.
        return -1;
    }

    @Override
    @Nullable
    public ProtectionHeader getPssh(final boolean requestSystemId) {
        return null;
    }

    @Override
    @Nullable
    public SampleEncryptionInfo getEncryptionInfo(final int sampleIndex) {
        return mAdroitFragment.getEncryptionInfo(sampleIndex);
    }

    @Override
    @Nonnull
    public Collection<EventMessage> getEventMessages() {
        // An immutable empty list, so callers cannot add messages to it.
        return Collections.emptyList();
    }

    @Override
    public void release(@Nullable final SurgingResourcePool<DirectBuffer> directBufferPool) {
        // The wrapped fragment is released on every call, but the buffer is returned only when
        // both the pool and the buffer are non-null.
        mAdroitFragment.release();
        if (directBufferPool != null && mDirectBuffer != null) {
            directBufferPool.releaseResource(mDirectBuffer);
        }
    }

    @Override
    @Nullable
    public DirectBuffer getDirectBuffer() {
        // The field is not cleared by release, so the same buffer is still returned afterwards.
        return mDirectBuffer;
    }
}
