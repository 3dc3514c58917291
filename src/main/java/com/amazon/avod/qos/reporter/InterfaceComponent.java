package com.amazon.avod.qos.reporter;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableSet;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
 * Defines a generic interface component
 */
public class InterfaceComponent {
    /**
     * Each subclass fixes this value through its super call. The constructors do not check for
     * null; the annotations only state the contract.
     */
    @Nonnull private final InterfaceType mType;
    
    public InterfaceComponent(@Nonnull final InterfaceType type) {
        mType = type;
    }
    
    /*
     * Gets the type of interface component
     */
    @JsonProperty("_type")
    @Nonnull
    public InterfaceType getType() {
        // Jackson writes this value under the key "_type", not "type".
        return mType;
    }
    
    /*
     * Represents an augmented content component
     */
    public static class AugmentedContentComponent extends InterfaceComponent {
        @Nonnull private final AugmentedContentType mAugmentedContentType;
        
        public AugmentedContentComponent(@Nonnull final AugmentedContentType augmentedContentType) {
            super(InterfaceType.AugmentedContent);
            mAugmentedContentType = augmentedContentType;
        }
        
        /*
         * Gets the type of augmented content
         */
        @Nonnull
        public AugmentedContentType getAugmentedContentType() {
            return mAugmentedContentType;
        }
    }
    
    /*
     * Defines a static asset component
     */
    public static class StaticAssetComponent extends InterfaceComponent {
        @Nonnull private final StaticAssetType mStaticAssetType;
        @Nonnull private final String mContentId;
        
        public StaticAssetComponent(@Nonnull final StaticAssetType staticAssetType,
                                    @Nonnull final String contentId) {
            super(InterfaceType.StaticAsset);
            mStaticAssetType = staticAssetType;
            // The content id is stored as given, with no null check.
            mContentId = contentId;
        }
        
        /*
         * Gets the type of static asset for this component
         */
        @Nonnull
        public StaticAssetType getStaticAssetType() {
            return mStaticAssetType;
        }
        
        /*
         * Gets the content Id of the static asset for this component
         */
        @Nonnull
        public String getContentId() {
            return mContentId;
        }
    }
    
    /*
     * Defines an overlay interface component
     */
    public static class InPlaybackOverlayComponent extends InterfaceComponent {
        @Nullable private final InPlaybackVisualStatus mVisualStatus;
        @Nonnull private final String mUiElement;
        /**
         * The elements viewed stay null when absent, unlike the carousel's titles list.
         */
        @Nullable private final List<String> mElementsViewed;
        
        public InPlaybackOverlayComponent(@Nullable final InPlaybackVisualStatus visualStatus,
                                          @Nonnull final String uiElement,
                                          @Nullable final List<String> elementsViewed) {
            super(InterfaceType.InPlaybackOverlay);
            mVisualStatus = visualStatus;
            mUiElement = uiElement;
            mElementsViewed = elementsViewed;
        }
        
        /*
         * Gets the visual status of this in player overlay component
         */
        @Nullable
        public InPlaybackVisualStatus getVisualStatus() {
            return mVisualStatus;
        }
        
        /*
         * Gets the UI element of this in player overlay component
         */
        @Nonnull
        public String getUiElement() {
            return mUiElement;
        }
        
        /*
         * Gets the elements viewed in this in player overlay component
         */
        @Nullable
        public List<String> getElementsViewed() {
            return mElementsViewed;
        }
    }
    
    /*
     * Defines the InPlayback Carousel interface component
     */
    public static class InPlaybackCarouselComponent extends InterfaceComponent {
        @Nullable private final InPlaybackCarouselVisualStatus mVisualStatus;
        @Nullable private final String mCarouselName;
        @Nullable private final InPlaybackCarouselType mCarouselType;
        @Nonnull private final List<String> mTitlesDisplayed;
        /**
         * A nullable Integer lets an absent time be told apart from zero. The next up card uses a
         * plain int instead.
         */
        @Nullable private final Integer mTimeRemaining;
        @Nullable private final String mRefMarker;
        
        public InPlaybackCarouselComponent(@Nullable final InPlaybackCarouselVisualStatus visualStatus,
                                           @Nullable final String carouselName,
                                           @Nullable final InPlaybackCarouselType carouselType,
                                           @Nullable final List<String> titlesDisplayed,
                                           @Nullable final Integer timeRemaining,
                                           @Nullable final String refMarker) {
            super(InterfaceType.InPlaybackCarousel);
            mVisualStatus = visualStatus;
            mCarouselName = carouselName;
            mCarouselType = carouselType;
            // Null titles become an empty immutable list, so getTitlesDisplayed never returns
            // null. A non-null list is stored as given, so later changes by the caller show
            // through.
            mTitlesDisplayed = titlesDisplayed == null ? Collections.<String>emptyList() : titlesDisplayed;
            mTimeRemaining = timeRemaining;
            mRefMarker = refMarker;
        }
        
        /*
         * Gets the visual status of this carousel interface component
         */
        @Nullable
        public InPlaybackCarouselVisualStatus getVisualStatus() {
            return mVisualStatus;
        }
        
        /*
         * Gets the carousel name of this carousel interface component
         */
        @Nullable
        public String getCarouselName() {
            return mCarouselName;
        }
        
        /*
         * Gets the carousel type of this carousel interface component
         */
        @Nullable
        public InPlaybackCarouselType getCarouselType() {
            return mCarouselType;
        }
        
        /*
         * Gets the titles displayed in this carousel interface component
         */
        @Nonnull
        public List<String> getTitlesDisplayed() {
            return mTitlesDisplayed;
        }
        
        /*
         * Gets the time remaining for this carousel interface component
         */
        @Nullable
        public Integer getTimeRemaining() {
            return mTimeRemaining;
        }
        
        /*
         * Gets the ref marker for this carousel interface component
         */
        @Nullable
        public String getRefMarker() {
            return mRefMarker;
        }
    }
    
    /*
     * Defines the maturity rating interface component
     */
    public static class MaturityRatingComponent extends InterfaceComponent {
        @Nullable private final String mMaturityRating;
        
        public MaturityRatingComponent(@Nullable final String maturityRating) {
            super(InterfaceType.MaturityRating);
            mMaturityRating = maturityRating;
        }
        
        /*
         * Gets the maturity rating for this interface component
         */
        @Nullable
        public String getMaturityRating() {
            return mMaturityRating;
        }
    }
    
    /*
     * Defines the notification interface component
     */
    public static class NotificationComponent extends InterfaceComponent {
        @Nullable private final String mDescription;
        
        public NotificationComponent(@Nullable final String description) {
            super(InterfaceType.Notification);
            mDescription = description;
        }
        
        /*
         * Gets the description of this notification
         */
        @Nullable
        public String getDescription() {
            return mDescription;
        }
    }
    
    /*
     * Defines the skip card interface component
     */
    public static class SkipCardComponent extends InterfaceComponent {
        @Nonnull private final SkipCardType mCardType;
        
        public SkipCardComponent(@Nonnull final SkipCardType cardType) {
            super(InterfaceType.SkipCard);
            mCardType = cardType;
        }
        
        /*
         * Gets the type of skip card
         */
        @Nonnull
        public SkipCardType getCardType() {
            return mCardType;
        }
    }
    
    /*
     * Defines the next up card component
     */
    public static class NextUpCardComponent extends InterfaceComponent {
        /**
         * This is a primitive int, so a time remaining is always present, and zero is a value
         * rather than absence.
         */
        private final int mTimeRemaining;
        @Nonnull private final String mRefMarker;
        @Nonnull private final NextUpCardType mCardType;
        /**
         * A Guava ImmutableSet cannot be changed after construction and holds each option at most
         * once.
         */
        @Nonnull private final ImmutableSet<ContinuousPlayInputOption> mInputOptions;
        
        public NextUpCardComponent(final int timeRemaining,
                                   @Nonnull final String refMarker,
                                   @Nonnull final NextUpCardType cardType,
                                   @Nonnull final ImmutableSet<ContinuousPlayInputOption> inputOptions) {
            super(InterfaceType.NextUpCard);
            mTimeRemaining = timeRemaining;
            mRefMarker = refMarker;
            mCardType = cardType;
            mInputOptions = inputOptions;
        }
        
        /*
         * Gets the time remaining of the next up card component.
         */
        public int getTimeRemaining() {
            return mTimeRemaining;
        }
        
        /*
         * Gets the ref marker of this next up card component
         */
        @Nonnull
        public String getRefMarker() {
            return mRefMarker;
        }
        
        /*
         * Gets the next up card type
         */
        @Nonnull
        public NextUpCardType getCardType() {
            return mCardType;
        }
        
        /*
         * Gets the continuous play option(s) of this next up card component
         */
        @Nonnull
        public ImmutableSet<ContinuousPlayInputOption> getInputOptions() {
            return mInputOptions;
        }
    }
}
