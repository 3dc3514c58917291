/*
 * Describes one rapid recap slate: an optional URL and type, plus minimum and maximum display
 * durations in seconds. Durations that are absent or not positive are replaced with defaults read
 * from the RapidRecapConfig singleton at construction time. A fallback URL is not part of the
 * JSON; callers set it afterwards, which makes it the only mutable state.
 */
package com.amazon.avod.playbackresourcev2;

import com.amazon.avod.content.config.RapidRecapConfig;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;

import javax.annotation.Nullable;

/**
 * Represents a slate of the rapid recap resources.
 */
public class SlateModel {

    /**
     * Not final and not read from JSON. It stays null until setFallbackUrl is called, and toString
     * leaves it out.
     */
    private String mFallbackUrl;
    private final Optional<String> mUrl;
    private final Optional<SlateType> mType;
    private final int mMinDisplayDurationInSeconds;
    private final int mMaxDisplayDurationInSeconds;

    @JsonCreator
    public SlateModel(@Nullable @JsonProperty("url") final String url,
                      @Nullable @JsonProperty("type") final SlateType type,
                      @Nullable @JsonProperty("minDisplayDuration") final Integer minDisplayDurationInSeconds,
                      @Nullable @JsonProperty("maxDisplayDuration") final Integer maxDisplayDurationInSeconds) {
        mUrl = Optional.fromNullable(url);
        mType = Optional.fromNullable(type);

        // Missing or non-positive durations fall back to the configured defaults
        mMinDisplayDurationInSeconds = (minDisplayDurationInSeconds != null && minDisplayDurationInSeconds > 0)
                ? minDisplayDurationInSeconds
                : RapidRecapConfig.getInstance().getDefaultSlateMinDurationSec();
        // For example, a maxDisplayDuration of 12 is kept as 12, while 0, -5 or a missing value
        // takes the configured default. The minimum and maximum are defaulted separately and never
        // compared with each other. Defaults are read once here, so later configuration changes do
        // not affect existing slates.
        mMaxDisplayDurationInSeconds = (maxDisplayDurationInSeconds != null && maxDisplayDurationInSeconds > 0)
                ? maxDisplayDurationInSeconds
                : RapidRecapConfig.getInstance().getDefaultSlateMaxDurationSec();
    }

    /**
     * @return the URL of the video slate
     */
    public Optional<String> getUrl() {
        return mUrl;
    }

    /**
     * @return the type of slate, denoting if it is an intro or outro style video slate
     */
    public Optional<SlateType> getType() {
        return mType;
    }

    public int getMinDisplayDurationInSeconds() {
        return mMinDisplayDurationInSeconds;
    }

    public int getMaxDisplayDurationInSeconds() {
        return mMaxDisplayDurationInSeconds;
    }

    @Nullable
    public String getFallbackUrl() { return mFallbackUrl; }

    /**
     * Accepts null, which clears a previously set fallback. Since this mutates the object, any
     * code sharing the same slate instance sees the change.
     */
    public void setFallbackUrl(@Nullable String fallbackUrl) {
        mFallbackUrl = fallbackUrl;
    }

    @Override
    public String toString(){
        return MoreObjects.toStringHelper(this)
                .add("url", mUrl)
                .add("type", mType)
                .add("minDisplayDurationInSec", mMinDisplayDurationInSeconds)
                .add("maxDisplayDurationInSec", mMaxDisplayDurationInSeconds)
                .toString();
    }
}
