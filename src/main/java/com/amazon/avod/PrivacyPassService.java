package com.amazon.avod;

import com.amazon.avod.media.playback.ContentType;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Interface for client to attest its capability to handle privacy pass verification
 */
public interface PrivacyPassService {

    /**
     * Attest a device to the service
     * @param type content type the device wants to attest
     * @param purposes purpose of attesting
     */
    void attestDevice(@Nonnull final ContentType type, @Nonnull final List<String> purposes);
}
