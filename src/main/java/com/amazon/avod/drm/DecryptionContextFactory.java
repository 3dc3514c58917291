/*
 * Creates a decryption context for a piece of content, from its video specification, encryption
 * header, offline key details, DRM scheme, renderer type and optional content session.
 */
package com.amazon.avod.drm;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface DecryptionContextFactory
{
    /**
     * The offline key id and content session may be null. The encryption header is unannotated
     * here, but DrmDecryptionContext rejects a null header with NullPointerException.
     */
    @Nonnull
    DecryptionContext newDecryptionContext(final VideoSpecification videoSpecification, final boolean isDashContent,
            final String encryptionHeader, @Nullable final String offlineKeyId, boolean offlineRequest, @Nonnull final DrmScheme drmScheme,
            @Nonnull final RendererSchemeType rendererSchemeType, @Nullable final ContentSession contentSession);
}
