/*
 * Holds the tunable settings for trickplay image downloading as configuration values, each with a
 * key and a default. One shared instance is created lazily through a holder class. Beyond plain
 * getters, it parses the granularity list into integers, downgrades the multi-pass strategy for
 * short content, and picks the thumbnail width by screen size.
 */
package com.amazon.avod.content.image;

import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import android.content.Context;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.media.framework.config.MediaConfigBase;
import com.amazon.avod.media.framework.config.TimeConfigurationValue;
import com.amazon.avod.playbackclient.displaymode.ScreenSizeUtils;
import com.amazon.avod.util.PlayerDLog;
import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

public class ImageDownloaderConfig extends MediaConfigBase {

    /**
     * The holder class loads on the first getInstance call, so the instance is built once, on
     * demand, under the JVM's class initialization guarantees.
     */
    private static final class SingletonHolder {
        public static final ImageDownloaderConfig INSTANCE = new ImageDownloaderConfig();
    }

    public static ImageDownloaderConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ImageDownloaderConfig() {
        // Do nothing
    }

    private final TimeConfigurationValue mImageDownloadTimeout = newTimeConfigurationValue("playback_imageDownloadTimeoutSeconds", TimeSpan.fromSeconds(5.0), TimeUnit.SECONDS);

    @Nonnull
    public TimeSpan getImageDownloadTimeout() {
        return mImageDownloadTimeout.getValue();
    }

    private final TimeConfigurationValue mImageDownloadRetryDelay = newTimeConfigurationValue("playback_imageDownloadRetryDelaySeconds", TimeSpan.fromSeconds(1.0), TimeUnit.SECONDS);

    @Nonnull
    public TimeSpan getImageDownloadRetryDelay() {
        return mImageDownloadRetryDelay.getValue();
    }

    /**
     * Forward passes get more retries (default 2) than backward passes (default 1).
     * ImageDownloadRetryPolicy picks one by direction and retries while the retry count is at most
     * this value, so with 2, counts 0 to 2 retry and 3 reports an error.
     */
    private final ConfigurationValue<Integer> mForwardImageDownloadMaxRetryCount = newIntConfigValue("playback_imageDownloadMaxRetryCount_forwardPass", 2);

    public int getForwardImageDownloadMaxRetryCount() {
        return mForwardImageDownloadMaxRetryCount.getValue();
    }

    private final ConfigurationValue<Integer> mBackwardImageDownloadMaxRetryCount = newIntConfigValue("playback_imageDownloadMaxRetryCount_backwardPass", 1);

    public int getBackwardImageDownloadMaxRetryCount() {
        return mBackwardImageDownloadMaxRetryCount.getValue();
    }

    private final ConfigurationValue<Boolean> mImageDownloadMultiPeriodSupported = newBooleanConfigValue("playback_imageDownloadMultiPeriodSupported", false);

    public boolean isMultiPeriodSupported() {
        return mImageDownloadMultiPeriodSupported.getValue();
    }

    private final ConfigurationValue<Boolean> mShouldDownloadDuplicateImagesForAd = newBooleanConfigValue(
            "playback_shouldDownloadDuplicateImagesForAd",
            true
    );

    public boolean shouldDownloadDuplicateImagesForAd() {
        return mShouldDownloadDuplicateImagesForAd.getValue();
    }

    private final ConfigurationValue<String> mAdUrlMarker = newStringConfigValue("playback_adUrlMarker", "dayone");

    @Nonnull
    public String getAdUrlMaker() {
        return mAdUrlMarker.getValue();
    }

    /**
     * @return a list containing all granularities that used in multi-pass strategy in descending order
     */
    private final ConfigurationValue<List<String>> mSortedImageDownloadGranularitiesInSeconds =
            newSemicolonDelimitedStringListConfigurationValue("playback_sortedImageDownloadGranularitiesInSeconds", new String[]{"80", "40", "20", "10"});

    /**
     * The default list is 80;40;20;10 seconds. The order comes from configuration as given; it is
     * not sorted here.
     */
    @Nonnull
    public List<Integer> getSortedImageDownloadGranularitiesInSeconds() {
        // Entries that are not integers are logged and skipped, so "80;x;20" yields [80, 20], and
        // an all-invalid value yields an empty list.
        final List<Integer> granularities = new ArrayList<>();
        for (final String str : mSortedImageDownloadGranularitiesInSeconds.getValue()) {
            try {
                granularities.add(Integer.parseInt(str));
            } catch (NumberFormatException ex) {
                PlayerDLog.warnf("Unable to parse image download granularity: %s, error: %s", str, ex);
            }

        }
        return granularities;
    }

    private final ConfigurationValue<Float> mMaxImageCacheSizeMB = newFloatConfigValue("playback_imageDownloadMaxCacheSizeMB", 50.0F);

    public float getMaxImageCacheSizeMB() { return mMaxImageCacheSizeMB.getValue(); }

    /**
     * Content must be longer than this (default 10 minutes) for multi-pass to be used.
     */
    private final TimeConfigurationValue mMinDurationForMultipass = newTimeConfigurationValue("playback_imageDownloadMinDurationMultipassSeconds", TimeSpan.fromMinutes(10), TimeUnit.SECONDS);

    private final ConfigurationValue<ImageDownloadStrategy> mImageDownloadStrategy =
            newEnumConfigValue("playback_dynamicImageDownloadStrategy", ImageDownloadStrategy.MULTIPASS, ImageDownloadStrategy.class, ConfigType.SERVER);

    /**
     * @param contentDuration current content's duration
     * @return the {@link ImageDownloadStrategy} based on the {@link com.amazon.avod.content.image.ImageDownloaderConfig#mImageDownloadStrategy}
     */
    @Nonnull
    public ImageDownloadStrategy getImageDownloadStrategy(final long contentDuration) {
        // contentDuration is compared as nanoseconds. Equality counts as too short, so exactly 10
        // minutes falls back to SERIAL.
        boolean isDurationLongEnough = mMinDurationForMultipass.getValue().getTotalNanoSeconds() < contentDuration;

        ImageDownloadStrategy imageDownloadStrategy = mImageDownloadStrategy.getValue();

        // Only MULTIPASS is downgraded; SERIAL and UNSUPPORTED are returned unchanged whatever the
        // duration.
        if (imageDownloadStrategy.equals(ImageDownloadStrategy.MULTIPASS) && !isDurationLongEnough) {
            PlayerDLog.logf("Falling back to serial because content duration is too short for multipass");
            // if multi-pass strategy is not supported in the current content, fall back to SERIAL strategy
            imageDownloadStrategy = ImageDownloadStrategy.SERIAL;
        }
        return imageDownloadStrategy;
    }

    /**
     * Thumbnail widths in pixels: 240 for compact screens, 320 otherwise. filterImageQualities
     * matches this value against each level's thumbnail width.
     */
    private final ConfigurationValue<Integer> mCompactDeviceHorizontalImageResolution = newIntConfigValue("playback_compactDeviceTrickplayHorizonalResolution", 240);
    private final ConfigurationValue<Integer> mRegularDeviceHorizontalImageResolution = newIntConfigValue("playback_regularDeviceTrickplayHorizonalResolution", 320);

    /**
     * @param context The context
     * @return horizontal image resolution based on the device screen size.
     */
    public int getImageHorizontalResolution(@Nonnull final Context context) {
        Preconditions.checkNotNull(context, "context");

        if (ScreenSizeUtils.isCompactDevice(context)) {
            return mCompactDeviceHorizontalImageResolution.getValue();
        } else {
            return mRegularDeviceHorizontalImageResolution.getValue();
        }
    }

    /**
     * Default 0.9, that is, 90% of multi-pass thumbnails.
     */
    private final ConfigurationValue<Float> mMinPercentageRequiredToShowThumbnails =
            newFloatConfigValue("playback_minPercentageRequiredToShowThumbnails", 0.9f);

    /**
     * @return fraction of thumbnails that need to be downloaded on multipass before we allow trickplay thumbnails to be visible.
     */
    public float getMinPercentageRequiredToShowThumbnails() {
        return mMinPercentageRequiredToShowThumbnails.getValue();
    }

    /**
     * Configured in milliseconds, unlike the second-based timeout and retry delay above.
     */
    private final TimeConfigurationValue mImageDownloadTickInterval = newTimeConfigurationValue("playback_imageDownloadTickIntervalMillis", TimeSpan.fromMilliseconds(0), TimeUnit.MILLISECONDS);

    /**
     * @return the delay between download requests. The default value is 0.
     */
    @Nonnull
    public TimeSpan getImageDownloadTickInterval() {
        return mImageDownloadTickInterval.getValue();
    }

    /**
     * Default one minute, configured in seconds.
     */
    private final TimeConfigurationValue mDurationThresholdForCurrentTierMultipass = newTimeConfigurationValue("playback_durationThresholdForCurrentTierMultipassSeconds", TimeSpan.fromMinutes(1), TimeUnit.SECONDS);

    /**
     * @return the duration threshold for current tier multipass
     */
    @Nonnull
    public TimeSpan getDurationThresholdForCurrentTierMultipass() {
        return mDurationThresholdForCurrentTierMultipass.getValue();
    }

    private final ConfigurationValue<Boolean> mReportLiveTrickplayAcquisition =
            newBooleanConfigValue("playback_reportLiveTrickplayAcquisition", true);

    public boolean getReportLiveTrickplayAcquisition() {
        return mReportLiveTrickplayAcquisition.getValue();
    }
}
