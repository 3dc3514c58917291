/*
 * Chooses how a playback's media will be decrypted. When an exchange URL is present it builds a
 * DRM context around the shared DRM system, and otherwise it returns a clear-content context with
 * no DRM. The offline flag becomes a consumption type, and every other argument passes through
 * unchanged.
 */
package com.amazon.avod.drm;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.playback.VideoSpecification;
import com.amazon.avod.media.playback.support.ConsumptionType;
import com.amazon.avod.playback.drm.DrmScheme;
import com.amazon.avod.playback.renderer.RendererSchemeType;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class DrmDecryptionContextFactory implements DecryptionContextFactory {

    private final BaseDrmSystem mBaseDrmSystem;

    public DrmDecryptionContextFactory(BaseDrmSystem baseDrmSystem) {
        mBaseDrmSystem = baseDrmSystem;
    }

    @Nonnull
    @Override
    public DecryptionContext newDecryptionContext(VideoSpecification videoSpecification,
                                                  boolean isOfflinePlayback,
                                                  String currentExchangeUrl,
                                                  @Nullable String dsid,
                                                  boolean isLocalPlayback,
                                                  @Nonnull DrmScheme drmScheme,
                                                  @Nonnull RendererSchemeType rendererSchemeType,
                                                  @Nullable ContentSession contentSession) {
        // Only the exchange URL decides whether content is treated as protected; when it is null,
        // drmScheme, dsid and the other arguments are ignored.
        if (currentExchangeUrl != null) {
            // Example: isOfflinePlayback true gives Download, and false gives Streaming.
            ConsumptionType consumptionType = isOfflinePlayback ? ConsumptionType.Download : ConsumptionType.Streaming;
            return new DrmDecryptionContext(mBaseDrmSystem, consumptionType, videoSpecification, currentExchangeUrl, dsid, isLocalPlayback, drmScheme, rendererSchemeType, contentSession);
        } else {
            return new ClearContentDecryptionContext();
        }
    }
}
