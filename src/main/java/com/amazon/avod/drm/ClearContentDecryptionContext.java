/*
 * Decryption context for unencrypted content: initialize, shutdown and repair all do nothing, and
 * it reports DrmScheme.NONE.
 */
package com.amazon.avod.drm;

import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.playback.drm.DrmScheme;

import javax.annotation.Nonnull;

/**
 * A decryption context which indicates no decryption is necessary.
 */
class ClearContentDecryptionContext implements DecryptionContext
{
    @Override
    public void initialize()
    {
        
    }

    @Override
    public void shutdown()
    {
        
    }

    /**
     * The exception is neither rethrown nor used, so every repair request is treated as handled.
     */
    @Override
    public void repairDecryptionInitializationFailure(MediaException exception)
    {
        
    }

    @Override @Nonnull
    public DrmScheme getDrmScheme()
    {
        return DrmScheme.NONE;
    }
}
