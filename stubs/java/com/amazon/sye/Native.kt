// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package com.amazon.sye

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList

/** Listeners of one event, added and removed through the Delegate operators. */
abstract class ListenerCollection<E> : Delegate<E> {
    protected val listeners: MutableList<E> = CopyOnWriteArrayList()

    override fun plusAssign(closure: E) {
        listeners.add(closure)
    }

    override fun minusAssign(closure: E) {
        listeners.remove(closure)
    }
}

/** Caption font width ratios handed to the CEA-708 renderer. */
class DTVCCFontRatios {
    /**
     * Always 0 here because no native object is created, whereas a SWIG proxy holds the address of
     * the native object it wraps.
     */
    val swigCPtr: Long = 0
}

/** Identity of the device, handed to the core at initialization. */
class DeviceInfo {
    val swigCPtr: Long = 0
}

/** Opens the HTTP sessions the core uses. */
open class HTTPSessionFactory {
    val swigCPtr: Long = 0
}

/** One video codec the device can decode, with its largest size. */
class VideoCodecSupport(val width: Int = 0, val height: Int = 0) {
    val swigCPtr: Long = 0
}

/** List of codec supports handed to the core. */
class VectorSyeCoreVideoCodecSupport(val items: List<VideoCodecSupport>) {
    val swigCPtr: Long = 0
}

/** The device's video decoding capabilities. */
class VideoCapabilities {
    val swigCPtr: Long = 0
}

/** The device's audio capabilities. */
class AudioCapabilities {
    val swigCPtr: Long = 0
}

/** Thumbnail (trick-play image) settings of the core. */
class ThumbnailPreferences(val swigCPtr: Long = 0)

/** A compressed audio sample from the core. */
class AudioSample {
    val swigCPtr: Long = 0
}

/** A compressed video sample from the core. */
class VideoSample {
    val swigCPtr: Long = 0
}

/** A thumbnail image (encoded bytes) from the core, with the server UTC time it was taken at. */
class ThumbnailSample(private val data: ByteArray = ByteArray(0), private val utcServerTimeMillis: Long = 0) {
    val dataLength: Long
        get() = data.size.toLong()

    fun GetUtcServerTimeMillis(): Long = utcServerTimeMillis

    fun copyToByteArray(target: ByteArray) {
        System.arraycopy(data, 0, target, 0, minOf(data.size, target.size))
    }
}

/** Follows the app's activities, for the players created in them. */
class ActivityTracker(private val syeContext: SyeContext) : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/** The native entry points of the core. Plain: nothing is loaded and setters do nothing. */
@Suppress("FunctionName", "UNUSED_PARAMETER", "ClassName")
object syendk_WrapperJNI {
    @JvmStatic fun DTVCCFontRatios_defaultRatio_set(ptr: Long, obj: DTVCCFontRatios, value: Float) {}
    @JvmStatic fun DTVCCFontRatios_monospacedSerifsRatio_set(ptr: Long, obj: DTVCCFontRatios, value: Float) {}
    @JvmStatic fun DTVCCFontRatios_proportionalSerifsRatio_set(ptr: Long, obj: DTVCCFontRatios, value: Float) {}
    @JvmStatic fun DTVCCFontRatios_monospacedRatio_set(ptr: Long, obj: DTVCCFontRatios, value: Float) {}
    @JvmStatic fun DTVCCFontRatios_proportionalRatio_set(ptr: Long, obj: DTVCCFontRatios, value: Float) {}
    @JvmStatic fun DTVCCFontRatios_casualRatio_set(ptr: Long, obj: DTVCCFontRatios, value: Float) {}
    @JvmStatic fun DTVCCFontRatios_cursiveRatio_set(ptr: Long, obj: DTVCCFontRatios, value: Float) {}
    @JvmStatic fun DTVCCFontRatios_smallCapsRatio_set(ptr: Long, obj: DTVCCFontRatios, value: Float) {}
    @JvmStatic fun DTVCCFontRatios_customFontRatio_set(ptr: Long, obj: DTVCCFontRatios, value: Float) {}
    @JvmStatic fun CEA708_Set(ptr: Long, obj: DTVCCFontRatios) {}
    @JvmStatic fun DeviceInfo_uuid_set(ptr: Long, obj: DeviceInfo, value: String) {}
    @JvmStatic fun DeviceInfo_manufacturer_set(ptr: Long, obj: DeviceInfo, value: String) {}
    @JvmStatic fun DeviceInfo_model_set(ptr: Long, obj: DeviceInfo, value: String) {}
    @JvmStatic fun DeviceInfo_os_set(ptr: Long, obj: DeviceInfo, value: String) {}
    @JvmStatic fun DeviceInfo_os_version_set(ptr: Long, obj: DeviceInfo, value: String) {}
    @JvmStatic fun DeviceInfo_sdk_version_set(ptr: Long, obj: DeviceInfo, value: String) {}
    @JvmStatic fun InitializeCore(ptr: Long, deviceInfo: DeviceInfo, factoryPtr: Long, factory: HTTPSessionFactory, isNativeLoggable: Boolean) {}
    /**
     * Always 0 instead of a codec read from a native object; VideoCodec.swigToEnum(0) gives
     * entries[0], which is kUndefined.
     */
    @JvmStatic fun VideoCodecSupport_codec_get(ptr: Long, obj: VideoCodecSupport): Int = 0
    @JvmStatic fun VideoCapabilities_codecSupport_set(ptr: Long, obj: VideoCapabilities, vectorPtr: Long, vector: VectorSyeCoreVideoCodecSupport) {}
    @JvmStatic fun SyeCore_Global_SetVideoCapabilities(ptr: Long, obj: VideoCapabilities) {}
    @JvmStatic fun SyeCore_Global_BuildTag(): String = "stand-in"
    @JvmStatic fun SyeCore_Global_GitVersion(): String = "stand-in"
    /** The core's clock: here the system clock, in microseconds. */
    @JvmStatic fun SyeCore_Global_GetLocalTimeMicros(): Long = System.currentTimeMillis() * 1000L
    @JvmStatic fun SyeCore_Global_GetThumbnailPreferences(): Long = 0
    @JvmStatic fun SyeCore_Global_SetThumbnailPreferences(ptr: Long, obj: ThumbnailPreferences) {}
    @JvmStatic fun SyeCore_Global_SetAudioCapabilities(ptr: Long, obj: AudioCapabilities) {}
    @JvmStatic fun SyeCore_Global_SetVideoLimitations(ptr: Long, obj: VideoLimitations) {}
    @JvmStatic fun AudioSample_getDataLength(ptr: Long, obj: AudioSample): Long = 0
    @JvmStatic fun AudioSample_copyToByteArray(ptr: Long, obj: AudioSample, target: ByteArray) {}
    @JvmStatic fun AudioSample_copyToByteBuffer(ptr: Long, obj: AudioSample, target: ByteBuffer, position: Long, length: Long) {}
}
