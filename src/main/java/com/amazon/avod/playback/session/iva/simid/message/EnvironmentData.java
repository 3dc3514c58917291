/*
 * Holds the environmentData block of the SIMID init parameters: video and creative dimensions, app
 * id, user agent, device id, and player capabilities fixed by the constructor. The capability
 * fields are final and get the same constant values in every instance. The creative dimensions,
 * app id, user agent and device id can be set later, while the video dimensions have no setter and
 * keep their constructor value. Jackson writes the annotated fields under the spec names and
 * leaves out skipoffset and useragent while they are null.
 */
package com.amazon.avod.playback.session.iva.simid.message;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Preconditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Null fields are omitted, but empty strings are kept, so the default constructor sends empty
 * appId and deviceId values.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EnvironmentData {
    /**
     * Per SIMID spec.
     */
    private static final float VOLUME = 100.0f;
    private static final String SIMID_VERSION = "1.0";
    private static final String PRIME_VIDEO_SITE_URL = "https://www.primevideo.com/";
    /**
     * Sent as nonlinearDuration; every instance reports zero.
     */
    private static final float UNSUPPORTED_NON_LINEAR_DURATION = 0.0f;

    /**
     * Who handles skipping of the ad.
     */
    public enum SKIPPABLE_STATE {
        /**
         * Jackson writes enum constants by their names, so these identifiers are the exact strings
         * sent to the creative.
         */
        playerHandles,
        adHandles,
        notSkippable
    }

    /**
     * Who handles navigation.
     */
    public enum NAVIGATION_SUPPORT {
        adHandles,
        playerHandles,
        notSupported
    }

    /**
     * Who handles the close button.
     */
    public enum CLOSE_BUTTON_SUPPORT {
        adHandles,
        playerHandles
    }

    /**
     * Spec field names are defined by the SIMID spec.
     */

    @JsonProperty("videoDimensions")
    private Dimensions mVideoDimensions;

    @JsonProperty("creativeDimensions")
    private Dimensions mCreativeDimensions;

    @JsonProperty("fullscreen")
    private final boolean mFullscreen;

    @JsonProperty("fullscreenAllowed")
    private final boolean mFullscreenAllowed;

    @JsonProperty("variableDurationAllowed")
    private final boolean mVariableDurationAllowed;

    @JsonProperty("skippableState")
    private final SKIPPABLE_STATE mSkippableState;

    @JsonProperty("skipoffset")
    private final String mSkipoffset;

    @JsonProperty("version")
    private final String mVersion;

    @JsonProperty("siteUrl")
    private final String mSiteUrl;

    @JsonProperty("appId")
    private String mAppId;

    @JsonProperty("useragent")
    private String mUseragent;

    @JsonProperty("deviceId")
    private String mDeviceId;

    @JsonProperty("muted")
    private final boolean mMuted;

    @JsonProperty("volume")
    private final float mVolume;

    @JsonProperty("navigationSupport")
    private final NAVIGATION_SUPPORT mNavigationSupport;

    @JsonProperty("closeButtonSupport")
    private final CLOSE_BUTTON_SUPPORT mCloseButtonSupport;

    @JsonProperty("nonlinearDuration")
    private final float mNonlinearDuration;

    /**
     * Default environment data.
     */
    public EnvironmentData() {
        // Both dimension objects default to -1 for x, y, width and height, and the ids stay empty
        // until the setters fill them.
        this(new Dimensions(), new Dimensions(), "", "");
    }

    public EnvironmentData(final @Nonnull Dimensions videoDimensions,
                           final @Nonnull Dimensions creativeDimensions,
                           final @Nonnull String appId,
                           final @Nonnull String deviceId) {
        mVideoDimensions = Preconditions.checkNotNull(videoDimensions, "videoDimensions");
        mCreativeDimensions = Preconditions.checkNotNull(creativeDimensions, "creativeDimensions");
        // These capabilities are the same for every instance: fullscreen on, no fullscreen
        // toggling or variable duration, not skippable, navigation and the close button handled by
        // the player, and unmuted at full volume.
        mFullscreen = true;
        mFullscreenAllowed = false;
        mVariableDurationAllowed = false;
        mSkippableState = SKIPPABLE_STATE.notSkippable;
        // A null skip offset and user agent are dropped from the JSON by the NON_NULL rule.
        mSkipoffset = null;
        mVersion = SIMID_VERSION;
        mSiteUrl = PRIME_VIDEO_SITE_URL;
        mAppId = Preconditions.checkNotNull(appId, "appId");
        mUseragent = null;
        mDeviceId = Preconditions.checkNotNull(deviceId, "deviceId");
        mMuted = false;
        mVolume = VOLUME;
        mNavigationSupport = NAVIGATION_SUPPORT.playerHandles;
        mCloseButtonSupport = CLOSE_BUTTON_SUPPORT.playerHandles;
        mNonlinearDuration = UNSUPPORTED_NON_LINEAR_DURATION;
    }

    @Nonnull
    public Dimensions getVideoDimensions() {
        return this.mVideoDimensions;
    }

    @Nonnull
    public Dimensions getCreativeDimensions() {
        return this.mCreativeDimensions;
    }

    @Nullable
    public String getUseragent() {
        return this.mUseragent;
    }

    @Nonnull
    public String getAppId() {
        return this.mAppId;
    }

    @Nonnull
    public String getDeviceId() {
        return this.mDeviceId;
    }

    /**
     * Replaces only the creative dimensions; the video dimensions stay as constructed.
     */
    public void setCreativeDimensions(final @Nonnull Dimensions creativeDimensions) {
        mCreativeDimensions = Preconditions.checkNotNull(creativeDimensions, "creativeDimensions");
    }

    public void setAppId(final @Nonnull String appId) {
        mAppId = Preconditions.checkNotNull(appId, "appId");
    }

    /**
     * Accepts null, which removes useragent from the JSON output again.
     */
    public void setUseragent(final @Nullable String useragent) {
        mUseragent = useragent;
    }

    public void setDeviceId(final @Nonnull String deviceId) {
        mDeviceId = Preconditions.checkNotNull(deviceId, "deviceId");
    }
}
