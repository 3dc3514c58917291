/*
 * Read view of one parsed media fragment. It gives per-sample size, duration, data, presentation
 * time and encryption info by index from zero to getSampleCount() minus one, plus fragment-level
 * codec data, protection header and event messages. Its backing buffer can be given back to a pool
 * through release.
 */
package com.amazon.avod.content.smoothstream;

import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.media.framework.memory.DirectBuffer;
import com.amazon.avod.media.framework.resources.SurgingResourcePool;
import com.amazon.avod.playback.sampling.SampleEncryptionInfo;

import java.nio.ByteBuffer;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface Fragment {
    int getSampleCount();

    long getSampleSize(int sampleIndex);

    /**
     * Durations are raw ticks of the quality level's time scale; FragmentUtils converts them to
     * nanoseconds with that scale.
     */
    long getSampleDuration(int sampleIndex);

    ByteBuffer getSampleData(int sampleIndex);

    long getPresentationTime(int sampleIndex);

    long getFragmentPresentationTime();

    @Nullable
    String getCodecPrivateData();

    /*
     * Returns the PSSH (protection system specific header) for the fragment.
     */
    @Nullable
    ProtectionHeader getPssh(boolean useDefaultUUID);

    SampleEncryptionInfo getEncryptionInfo(int sampleIndex);

    @Nullable
    DirectBuffer getDirectBuffer();

    void release(@Nullable  SurgingResourcePool<DirectBuffer> output);

    @Nonnull
    Collection<EventMessage> getEventMessages();
}
