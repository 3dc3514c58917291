package com.amazon.video.sdk.player.reporting.interaction

/**
 * The private constructor means this class is never instantiated; it only groups the enums below.
 */
internal class Interaction private constructor() {

    /**
     * These are separate enum types, so same-named constants such as Client in Cause and Input
     * never compare equal.
     */
    internal enum class Cause {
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

    internal enum class Input {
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
     * Each Navigation subclass passes one of these as its fixed type, so one subclass always
     * reports one value.
     */
    internal enum class NavigationType {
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

    internal enum class Source {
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

    internal enum class Type {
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
