package com.amazon.avod.playback.rights;

import com.amazon.avod.content.ContentSession;
import com.amazon.avod.media.framework.error.MediaException;
import com.amazon.avod.media.playback.support.RendererScheme;
import com.amazon.avod.playback.PlaybackEventReporter;
import com.amazon.avod.playback.renderer.RendererSchemeType;

import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Interface for classes that can validate playback rights for a piece of content.
 */
public interface PlaybackRightsValidator {

    /**
     * Validate the playback rights for the device based on the given parameters.
     *
     * @param contentSession
     *      The {@link ContentSession} complete with data obtained for playback.
     * @param eventReportParameters
     *      The parameters to be sent for the event that is reported.
     * @param playbackEnvelope
     *      The PlaybackEnvelope string.
     * @param playbackEventReporter
     *      The {@link PlaybackEventReporter} to use to report this event.
     * @param rendererType
     *      Type of the renderer to get DRM data for.
     * @param rendererScheme
     *      The renderer scheme for the content.
     * @throws MediaException
     *      if the device lacks the required rights.
     */
    void validate(final ContentSession contentSession,
                  final Map<String, String> eventReportParameters,
                  final String playbackEnvelope,
                  final PlaybackEventReporter playbackEventReporter,
                  final RendererSchemeType rendererType,
                  @Nonnull final RendererScheme rendererScheme)
            throws MediaException;
}
