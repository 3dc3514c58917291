/*
 * Builds a QoE settings object in which each value is looked up under a key beginning with "qoe_",
 * using the typed getters inherited from HeuristicsConfigBase, with the matching value from the
 * given qoeConfig passed in as the default. The three maps go to the base constructor, which runs
 * before any property initializer here, so each lookup already has them. Every property is
 * computed once, when the object is built. The three methods at the end rebuild a TimeSpan or an
 * enum on each call from the minutes or name stored at that point.
 */
package com.amazon.avod.dash.config.miyagi

import com.amazon.avod.content.urlvending.QoeConfigInterface
import com.amazon.avod.content.urlvending.QoeModelType
import com.amazon.avod.media.TimeSpan

/** Provides a fixed config of QoE Manager.
 */
class FixedQoeConfig(
        debugValues: Map<String, String>,
        sessionValues: Map<String, String>,
        appLoadValues: Map<String, String>,
        qoeConfig: QoeConfigInterface
) : HeuristicsConfigBase(debugValues, sessionValues, appLoadValues), QoeConfigInterface {

    /**
     * Live and VOD use separate keys, so overriding one switch leaves the other at the value
     * qoeConfig gives.
     */
    override val isQoeEvaluatorEnabledForLive =
            getBooleanConfigValue(
                    "qoe_isQoeEvaluatorEnabledForLive",
                    qoeConfig.isQoeEvaluatorEnabledForLive
            )
    override val isQoeEvaluatorEnabledForVOD =
            getBooleanConfigValue(
                    "qoe_isQoeEvaluatorEnabledForVOD",
                    qoeConfig.isQoeEvaluatorEnabledForVOD
            )

    override val isQoeCdnSwitchingEnabled =
            getBooleanConfigValue(
                    "qoe_isQoeCdnSwitchingEnabled",
                    qoeConfig.isQoeCdnSwitchingEnabled
            )

    /**
     * Each key in this class is "qoe_" plus the property name, for example
     * "qoe_numOfSamplesForAvgBandwidth". The one exception is the model type, whose key is
     * "qoe_modelTypeStr" while its property is named qoeModelTypeStr.
     */
    override val numOfSamplesForAvgBandwidth =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForAvgBandwidth",
                    qoeConfig.numOfSamplesForAvgBandwidth
            )
    override val numOfSamplesForAvgLatency =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForAvgLatency",
                    qoeConfig.numOfSamplesForAvgLatency
            )
    override val numOfSamplesForManifestAvgLatency =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForManifestAvgLatency",
                    qoeConfig.numOfSamplesForManifestAvgLatency
            )

    /**
     * The smoothing sample counts go through the same integer lookup as the averaging counts
     * above. Nothing here checks that a count is positive, so a zero or negative override is
     * passed on exactly as the lookup returns it.
     */
    override val numOfSamplesForBandwidthChangeSmoothing =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForBandwidthChangeSmoothing",
                    qoeConfig.numOfSamplesForBandwidthChangeSmoothing
            )
    override val numOfSamplesForLatencyChangeSmoothing =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForLatencyChangeSmoothing",
                    qoeConfig.numOfSamplesForLatencyChangeSmoothing
            )
    override val numOfSamplesForManifestLatencyChangeSmoothing =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForManifestLatencyChangeSmoothing",
                    qoeConfig.numOfSamplesForManifestLatencyChangeSmoothing
            )
    override val numOfSamplesForBitrateSmoothing =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForBitrateSmoothing",
                    qoeConfig.numOfSamplesForBitrateSmoothing
            )
    override val numOfSamplesForFrontBufferSizeSmoothing =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForFrontBufferSizeSmoothing",
                    qoeConfig.numOfSamplesForFrontBufferSizeSmoothing
            )
    override val numOfSamplesForLatencySmoothing =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForLatencySmoothing",
                    qoeConfig.numOfSamplesForLatencySmoothing
            )
    override val numOfSamplesForBandwidthSmoothing =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForBandwidthSmoothing",
                    qoeConfig.numOfSamplesForBandwidthSmoothing
            )
    override val numOfSamplesForManifestLatencySmoothing =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForManifestLatencySmoothing",
                    qoeConfig.numOfSamplesForManifestLatencySmoothing
            )

    /**
     * Held as whole minutes so that it can use the integer lookup. The default is the qoeConfig
     * window's totalMinutes cut down by toInt(). For example, a 90-second default gives 1.5, which
     * becomes 1, so getWindowLengthForTrackingBufferingEvent returns one minute rather than 1.5.
     */
    private val windowLengthForTrackingBufferingEventMinutes =
            getIntegerConfigValue(
                    "qoe_windowLengthForTrackingBufferingEventMinutes",
                    qoeConfig.getWindowLengthForTrackingBufferingEvent().totalMinutes.toInt())

    override val thresholdForCdnSwitching =
            getFloatConfigValue(
                    "qoe_thresholdForCdnSwitching",
                    qoeConfig.thresholdForCdnSwitching
            )

    /**
     * The weights from here down are floats read the same way. This class does not check their
     * range or require them to add up to any total.
     */
    override val bitrateWeight =
            getFloatConfigValue(
                    "qoe_bitrateWeight",
                    qoeConfig.bitrateWeight
                    )

    override val frontBufferSizeWeight =
            getFloatConfigValue(
                    "qoe_frontBufferSizeWeight",
                    qoeConfig.frontBufferSizeWeight
            )

    override val bandwidthChangeWeight =
            getFloatConfigValue(
                    "qoe_bandwidthChangeWeight",
                    qoeConfig.bandwidthChangeWeight
            )

    override val latencyChangeWeight =
            getFloatConfigValue(
                    "qoe_latencyChangeWeight",
                    qoeConfig.latencyChangeWeight
            )

    override val timeSpentBufferingWeight =
            getFloatConfigValue(
                    "qoe_timeSpentBufferingWeight",
                    qoeConfig.timeSpentBufferingWeight
            )

    override val numOfBufferingEventWeight =
            getFloatConfigValue(
                    "qoe_numOfBufferingEventWeight",
                    qoeConfig.numOfBufferingEventWeight
            )

    override val manifestLatencyChangeWeight =
            getFloatConfigValue(
                    "qoe_manifestLatencyChangeWeight",
                    qoeConfig.manifestLatencyChangeWeight
            )

    override val bandwidthWeight =
            getFloatConfigValue(
                    "qoe_bandwidthWeight",
                    qoeConfig.bandwidthWeight
            )

    override val latencyWeight =
            getFloatConfigValue(
                    "qoe_latencyWeight",
                    qoeConfig.latencyWeight
            )

    override val manifestLatencyWeight =
            getFloatConfigValue(
                    "qoe_manifestLatencyWeight",
                    qoeConfig.manifestLatencyWeight
            )

    /**
     * The model type is kept as its enum name so that a string override can replace it. It is
     * turned back into a QoeModelType only in getQoeModelType, so a name that does not match is
     * not caught when the object is built.
     */
    private val qoeModelTypeStr: String =
            getStringConfigValue(
                    "qoe_modelTypeStr",
                    qoeConfig.getQoeModelType().name
            )

    override val numOfSamplesBeforeSwitching: Int =
            getIntegerConfigValue(
                    "qoe_numOfSamplesBeforeSwitching",
                    qoeConfig.numOfSamplesBeforeSwitching
            )

    /**
     * Like the other counts, this limit is a plain integer with no lower bound applied here.
     */
    override val maxNumOfCdnSwitchesCausedByQoeWithinWindow: Int =
            getIntegerConfigValue(
                    "qoe_maxNumOfCdnSwitchesCausedByQoeWithinWindow",
                    qoeConfig.maxNumOfCdnSwitchesCausedByQoeWithinWindow
            )

    /**
     * This goes through the same whole-minute conversion as the buffering window, so any seconds
     * in the qoeConfig default are dropped. For example, 5.9 minutes is stored as 5.
     */
    private val windowLengthForTrackingCdnSwitchesCausedByQoeMinutes: Int =
            getIntegerConfigValue(
                "qoe_windowLengthForTrackingCdnSwitchesCausedByQoeMinutes",
                qoeConfig.getWindowLengthForTrackingCdnSwitchesCausedByQoe().totalMinutes.toInt()
            )

    override val numOfSamplesForAvgQoe: Int =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForAvgQoe",
                    qoeConfig.numOfSamplesForAvgQoe
            )

    override val numOfSamplesForQoeChangeSmoothing: Int =
            getIntegerConfigValue(
                    "qoe_numOfSamplesForQoeChangeSmoothing",
                    qoeConfig.numOfSamplesForQoeChangeSmoothing
            )

    /**
     * Booleans use their own getter, so this override has to be something getBooleanConfigValue
     * accepts as a boolean.
     */
    override val shouldReportQoeDiagnosticEvent: Boolean =
            getBooleanConfigValue(
                    "qoe_shouldReportQoeDiagnosticEvent",
                    qoeConfig.shouldReportQoeDiagnosticEvent
            )

    override fun getWindowLengthForTrackingBufferingEvent() : TimeSpan {
        return TimeSpan.fromMinutes(windowLengthForTrackingBufferingEventMinutes.toDouble())
    }

    override fun getQoeModelType(): QoeModelType {
        // valueOf needs the exact, case-sensitive constant name and throws
        // IllegalArgumentException otherwise. A misspelled or differently cased override therefore
        // fails here on every call rather than falling back to the qoeConfig type.
        return QoeModelType.valueOf(qoeModelTypeStr)
    }

    override fun getWindowLengthForTrackingCdnSwitchesCausedByQoe(): TimeSpan {
        // The minutes come from the integer lookup above, so an override of 0 gives a window of
        // zero length.
        return TimeSpan.fromMinutes(windowLengthForTrackingCdnSwitchesCausedByQoeMinutes.toDouble())
    }
}
