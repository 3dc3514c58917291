/*
 * Exposes server-side settings for playback log reporting: two flags, both off by default, and an
 * upload time window that defaults to 30000 ms.
 */
package com.amazon.avod.feedback

import amazon.android.config.ConfigType
import amazon.android.config.ConfigurationValue
import amazon.android.config.ServerConfigBase
import com.amazon.avod.media.TimeSpan
import com.amazon.avod.media.framework.config.TimeConfigurationValue
import java.util.concurrent.TimeUnit

object LogReporterConfig : ServerConfigBase() {
    private val mShouldReportLogsOnFirstPartyCrashes: ConfigurationValue<Boolean> = newBooleanConfigValue("playback_log_reporter_ShouldReportLogsOnFirstPartyCrashes2", false, ConfigType.SERVER)
    private val mShouldReportLogsOnFirstPartyFatals: ConfigurationValue<Boolean> = newBooleanConfigValue("playback_log_reporter_ShouldReportLogsOnFirstPartyFatals2", false, ConfigType.SERVER)
    /**
     * The window is stored as a long count of milliseconds and wrapped so callers get a TimeSpan;
     * the default 30000 becomes a 30-second span.
     */
    private val mUploadLogsOnFatalTimeWindow = TimeConfigurationValue(
        newLongConfigValue("playback_log_reporter_UploadLogsOnFatalTimeWindowMs", 30000L, ConfigType.SERVER),
        TimeUnit.MILLISECONDS
    )

    fun shouldReportLogsOnFirstPartyCrashes(): Boolean = mShouldReportLogsOnFirstPartyCrashes.value

    fun shouldReportLogsOnFirstPartyFatals(): Boolean = mShouldReportLogsOnFirstPartyFatals.value

    fun getUploadLogsOnFatalTimeWindow(): TimeSpan = mUploadLogsOnFatalTimeWindow.value
}
