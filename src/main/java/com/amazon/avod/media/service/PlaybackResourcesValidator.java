package com.amazon.avod.media.service;

import com.amazon.atvplaybackdevice.types.Resource;
import com.amazon.atvplaybackresource.PRSException;
import com.amazon.avod.content.ContentException;
import com.amazon.avod.content.ContentException.ContentError;
import com.amazon.avod.content.urlvending.AudioVideoUrls;
import com.amazon.avod.playbackresource.PlaybackResources;
import com.amazon.avod.playbackresource.PlaybackResourcesWrapper;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2;
import com.amazon.avod.playbackresourcev2.PlaybackResourcesV2Wrapper;
import com.amazon.avod.playbackresourcev2.Prsv2Error;
import com.amazon.avod.playbackresourcev2.ResourceV2;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class that validates {@link PlaybackResources} so that we always send on valid
 * {@link PlaybackResources} further in the workflow.
 */
public class PlaybackResourcesValidator {
    /**
     * Private, so the only instance is the one SingletonHolder creates.
     */
    private PlaybackResourcesValidator() {
    }

    /**
     * Returns the singleton instance of this class.
     * @return Singleton instance of this class.
     */
    public static PlaybackResourcesValidator getInstance() {
        // SingletonHolder is initialised on the first call here. The JVM runs that class
        // initialisation once, even when several threads call at the same time.
        return SingletonHolder.INSTANCE;
    }

    /**
     * This validates the server's response to a PlaybackResources request. It parses the
     * response and also checks for exceptional cases like unavailable videos, etc.
     *
     * @param getPlaybackResourcesResponseWrapper The response from the service.
     * @return returns valid playback resources
     * @throws ContentException in case we don't find PlaybackResources object, or errors in the
     * response.
     */
    @Nonnull
    public PlaybackResources validatePlayerResources(
            @Nonnull final String titleId,
            @Nonnull final Optional<PlaybackResourcesWrapper> getPlaybackResourcesResponseWrapper)
            throws ContentException {

        // An absent wrapper means the call itself failed. This always maps to SERVICE_ERROR,
        // whatever the cause was.
        if (!getPlaybackResourcesResponseWrapper.isPresent()) {

            PlayerDLog.errorf("Error making getPlaybackResources call for %s", titleId);
            throw new ContentException(ContentError.SERVICE_ERROR, "Failed to get player resources");
        }

        // If we didn't get a playback resources, we report a failure.
        if (!getPlaybackResourcesResponseWrapper.get().getPlaybackResources().isPresent()) {

            PlayerDLog.errorf("Error getting PlaybackResources for %s message: %s", titleId,
                              getPlaybackResourcesResponseWrapper.get().getError().get().message.orNull());

            // The service error code is mapped through GetPlaybackResourcesServiceClient, so V1
            // and the client share one mapping.
            throw new ContentException(toContentError(getPlaybackResourcesResponseWrapper.get()
                                                               .getError().get().errorCode.orNull()));
        }

        final PlaybackResources playbackResources =
                getPlaybackResourcesResponseWrapper.get().getPlaybackResources().get();

        final Optional<AudioVideoUrls> audioVideoUrls = playbackResources.getAudioVideoUrls();

        // Both conditions are required. An unentitled response with URLs, or an entitled one
        // without URLs, still takes the error path.
        if (playbackResources.isEntitled() && audioVideoUrls.isPresent()) {
            return playbackResources;
        } else {
            // Stays null when neither PlaybackUrls nor PlaybackSettings has an error entry.
            // toContentError then receives null.
            String contentErrorCode = null;

            // Logging information regarding the errors we get
            Map<Resource, PRSException> errorsByResource = playbackResources.getErrorsByResource();

            // PlaybackUrls is checked first, so its code wins when both resources report errors.
            // Only that one is logged.
            if (errorsByResource.containsKey(Resource.PlaybackUrls)) {
                contentErrorCode = errorsByResource.get(Resource.PlaybackUrls).errorCode.orNull();

                PlayerDLog.errorf("Error getting PlaybackUrls for %s message: %s", titleId,
                                  errorsByResource.get(Resource.PlaybackUrls).message.orNull());

            } else if (errorsByResource.containsKey(Resource.PlaybackSettings)) {
                contentErrorCode =
                        errorsByResource.get(Resource.PlaybackSettings).errorCode.orNull();

                PlayerDLog.errorf("Error getting PlaybackSettings for %s message: %s", titleId,
                                  errorsByResource.get(Resource.PlaybackSettings).message.orNull());
            }

            // Reached on every non-valid response, so this branch always throws.
            throw new ContentException(toContentError(contentErrorCode));
        }
    }

    /**
     * This parses the playback resources response for playerv2. It checks for valid urls
     * and any errors.
     *
     * @param playbackResourcesResponseWrapper the playback resources v2 response wrapper.
     * @throws ContentException in case we don't find PlaybackResources object, or errors in the
     * response.
     */
    public PlaybackResourcesV2 validatePlayerResourcesV2(
        @Nonnull final String titleId,
        @Nonnull final Optional<PlaybackResourcesV2Wrapper> playbackResourcesResponseWrapper)
        throws ContentException {
        // Explicit null checks here, which V1 does not make.
        Preconditions.checkNotNull(titleId, "titleId");
        Preconditions.checkNotNull(playbackResourcesResponseWrapper, "resourcesWrapper");

        if (!playbackResourcesResponseWrapper.isPresent()) {
            PlayerDLog.errorf("Error making getPlaybackResources call for %s", titleId);
            throw new ContentException(ContentError.SERVICE_ERROR, "Failed to get player resources");
        }

        // If we didn't get a playback resources, we report a failure.
        if (!playbackResourcesResponseWrapper.get().getPlaybackResources().isPresent()) {
            PlayerDLog.errorf("Error getting PlaybackResources for %s message: %s", titleId,
                              playbackResourcesResponseWrapper.get().getError().get().getMessage().orNull());

            // Unlike V1, the code is not mapped. It only appears in the message, and the error is
            // always SERVICE_ERROR.
            throw new ContentException(ContentError.SERVICE_ERROR,
                                       String.format("Failed to get player resources with code %s",
                                                     playbackResourcesResponseWrapper
                                                         .get()
                                                         .getError()
                                                         .get()
                                                         .getCode()
                                                         .orNull()));
        }

        final PlaybackResourcesV2 playbackResourcesV2 =
            playbackResourcesResponseWrapper.get().getPlaybackResources().get();

        // Either DASH (AudioVideoUrls) or Sye URLs is enough. This runs before the error lookup,
        // so a response with neither URL set gets this generic error even if a PlaybackUrls error
        // exists.
        if (!playbackResourcesV2.getAudioVideoUrls().isPresent()
            && !playbackResourcesV2.getSyeUrls().isPresent()) {
            throw new ContentException(ContentError.SERVICE_ERROR, "No valid DASH or Sye url");
        }

        // Map get returns null when there is no entry. Only a PlaybackUrls error fails the call;
        // errors on other resources pass through.
        Prsv2Error playbackUrlsError =
            playbackResourcesV2.getErrorsByResourceV2().get(ResourceV2.PlaybackUrls);

        // The call fails here even though URLs were present.
        if (playbackUrlsError != null) {
            PlayerDLog.errorf("Error getting PlaybackUrls for %s message: %s", titleId,
                              playbackUrlsError.getMessage().orNull());

            // orNull can pass a null code into the mapping.
            throw new ContentException(toContentError(playbackUrlsError.getCode().orNull()));
        }

        return playbackResourcesV2;
    }

    /**
     * Delegates so that both validation paths map codes the same way.
     */
    private ContentError toContentError(@Nullable String errorCode) {
        return GetPlaybackResourcesServiceClient.toContentError(errorCode);
    }

    public static class SingletonHolder {
        public static final PlaybackResourcesValidator INSTANCE = new PlaybackResourcesValidator();
    }

}
