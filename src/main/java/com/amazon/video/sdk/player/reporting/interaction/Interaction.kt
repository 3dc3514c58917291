/*
 * Groups the reporting vocabulary for player interactions as nested enums: what caused an
 * interaction, how it was input, where it came from, what kind it was, and which navigation it
 * targeted.
 */
package com.amazon.video.sdk.player.reporting.interaction

/**
 * The private constructor means no instance can be created, so the class serves only as a
 * namespace for these enums.
 */
class Interaction private constructor() {

    /**
     * Why an interaction happened, whether by a customer action or by an automatic, platform,
     * remote or policy-driven trigger.
     */
    enum class Cause {
        Customer,
        OutOfTimeWindow,
        SeekAfterAdBreak,
        RemoteDevice,
        Client,
        ConcurrencyBreach,
        Platform,
        Autoplay,
        Automatic
    }

    /**
     * The physical or programmatic input behind an interaction; Forced and Client cover inputs
     * with no user gesture.
     */
    enum class Input {
        KeyboardPress,
        KeyboardDown,
        KeyboardUp,
        MouseClick,
        MouseOver,
        MouseOut,
        RemotePress,
        RemoteDown,
        RemoteUp,
        RemotePanGesture,
        RemoteCircleGesture,
        TouchScreenClick,
        TouchScreenDown,
        TouchScreenUp,
        Scroll,
        Hover,
        Forced,
        Client,
        Swipe,
        Tap,
        Pinch
    }

    /**
     * Each Navigation subclass here passes one of these values to its base constructor, and any
     * other value can still be set by constructing Navigation directly.
     */
    enum class NavigationType {
        XRay,
        ContinuousPlay,
        SkipCard,
        Notification,
        Download,
        AdFreeSignupInPlayback,
        Multiview,
        InteractivePauseAd,
        AugmentedContent,
        QuickClips
    }

    /**
     * The screen or surface where the interaction started.
     */
    enum class Source {
        LandingPage,
        DownloadLandingPage,
        DetailPage,
        XRay,
        ContinuousPlay,
        PlayerUI,
        PlayerSDK,
        Remote,
        InPlaybackCarousel,
        InPlaybackOverlay,
        Voice,
        AlwaysOn,
        LinearEPG,
        Launcher,
        HomePageCarousel,
        WatchModal,
        GoAdFree,
        LLCard,
        HomePageLinearCarousel,
        StationDetailPage
    }

    /**
     * What the interaction did to playback or the UI.
     */
    enum class Type {
        Play,
        Pause,
        Stop,
        SeekForward,
        SeekBackward,
        Next,
        Previous,
        ShowControls,
        FullscreenOn,
        FullscreenOff,
        TimedTextOn,
        TimedTextOff,
        TrackChange,
        StartFromBeginning,
        JumpToLive,
        Navigation,
        Engage,
        UIClick
    }
}
