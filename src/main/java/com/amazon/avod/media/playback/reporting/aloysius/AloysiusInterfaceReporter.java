package com.amazon.avod.media.playback.reporting.aloysius;

import com.amazon.avod.media.events.MediaEventReporter;
import com.amazon.avod.qos.reporter.ContinuousPlayInputOption;
import com.amazon.avod.qos.reporter.InPlaybackCarouselType;
import com.amazon.avod.qos.reporter.InPlaybackCarouselVisualStatus;
import com.amazon.avod.qos.reporter.InPlaybackVisualStatus;
import com.amazon.avod.qos.reporter.InterfaceCause;
import com.amazon.avod.qos.reporter.InterfaceComponent;
import com.amazon.avod.qos.reporter.InterfaceSource;
import com.amazon.avod.qos.reporter.InterfaceState;
import com.amazon.avod.qos.reporter.NextUpCardType;
import com.amazon.avod.qos.reporter.NotificationDescription;
import com.amazon.avod.qos.reporter.SkipCardType;
import com.amazon.avod.qos.reporter.StaticAssetType;
import com.google.common.collect.ImmutableSet;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Reporter for the client interface within Aloysius.
 */
public interface AloysiusInterfaceReporter extends MediaEventReporter {

    /**
     * Reports a interface event.
     *
     * @param state the interface state.
     * @param component the interface component.
     * @param source the interface source.
     * @param cause the cause of the interface event.
     */
    void reportEvent(@Nonnull final InterfaceState state, @Nonnull final InterfaceSource source,
                     @Nullable final InterfaceCause cause, @Nonnull final InterfaceComponent component);

    /**
     * Reports a trick play event for when trickplay events occur with respect to the player.
     *
     * @param source the interface source.
     * @param state the interface state.
     */
    void reportTrickPlayEvent(@Nonnull final InterfaceSource source, @Nonnull final InterfaceState state);

    /**
     * Pairs with reportBufferingSpinnerHideEvent for the same source. Unlike most methods here,
     * source has no nullness annotation, so each implementation decides how to treat null.
     */
    void reportBufferingSpinnerShowEvent(final InterfaceSource source);

    /**
     * Reports the spinner being hidden for the given source. Callers are expected to report it
     * only after a matching show for that source.
     */
    void reportBufferingSpinnerHideEvent(final InterfaceSource source);

    /**
     * Reports a interface skip card show event.
     * @param cardType the interface card type intended to be skipped.
     */
    void reportSkipCardShowEvent(@Nonnull final SkipCardType cardType);

    /**
     * Reports a interface skip card hide event.
     * @param cardType the interface card type intended to be skipped.
     */
    void reportSkipCardHideEvent(@Nonnull final SkipCardType cardType);

    /**
     * Reports a interface In Playback Carousel event.
     * @param state the interface state.
     * @param visualStatus the visual status of IPB Carousel.
     * @param carouselId the carousel id.
     * @param carouselType the type of the carousel.
     * @param items the ids of the items associated with this carousel.
     * @param currentPosition the chapter's current position.
     * @param chapter the chapter title
     */
    void reportInPlaybackCarouselEvent(@Nonnull final InterfaceState state,
                                       @Nullable final InPlaybackCarouselVisualStatus visualStatus,
                                       @Nullable final String carouselId,
                                       @Nullable final InPlaybackCarouselType carouselType,
                                       @Nonnull final List<String> items,
                                       @Nullable final Integer currentPosition,
                                       @Nullable final String chapter);

    /**
     * Reports a interface In Playback Rating event.
     *
     * @param state the interface state.
     * @param id the interface rating id.
     */
    void reportInPlaybackRatingEvent(@Nonnull final InterfaceState state, @Nullable final String id);

    /**
     * Reports a interface In Playback Overlay event.
     *
     * @param state the interface state.
     * @param visualStatus the interface overlay visual status.
     * @param cause the interface overlay cause when closed.
     * @param id the interface component id.
     * @param items the items associated with this feature.
     */
    void reportInPlaybackOverlayEvent(@Nonnull final InterfaceState state,
                                      @Nullable final InPlaybackVisualStatus visualStatus,
                                      @Nullable final InterfaceCause cause, @Nonnull final String id,
                                      @Nullable final List<String> items);

    /**
     * Reports a interface regulatory overlay event.
     *
     * @param state the interface state.
     * @param items all the categories that spoilers or explicit images contained in.
     */
    void reportRegulatoryOverlayEvent(@Nonnull final InterfaceState state, @Nonnull final List<String> items);
    
    /**
     * Reports a pause ad interface event.
     *
     * @param state the interface state.
     * @param stickyType the sticky asset type.
     * @param stickyId the sticky asset ID
     */
    void reportPauseAdEvent(@Nonnull final InterfaceState state, @Nonnull final StaticAssetType stickyType, @Nonnull final String stickyId);
    /**
     * Reports a interface player to background event.
     */
    void reportPlayerToBackgroundEvent();

    /**
     * Reports a interface player to foreground event.
     */
    void reportPlayerToForegroundEvent();

    /**
     * Reports notification hide event.
     *
     * @param source The source of the notification.
     * @param notificationInformation Any other relevant information to notification.
     */
    void reportNotificationHideEvent(@Nonnull final InterfaceSource source, @Nullable final NotificationDescription notificationInformation);

    /**
     * Reports notification show event.
     *
     * @param source The source of the notification.
     * @param notificationInformation Any other relevant information to notification.
     */
    void reportNotificationShowEvent(@Nonnull final InterfaceSource source, @Nullable final NotificationDescription notificationInformation);

    /**
     * Reports the next-up card being shown with its wait time, asin, card type and the request
     * options in force. type has no nullness annotation, unlike asin and the option set.
     */
    void reportNextUpCardShowEvent(final int waitTime, @Nonnull final String asin, final NextUpCardType type, @Nonnull final ImmutableSet<ContinuousPlayInputOption> nextUpRequestOptions);

    /**
     * Takes the same argument list as the show event, so a hide can be reported with the values
     * passed at show time and matched to that show.
     */
    void reportNextUpCardHideEvent(final int waitTime, @Nonnull final String asin, final NextUpCardType type, @Nonnull final ImmutableSet<ContinuousPlayInputOption> nextUpRequestOptions);
}
