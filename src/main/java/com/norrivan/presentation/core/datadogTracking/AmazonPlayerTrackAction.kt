/*
 * Enumerates the player interaction events as TrackAction constants, each exposing its event
 * string through the overridden value property. Each string is an action name, an underscore, then
 * the area it belongs to: amazonPlayer for the main player, amazonPlayerPip for picture-in-picture
 * and amazonPlayerRecommendations for the recommendations overlay.
 */
package com.norrivan.presentation.core.datadogTracking

enum class AmazonPlayerTrackAction(override val value: String) : TrackAction {
    PLAY(value = "play_amazonPlayer"),
    PAUSE(value = "pause_amazonPlayer"),
    FAST_FORWARD(value = "fastForward_amazonPlayer"),
    REWIND(value = "rewind_amazonPlayer"),
    BACK(value = "back_amazonPlayer"),
    SKIP_INTRO(value = "skipIntro_amazonPlayer"),
    SKIP_RECAP(value = "skipRecap_amazonPlayer"),
    BINGE(value = "binge_amazonPlayer"),
    ZOOM_NATIVE(value = "zoomNative_amazonPlayer"),
    ZOOM_FULLSCREEN(value = "zoomFullScreen_amazonPlayer"),
    TRACK_SELECTION(value = "trackSelection_amazonPlayer"),
    TRACK_DIALOG_CLOSE(value = "trackDialogClose_amazonPlayer"),
    AUDIO_TRACK_SELECTED(value = "audioTrackSelected_amazonPlayer"),
    SUBTITLE_TRACK_SELECTED(value = "subtitleTrackSelected_amazonPlayer"),
    RATING_SHOWN(value = "ratingShown_amazonPlayer"),
    PIP_ENTERED(value = "pipEntered_amazonPlayer"),
    PIP_EXITED(value = "pipExited_amazonPlayer"),
    /**
     * PIP_PLAY and PIP_PAUSE keep the play and pause prefixes and differ from PLAY and PAUSE only
     * by suffix, so their values stay distinct.
     */
    PIP_PLAY(value = "play_amazonPlayerPip"),
    PIP_PAUSE(value = "pause_amazonPlayerPip"),

    // Recommendations
    WATCH_CREDITS(value = "watchCredits_amazonPlayerRecommendations"),
    PLAY_RECOMMENDED(value = "play_amazonPlayerRecommendations"),
    MINI_PLAYER(value = "miniPlayer_amazonPlayerRecommendations"),
    RECOMMENDATION_IMAGE(value = "recommendationImage_amazonPlayerRecommendations"),
    /**
     * The value prefix here is close rather than recommendationClose.
     */
    RECOMMENDATION_CLOSE(value = "close_amazonPlayerRecommendations"),
    RECOMMENDATION_AUTO_PLAY(value = "recommendationAutoPlay_amazonPlayerRecommendations"),
}
