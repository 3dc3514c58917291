package com.amazon.avod.content;

import com.amazon.avod.content.smoothstream.manifest.ProtectionHeader;
import com.amazon.avod.drm.widevine.WidevineHeader;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.util.Base64;
import com.google.common.base.Preconditions;
import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A class that is used to track the state of a session with respect to key rotation.
 */
public class KeyRotationState {

    //used to uniquely identify an id.
    private volatile String mVideoPsshIdentifier;
    private volatile String mAudioPsshIdentifier;
    /**
     * Until this is set, checkKeyRotated reports no rotation. It is set only after both
     * identifiers are computed, so if initialize throws, the flag stays false and initialize may
     * be called again.
     */
    private volatile boolean mIsInitialized = false; // Start in an uninitialized state.

    /**
     * Used for initializing the object to the correct state.
     * @param videoHeader - Contains the corresponding ProtectionHeader for the video of this
     *     playback session. Can be null.
     * @param audioHeader - Contains the corresponding ProtectionHeader for the audio of this
     *     playback session. Can be null.
     * @throws java.lang.IllegalStateException if this method is called more than once.
     */
    public void initialize(@Nullable final ProtectionHeader videoHeader,
                           @Nullable final ProtectionHeader audioHeader) throws IOException {
        //This should only be called once.
        Preconditions.checkState(!mIsInitialized,
                "initialize has already been invoked previously.");
        // If extracting an identifier throws here, mIsInitialized is never set, so the one-call
        // check does not block a retry.
        this.updatePsshInternal(videoHeader, audioHeader);
        mIsInitialized = true;
    }

    /**
     * Method used to updating the pssh used by the current session.
     *
     * @param videoFragmentProtectionHeader a ProtectionHeader object that contains a pssh; not null
     * @param audioFragmentProtectionHeader a {@code ProtectionHeader} object that contains a pssh
     * which will be used for the audio equivalent
     * @throws IOException If it could not extract a pssh id.
     * @throws java.lang.IllegalStateException if this method is called before initialize.
     * @throws java.lang.NullPointerException  if videoFragmentProtectionHeader is null
     */
    public void updatePssh(@Nonnull final ProtectionHeader videoFragmentProtectionHeader,
                           @Nullable final ProtectionHeader audioFragmentProtectionHeader)
                           throws IOException {
        // Video is required here but audio may be null. A null audio header clears the stored
        // audio identifier.
        Preconditions.checkState(mIsInitialized, "initialize() must be called!");
        Preconditions.checkNotNull(videoFragmentProtectionHeader, "videoFragmentProtectionHeader");
        updatePsshInternal(videoFragmentProtectionHeader, audioFragmentProtectionHeader);
    }

    /**
     * Used to get the corresponding id that identifies the encryption scheme of the given
     * ProtectionHeader. This id must be consistent for the current playback session. If a new
     * id is encountered we can infer that a key change was used.
     *
     * @param pssh a {@code ProtectionHeader} object that contains a pssh; not null
     * @throws NullPointerException If pssh is null
     * @throws IOException If it could not extract a pssh id.
     */
    String getIdentifierFromPSSH(@Nonnull final ProtectionHeader pssh) throws IOException {
        Preconditions.checkNotNull(pssh, "pssh");
        final DrmScheme scheme = pssh.getDrmScheme();
        // Only Widevine and PlayReady are accepted. Any other scheme throws
        // IllegalArgumentException before any decoding.
        Preconditions.checkArgument(scheme == DrmScheme.WIDEVINE || scheme == DrmScheme.PLAYREADY,
                "Unrecognized DrmScheme:%s", scheme);

        // For Widevine only the first key id is compared, so rotating a later key id in the same
        // header is not seen as a change.
        return scheme == DrmScheme.PLAYREADY ? extractPlayReadyKeyId(pssh) :
                // For Widevine, we store and compare the hex-encoded keyIds
                bytesToHexString(WidevineHeader.WidevineCencHeader
                        .parseFrom(Base64.decode(pssh.getBase64EncodedData()))
                        .getKeyId(0)
                        .toByteArray());
    }

    /**
     * Converts a byte array to a hex string
     */
    private String bytesToHexString(final byte[] bytes){
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Each byte becomes exactly two lowercase hex digits, and negative bytes print
            // unsigned, so {0x0A, (byte) 0xFF} gives "0aff". Locale.US keeps the digits ASCII.
            sb.append(String.format(Locale.US, "%02x", b));
        }
        return sb.toString();
    }

    /**
     * Signals whether the key is rotated
     * @param fragmentProtectionHeader the ProtectionHeader of the fragment
     * @param isVideo signals whether we are checking against video or audio
     * @return true if the key is rotated
     * @throws IOException If it could not extract a pssh id.
     */
    public boolean checkKeyRotated(@Nullable final ProtectionHeader fragmentProtectionHeader,
                          final boolean isVideo) throws IOException{
        // Before initialize, no header counts as a rotation.
        if (!mIsInitialized) {
            return false;
        }
        final String streamPsshIdentifier = isVideo ? mVideoPsshIdentifier
                : mAudioPsshIdentifier;
        // No identifier was recorded for this stream, so any non-null header counts as a rotation
        // and a null header does not.
        if (streamPsshIdentifier == null) {
            return fragmentProtectionHeader != null;
        }
        // When an identifier is known, a null header never counts as a rotation. Identifier
        // extraction can still throw IOException or IllegalArgumentException to the caller.
        return fragmentProtectionHeader != null
                && !streamPsshIdentifier.equals(getIdentifierFromPSSH(fragmentProtectionHeader));
    }

    /**
     * Extracts the key id from a PlayReady PSSH.
     */
    String extractPlayReadyKeyId(final ProtectionHeader pssh) {
        try { // This requires additional parsing
            // Decodes the data as UTF-16LE and takes the text between the first <KID> and the next
            // </KID>. If there is no <KID>, the [1] index throws, and the whole base64 string
            // stands in as the key id.
            return new String(BaseEncoding.base64().decode(pssh.getBase64EncodedData()),
                    "UTF-16LE")
                    .split("<KID>")[1]
                    .split("</KID>")[0];
        } catch(final IllegalStateException | UnsupportedEncodingException |
                IndexOutOfBoundsException e) {
            //Pass on the base64Encoded data as the keyID
            return pssh.getBase64EncodedData();
        }
    }

    /**
     * Private helper method for updating the state of this object.
     */
    private void updatePsshInternal(@Nullable final ProtectionHeader videoHeader,
                                    @Nullable final ProtectionHeader audioFragmentProtectionHeader)
                                    throws IOException {
        // Both identifiers are overwritten on every call, and a null header clears one. If the
        // video extraction throws, nothing changes. If the audio extraction throws, the video
        // identifier has already been replaced.
        mVideoPsshIdentifier = ((videoHeader == null) ? null : getIdentifierFromPSSH(videoHeader));
        mAudioPsshIdentifier = ((audioFragmentProtectionHeader == null) ? null : getIdentifierFromPSSH(audioFragmentProtectionHeader));
    }
}
