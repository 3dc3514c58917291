/*
 * Contract for a decryption context: setup and teardown steps, a repair hook for initialization
 * failures that may rethrow, and the DRM scheme in use.
 */
package com.amazon.avod.drm;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.drm.DrmScheme;

import javax.annotation.Nonnull;

public interface DecryptionContext
{
    void initialize() throws MediaException;
    
    void shutdown();
    
    void repairDecryptionInitializationFailure(final MediaException exception) throws MediaException;
    
    @Nonnull DrmScheme getDrmScheme();
}
