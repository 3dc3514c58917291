/*
 * Builds the base URL for service calls from a terminator id and from server-controlled or
 * debug-controlled host settings, and lets package code rotate to other hosts. The instance from
 * getInstance keeps two pieces of mutable state: a toggle for the fixed fallback URL and an index
 * into an ordered list of fallback base hosts. rotateTerminatorServiceCallUrl changes that state
 * and the one-argument getTerminatorServiceCallUrl reads it to choose a suffix, which the
 * two-argument overload joins with the id into an https authority. Each rotation also reports a
 * counter metric through the nested enum template.
 */
package com.amazon.avod.config;

import amazon.android.config.ConfigBase;
import amazon.android.config.ConfigType;
import amazon.android.config.ConfigurationValue;

import android.net.Uri;

import com.amazon.avod.core.Framework;
import com.amazon.avod.metrics.pmet.EnumeratedCounterMetricTemplate;
import com.amazon.avod.metrics.pmet.MetricParameter;
import com.amazon.avod.metrics.pmet.MetricSource;
import com.amazon.avod.metrics.pmet.ValidatedCounterMetricBuilder;
import com.amazon.avod.metrics.pmet.internal.MetricNameTemplate;
import com.amazon.avod.metrics.pmet.internal.ValidatedCounterMetric;
import com.amazon.avod.perf.MinervaEventData;
import com.amazon.avod.util.BetaConfigProvider;
import com.amazon.avod.util.DLog;
import com.amazon.avod.util.URLUtils;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.net.URL;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Configuration values for the HttpClient.
 */
public class HttpClientConfig extends ConfigBase {
    /**
     * Scheme for URLs built by the two-argument getTerminatorServiceCallUrl; the fixed fallback
     * URL is returned as configured and does not pass through here.
     */
    private static final String SCHEME = "https";

    /**
     * Default URL used for service calls after rotating to the fallback url.
     */
    private static final URL DEFAULT_FALLBACK_URL = URLUtils.createUrlOrThrow("https://fallback.video-service.example");

    /**
     * Delimiter that splits the server string into the ordered list of fallback base URLs.
     */
    private static final String RESILIENCY_FALLBACK_BASE_URL_SPLITTER = ",";
    /**
     * Plain field held only in memory, flipped by every rotate call; while true and the resiliency
     * list is not in use, the getter returns the whole fallback URL and ignores the terminator id.
     */
    private boolean mUseTerminatorServiceCallFallbackUrl = false;

    /**
     * The holder class is initialized on first access, so the instance is created lazily by the
     * JVM's class initialization.
     */
    public static HttpClientConfig getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * This configuration controls logging of the resolved latest manifest request.
     */
    private final ConfigurationValue<Boolean> mEnableLatestManifestLogging =
            newBooleanConfigValue("enableLatestManifestLogging", false, ConfigType.INTERNAL);

    /**
     * Default suffix appended to the terminatorId for service calls.
     */
    public static final String TERMINATOR_SERVICE_CALL_URL_PROD_SUFFIX = "api.video-service.example";

    /*
     * Server controlled suffix appended to the terminatorId, defaulting to {@link #TERMINATOR_SERVICE_CALL_URL_PROD_SUFFIX}.
     */
    private final ConfigurationValue<String> mTerminatorServiceCallUrlSuffix =
            newStringConfigValue("customerConfig_baseUrl", TERMINATOR_SERVICE_CALL_URL_PROD_SUFFIX, ConfigType.SERVER);

    /**
     * A complete URL rather than a suffix, returned verbatim when the fallback toggle is on.
     */
    private final ConfigurationValue<URL> mTerminatorServiceCallFallbackUrl =
            newUrlConfigValue("customerConfig_fallbackUrl", DEFAULT_FALLBACK_URL, ConfigType.SERVER);

    /**
     * Debug-only suffix; it is read only when debug configuration is enabled, and a non-null value
     * takes priority over every other host choice.
     */
    private final ConfigurationValue<String> mTerminatorServiceCallUrlSuffixOverride =
            newStringConfigValue("terminatorServiceCallUrlSuffixOverride", null, ConfigType.INTERNAL);

    /**
     * Controls whether the resiliency feature is enabled.
     */
    private final ConfigurationValue<Boolean> mIsEPAEnabled =
            newBooleanConfigValue("resiliency_isEpaEnabled", true, ConfigType.SERVER);

    /**
     * Controls the use of resiliency fallback base URLs.
     */
    private final ConfigurationValue<Boolean> mShouldUseResiliencyFallbackUrls =
            newBooleanConfigValue("shouldUseResiliencyFallbackUrls", false, ConfigType.SERVER);

    /**
     * Server configure controlled base url candidates. Their order decides which one gets to be used first.
     */
    private final ConfigurationValue<List<String>> mResiliencyFallbackBaseUrls =
            newStringListConfigValue("resiliencyConfig_orderedFallbackBaseUrls", "", RESILIENCY_FALLBACK_BASE_URL_SPLITTER, ConfigType.SERVER);

    /**
     * Position in the fallback list, advanced modulo the list size by rotate; the getter applies
     * the modulo again against the current size, so an index kept from a longer list stays in
     * range.
     */
    private int mResiliencyFallbackBaseUrlIndex;

    HttpClientConfig() {
        super("aiv.clientConfig");
    }

    public boolean getEnableLatestManifestLogging() {
        return mEnableLatestManifestLogging.getValue();
    }

    public void setEnableLatestManifestLogging(final boolean enable) {
        DLog.logf("Setting latest Manifest logging to %b", enable);
        mEnableLatestManifestLogging.updateValue(enable);
    }

    /**
     * Constructs the base service call URL using a terminator id.
     *
     * @param terminatorId is a {@link String} representing the required terminator id
     *                     for this request.
     * @return the full base URL to be used when making a service call.
     */
    @Nonnull
    public String getTerminatorServiceCallUrl(@Nonnull final String terminatorId) {
        Preconditions.checkNotNull(terminatorId, "terminatorId");

        if (Framework.isDebugConfigurationEnabled()) {
            final String terminatorServiceCallUrlSuffixOverride = mTerminatorServiceCallUrlSuffixOverride.getValue();
            if (terminatorServiceCallUrlSuffixOverride != null) {
                return getTerminatorServiceCallUrl(terminatorId, terminatorServiceCallUrlSuffixOverride);
            }
        }

        // Both the flag and a non-empty list are required; otherwise control falls through to the
        // toggle check.
        if (mShouldUseResiliencyFallbackUrls.getValue() && !mResiliencyFallbackBaseUrls.getValue().isEmpty()) {
            return getTerminatorServiceCallUrl(terminatorId, mResiliencyFallbackBaseUrls.getValue().get(mResiliencyFallbackBaseUrlIndex % mResiliencyFallbackBaseUrls.getValue().size()));
        }

        if (mUseTerminatorServiceCallFallbackUrl) {
            return mTerminatorServiceCallFallbackUrl.getValue().toString();
        }

        return getTerminatorServiceCallUrl(terminatorId, mTerminatorServiceCallUrlSuffix.getValue());
    }

    @Nonnull
    public String getTerminatorServiceCallUrl(@Nonnull final String terminatorId, @Nonnull final String terminatorServiceCallUrlSuffix) {
        Preconditions.checkNotNull(terminatorId, "terminatorId");

        final Uri url = new Uri.Builder()
                .scheme(SCHEME)
                .authority(Joiner.on('.').join(terminatorId, terminatorServiceCallUrlSuffix))
                .build();

        return url.toString();
    }

    public boolean isResiliencyFeatureEnabled() {
        // True when the server flag is set (it defaults to true) or when the build reports itself
        // as an internal beta.
        return mIsEPAEnabled.getValue() || BetaConfigProvider.getInstance().provideBetaConfig().isInternalBeta();
    }

    /**
     * The index advances only while the resiliency list is active, and then wraps: with three
     * entries, index 2 becomes (2+1)%3 = 0.
     */
    void rotateTerminatorServiceCallUrl() {
        if (mShouldUseResiliencyFallbackUrls.getValue() && !mResiliencyFallbackBaseUrls.getValue().isEmpty()) {
            mResiliencyFallbackBaseUrlIndex = (mResiliencyFallbackBaseUrlIndex + 1) % mResiliencyFallbackBaseUrls.getValue().size();
        }
        // Flipped unconditionally, so two rotations restore the original value; while the
        // resiliency list is in use the toggle has no effect, because the getter checks the list
        // first.
        mUseTerminatorServiceCallFallbackUrl = !mUseTerminatorServiceCallFallbackUrl;
        DLog.warnf("Rotate to use a different service call url");
        // Reports one count under the "FallbackHost" name per rotation.
        new ValidatedCounterMetricBuilder(HttpClientConfigMetrics.ROTATE_TERMINATOR_SERVICE_CALL_URL).report();
    }

    public void setTerminatorServiceCallUrlSuffixOverride(@Nullable final String terminatorServiceCallUrlSuffixOverride) {
        mTerminatorServiceCallUrlSuffixOverride.updateValue(terminatorServiceCallUrlSuffixOverride);
    }

    @Nullable
    public String getTerminatorServiceCallUrlSuffixOverride() {
        return mTerminatorServiceCallUrlSuffixOverride.getValue();
    }

    private enum HttpClientConfigMetrics implements EnumeratedCounterMetricTemplate {
        ROTATE_TERMINATOR_SERVICE_CALL_URL("FallbackHost");

        private static final MinervaEventData RESILIENCY_EVENT_DATA = new MinervaEventData(
                MinervaEventData.MetricGroup.RESILIENCY, MinervaEventData.MetricSchema.RESILIENCY_SIMPLE_METRIC);
        private final MetricNameTemplate mMetricNameTemplate;

        private HttpClientConfigMetrics(@Nonnull final String nameTemplate) {
            mMetricNameTemplate = new MetricNameTemplate(nameTemplate);
        }

        /**
         * The metric name comes from formatting the template with useTemplateParams only, and the
         * source is always "NETWORK" with the shared resiliency event data.
         */
        @Override
        public ValidatedCounterMetric format(final ImmutableList<MetricParameter> useTemplateParams,
                                             final ImmutableList<ImmutableList<MetricParameter>> metricParameters) {
            return new ValidatedCounterMetric(mMetricNameTemplate.format(useTemplateParams),
                    EnumeratedCounterMetricTemplate.COUNTER_ONLY,
                    new MetricSource() {
                        @Nonnull
                        @Override
                        public String name() {
                            return "NETWORK";
                        }
                    },
                    RESILIENCY_EVENT_DATA);
        }
    }

    private static class SingletonHolder {
        private static final HttpClientConfig INSTANCE = new HttpClientConfig();
    }
}
