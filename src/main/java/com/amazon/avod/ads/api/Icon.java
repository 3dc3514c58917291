package com.amazon.avod.ads.api;

import com.amazon.avod.ads.http.AdHttpClient;
import com.amazon.avod.ads.parser.vast.VastIcon;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An Icon (AdChoices Logo) element object.
 */
public class Icon {

    /**
     * The client to use for webcall to the ad response.
     */
    private final AdHttpClient mHttpClient;

    /**
     * The inner Icon object.
     */
    private final VastIcon mInnerIcon;

    /**
     * The position type of the icon on the X axis.
     */
    private final IconPositionType mXPositionType;

    /**
     * The x position of the icon.
     */
    private final Integer mXPosition;

    /**
     * The position type of the icon on the Y axis.
     */
    private final IconPositionType mYPositionType;

    /**
     * The y position of the icon.
     */
    private final Integer mYPosition;

    /**
     * The offset for when to begin displaying this icon.
     */
    private final Duration mOffset;

    /**
     * The duration of the icon.
     */
    private final Duration mDuration;

    /**
     * The resource of what to display.
     */
    private final Resource mResource;

    /**
     * Constructor for an Icon (AdChoices Logo) object.
     *
     * @param httpClient The client to use for webcall to the ad response.
     * @param icon The inner Icon object.
     */
    public Icon(
            final AdHttpClient httpClient,
            final VastIcon icon) {

        // Both arguments are checked up front, so a null fails here rather than in a later getter.
        mHttpClient = Preconditions.checkNotNull(httpClient);
        mInnerIcon = Preconditions.checkNotNull(icon);

        // Each position string is classified by findPositionType; only NUMBER positions get a
        // parsed value, and the others keep a null position.
        mXPositionType = findPositionType(mInnerIcon.getXPosition());
        if (mXPositionType == IconPositionType.NUMBER) {
            // Reached only after the value matched [0-9]+, so it holds digits only with no sign;
            // "12" parses to 12, but a digit string past the int range, such as "3000000000",
            // makes parseInt throw NumberFormatException.
            mXPosition = Integer.parseInt(mInnerIcon.getXPosition());
        } else {
            mXPosition = null;
        }

        mYPositionType = findPositionType(mInnerIcon.getYPosition());
        if (mYPositionType == IconPositionType.NUMBER) {
            mYPosition = Integer.parseInt(mInnerIcon.getYPosition());
        } else {
            mYPosition = null;
        }

        // Offset and duration are optional; a missing value stays null rather than becoming a zero
        // Duration, so callers can tell "absent" from "zero".
        if (mInnerIcon.getOffset() != null) {
            mOffset = new Duration(mInnerIcon.getOffset());
        } else {
            mOffset = null;
        }

        if (mInnerIcon.getDuration() != null) {
            mDuration = new Duration(mInnerIcon.getDuration());
        } else {
            mDuration = null;
        }

        // Resource throws NullPointerException for a resource that is not static, iframe or HTML,
        // and that exception propagates out of this constructor.
        mResource = new Resource(icon.getResource());
    }

    /**
     * Gets the width of the icon.
     *
     * @return The width of the icon.
     */
    public int getWidth() {
        return mInnerIcon.getWidth();
    }

    /**
     * Gets the height of the icon.
     *
     * @return The height of the icon.
     */
    public int getHeight() {
        return mInnerIcon.getHeight();
    }

    /**
     * Gets the position type of the x position.
     *
     * @return The position type of the x position.
     */
    @Nonnull
    public IconPositionType getXPositionType() {
        return mXPositionType;
    }

    /**
     * Gets the x position. This value will be null if {@link #getXPositionType()} is not NUMBER.
     *
     * @return The x position. The value is null if {@link #getXPositionType()} is not NUMBER
     */
    @Nullable
    public Integer getXPosition() {
        return mXPosition;
    }

    /**
     * Gets the position type of the y position.
     *
     * @return The position type of the y position.
     */
    @Nonnull
    public IconPositionType getYPositionType() {
        return mYPositionType;
    }

    /**
     * Gets the y position. This value will be null if {@link #getYPositionType()} is not NUMBER.
     *
     * @return The y position. This value will be null if {@link #getYPositionType()} is not NUMBER.
     */
    @Nullable
    public Integer getYPosition() {
        return mYPosition;
    }

    /**
     * Gets the displayed program.
     *
     * @return The displayed program.
     */
    @Nonnull
    public String getProgram() {
        return mInnerIcon.getProgram();
    }

    /**
     * Gets the amount of time after the start of the linear creative
     * when the player should display the icon. All icons are independent of each other.
     *
     * @return The offset for when to begin displaying the icon.
     */
    @Nullable
    public Duration getOffset() {
        return mOffset;
    }

    /**
     * Get the duration when the icon should be displayed.
     *
     * @return The duration of the icon.
     */
    @Nullable
    public Duration getDuration() {
        return mDuration;
    }

    /**
     * Gets the URI of where to take the user if the user clicks the icon.
     *
     * @return The clickthrough URI.
     */
    @Nullable
    public URI getClickThroughUri() {
        // IconClicks is optional; without it there is no click-through URI.
        if (mInnerIcon.getIconClicks() != null) {
            return mInnerIcon.getIconClicks().getIconClickThrough();
        } else {
            return null;
        }
    }

    /**
     * Gets the resource to display for the icon.
     *
     * @return The resource to display for the icon.
     */
    @Nonnull
    public Resource getResource() {
        return mResource;
    }

    /**
     * Sends an icon-view event. This method should only be called after the icon is displayed.
     *
     * @param duration The offset from which the icon should be displayed.
     * @param placeholderUri The URI for the player position substitute.
     */
    public void sendIconViewEvent(
            final Duration duration,
            final URI placeholderUri)
            throws AdNetworkException {

        // Sends nothing and throws nothing when the icon has no view-tracking data.
        if (mInnerIcon.getIconViewTracking() != null) {
            mHttpClient.sendVastBeacon(mInnerIcon.getIconViewTracking(), duration, placeholderUri, null);
        }
    }

    /**
     * Sends an icon-click event. This method should only be called after the icon is clicked.
     *
     * @param duration The offset from which the icon should be clicked.
     * @param placeholderUri The URI for the player position substitute.
     */
    public void sendIconClickEvent(
            final Duration duration,
            final URI placeholderUri)
            throws AdNetworkException {

        final List<URI> iconClickTracking;
        // The tracking list sits under the optional IconClicks element; if either one is missing,
        // no beacon is sent.
        if (mInnerIcon.getIconClicks() != null) {
            iconClickTracking = mInnerIcon.getIconClicks().getIconClickTracking();
        } else {
            iconClickTracking = null;
        }

        if (iconClickTracking != null) {
            mHttpClient.sendVastBeacon(iconClickTracking, duration, placeholderUri, null);
        }
    }

    /**
     * Finds the icon position type which pattern matches the view position data.
     *
     * @param value The position string data from the VAST ad response.
     * @return The icon position type.
     */
    @Nullable
    private IconPositionType findPositionType(final String value) {
        // Types are tried in declaration order and the first match wins. String.matches needs the
        // whole string to match, so the keyword types are exact, case-sensitive matches: "Top" or
        // " left" match nothing.
        for (final IconPositionType type : IconPositionType.values()) {
            if (type.matches(value)) {
                return type;
            }
        }
        // Reached when no type matches, so the caller stores a null position type.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // Positions and click data are left out of this summary.
        return MoreObjects.toStringHelper(getClass())
                .add("Resource", getResource())
                .add("Width", getWidth())
                .add("Height", getHeight())
                .add("Program", getProgram())
                .add("Duration", getDuration())
                .add("Offset", getOffset())
                .toString();
    }

    /**
     * The types of positions for an icon to reside.
     */
    public enum IconPositionType {

        /** Align position to top of video player. */
        TOP("top"),

        /** Align position to bottom of video player. */
        BOTTOM("bottom"),

        /** Align position to left side of video player. */
        LEFT("left"),

        /** Align position to right side of video player. */
        RIGHT("right"),

        /** Placement of icon is at number pixel amount in video player. */
        NUMBER("[0-9]+");

        /** The regex pattern for matching the position data. */
        private final String mMatchRegex;

        /**
         * Constructor for a new position type.
         *
         * @param matchRegex The regex pattern for matching the position data.
         */
        IconPositionType(final String matchRegex) {
            // Kept as a regex string; String.matches compiles it again on every call.
            mMatchRegex = matchRegex;
        }

        /**
         * Gets whether the value matches the position type.
         *
         * @param value The data from the VAST ad response.
         * @return True if the value matches the position type, false otherwise.
         */
        boolean matches(final String value) {
            // The value must not be null: calling matches on a null string throws
            // NullPointerException.
            return value.matches(mMatchRegex);
        }
    }

}
