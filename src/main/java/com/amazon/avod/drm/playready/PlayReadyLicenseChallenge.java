package com.amazon.avod.drm.playready;

import com.amazon.avod.util.Base64;
import com.amazon.avod.util.PlayerDLog;

import java.io.UnsupportedEncodingException;

import javax.annotation.Nullable;

/**
 * Holds a SOAP challenge from PlayReady along with an optional session id.
 */
public class PlayReadyLicenseChallenge {

    private final byte[] mByteArrayChallenge;
    private final String mSoapChallenge;
    private final byte[] mSessionId;

    public PlayReadyLicenseChallenge(final byte[] soapChallenge, @Nullable final byte[] sessionId) {
        mByteArrayChallenge = soapChallenge;
        // The bytes are decoded with the platform default charset. toString() and asBase64() work
        // from this text, not from the raw array.
        mSoapChallenge = new String(mByteArrayChallenge);
        mSessionId = sessionId;
    }

    /**
     * @return The PlayReady challenge as a 'byte[] array'.
     */
    public byte[] asByteArray() {
        // Returns the stored array itself, not a copy. Changes a caller makes to it are not
        // reflected in the text form.
        return mByteArrayChallenge;
    }

    /**
     * @return The session id, may be null
     */
    @Nullable
    public byte[] getSessionId() {
        return mSessionId;
    }

    public String asBase64() {
        try {
            // Encodes the text re-encoded as UTF-8, so the result matches asByteArray() only when
            // that round trip preserves the bytes.
            return Base64.encodeBytes(mSoapChallenge.getBytes("UTF-8"));
        } catch (final UnsupportedEncodingException ex) {
            // UTF-8 is a valid encoding, so this really is an impossible error.
            PlayerDLog.exceptionf(ex, "Impossible error (UTF-8 is a valid encoding)");
            throw new RuntimeException("Impossible error (UTF-8 is a valid encoding)", ex);
        }
    }

    /*
     * @return The PlayReady challenge as a text.
     */
    @Override
    public String toString() {
        return mSoapChallenge;
    }
}
