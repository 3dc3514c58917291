/*
 * Translates the player SDK's public reporting values into the types used by
 * AloysiusInteractionReporter and AloysiusPlayerCapability. Most conversions map one enum constant
 * to the counterpart with the same name. The navigation and UI click conversions instead build
 * InteractionMediaEvent objects, and convert their nested fields through the smaller converters
 * defined here. Nothing here keeps state, so the conversions can run in any order and on any
 * thread.
 */
package com.amazon.video.sdk.player.reporting

import com.amazon.avod.media.events.model.AloysiusPlayerCapability
import com.amazon.avod.media.playback.reporting.aloysius.AloysiusInteractionReporter
import com.amazon.avod.media.playback.reporting.aloysius.ContinuousPlayNavigationType
import com.amazon.video.sdk.player.reporting.interaction.AugmentedContentNavigation
import com.amazon.video.sdk.player.reporting.interaction.ContinuousPlayNavigation
import com.amazon.video.sdk.player.reporting.interaction.ContinuousPlayType
import com.amazon.video.sdk.player.reporting.interaction.Interaction
import com.amazon.video.sdk.player.reporting.interaction.MultiviewNavigation
import com.amazon.video.sdk.player.reporting.interaction.Navigation
import com.amazon.video.sdk.player.reporting.interaction.PlayerCapability
import com.amazon.video.sdk.player.reporting.interaction.QuickClipsActionOption
import com.amazon.video.sdk.player.reporting.interaction.QuickClipsNavigation
import com.amazon.video.sdk.player.reporting.interaction.SkipCardNavigation
import com.amazon.video.sdk.player.reporting.interaction.UiClick

/**
 * Maps each interaction type to the reporter type with the same name. The when has no else branch,
 * so any constant added to Interaction.Type needs an entry here before this file compiles again.
 */
val Interaction.Type.aloysiusInteractionType: AloysiusInteractionReporter.Type get() =
    when (this) {
        Interaction.Type.Play -> AloysiusInteractionReporter.Type.Play
        Interaction.Type.Pause -> AloysiusInteractionReporter.Type.Pause
        Interaction.Type.Stop -> AloysiusInteractionReporter.Type.Stop
        Interaction.Type.SeekForward -> AloysiusInteractionReporter.Type.SeekForward
        Interaction.Type.SeekBackward -> AloysiusInteractionReporter.Type.SeekBackward
        Interaction.Type.Next -> AloysiusInteractionReporter.Type.Next
        Interaction.Type.Previous -> AloysiusInteractionReporter.Type.Previous
        Interaction.Type.ShowControls -> AloysiusInteractionReporter.Type.ShowControls
        Interaction.Type.FullscreenOn -> AloysiusInteractionReporter.Type.FullscreenOn
        Interaction.Type.FullscreenOff -> AloysiusInteractionReporter.Type.FullscreenOff
        Interaction.Type.TimedTextOn -> AloysiusInteractionReporter.Type.TimedTextOn
        Interaction.Type.TimedTextOff -> AloysiusInteractionReporter.Type.TimedTextOff
        Interaction.Type.TrackChange -> AloysiusInteractionReporter.Type.TrackChange
        Interaction.Type.StartFromBeginning -> AloysiusInteractionReporter.Type.StartFromBeginning
        Interaction.Type.JumpToLive -> AloysiusInteractionReporter.Type.JumpToLive
        Interaction.Type.Navigation -> AloysiusInteractionReporter.Type.Navigation
        Interaction.Type.Engage -> AloysiusInteractionReporter.Type.Engage
        Interaction.Type.UIClick -> AloysiusInteractionReporter.Type.UIClick
    }

/**
 * Wraps a bare navigation kind in a plain Navigation event that carries only the converted type.
 * This is the same shape the else branch of Navigation.aloysiusInteractionNavigation produces.
 */
val Interaction.NavigationType.aloysiusInteractionNavigation: AloysiusInteractionReporter.InteractionMediaEvent.Navigation get() =
    AloysiusInteractionReporter.InteractionMediaEvent.Navigation(aloysiusNavigationType)

/**
 * Picks the event class from the runtime subtype of the navigation, and converts that subtype's
 * extra fields. Any other Navigation falls to a plain event. For example, a QuickClipsNavigation
 * with action SwipeUp and pageIndex 3 becomes a QuickClipsNavigation event holding the converted
 * type, QuickClipsActionOption.SwipeUp and 3.
 */
val Navigation.aloysiusInteractionNavigation: AloysiusInteractionReporter.InteractionMediaEvent.Navigation get() =
    when (this) {
        is AugmentedContentNavigation -> {
            // Unlike the other branches, this one passes no navigation type, only the converted
            // augmented content type.
            AloysiusInteractionReporter.InteractionMediaEvent.AugmentedContentNavigation(
                augmentedContentType.toAloysiusAugmentedContentType()
            )
        }
        is SkipCardNavigation -> {
            // The input goes through the same continuous-play input converter used in the
            // ContinuousPlayNavigation branch. The card type gets its own conversion.
            AloysiusInteractionReporter.InteractionMediaEvent.SkipCardNavigation(
                type.aloysiusNavigationType,
                input.toAloysiusContinuousPlayInputOption(),
                cardType.toAloysiusSkipCardType()
            )
        }
        is ContinuousPlayNavigation -> {
            // A null continuousPlayType stays null because of the safe call. refMarker,
            // continuousPlayName, titleSelection and timeRemainingSec are passed on unchanged, in
            // the constructor's positional order.
            AloysiusInteractionReporter.InteractionMediaEvent.ContinuousPlayNavigation(
                type.aloysiusNavigationType,
                input.toAloysiusContinuousPlayInputOption(),
                refMarker,
                continuousPlayName,
                continuousPlayType?.toAloysiusContinuousPlayType(),
                titleSelection,
                timeRemainingSec
            )
        }
        is MultiviewNavigation -> {
            // Multiview uses its own input converter rather than the continuous-play one.
            // contentId is passed through as given.
            AloysiusInteractionReporter.InteractionMediaEvent.MultiviewNavigation(
                type.aloysiusNavigationType,
                input.toAloysiusMultiviewInputOption(),
                contentId
            )
        }
        is QuickClipsNavigation -> {
            // pageIndex is copied as is, with no range check here.
            AloysiusInteractionReporter.InteractionMediaEvent.QuickClipsNavigation(
                type.aloysiusNavigationType,
                action.toAloysiusQuickClipsActionOption(),
                pageIndex
            )
        }
        else -> {
            // Fallback for any Navigation that is not one of the subtypes above. Only its type
            // survives, and any subtype-specific data is dropped.
            AloysiusInteractionReporter.InteractionMediaEvent.Navigation(type.aloysiusNavigationType)
        }
    }

/**
 * The mapping is one-to-one and by name. Because the when is exhaustive with no else, a new
 * Interaction.Cause constant must be mapped here or the file will not compile.
 */
val Interaction.Cause.aloysiusInteractionCause: AloysiusInteractionReporter.Cause get() =
    when (this) {
        Interaction.Cause.Customer -> AloysiusInteractionReporter.Cause.Customer
        Interaction.Cause.OutOfTimeWindow -> AloysiusInteractionReporter.Cause.OutOfTimeWindow
        Interaction.Cause.SeekAfterAdBreak -> AloysiusInteractionReporter.Cause.SeekAfterAdBreak
        Interaction.Cause.RemoteDevice -> AloysiusInteractionReporter.Cause.RemoteDevice
        Interaction.Cause.Client -> AloysiusInteractionReporter.Cause.Client
        Interaction.Cause.ConcurrencyBreach -> AloysiusInteractionReporter.Cause.ConcurrencyBreach
        Interaction.Cause.Platform -> AloysiusInteractionReporter.Cause.Platform
        Interaction.Cause.Autoplay -> AloysiusInteractionReporter.Cause.Autoplay
        Interaction.Cause.Automatic -> AloysiusInteractionReporter.Cause.Automatic
    }

/**
 * Each source maps to the reporter source with the same name. For example PlayerSDK, the default
 * source of the deprecated reportInteraction in ReportingFeature, becomes
 * AloysiusInteractionReporter.Source.PlayerSDK.
 */
val Interaction.Source.aloysiusInteractionSource: AloysiusInteractionReporter.Source get() =
    when (this) {
        Interaction.Source.LandingPage -> AloysiusInteractionReporter.Source.LandingPage
        Interaction.Source.DownloadLandingPage -> AloysiusInteractionReporter.Source.DownloadLandingPage
        Interaction.Source.DetailPage -> AloysiusInteractionReporter.Source.DetailPage
        Interaction.Source.XRay -> AloysiusInteractionReporter.Source.XRay
        Interaction.Source.ContinuousPlay -> AloysiusInteractionReporter.Source.ContinuousPlay
        Interaction.Source.PlayerUI -> AloysiusInteractionReporter.Source.PlayerUI
        Interaction.Source.PlayerSDK -> AloysiusInteractionReporter.Source.PlayerSDK
        Interaction.Source.Remote -> AloysiusInteractionReporter.Source.Remote
        Interaction.Source.InPlaybackCarousel -> AloysiusInteractionReporter.Source.InPlaybackCarousel
        Interaction.Source.InPlaybackOverlay -> AloysiusInteractionReporter.Source.InPlaybackOverlay
        Interaction.Source.Voice -> AloysiusInteractionReporter.Source.Voice
        Interaction.Source.AlwaysOn -> AloysiusInteractionReporter.Source.AlwaysOn
        Interaction.Source.LinearEPG -> AloysiusInteractionReporter.Source.LinearEPG
        Interaction.Source.Launcher -> AloysiusInteractionReporter.Source.Launcher
        Interaction.Source.HomePageCarousel -> AloysiusInteractionReporter.Source.HomePageCarousel
        Interaction.Source.WatchModal -> AloysiusInteractionReporter.Source.WatchModal
        Interaction.Source.GoAdFree -> AloysiusInteractionReporter.Source.GoAdFree
        Interaction.Source.LLCard -> AloysiusInteractionReporter.Source.LLCard
        Interaction.Source.HomePageLinearCarousel -> AloysiusInteractionReporter.Source.HomePageLinearCarousel
        Interaction.Source.StationDetailPage -> AloysiusInteractionReporter.Source.StationDetailPage
    }

/**
 * Unlike the enum mappings above, this when has an else branch. An unmapped capability therefore
 * still compiles but fails at runtime.
 */
val PlayerCapability.aloysiusCapabilityType: AloysiusPlayerCapability get() {
    return when (this) {
        PlayerCapability.Multiview -> AloysiusPlayerCapability.Multiview
        PlayerCapability.AISR -> AloysiusPlayerCapability.AISR
        // The target constant is spelled XRAY, in a different case from the SDK's XRay.
        PlayerCapability.XRay -> AloysiusPlayerCapability.XRAY
        PlayerCapability.MultiTitleNextUp -> AloysiusPlayerCapability.MultiTitleNextUp
        PlayerCapability.NextUp -> AloysiusPlayerCapability.NextUp
        else -> {
            // Any capability outside the five listed throws, with the offending value in the
            // message. Callers converting a list of capabilities stop at the first such value.
            throw IllegalArgumentException("Unknown player capability: $this")
        }
    }
}

/**
 * Converts the navigation kind. Both aloysiusInteractionNavigation properties rely on it, and
 * every branch of the Navigation conversion uses it except the augmented content branch.
 */
val Interaction.NavigationType.aloysiusNavigationType: AloysiusInteractionReporter.NavigationType get() = when (this) {
    Interaction.NavigationType.XRay -> AloysiusInteractionReporter.NavigationType.XRay
    Interaction.NavigationType.ContinuousPlay -> AloysiusInteractionReporter.NavigationType.ContinuousPlay
    Interaction.NavigationType.SkipCard -> AloysiusInteractionReporter.NavigationType.SkipCard
    Interaction.NavigationType.Notification -> AloysiusInteractionReporter.NavigationType.Notification
    Interaction.NavigationType.Download -> AloysiusInteractionReporter.NavigationType.Download
    Interaction.NavigationType.AdFreeSignupInPlayback -> AloysiusInteractionReporter.NavigationType.AdFreeSignupInPlayback
    Interaction.NavigationType.Multiview -> AloysiusInteractionReporter.NavigationType.Multiview
    Interaction.NavigationType.InteractivePauseAd -> AloysiusInteractionReporter.NavigationType.InteractivePauseAd
    Interaction.NavigationType.AugmentedContent -> AloysiusInteractionReporter.NavigationType.AugmentedContent
    Interaction.NavigationType.QuickClips -> AloysiusInteractionReporter.NavigationType.QuickClips
}

/**
 * Maps each input kind, such as keyboard, mouse, remote, touch or gesture, to the reporter input
 * with the same name. There is no else branch, so new inputs must be added here.
 */
val Interaction.Input.aloysiusInteractionInput: AloysiusInteractionReporter.Input get() =
    when(this) {
        Interaction.Input.KeyboardPress -> AloysiusInteractionReporter.Input.KeyboardPress
        Interaction.Input.KeyboardDown -> AloysiusInteractionReporter.Input.KeyboardDown
        Interaction.Input.KeyboardUp -> AloysiusInteractionReporter.Input.KeyboardUp
        Interaction.Input.MouseClick -> AloysiusInteractionReporter.Input.MouseClick
        Interaction.Input.MouseOver -> AloysiusInteractionReporter.Input.MouseOver
        Interaction.Input.MouseOut -> AloysiusInteractionReporter.Input.MouseOut
        Interaction.Input.RemotePress -> AloysiusInteractionReporter.Input.RemotePress
        Interaction.Input.RemoteDown -> AloysiusInteractionReporter.Input.RemoteDown
        Interaction.Input.RemoteUp -> AloysiusInteractionReporter.Input.RemoteUp
        Interaction.Input.RemotePanGesture -> AloysiusInteractionReporter.Input.RemotePanGesture
        Interaction.Input.RemoteCircleGesture -> AloysiusInteractionReporter.Input.RemoteCircleGesture
        Interaction.Input.TouchScreenClick -> AloysiusInteractionReporter.Input.TouchScreenClick
        Interaction.Input.TouchScreenDown -> AloysiusInteractionReporter.Input.TouchScreenDown
        Interaction.Input.TouchScreenUp -> AloysiusInteractionReporter.Input.TouchScreenUp
        Interaction.Input.Scroll -> AloysiusInteractionReporter.Input.Scroll
        Interaction.Input.Hover -> AloysiusInteractionReporter.Input.Hover
        Interaction.Input.Forced -> AloysiusInteractionReporter.Input.Forced
        Interaction.Input.Client -> AloysiusInteractionReporter.Input.Client
        Interaction.Input.Swipe -> AloysiusInteractionReporter.Input.Swipe
        Interaction.Input.Tap -> AloysiusInteractionReporter.Input.Tap
        Interaction.Input.Pinch -> AloysiusInteractionReporter.Input.Pinch
    }

/**
 * Used by the ContinuousPlayNavigation branch, which calls it only when continuousPlayType is not
 * null.
 */
fun ContinuousPlayType.toAloysiusContinuousPlayType(): ContinuousPlayNavigationType = when (this) {
    ContinuousPlayType.SingleTitleNextUp -> ContinuousPlayNavigationType.SingleTitleNextUp
    ContinuousPlayType.MultiTitleNextUp -> ContinuousPlayNavigationType.MultiTitleNextUp
    ContinuousPlayType.InPlaybackDiscovery -> ContinuousPlayNavigationType.InPlaybackDiscovery
    ContinuousPlayType.LinearEPG -> ContinuousPlayNavigationType.LinearEPG
}

/**
 * Converts the quick clips action for the QuickClipsNavigation branch. The four enter, exit and
 * swipe options map by name.
 */
fun QuickClipsActionOption.toAloysiusQuickClipsActionOption(): AloysiusInteractionReporter.QuickClipsActionOption = when (this) {
    QuickClipsActionOption.EnterExperience -> AloysiusInteractionReporter.QuickClipsActionOption.EnterExperience
    QuickClipsActionOption.ExitExperience -> AloysiusInteractionReporter.QuickClipsActionOption.ExitExperience
    QuickClipsActionOption.SwipeUp -> AloysiusInteractionReporter.QuickClipsActionOption.SwipeUp
    QuickClipsActionOption.SwipeDown -> AloysiusInteractionReporter.QuickClipsActionOption.SwipeDown
}

/**
 * Copies uiElement and elementSelection into the reporter's UiClick event without changing them.
 */
val UiClick.aloysiusInteractionUiClick: AloysiusInteractionReporter.InteractionMediaEvent.UiClick get() = AloysiusInteractionReporter.InteractionMediaEvent.UiClick(
    uiElement,
    elementSelection,
)
