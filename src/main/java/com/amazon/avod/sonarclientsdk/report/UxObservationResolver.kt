package com.amazon.avod.sonarclientsdk.report

import com.amazon.avod.sonarclientsdk.config.SonarConfigInterface
import com.amazon.avod.sonarclientsdk.internal.SonarComponent
import com.amazon.avod.sonarclientsdk.internal.SonarInternalContext
import com.amazon.avod.sonarclientsdk.platform.metrics.ComponentMethod
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarCounterMetric
import com.amazon.avod.sonarclientsdk.platform.metrics.SonarMetricReporter
import com.amazon.pvsonaractionservice.UxObservation
import com.google.common.annotations.VisibleForTesting
import java.util.Locale

/**
 * Holds UX observations keyed first by locale string, then by error code, as delivered in the
 * bootstrap response.
 */
class UxObservationResolver(
    private val sonarConfig: SonarConfigInterface,
    sonarContext: SonarInternalContext,
) : SonarComponent {
    private val sonarMetricReporter: SonarMetricReporter = sonarContext.metricReporter

    @VisibleForTesting
    internal var uxObservationsMap: MutableMap<String, Map<String, UxObservation>> = mutableMapOf()

    override fun process(sonarContext: SonarInternalContext) {
        // With no observations in the response the previously loaded map is kept, and no metric is
        // reported.
        if (!sonarContext.bootstrapResponse.uxObservations.isPresent) {
            return
        }
        // Any exception here leaves the previous map in place and is counted only as a failure
        // metric.
        try {
            val uxObservationMap =
                sonarContext.bootstrapResponse.uxObservations.get().uxObservationsByLanguage
            uxObservationsMap = uxObservationMap as MutableMap<String, Map<String, UxObservation>>
            sonarMetricReporter.reportCounter(
                SonarCounterMetric.UX_OBSERVATION_RESOLVER,
                ComponentMethod.UX_OBSERVATION_RESOLVER_MAP_SUCCESS,
            )
        } catch (e: Exception) {
            sonarMetricReporter.reportCounter(
                SonarCounterMetric.UX_OBSERVATION_RESOLVER,
                ComponentMethod.UX_OBSERVATION_RESOLVER_MAP_FAILURE,
            )
        }
    }

    override fun removeInstance() {
        // The map taken from the bootstrap response may be immutable, so replace it instead of clearing it
        uxObservationsMap = mutableMapOf()
    }

    /**
     * Lookup order is en_US first, then the configured default locale. Keys are compared with
     * Locale.toString(), so Locale("en", "US") matches the key "en_US", not "en-US". Returns null
     * when no checked locale has the code.
     */
    fun getUxObservationByErrorCode(errorCode: String): UxObservation? {
        // The incoming locale is fixed to en-US.
        val incomingLocale = Locale("en", "US")
        val sonarUxObservationDefaultLocale: Locale = sonarConfig.sonarUxObservationDefaultLocale
        var uxObservation: UxObservation? = null

        // Check if the incoming locale is a valid supported sonar ux observation locale
        if (uxObservationsMap.containsKey(incomingLocale.toString())) {
            uxObservation = uxObservationsMap[incomingLocale.toString()]?.get(errorCode)
        }

        // Check if en-US is a valid supported sonar ux observation locale and the incoming
        // locale does not have a ux observation associated with it
        if (uxObservation == null) {
            if (uxObservationsMap.containsKey(
                    Locale("en", "US").toString(),
                )
            ) {
                uxObservation = uxObservationsMap[Locale("en", "US").toString()]?.get(errorCode)
            }
        }

        // Using the default ux observation locale if it is a valid locale and if the incoming
        // locale does not have a valid ux observation associated with it
        if (uxObservation == null) {
            // Reached only when the earlier lookups found nothing. If the default locale is not a
            // key, the result stays null.
            if (uxObservationsMap.containsKey(sonarUxObservationDefaultLocale.toString())) {
                uxObservation =
                    uxObservationsMap[sonarUxObservationDefaultLocale.toString()]?.get(errorCode)
            }
        }

        return uxObservation
    }

    override fun updatePreferences(sonarConfig: SonarConfigInterface) {}
}
