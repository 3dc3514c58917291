/*
 * Converts the player SDK's interface-report values (the InterfaceBody state, source and cause
 * enums, and the InterfaceComponentData subtypes) into the matching types of
 * com.amazon.avod.qos.reporter. The entry point for components is aloysiusInterfaceComponent,
 * which picks a reporter component by runtime subtype and converts its nested enum fields with the
 * functions below it. The header fields go through the separate State, Source and Cause
 * properties. Nothing here holds state, so the functions can be called in any order. Every enum
 * maps to the constant of the same name, except XRayVodBonusContent, which maps to BonusContent.
 */
package com.amazon.video.sdk.player.reporting

import com.amazon.avod.qos.reporter.InterfaceCause
import com.amazon.avod.qos.reporter.InterfaceComponent
import com.amazon.avod.qos.reporter.InterfaceSource
import com.amazon.avod.qos.reporter.InterfaceState
import com.amazon.avod.qos.reporter.InterfaceType
import com.amazon.video.sdk.player.reporting.interfacebody.AugmentedContentComponent
import com.amazon.video.sdk.player.reporting.interfacebody.AugmentedContentType
import com.amazon.video.sdk.player.reporting.interfacebody.CarouselType
import com.amazon.video.sdk.player.reporting.interfacebody.ContinuousPlayInputOption
import com.amazon.video.sdk.player.reporting.interfacebody.InPlaybackCarouselComponent
import com.amazon.video.sdk.player.reporting.interfacebody.InPlaybackOverlayComponent
import com.amazon.video.sdk.player.reporting.interfacebody.InPlaybackVisualStatus
import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceBody
import com.amazon.video.sdk.player.reporting.interfacebody.InterfaceComponentData
import com.amazon.video.sdk.player.reporting.interfacebody.MaturityRatingComponent
import com.amazon.video.sdk.player.reporting.interfacebody.MultiviewInputOption
import com.amazon.video.sdk.player.reporting.interfacebody.NextUpCardComponent
import com.amazon.video.sdk.player.reporting.interfacebody.NextUpCardType
import com.amazon.video.sdk.player.reporting.interfacebody.NotificationComponent
import com.amazon.video.sdk.player.reporting.interfacebody.SkipCardComponent
import com.amazon.video.sdk.player.reporting.interfacebody.SkipCardType
import com.amazon.video.sdk.player.reporting.interfacebody.StaticAssetComponent
import com.amazon.video.sdk.player.reporting.interfacebody.StaticAssetType
import com.google.common.collect.ImmutableSet

/**
 * The when has no else branch, so it must name every State constant. Adding a constant to State
 * stops compilation until a branch is added here, so no value can slip through unmapped.
 */
val InterfaceBody.State.aloysiusInterfaceState: InterfaceState get() {
  return when (this) {
    InterfaceBody.State.Show -> InterfaceState.Show
    InterfaceBody.State.Hide -> InterfaceState.Hide
  }
}

/**
 * Each of the four Source constants maps to the same-named InterfaceSource. Like State, the when
 * has no else, so a new Source constant must be given a branch here.
 */
val InterfaceBody.Source.aloysiusInterfaceSource: InterfaceSource get() {
  return when (this) {
    InterfaceBody.Source.DetailPage -> InterfaceSource.DetailPage
    InterfaceBody.Source.Player -> InterfaceSource.Player
    InterfaceBody.Source.External -> InterfaceSource.External
    InterfaceBody.Source.InPlaybackOverlay -> InterfaceSource.InPlaybackOverlay
  }
}

/**
 * The receiver is nullable, so the property can be read on a missing cause and returns null. The
 * absence is passed on to the reporter rather than being replaced by a default cause.
 */
val InterfaceBody.Cause?.aloysiusInterfaceCause: InterfaceCause? get() {
  return when (this) {
    // A when on a nullable enum subject is exhaustive only if it also handles null. Without this
    // branch the expression would need an else and would no longer catch new Cause constants at
    // compile time.
    null -> null
    InterfaceBody.Cause.Customer -> InterfaceCause.Customer
    InterfaceBody.Cause.RemoteDevice -> InterfaceCause.RemoteDevice
    InterfaceBody.Cause.Client -> InterfaceCause.Client
    InterfaceBody.Cause.ConcurrencyBreach -> InterfaceCause.ConcurrencyBreach
    InterfaceBody.Cause.Platform -> InterfaceCause.Platform
    InterfaceBody.Cause.Automatic -> InterfaceCause.Automatic
  }
}

/**
 * Dispatches on the runtime subtype. Each recognised subtype becomes its reporter counterpart with
 * its fields copied in constructor order, and nested enums go through the converters below. For
 * example, a SkipCardComponent with cardType Intro becomes
 * InterfaceComponent.SkipCardComponent(SkipCardType.Intro). Nullable visualStatus and carouselType
 * use ?., so a null stays null instead of being converted.
 */
val InterfaceComponentData.aloysiusInterfaceComponent: InterfaceComponent get() {
  // Because of the final else branch, a new InterfaceComponentData subtype compiles without error
  // but is reported as a plain InterfaceComponent that carries only its converted type. Its own
  // fields are lost until an is branch is added. For NextUpCardComponent, inputOptions are
  // converted one at a time and then copied into an ImmutableSet, so duplicates collapse while
  // first-seen order is kept. For example, [Follow, Follow, Hide] becomes {Follow, Hide}, and an
  // empty list becomes an empty set.
  return when (this) {
    is NextUpCardComponent -> InterfaceComponent.NextUpCardComponent(
      timeRemaining,
      refMarker,
      cardType.toAloysiusNextUpCardType(),
      ImmutableSet.copyOf(inputOptions.map { it.toAloysiusContinuousPlayInputOption() })
    )
    is SkipCardComponent -> InterfaceComponent.SkipCardComponent(
      cardType.toAloysiusSkipCardType()
    )
    is NotificationComponent -> InterfaceComponent.NotificationComponent(
      description
    )
    is MaturityRatingComponent -> InterfaceComponent.MaturityRatingComponent(
      maturityRating
    )
    is InPlaybackCarouselComponent -> InterfaceComponent.InPlaybackCarouselComponent(
      visualStatus?.toAloysiusPlaybackCarouselVisualStatus(),
      carouselName,
      carouselType?.toAloysiusCarouselType(),
      titlesDisplayed,
      timeRemaining,
      refMarker
    )
    is InPlaybackOverlayComponent -> InterfaceComponent.InPlaybackOverlayComponent(
      visualStatus?.toAloysiusVisualStatus(),
      uiElement,
      elementsViewed
    )
    is StaticAssetComponent -> InterfaceComponent.StaticAssetComponent(
      staticAssetType.toAloysiusStaticAssetType(),
      contentId
    )
    is AugmentedContentComponent -> InterfaceComponent.AugmentedContentComponent(
      augmentedContentType.toAloysiusAugmentedContentType()
    )
    else -> InterfaceComponent(
      type.toAloysiusInterfaceType()
    )
  }
}

/**
 * Supplies the type for the fallback else branch of aloysiusInterfaceComponent. All 14 Component
 * constants map by name, and the when is exhaustive, so a new Component constant must be added
 * here.
 */
fun InterfaceBody.Component.toAloysiusInterfaceType(): InterfaceType {
  return when (this) {
    InterfaceBody.Component.NextUpCard -> InterfaceType.NextUpCard
    InterfaceBody.Component.SkipCard -> InterfaceType.SkipCard
    InterfaceBody.Component.Background -> InterfaceType.Background
    InterfaceBody.Component.Spinner -> InterfaceType.Spinner
    InterfaceBody.Component.TrickPlay -> InterfaceType.TrickPlay
    InterfaceBody.Component.Notification -> InterfaceType.Notification
    InterfaceBody.Component.MaturityRating -> InterfaceType.MaturityRating
    InterfaceBody.Component.InPlaybackCarousel -> InterfaceType.InPlaybackCarousel
    InterfaceBody.Component.InPlaybackOverlay -> InterfaceType.InPlaybackOverlay
    InterfaceBody.Component.StaticAsset -> InterfaceType.StaticAsset
    InterfaceBody.Component.PlayerSettings -> InterfaceType.PlayerSettings
    InterfaceBody.Component.LinearEPG -> InterfaceType.LinearEPG
    InterfaceBody.Component.AugmentedContent -> InterfaceType.AugmentedContent
    InterfaceBody.Component.ShowControls -> InterfaceType.ShowControls
  }
}

/**
 * The return type is fully qualified because the simple name NextUpCardType already refers to the
 * imported interfacebody enum. The same holds for the other converters below that return reporter
 * types sharing a name with an import.
 */
fun NextUpCardType.toAloysiusNextUpCardType(): com.amazon.avod.qos.reporter.NextUpCardType {
  return when (this) {
    NextUpCardType.Recommendation -> com.amazon.avod.qos.reporter.NextUpCardType.Recommendation
    NextUpCardType.NextEpisode -> com.amazon.avod.qos.reporter.NextUpCardType.NextEpisode
  }
}

/**
 * Called once per element of NextUpCardComponent.inputOptions before the results are gathered into
 * a set.
 */
fun ContinuousPlayInputOption.toAloysiusContinuousPlayInputOption(): com.amazon.avod.qos.reporter.ContinuousPlayInputOption {
  return when (this) {
    ContinuousPlayInputOption.Hide -> com.amazon.avod.qos.reporter.ContinuousPlayInputOption.Hide
    ContinuousPlayInputOption.Follow -> com.amazon.avod.qos.reporter.ContinuousPlayInputOption.Follow
  }
}

/**
 * Maps all seven MultiviewInputOption constants one to one by name.
 */
fun MultiviewInputOption.toAloysiusMultiviewInputOption(): com.amazon.avod.qos.reporter.MultiviewInputOption {
  return when (this) {
    MultiviewInputOption.ExitExperience -> com.amazon.avod.qos.reporter.MultiviewInputOption.ExitExperience
    MultiviewInputOption.EnterExperience -> com.amazon.avod.qos.reporter.MultiviewInputOption.EnterExperience
    MultiviewInputOption.AddStream -> com.amazon.avod.qos.reporter.MultiviewInputOption.AddStream
    MultiviewInputOption.RemoveStream -> com.amazon.avod.qos.reporter.MultiviewInputOption.RemoveStream
    MultiviewInputOption.FullScreen -> com.amazon.avod.qos.reporter.MultiviewInputOption.FullScreen
    MultiviewInputOption.SwitchToSecondaryMode -> com.amazon.avod.qos.reporter.MultiviewInputOption.SwitchToSecondaryMode
    MultiviewInputOption.SwitchToPrimaryMode -> com.amazon.avod.qos.reporter.MultiviewInputOption.SwitchToPrimaryMode
  }
}

/**
 * Converts the cardType of a SkipCardComponent. Recap, Intro and Ad each keep their name.
 */
fun SkipCardType.toAloysiusSkipCardType(): com.amazon.avod.qos.reporter.SkipCardType {
  return when (this) {
    SkipCardType.Recap -> com.amazon.avod.qos.reporter.SkipCardType.Recap
    SkipCardType.Intro -> com.amazon.avod.qos.reporter.SkipCardType.Intro
    SkipCardType.Ad -> com.amazon.avod.qos.reporter.SkipCardType.Ad
  }
}

/**
 * The same InPlaybackVisualStatus source enum has two reporter targets. This one is used only for
 * InPlaybackCarouselComponent, and toAloysiusVisualStatus is used for InPlaybackOverlayComponent,
 * so a new status constant needs a branch in both.
 */
fun InPlaybackVisualStatus.toAloysiusPlaybackCarouselVisualStatus(): com.amazon.avod.qos.reporter.InPlaybackCarouselVisualStatus {
  return when (this) {
    InPlaybackVisualStatus.Full -> com.amazon.avod.qos.reporter.InPlaybackCarouselVisualStatus.Full
    InPlaybackVisualStatus.Peek -> com.amazon.avod.qos.reporter.InPlaybackCarouselVisualStatus.Peek
    InPlaybackVisualStatus.Expanded -> com.amazon.avod.qos.reporter.InPlaybackCarouselVisualStatus.Expanded
  }
}

/**
 * Overlay counterpart of the carousel converter above, mapping Full, Peek and Expanded to the
 * general reporter InPlaybackVisualStatus.
 */
fun InPlaybackVisualStatus.toAloysiusVisualStatus(): com.amazon.avod.qos.reporter.InPlaybackVisualStatus {
  return when (this) {
    InPlaybackVisualStatus.Full -> com.amazon.avod.qos.reporter.InPlaybackVisualStatus.Full
    InPlaybackVisualStatus.Peek -> com.amazon.avod.qos.reporter.InPlaybackVisualStatus.Peek
    InPlaybackVisualStatus.Expanded -> com.amazon.avod.qos.reporter.InPlaybackVisualStatus.Expanded
  }
}

/**
 * The SDK's CarouselType becomes the reporter's InPlaybackCarouselType. The type name changes, but
 * each of the five constants keeps its name.
 */
fun CarouselType.toAloysiusCarouselType(): com.amazon.avod.qos.reporter.InPlaybackCarouselType {
  return when (this) {
    CarouselType.MultiTitleNextUp -> com.amazon.avod.qos.reporter.InPlaybackCarouselType.MultiTitleNextUp
    CarouselType.InPlaybackDiscovery -> com.amazon.avod.qos.reporter.InPlaybackCarouselType.InPlaybackDiscovery
    CarouselType.LinearEPG -> com.amazon.avod.qos.reporter.InPlaybackCarouselType.LinearEPG
    CarouselType.Multiview -> com.amazon.avod.qos.reporter.InPlaybackCarouselType.Multiview
    CarouselType.Advertisement -> com.amazon.avod.qos.reporter.InPlaybackCarouselType.Advertisement
  }
}

/**
 * Converts the staticAssetType of a StaticAssetComponent. Both pause-ad kinds and Slate map by
 * name.
 */
fun StaticAssetType.toAloysiusStaticAssetType(): com.amazon.avod.qos.reporter.StaticAssetType {
  return when (this) {
    StaticAssetType.StandardPauseAd -> com.amazon.avod.qos.reporter.StaticAssetType.StandardPauseAd
    StaticAssetType.InteractivePauseAd -> com.amazon.avod.qos.reporter.StaticAssetType.InteractivePauseAd
    StaticAssetType.Slate -> com.amazon.avod.qos.reporter.StaticAssetType.Slate
  }
}

/**
 * Eleven of the twelve AugmentedContentType constants map to the same name.
 */
fun AugmentedContentType.toAloysiusAugmentedContentType(): com.amazon.avod.qos.reporter.AugmentedContentType {
  return when (this) {
    AugmentedContentType.Betting -> com.amazon.avod.qos.reporter.AugmentedContentType.Betting
    AugmentedContentType.BonusContent -> com.amazon.avod.qos.reporter.AugmentedContentType.BonusContent
    AugmentedContentType.KeyMoments -> com.amazon.avod.qos.reporter.AugmentedContentType.KeyMoments
    AugmentedContentType.Lineups -> com.amazon.avod.qos.reporter.AugmentedContentType.Lineups
    AugmentedContentType.Multiview -> com.amazon.avod.qos.reporter.AugmentedContentType.Multiview
    AugmentedContentType.OnNow -> com.amazon.avod.qos.reporter.AugmentedContentType.OnNow
    AugmentedContentType.Related -> com.amazon.avod.qos.reporter.AugmentedContentType.Related
    AugmentedContentType.Stats -> com.amazon.avod.qos.reporter.AugmentedContentType.Stats
    AugmentedContentType.ScoringPlays -> com.amazon.avod.qos.reporter.AugmentedContentType.ScoringPlays
    AugmentedContentType.Teams -> com.amazon.avod.qos.reporter.AugmentedContentType.Teams
    AugmentedContentType.XRay -> com.amazon.avod.qos.reporter.AugmentedContentType.XRay
    // XRayVodBonusContent is reported as BonusContent, so the two SDK values arrive at the
    // reporter as the same value and cannot be told apart there. A reverse mapping from the
    // reporter type is therefore not unique.
    AugmentedContentType.XRayVodBonusContent -> com.amazon.avod.qos.reporter.AugmentedContentType.BonusContent
  }
}
