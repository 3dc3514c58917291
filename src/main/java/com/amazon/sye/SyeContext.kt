/*
 * Sets up the native core once per process and then acts as the handle for global native settings.
 * Each construction stores its arguments in a process-wide AtomicReference. Only the first
 * construction measures caption fonts, passes device info and an HTTP session factory to the
 * native InitializeCore, publishes the supported video codecs and registers an activity tracker. A
 * later construction with equal arguments skips all of that, and one with different arguments
 * throws. After setup, the properties and synchronized methods read or set global native state
 * straight through syendk_WrapperJNI.
 */
package com.amazon.sye

import android.app.Application
import android.content.Context
import android.os.Build
import android.text.TextPaint
import captions.DtvccFontSettings
import captions.FontMeasurer
import codec.VideoCodecSupportProvider
import errors.SyeInitializationException
import http.DefaultHttpSessionFactory
import logging.SyeLogger
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

class SyeContext(
        deviceId: String,
        val appContext: Context,
        isNativeLoggable: Boolean = true
) {
    companion object {
        /**
         * Shared by every instance; it stays null until the first SyeContext is built.
         */
        private val previousInitializationArguments = AtomicReference<InitializationArguments?>()
    }

    /**
     * Per-instance record of which players belong to which Activity, filled in by SyeFactory; only
     * the first instance is also handed to ActivityTracker.
     */
    internal val syePlayerAssociation = SyePlayerAssociation()

    val sdkVersion: String = "2.3.15"

    init {
        val initializationArguments = InitializationArguments(deviceId, WeakReference(appContext))
        // getAndSet swaps in the new arguments atomically, so if two first constructions race,
        // only one sees null and initializes the core.
        val isAlreadyInitialized = previousInitializationArguments.getAndSet(initializationArguments)
        // Equal means the same device id and the same Context object; a repeat with equal
        // arguments falls through and does nothing.
        if (isAlreadyInitialized != null && initializationArguments != isAlreadyInitialized) {
            throw SyeInitializationException("SyeAPI already initialized with different arguments!")
        } else if (isAlreadyInitialized == null) {
            // Measure the caption font ratios and hand them to the native CEA-708 renderer
            val paint = TextPaint().apply {
                isAntiAlias = true
                isSubpixelText = true
                // One paint with fixed size and anti-aliasing settings is used for all nine fonts,
                // so every ratio is measured the same way.
                textSize = 64.0f
            }
            DTVCCFontRatios().apply {
                syendk_WrapperJNI.DTVCCFontRatios_defaultRatio_set(
                    swigCPtr, this, FontMeasurer.measureRatio(paint, DtvccFontSettings.defaultFont))
                syendk_WrapperJNI.DTVCCFontRatios_monospacedSerifsRatio_set(
                    swigCPtr, this, FontMeasurer.measureRatio(paint, DtvccFontSettings.monospacedSerifsFont))
                syendk_WrapperJNI.DTVCCFontRatios_proportionalSerifsRatio_set(
                    swigCPtr, this, FontMeasurer.measureRatio(paint, DtvccFontSettings.proportionalSerifsFont))
                syendk_WrapperJNI.DTVCCFontRatios_monospacedRatio_set(
                    swigCPtr, this, FontMeasurer.measureRatio(paint, DtvccFontSettings.monospacedFont))
                syendk_WrapperJNI.DTVCCFontRatios_proportionalRatio_set(
                    swigCPtr, this, FontMeasurer.measureRatio(paint, DtvccFontSettings.proportionalFont))
                syendk_WrapperJNI.DTVCCFontRatios_casualRatio_set(
                    swigCPtr, this, FontMeasurer.measureRatio(paint, DtvccFontSettings.casualFont))
                syendk_WrapperJNI.DTVCCFontRatios_cursiveRatio_set(
                    swigCPtr, this, FontMeasurer.measureRatio(paint, DtvccFontSettings.cursiveFont))
                syendk_WrapperJNI.DTVCCFontRatios_smallCapsRatio_set(
                    swigCPtr, this, FontMeasurer.measureRatio(paint, DtvccFontSettings.smallCapsFont))
                syendk_WrapperJNI.DTVCCFontRatios_customFontRatio_set(
                    swigCPtr, this, FontMeasurer.measureRatio(paint, DtvccFontSettings.customFont))
            }.also {
                // The ratios are handed to CEA708_Set only after all nine fields have been set.
                syendk_WrapperJNI.CEA708_Set(it.swigCPtr, it)
            }

            DeviceInfo().apply {
                syendk_WrapperJNI.DeviceInfo_uuid_set(swigCPtr, this, deviceId)
                syendk_WrapperJNI.DeviceInfo_manufacturer_set(
                    swigCPtr, this, Build.MANUFACTURER.replace(" ", "_").replaceFirstChar { it.uppercase() })
                syendk_WrapperJNI.DeviceInfo_model_set(
                    swigCPtr, this, Build.MODEL.replace(" ", "_").replaceFirstChar { it.uppercase() })
                syendk_WrapperJNI.DeviceInfo_os_set(swigCPtr, this, "Android")
                // The OS version is the API level as a decimal string, e.g. 33 gives "33".
                syendk_WrapperJNI.DeviceInfo_os_version_set(swigCPtr, this, Build.VERSION.SDK_INT.toString())
                syendk_WrapperJNI.DeviceInfo_sdk_version_set(swigCPtr, this, sdkVersion)
            }.also {
                val httpSessionFactory: HTTPSessionFactory = DefaultHttpSessionFactory()
                // The core receives the device info and the HTTP session factory; isNativeLoggable
                // is passed through unchanged.
                syendk_WrapperJNI.InitializeCore(
                    it.swigCPtr, it, httpSessionFactory.swigCPtr, httpSessionFactory, isNativeLoggable)
            }

            VideoCodecSupportProvider.supportedCodecs().also { videoCodecs ->
                videoCodecs.forEach {
                    // Logs each supported codec as codec/width/height.
                    SyeLogger.verbose("capabilities = " +
                        "${VideoCodec.swigToEnum(syendk_WrapperJNI.VideoCodecSupport_codec_get(it.swigCPtr, it))}" +
                        "/${it.width}/${it.height}")
                }
                VideoCapabilities().apply {
                    // The Kotlin list is wrapped in a native vector before it is set on the
                    // capabilities.
                    val codecSupport = VectorSyeCoreVideoCodecSupport(videoCodecs)
                    syendk_WrapperJNI.VideoCapabilities_codecSupport_set(
                        swigCPtr, this, codecSupport.swigCPtr, codecSupport)
                }.also {
                    syendk_WrapperJNI.SyeCore_Global_SetVideoCapabilities(it.swigCPtr, it)
                }
            }

            // appContext must be the Application itself; any other Context makes this cast throw
            // ClassCastException, and by then the native core is already initialized.
            val application = appContext as Application
            application.registerActivityLifecycleCallbacks(
                ActivityTracker(this)
            )
        }
    }

    /**
     * Read from the native core on every access, not cached.
     */
    val buildTag: String
        get() = syendk_WrapperJNI.SyeCore_Global_BuildTag()

    val gitVersion: String
        get() = syendk_WrapperJNI.SyeCore_Global_GitVersion()

    internal val syncTime: Long
        get() = TimeUnit.MICROSECONDS.toNanos(syendk_WrapperJNI.SyeCore_Global_GetLocalTimeMicros())

    val syncTimeMicros: Long
        get() = syendk_WrapperJNI.SyeCore_Global_GetLocalTimeMicros()

    /**
     * These four methods lock on this instance, so calls through one SyeContext run one at a time,
     * although the native state they touch is global.
     */
    @Synchronized
    fun getThumbnailPreferences(): ThumbnailPreferences =
        ThumbnailPreferences(syendk_WrapperJNI.SyeCore_Global_GetThumbnailPreferences())

    @Synchronized
    fun setThumbnailPreferences(thumbnailPreferences: ThumbnailPreferences) =
            syendk_WrapperJNI.SyeCore_Global_SetThumbnailPreferences(
                thumbnailPreferences.swigCPtr, thumbnailPreferences)


    @Synchronized
    fun setAudioCapabilities(audioCapabilities: AudioCapabilities) =
        syendk_WrapperJNI.SyeCore_Global_SetAudioCapabilities(audioCapabilities.swigCPtr, audioCapabilities)

    @Synchronized
    fun setVideoLimitations(videoLimitations: VideoLimitations) =
        syendk_WrapperJNI.SyeCore_Global_SetVideoLimitations(videoLimitations.swigCPtr, videoLimitations)
}
