/*
 * Reads the sticky HDMI audio plug broadcast to learn which encodings the connected receiver
 * accepts, falling back to 16-bit PCM alone when none is plugged in. The constructor keeps a
 * sorted copy so supportsEncoding can binary-search it.
 */
package com.amazon.avod.media.playback.render;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;

import com.google.common.base.Preconditions;

import java.util.Arrays;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Contains the audio encoding capabilities of the receiver currently connected over HDMI.
 */
public final class ReceiverAudioCapabilities {
    public static final ReceiverAudioCapabilities DEFAULT_RECEIVER_AUDIO_CAPABILITIES = new ReceiverAudioCapabilities(
        new int[] { AudioFormat.ENCODING_PCM_16BIT });

    private final int[] mSupportedEncodings;

    /**
     * @return The audio capabilities for the current receiver device.
     */
    public static ReceiverAudioCapabilities getCapabilities(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");

        // A null receiver returns the last sticky broadcast for this action without subscribing to
        // later ones.
        final Intent intent = context.registerReceiver(null, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        // A missing plug-state extra reads as 0, which counts as unplugged.
        if (intent == null || intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 0) {
            return DEFAULT_RECEIVER_AUDIO_CAPABILITIES;
        }
        // Without an encodings extra this passes null, giving an empty set that supports nothing,
        // not even PCM.
        return new ReceiverAudioCapabilities(intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS));
    }

    ReceiverAudioCapabilities(final @Nullable int[] supportedEncodings) {
        if (supportedEncodings != null) {
            mSupportedEncodings = Arrays.copyOf(supportedEncodings, supportedEncodings.length);
            // binarySearch in supportsEncoding gives correct answers only on this sorted array.
            Arrays.sort(mSupportedEncodings);
        } else {
            mSupportedEncodings = new int[0];
        }
    }

    /**
     * Is the given audio encoding among the supported encodings of the receiver?
     */
    public boolean supportsEncoding(int audioEncoding) {
        return Arrays.binarySearch(mSupportedEncodings, audioEncoding) >= 0;
    }
}
