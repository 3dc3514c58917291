/*
 * Translates a player MediaErrorCode, possibly null, into a playback error: a public integer code,
 * an ErrorDomain, description and message string resource ids with their text resolved once, and
 * an internal ErrorType. Companion tables map each error family (download execution, download,
 * service, DRM, standard, playlist, Sye) to an ErrorType and to an integer, and are merged into
 * two combined maps. The constructor swaps null for StandardErrorCode.PLAYBACK_RENDERER_ERROR and
 * requires the code to be in the combined type map. It then reads the code's integer, takes that
 * integer's domain and resources from a per-instance table, and resolves the text through the
 * Context. isErrorCodeFatal runs the same membership test without constructing anything.
 */
package com.amazon.video.sdk.player.error

import android.content.Context
import com.amazon.avod.media.download.error.DownloadErrorCode
import com.amazon.avod.media.download.error.DownloadExecutionErrorCode
import com.amazon.avod.media.error.DrmErrorCode
import com.amazon.avod.media.error.MediaErrorCode
import com.amazon.avod.media.error.ServiceErrorCode
import com.amazon.avod.media.error.StandardErrorCode
import com.amazon.avod.playback.sye.listeners.SyeMediaErrorCodeExtra
import com.amazon.avod.util.Preconditions2
import com.amazon.video.player.sdk.R
import com.amazon.video.sdk.player.playlist.PlaylistFeatureImpl
import com.google.common.base.Preconditions
import com.google.common.collect.ImmutableMap

/**
 * The error data provides information about playback errors.
 * It includes the error code, the domain, a localized description
 * and a localized error message.
 */
internal class PlaybackErrorImpl(mediaErrorCode: MediaErrorCode?, context: Context) : PlaybackError, RothkoPlaybackError {

    /**
     * The error code
     */
    override val errorCode: Int

    /**
     * The error domain
     */
    override val errorDomain: ErrorDomain

    /**
     * The error description
     */
    override val errorDescription: Int

    /**
     * The error message
     */
    override val errorMessage: Int

    /**
     *  The internal MediaErrorCode of player
     */
    override val mediaErrorCode: String

    /**
     * The internally computed error type
     */
    val errorType: ErrorType

    /**
     * Description text resolved from errorDescription with the constructor's Context, so it
     * reflects the locale in effect at construction and does not change afterwards. In this class
     * only toString reads it, which lets that method print readable text without holding a
     * Context.
     */
    private val errorDescriptionText: String
    /**
     * Message text resolved the same way from errorMessage at construction. Like the description
     * text, only toString reads it here, and it is private, so outside code gets the message only
     * as the resource id in errorMessage.
     */
    private val errorMessageText: String

    // Error code to its domain, description string resource and message string resource
    private val errorCodeToErrorCodeInfoMap: HashMap<Int, Triple<ErrorDomain, Int, Int>> = hashMapOf(
        1001 to Triple(ErrorDomain.Network, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_1001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_1001),
        1002 to Triple(ErrorDomain.Network, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_1002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_1002),
        1003 to Triple(ErrorDomain.Network, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_1002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_1002),
        1004 to Triple(ErrorDomain.Network, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_1002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_1002),
        3001 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3002 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3002),
        3003 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3003, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3003),
        3004 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3005 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3006 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3007 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3008 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3009 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3010 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3011 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3012 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3013 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3014 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3015 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3016 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3017 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3018 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3019 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3020 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3021 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3022 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3023 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3024 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3025 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3026 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3027 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3028 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3029 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3030 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3031 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3032 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3033 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3034 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3035 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3036 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3037 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3038 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3039 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3040 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3041 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3042 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3043 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3044 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3045 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3046 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3047 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3048 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3049 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3001),
        3050 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3002),
        3051 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3002),
        3052 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3002),
        3053 to Triple(ErrorDomain.ContentProtection, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_3002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_3002),
        4001 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4001),
        4002 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4002),
        4003 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4003, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4003),
        4006 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4006, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4006),
        4007 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4007, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4007),
        4008 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4008, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4008),
        4009 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4008, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4008),
        4010 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4008, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4008),
        4011 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4008, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4008),
        4012 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4008, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4008),
        4013 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4008, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4008),
        4014 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4008, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4008),
        4015 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4001),
        4016 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4001),
        4017 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4001),
        4018 to Triple(ErrorDomain.System, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_4001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_4001),
        5001 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5002 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5003 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5003, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5003),
        5004 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5004, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5004),
        5005 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5005, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5005),
        5006 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5006, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5006),
        5007 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5008 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5009 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5010 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5011 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5012 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5013 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5014 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5015 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5016 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5017 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5018 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5019 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5020 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5021 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5022 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5023 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5024 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5025 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5026 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5027 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5028 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5029 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5030 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5031 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5032 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5033 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5034 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5035 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5036 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5037 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5038 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5039 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5040 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5041 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5042 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5043 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5044 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5045 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5046 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5047 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5050 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5048 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5049 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5002),
        5051 to Triple(ErrorDomain.Network, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5052 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5053 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5054 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5055 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5056 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        5057 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_5001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_5001),
        6001 to Triple(ErrorDomain.Playlist, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_6001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_6001),
        6002 to Triple(ErrorDomain.Playlist, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_6002, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_6002),
        6003 to Triple(ErrorDomain.Playlist, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_6003, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_6003),
        6004 to Triple(ErrorDomain.Playlist, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_6004, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_6004),
        7001 to Triple(ErrorDomain.Sye, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_7001, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_7001),
        7015 to Triple(ErrorDomain.Generic, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_DESCRIPTION_7015, R.string.AV_MOBILE_ANDROID_PLAYER_ERROR_MESSAGE_7015)
    )

    /**
     * The init block has to stay below the declaration of errorCodeToErrorCodeInfoMap, because
     * Kotlin runs property initializers and init blocks in source order; declared later, the map
     * would still be null when getErrorCodeInfo reads it. The steps form a chain in which each
     * uses the previous result: keep the raw name, sanitize the code, check that it is known, map
     * it to an integer, map the integer to domain and resources, then resolve the text.
     */
    init {
        // The ?. operator yields null for a null code. The name is taken from the caller's value
        // before sanitizing, so mediaErrorCode reflects what was passed in rather than the
        // substitute used for the lookups below.
        val mediaErrorCodeName = mediaErrorCode?.name
        // A null input is reported as UNKNOWN_ERROR even though every lookup below uses
        // PLAYBACK_RENDERER_ERROR, so for null the string and the numeric code come from different
        // names. Worked example: null gives mediaErrorCode UNKNOWN_ERROR, errorCode 5027, domain
        // Generic, the 5001 description and message resources, and ErrorType PlayerError.
        this.mediaErrorCode = if (mediaErrorCodeName==null) "UNKNOWN_ERROR" else mediaErrorCodeName
        // From here on only the sanitized, non-null code is used, so every table lookup is keyed
        // by a real MediaErrorCode; a non-null input passes through unchanged.
        val sanitizedMediaErrorCode = getSanitizedMediaErrorCode(mediaErrorCode)
        // Guava's checkArgument throws IllegalArgumentException when the code has no entry in the
        // combined ErrorType map, which aborts construction before any later field is set. This is
        // the same test isErrorCodeFatal performs, so a code for which that method returns false
        // can never become a PlaybackErrorImpl; any SyeMediaErrorCodeExtra other than
        // EXIT_MIDSTREAM is one such code.
        Preconditions.checkArgument(errorToErrorTypeMap.containsKey(sanitizedMediaErrorCode))
        // Looks up the public integer. getOrElse falls back to 5001 when the sanitized code has no
        // integer entry, and 5001 has its own row in the info table (Generic domain, 5001
        // resources). Examples: DrmErrorCode.LICENSE_EXPIRED gives 3010,
        // StandardErrorCode.CDN_ERROR gives 1002,
        // DownloadExecutionErrorCode.RESUME_POINT_UNAVAILABLE gives 7015.
        this.errorCode = mediaErrorCodeToErrorCodeMap.getOrElse(sanitizedMediaErrorCode) { 5001 }

        // The integer, not the enum, selects the domain and the resources, so codes that share an
        // integer produce identical domain and text; DownloadErrorCode.DISK_FULL and
        // StandardErrorCode.DISK_FULL both become 4008, for example. getErrorCodeInfo throws if
        // the integer has no row, which matters most for playlist codes, whose number comes from
        // the enum itself.
        val errorCodeInfo = getErrorCodeInfo(errorCode)
        // The domain comes from the info-table row and does not always follow the thousands digit:
        // 5051, reached from StandardErrorCode.LIVE_EVENT_ENDED, is in the Network domain, 7015 is
        // Generic, and only 7001 is Sye.
        this.errorDomain = errorCodeInfo.first
        // This is a string resource id, not text, and many integers share one id; every code from
        // 3004 to 3049 points at the 3001 description, so distinct errorCode values can show the
        // same wording.
        this.errorDescription = errorCodeInfo.second
        // The message id comes from the same row. In every row of the table, the description and
        // message ids carry the same number suffix; 4009 to 4014, for instance, all use the 4008
        // pair.
        this.errorMessage = errorCodeInfo.third
        // The ErrorType is keyed by the sanitized enum, not by the integer, so it is chosen
        // independently of the domain. StandardErrorCode.NETWORK_ERROR is ContentError although
        // its 1004 row is in the Network domain, while DATA_CONNECTION_UNAVAILABLE (1003, also
        // Network) is PlayerError. The elvis branch supplies PlayerError if the lookup returns
        // null.
        this.errorType = errorToErrorTypeMap[sanitizedMediaErrorCode]?:ErrorType.PlayerError

        // Context.getString resolves the id once, here, against the context's current
        // configuration, so the stored text stays fixed to the locale at construction time while
        // the public resource ids can be resolved again elsewhere.
        this.errorDescriptionText = context.getString(errorDescription)
        // This runs after the description, using the same Context and the id assigned just above.
        // The Context is a plain constructor parameter rather than a property, so the object keeps
        // no reference to it once init finishes.
        this.errorMessageText = context.getString(errorMessage)
    }

    /**
     * Reads a row of errorCodeToErrorCodeInfoMap, which holds a Triple of domain, description
     * resource id and message resource id for each public integer. That table is an instance
     * property, so it is rebuilt for every PlaybackErrorImpl. It covers 1001 to 1004, 3001 to
     * 3053, 4001 to 4018 except 4004 and 4005, 5001 to 5057, 6001 to 6004, 7001 and 7015.
     */
    private fun getErrorCodeInfo(errorCode: Int): Triple<ErrorDomain, Int, Int> {
        // Guava's checkArgument throws IllegalArgumentException, with no message, for an integer
        // that has no row, such as 4004 or a playlist number outside 6001 to 6004. Because it runs
        // first, the !! below is never reached with an absent key.
        Preconditions.checkArgument(errorCodeToErrorCodeInfoMap.containsKey(errorCode))
        // Once the check passes, the key exists and the map's value type is non-null, so the !!
        // only restates that for the compiler. A repeated integer inside the hashMapOf literal
        // would keep only its last pair.
        return errorCodeToErrorCodeInfoMap[errorCode]!!
    }

    /**
     * Prints the public code, the domain and the resolved text, but not the resource ids, the raw
     * mediaErrorCode name or the errorType. For a null input it therefore shows errorCode=5027 and
     * the 5001 wording, with no sign that the input was null.
     */
    override fun toString(): String {
        // The text fields are wrapped in single quotes so that an empty or space-padded localized
        // string stays visible in logs.
        return "PlaybackError(errorCode=$errorCode, errorDomain=$errorDomain, errorDescriptionText='$errorDescriptionText', errorMessageText='$errorMessageText')"
    }

    /**
     * The companion holds the lookup tables and helpers shared by every instance. Kotlin
     * initializes its properties in declaration order, so the per-family maps must stay above
     * errorToErrorTypeMap and mediaErrorCodeToErrorCodeMap, which read them; a combined map moved
     * higher would pass a still-null field to putAll and fail during class initialization.
     */
    companion object {

        /**
         * Returns true when the code, after the same null substitution the constructor uses, is a
         * key of errorToErrorTypeMap, that is, exactly when the constructor's first check would
         * pass. The ErrorType value is ignored, so PlayerError, ContentError and PlaylistError
         * codes all count. Example: null maps to PLAYBACK_RENDERER_ERROR, which is listed in the
         * standard table, so null returns true.
         */
        fun isErrorCodeFatal(mediaErrorCode: MediaErrorCode?): Boolean {
            // Sanitizing here keeps the answer for null identical to the constructor's treatment
            // of null.
            val sanitizedMediaErrorCode = getSanitizedMediaErrorCode(mediaErrorCode)
            // keys.contains on the ImmutableMap behaves like containsKey. A code whose type was
            // not merged into the map, or a Sye code other than EXIT_MIDSTREAM, gives false.
            return errorToErrorTypeMap.keys.contains(sanitizedMediaErrorCode)
        }

        /**
         * All seven listed download execution failures are typed ContentError. The literal is
         * passed through Preconditions2.checkFullKeyMapping together with the
         * DownloadExecutionErrorCode class, and the field holds the value that call returns. The
         * trailing comma after the last pair is accepted by Kotlin and changes nothing.
         */
        private val downloadExecutionErrorCodeToErrorTypeMap: HashMap<DownloadExecutionErrorCode, ErrorType> =
            Preconditions2.checkFullKeyMapping(
                DownloadExecutionErrorCode::class.java,
                hashMapOf(
                    DownloadExecutionErrorCode.BAD_DRM_RECORD to ErrorType.ContentError,
                    DownloadExecutionErrorCode.MISSING_ASSET_ID to ErrorType.ContentError,
                    DownloadExecutionErrorCode.MISSING_DASH_METADATA to ErrorType.ContentError,
                    DownloadExecutionErrorCode.MISSING_DRM_RECORD to ErrorType.ContentError,
                    DownloadExecutionErrorCode.NOT_READY_TO_WATCH to ErrorType.ContentError,
                    DownloadExecutionErrorCode.RESUME_POINT_UNAVAILABLE to ErrorType.ContentError,
                    DownloadExecutionErrorCode.ERRORED_DOWNLOAD_NOT_PLAYABLE to ErrorType.ContentError,
                )
            )

        /**
         * BAD_DRM_RECORD through NOT_READY_TO_WATCH take 5007 to 5011, which all show the 5001
         * wording in the Generic domain; RESUME_POINT_UNAVAILABLE takes 7015, which has its own
         * wording, and ERRORED_DOWNLOAD_NOT_PLAYABLE takes 5001 itself. This map has the same
         * seven keys as the type map above. A code added to the type map alone would get 5001; one
         * added here alone would fail the constructor's check.
         */
        private val downloadExecutionErrorCodeToErrorCodeMap: HashMap<DownloadExecutionErrorCode, Int> =
            Preconditions2.checkFullKeyMapping(
                DownloadExecutionErrorCode::class.java,
                hashMapOf(
                    DownloadExecutionErrorCode.BAD_DRM_RECORD to 5007,
                    DownloadExecutionErrorCode.MISSING_ASSET_ID to 5008,
                    DownloadExecutionErrorCode.MISSING_DASH_METADATA to 5009,
                    DownloadExecutionErrorCode.MISSING_DRM_RECORD to 5010,
                    DownloadExecutionErrorCode.NOT_READY_TO_WATCH to 5011,
                    DownloadExecutionErrorCode.RESUME_POINT_UNAVAILABLE to 7015,
                    DownloadExecutionErrorCode.ERRORED_DOWNLOAD_NOT_PLAYABLE to 5001
                )
            )

        /**
         * Every download failure in this table, including the storage, entitlement and stall
         * cases, is typed PlayerError. That holds even where the integer below places the code in
         * the Generic 50xx range, as with AV_MARKETPLACE_CHANGE and NO_SERVER_ENTITLEMENTS.
         */
        private val downloadErrorCodeToErrorTypeMap: HashMap<DownloadErrorCode, ErrorType> =
            Preconditions2.checkFullKeyMapping(
                DownloadErrorCode::class.java,
                hashMapOf(
                    DownloadErrorCode.AV_MARKETPLACE_CHANGE to ErrorType.PlayerError,
                    DownloadErrorCode.DISK_FULL to ErrorType.PlayerError,
                    DownloadErrorCode.EXTERNAL_DISK_FULL to ErrorType.PlayerError,
                    DownloadErrorCode.EXTERNAL_STORAGE_NOT_WRITABLE to ErrorType.PlayerError,
                    DownloadErrorCode.INTERNAL_DISK_FULL to ErrorType.PlayerError,
                    DownloadErrorCode.INTERNAL_STORAGE_NOT_WRITABLE to ErrorType.PlayerError,
                    DownloadErrorCode.NO_SERVER_ENTITLEMENTS to ErrorType.PlayerError,
                    DownloadErrorCode.DOWNLOAD_STALLED to ErrorType.PlayerError
                )
            )

        /**
         * DISK_FULL is 4008, and the external and internal variants 4009 to 4012 reuse the 4008
         * wording in the System domain; DOWNLOAD_STALLED is 4018 and shows the 4001 wording.
         * AV_MARKETPLACE_CHANGE and NO_SERVER_ENTITLEMENTS take 5033 and 5034, which share the
         * 5002 wording. This DISK_FULL and StandardErrorCode.DISK_FULL both give 4008, so only the
         * mediaErrorCode name tells them apart.
         */
        private val downloadErrorCodeToErrorCodeMap: HashMap<DownloadErrorCode, Int> =
            Preconditions2.checkFullKeyMapping(
                DownloadErrorCode::class.java,
                hashMapOf(
                    DownloadErrorCode.AV_MARKETPLACE_CHANGE to 5033,
                    DownloadErrorCode.DISK_FULL to 4008,
                    DownloadErrorCode.EXTERNAL_DISK_FULL to 4009,
                    DownloadErrorCode.EXTERNAL_STORAGE_NOT_WRITABLE to 4010,
                    DownloadErrorCode.INTERNAL_DISK_FULL to 4011,
                    DownloadErrorCode.INTERNAL_STORAGE_NOT_WRITABLE to 4012,
                    DownloadErrorCode.NO_SERVER_ENTITLEMENTS to 5034,
                    DownloadErrorCode.DOWNLOAD_STALLED to 4018
                )
            )

        /**
         * Service failures are ContentError except INVALID_GEO_IP and the two LOWER_TIER entries,
         * which are PlayerError. The pairs are ordered differently from the integer map below,
         * which has no effect because each HashMap is looked up by key on its own.
         */
        private val serviceErrorCodeToErrorTypeMap: HashMap<ServiceErrorCode, ErrorType> =
            Preconditions2.checkFullKeyMapping(
                ServiceErrorCode::class.java,
                hashMapOf(
                    ServiceErrorCode.CONCURRENCY_OFFLINE_ERROR to ErrorType.ContentError,
                    ServiceErrorCode.DOWNLOAD_NOT_OWNED to ErrorType.ContentError,
                    ServiceErrorCode.DOWNLOAD_NOT_OWNED_NON_TVOD to ErrorType.ContentError,
                    ServiceErrorCode.DOWNLOAD_NOT_OWNED_PURCHASE to ErrorType.ContentError,
                    ServiceErrorCode.DOWNLOAD_NOT_OWNED_RENTAL to ErrorType.ContentError,
                    ServiceErrorCode.GAME_BLACKOUT to ErrorType.ContentError,
                    ServiceErrorCode.HTTP_PROXY_ERROR to ErrorType.ContentError,
                    ServiceErrorCode.INVALID_GEO_IP to ErrorType.PlayerError,
                    ServiceErrorCode.LOWER_TIER_CONCURRENCY_LIMIT to ErrorType.PlayerError,
                    ServiceErrorCode.LOWER_TIER_PRIME_DEVICE_NOT_AUTHORIZED to ErrorType.PlayerError,
                    ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS to ErrorType.ContentError,
                    ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS_PRIME to ErrorType.ContentError,
                    ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS_PURCHASE to ErrorType.ContentError,
                    ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS_RENTAL to ErrorType.ContentError,
                    ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS_SUBSCRIPTION to ErrorType.ContentError,
                    ServiceErrorCode.NO_AVAILABLE_ONLINE_STREAMS to ErrorType.ContentError,
                    ServiceErrorCode.SERVICE_ERROR to ErrorType.ContentError,
                    ServiceErrorCode.TEMPORARILY_UNAVAILABLE to ErrorType.ContentError,
                    ServiceErrorCode.URL_ERROR to ErrorType.ContentError,
                    // Playback Envelope Error Codes
                    ServiceErrorCode.MISSING_PLAYBACK_ENVELOPE to ErrorType.ContentError,
                    ServiceErrorCode.EXPIRED_PLAYBACK_ENVELOPE to ErrorType.ContentError,
                    ServiceErrorCode.INVALID_PLAYBACK_ENVELOPE to ErrorType.ContentError,
                    ServiceErrorCode.DEVICE_LIMIT_REACHED to ErrorType.ContentError,
                    ServiceErrorCode.PRIVACY_CONSENT_EXPIRED to ErrorType.ContentError
                )
            )

        /**
         * The integers fall into three wording groups. 5012 to 5017 and 5056 show the 5001 text;
         * 5035 to 5048 and 5050 show the 5002 text; HTTP_PROXY_ERROR (4006, System domain) and
         * INVALID_GEO_IP (5006, Generic) have their own wording. DEVICE_LIMIT_REACHED takes 5050,
         * whose row sits out of numeric order in the info table, which a HashMap ignores.
         */
        private val serviceErrorCodeToErrorCodeMap: HashMap<ServiceErrorCode, Int> =
            Preconditions2.checkFullKeyMapping(
                ServiceErrorCode::class.java,
                hashMapOf(
                    ServiceErrorCode.CONCURRENCY_OFFLINE_ERROR to 5012,
                    ServiceErrorCode.DOWNLOAD_NOT_OWNED to 5035,
                    ServiceErrorCode.DOWNLOAD_NOT_OWNED_NON_TVOD to 5036,
                    ServiceErrorCode.DOWNLOAD_NOT_OWNED_PURCHASE to 5037,
                    ServiceErrorCode.DOWNLOAD_NOT_OWNED_RENTAL to 5038,
                    ServiceErrorCode.GAME_BLACKOUT to 5039,
                    ServiceErrorCode.HTTP_PROXY_ERROR to 4006,
                    ServiceErrorCode.INVALID_GEO_IP to 5006,
                    ServiceErrorCode.LOWER_TIER_CONCURRENCY_LIMIT to 5040,
                    ServiceErrorCode.LOWER_TIER_PRIME_DEVICE_NOT_AUTHORIZED to 5041,
                    ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS to 5042,
                    ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS_PRIME to 5043,
                    ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS_PURCHASE to 5044,
                    ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS_RENTAL to 5045,
                    ServiceErrorCode.NO_AVAILABLE_DOWNLOAD_RIGHTS_SUBSCRIPTION to 5046,
                    ServiceErrorCode.NO_AVAILABLE_ONLINE_STREAMS to 5047,
                    ServiceErrorCode.DEVICE_LIMIT_REACHED to 5050,
                    ServiceErrorCode.SERVICE_ERROR to 5014,
                    ServiceErrorCode.TEMPORARILY_UNAVAILABLE to 5048,
                    ServiceErrorCode.URL_ERROR to 5013,
                    ServiceErrorCode.MISSING_PLAYBACK_ENVELOPE to 5015,
                    ServiceErrorCode.EXPIRED_PLAYBACK_ENVELOPE to 5016,
                    ServiceErrorCode.INVALID_PLAYBACK_ENVELOPE to 5017,
                    ServiceErrorCode.PRIVACY_CONSENT_EXPIRED to 5056
                )
            )

        /**
         * The DRM codes are split between the two types. LICENSE_EXPIRED, LICENSE_INVALID_HEADER
         * and PLAYREADY_LICENSENOTFOUND are examples of ContentError, while
         * LICENSE_SERVICE_CALL_DENIED, PLAYREADY_HDCPFAIL and SYSTEM_CLOCK_ERROR are PlayerError.
         * Pairs broken across two lines are still single entries.
         */
        private val drmErrorCodeToErrorTypeMap: HashMap<DrmErrorCode, ErrorType> =
            Preconditions2.checkFullKeyMapping(
                DrmErrorCode::class.java,
                hashMapOf(
                    DrmErrorCode.DRM_AUTO_RESET to ErrorType.PlayerError,
                    DrmErrorCode.DRM_FIELD_PROVISIONING_FAILURE to ErrorType.PlayerError,
                    DrmErrorCode.DRM_FRAMEWORK_BUSY to ErrorType.PlayerError,
                    DrmErrorCode.DRM_SCHEME_NOT_SUPPORTED to ErrorType.ContentError,
                    DrmErrorCode.DRM_SYSTEM_NEEDS_RESET to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_DELETE_FAILURE to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_ERROR to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_EXPIRED to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_EXPIRED_LICENSE_CLOCK to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_EXPIRED_PLAYBACK_CLOCK to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_EXPIRED_RENTAL to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_EXPIRED_RENTAL_LICENSE_CLOCK to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_EXPIRED_RENTAL_PLAYBACK_CLOCK to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_GENERATE_CHALLENGE_FAILURE to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_GET_RIGHTS_NULL to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_INVALID_HEADER to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_INVALID_KEY_COUNT to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_INVALID_TYPE to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_MALFORMED_RIGHTS_MAP to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_MISMATCH_IN_SERVER_RESPONSE to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_MISSING_USER_ID to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_OFFER_UNAVAILABLE to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_OPEN_DRM_CRYPTO_FAILURE to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_CLOSE_SESSION_FAILURE to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_SESSION_LIMIT_EXCEEDED to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_PARSING_FAILURE to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_PLAYBACK_NOT_ALLOWED to ErrorType.ContentError,
                    DrmErrorCode.LICENSE_PROCESS_RESPONSE_FAILURE to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_PROCESS_RESPONSE_TIMEOUT to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_QUERY_RIGHTS_FAILURE to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_SERVICE_CALL_DEGRADED to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_SERVICE_CALL_DENIED to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_SERVICE_CALL_ERROR to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_SERVICE_CALL_FAILURE to ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_SERVICE_CALL_MALFORMED_RESPONSE to
                            ErrorType.PlayerError,
                    DrmErrorCode.LICENSE_SERVICE_CALL_STREAMING_NOT_OWNED to
                            ErrorType.PlayerError,
                    DrmErrorCode.MISSING_OFFLINE_KEY_ID to ErrorType.ContentError,
                    DrmErrorCode.NO_LICENSE_AVAILABLE to ErrorType.ContentError,
                    DrmErrorCode.OFFLINE_LICENSE_MISSING to ErrorType.ContentError,
                    DrmErrorCode.ONLINE_LICENSE_MISSING to ErrorType.ContentError,
                    DrmErrorCode.PLAYREADY_CIPHERNOTINITIALIZED to ErrorType.PlayerError,
                    DrmErrorCode.PLAYREADY_DRMNOTINIT to ErrorType.ContentError,
                    DrmErrorCode.PLAYREADY_HDCPFAIL to ErrorType.PlayerError,
                    DrmErrorCode.PLAYREADY_INVALIDARG to ErrorType.PlayerError,
                    DrmErrorCode.PLAYREADY_LICENSENOTFOUND to ErrorType.ContentError,
                    DrmErrorCode.SOFTWARE_PLAYREADY_INIT_FAILURE to ErrorType.PlayerError,
                    DrmErrorCode.SOFTWARE_PLAYREADY_NATIVE_BUFFER_ALLOCATION_FAILURE to
                            ErrorType.PlayerError,
                    DrmErrorCode.SOFTWARE_PLAYREADY_NATIVE_BUFFER_OVERFLOW to
                            ErrorType.PlayerError,
                    DrmErrorCode.SOFTWARE_PLAYREADY_NATIVE_LIB_TIMEOUT to ErrorType.PlayerError,
                    DrmErrorCode.SOFTWARE_PLAYREADY_SESSION_CREATE_FAILURE to ErrorType.PlayerError,
                    DrmErrorCode.SYSTEM_CLOCK_ERROR to ErrorType.PlayerError,
                    DrmErrorCode.UNKNOWN_PLAYREADY_ERROR to ErrorType.PlayerError
                )
            )

        /**
         * Most DRM codes take 3004 to 3046, all of which show the 3001 wording in the
         * ContentProtection domain. The exceptions are these. DRM_AUTO_RESET,
         * LICENSE_MISMATCH_IN_SERVER_RESPONSE and PLAYREADY_HDCPFAIL take 3001 to 3003, each with
         * its own wording. PLAYREADY_DRMNOTINIT and SOFTWARE_PLAYREADY_INIT_FAILURE take 3050 and
         * 3051, which use the 3002 wording. MISSING_OFFLINE_KEY_ID takes 5049 (Generic).
         * SYSTEM_CLOCK_ERROR, LICENSE_CLOSE_SESSION_FAILURE and LICENSE_SESSION_LIMIT_EXCEEDED
         * take 4001 to 4003 (System).
         */
        private val drmErrorCodeToErrorCodeMap: HashMap<DrmErrorCode, Int> =
            Preconditions2.checkFullKeyMapping(
                DrmErrorCode::class.java,
                hashMapOf(
                    DrmErrorCode.DRM_AUTO_RESET to 3001,
                    DrmErrorCode.DRM_FIELD_PROVISIONING_FAILURE to 3004,
                    DrmErrorCode.DRM_FRAMEWORK_BUSY to 3005,
                    DrmErrorCode.DRM_SCHEME_NOT_SUPPORTED to 3006,
                    DrmErrorCode.DRM_SYSTEM_NEEDS_RESET to 3007,
                    DrmErrorCode.LICENSE_DELETE_FAILURE to 3008,
                    DrmErrorCode.LICENSE_ERROR to 3009,
                    DrmErrorCode.LICENSE_EXPIRED to 3010,
                    DrmErrorCode.LICENSE_EXPIRED_LICENSE_CLOCK to 3011,
                    DrmErrorCode.LICENSE_EXPIRED_PLAYBACK_CLOCK to 3012,
                    DrmErrorCode.LICENSE_EXPIRED_RENTAL to 3013,
                    DrmErrorCode.LICENSE_EXPIRED_RENTAL_LICENSE_CLOCK to 3014,
                    DrmErrorCode.LICENSE_EXPIRED_RENTAL_PLAYBACK_CLOCK to 3015,
                    DrmErrorCode.LICENSE_GENERATE_CHALLENGE_FAILURE to 3016,
                    DrmErrorCode.LICENSE_GET_RIGHTS_NULL to 3017,
                    DrmErrorCode.LICENSE_INVALID_HEADER to 3018,
                    DrmErrorCode.LICENSE_INVALID_KEY_COUNT to 3019,
                    DrmErrorCode.LICENSE_INVALID_TYPE to 3020,
                    DrmErrorCode.LICENSE_MALFORMED_RIGHTS_MAP to 3021,
                    DrmErrorCode.LICENSE_MISMATCH_IN_SERVER_RESPONSE to 3002,
                    DrmErrorCode.LICENSE_MISSING_USER_ID to 3022,
                    DrmErrorCode.LICENSE_OFFER_UNAVAILABLE to 3023,
                    DrmErrorCode.LICENSE_OPEN_DRM_CRYPTO_FAILURE to 3024,
                    DrmErrorCode.LICENSE_PARSING_FAILURE to 3025,
                    DrmErrorCode.LICENSE_PLAYBACK_NOT_ALLOWED to 3026,
                    DrmErrorCode.LICENSE_PROCESS_RESPONSE_FAILURE to 3027,
                    DrmErrorCode.LICENSE_PROCESS_RESPONSE_TIMEOUT to 3028,
                    DrmErrorCode.LICENSE_QUERY_RIGHTS_FAILURE to 3029,
                    DrmErrorCode.LICENSE_SERVICE_CALL_DEGRADED to 3030,
                    DrmErrorCode.LICENSE_SERVICE_CALL_DENIED to 3031,
                    DrmErrorCode.LICENSE_SERVICE_CALL_ERROR to 3032,
                    DrmErrorCode.LICENSE_SERVICE_CALL_FAILURE to 3033,
                    DrmErrorCode.LICENSE_SERVICE_CALL_MALFORMED_RESPONSE to 3034,
                    DrmErrorCode.LICENSE_SERVICE_CALL_STREAMING_NOT_OWNED to 3035,
                    DrmErrorCode.MISSING_OFFLINE_KEY_ID to 5049,
                    DrmErrorCode.NO_LICENSE_AVAILABLE to 3036,
                    DrmErrorCode.OFFLINE_LICENSE_MISSING to 3037,
                    DrmErrorCode.ONLINE_LICENSE_MISSING to 3038,
                    DrmErrorCode.PLAYREADY_CIPHERNOTINITIALIZED to 3039,
                    DrmErrorCode.PLAYREADY_DRMNOTINIT to 3050,
                    DrmErrorCode.PLAYREADY_HDCPFAIL to 3003,
                    DrmErrorCode.PLAYREADY_INVALIDARG to 3040,
                    DrmErrorCode.PLAYREADY_LICENSENOTFOUND to 3041,
                    DrmErrorCode.SOFTWARE_PLAYREADY_INIT_FAILURE to 3051,
                    DrmErrorCode.SOFTWARE_PLAYREADY_NATIVE_BUFFER_ALLOCATION_FAILURE to 3042,
                    DrmErrorCode.SOFTWARE_PLAYREADY_NATIVE_BUFFER_OVERFLOW to 3043,
                    DrmErrorCode.SOFTWARE_PLAYREADY_NATIVE_LIB_TIMEOUT to 3044,
                    DrmErrorCode.SOFTWARE_PLAYREADY_SESSION_CREATE_FAILURE to 3045,
                    DrmErrorCode.SYSTEM_CLOCK_ERROR to 4001,
                    DrmErrorCode.UNKNOWN_PLAYREADY_ERROR to 3046,
                    DrmErrorCode.LICENSE_CLOSE_SESSION_FAILURE to 4002,
                    DrmErrorCode.LICENSE_SESSION_LIMIT_EXCEEDED to 4003
                )
            )

        /**
         * Examples of ContentError here are CDN_ERROR, MANIFEST_ERROR, NETWORK_ERROR, NOT_ENTITLED
         * and the decryption codes. Examples of PlayerError are DATA_CONNECTION_UNAVAILABLE,
         * DISK_FULL, LOW_MEMORY_ERROR and VIDEO_SURFACE_VIEW_ERROR. PLAYBACK_RENDERER_ERROR, the
         * substitute for a null code, is PlayerError, which is why a null input ends up with that
         * type.
         */
        private val standardErrorCodeToErrorTypeMap: HashMap<StandardErrorCode, ErrorType> =
            Preconditions2.checkFullKeyMapping(
                StandardErrorCode::class.java,
                hashMapOf(
                    StandardErrorCode.AD_ERROR to ErrorType.PlayerError,
                    StandardErrorCode.ANDROID_MEDIAPLAYER_ERROR to ErrorType.PlayerError,
                    StandardErrorCode.AUTO_EVAL_CANARY_FAILURE to ErrorType.PlayerError,
                    StandardErrorCode.AUTO_EVAL_POOR_PLAYER_PERFORMANCE to ErrorType.PlayerError,
                    StandardErrorCode.CDN_ERROR to ErrorType.ContentError,
                    StandardErrorCode.LIVE_EVENT_ENDED to ErrorType.ContentError,
                    StandardErrorCode.CONTENT_ERROR to ErrorType.ContentError,
                    StandardErrorCode.DATA_CONNECTION_UNAVAILABLE to ErrorType.PlayerError,
                    StandardErrorCode.DECRYPTION_FAILURE to ErrorType.ContentError,
                    StandardErrorCode.DECRYPTION_FAILURE_EXPIRED_KEY to ErrorType.ContentError,
                    StandardErrorCode.DECRYPTION_FAILURE_MISSING_KEY to ErrorType.ContentError,
                    StandardErrorCode.DEVICE_REBOOT_REQUIRED to ErrorType.PlayerError,
                    StandardErrorCode.DISK_FULL to ErrorType.PlayerError,
                    StandardErrorCode.DISK_IO_ERROR to ErrorType.PlayerError,
                    StandardErrorCode.DOWNLOAD_PLAYBACK_RESTRICTED_TO_BUFFERED_CONTENT to
                            ErrorType.PlayerError,
                    StandardErrorCode.DOWNLOAD_UNKNOWN_ERROR to ErrorType.PlayerError,
                    StandardErrorCode.FILE_MISSING to ErrorType.ContentError,
                    StandardErrorCode.IMAGE_VIDEO_PLAYER_ERROR to ErrorType.PlayerError,
                    StandardErrorCode.INSUFFICIENT_DISK_SPACE to ErrorType.PlayerError,
                    StandardErrorCode.LOW_MEMORY_ERROR to ErrorType.PlayerError,
                    StandardErrorCode.MANIFEST_ERROR to ErrorType.ContentError,
                    StandardErrorCode.MEDIA_EJECTED to ErrorType.PlayerError,
                    StandardErrorCode.MEDIA_EXCEPTION to ErrorType.PlayerError,
                    StandardErrorCode.MEMORY_ACCESS_ERROR to ErrorType.PlayerError,
                    StandardErrorCode.NATIVE_PLAYBACK_ERROR to ErrorType.PlayerError,
                    StandardErrorCode.NETWORK_ERROR to ErrorType.ContentError,
                    StandardErrorCode.NOT_ENTITLED to ErrorType.ContentError,
                    StandardErrorCode.OVERLAPPING_FRAGMENT to ErrorType.ContentError,
                    StandardErrorCode.PLAYBACK_RENDERER_ERROR to ErrorType.PlayerError,
                    StandardErrorCode.PREPARE_FAILED_CACHE_FULL to ErrorType.PlayerError,
                    StandardErrorCode.PREPARE_FAILED_LOCK_NOT_HELD to ErrorType.PlayerError,
                    StandardErrorCode.SAMPLE_ERROR to ErrorType.ContentError,
                    StandardErrorCode.STREAMING_PLAYBACK_RESTRICTED_TO_BUFFERED_CONTENT to
                            ErrorType.PlayerError,
                    StandardErrorCode.UNKNOWN_ERROR to ErrorType.PlayerError,
                    StandardErrorCode.VIDEO_SURFACE_VIEW_ERROR to ErrorType.PlayerError,
                    StandardErrorCode.RESTART_LIMIT_EXCEEDED to ErrorType.PlayerError,
                    StandardErrorCode.AUDIO_FOCUS_UNAVAILABLE to ErrorType.PlayerError,
                    StandardErrorCode.MULTIVIEW_ERROR_SYE_URLS_UNAVAILABLE to ErrorType.PlayerError,
                    StandardErrorCode.RENDERER_LOOPING_SEEK to ErrorType.PlayerError,
                )
            )

        /**
         * CDN_ERROR, DATA_CONNECTION_UNAVAILABLE and NETWORK_ERROR take 1002 to 1004 (Network).
         * The decryption codes take 3047 to 3049, and DEVICE_REBOOT_REQUIRED and LOW_MEMORY_ERROR
         * take 3052 and 3053 (ContentProtection). The auto-eval, disk, download-unknown and
         * media-ejected codes take 40xx (System). The rest take 50xx (Generic), except
         * LIVE_EVENT_ENDED, whose 5051 row is Network. PLAYBACK_RENDERER_ERROR takes 5027, the
         * integer a null input ends up with.
         */
        private val standardErrorCodeToErrorCodeMap: HashMap<StandardErrorCode, Int> =
            Preconditions2.checkFullKeyMapping(
                StandardErrorCode::class.java,
                hashMapOf(
                    StandardErrorCode.AD_ERROR to 5018,
                    StandardErrorCode.ANDROID_MEDIAPLAYER_ERROR to 5003,
                    StandardErrorCode.AUTO_EVAL_CANARY_FAILURE to 4015,
                    StandardErrorCode.AUTO_EVAL_POOR_PLAYER_PERFORMANCE to 4016,
                    StandardErrorCode.CDN_ERROR to 1002,
                    StandardErrorCode.LIVE_EVENT_ENDED to 5051,
                    StandardErrorCode.CONTENT_ERROR to 5019,
                    StandardErrorCode.DATA_CONNECTION_UNAVAILABLE to 1003,
                    StandardErrorCode.DECRYPTION_FAILURE to 3047,
                    StandardErrorCode.DECRYPTION_FAILURE_EXPIRED_KEY to 3048,
                    StandardErrorCode.DECRYPTION_FAILURE_MISSING_KEY to 3049,
                    StandardErrorCode.DEVICE_REBOOT_REQUIRED to 3052,
                    StandardErrorCode.DISK_FULL to 4008,
                    StandardErrorCode.DISK_IO_ERROR to 4017,
                    StandardErrorCode.DOWNLOAD_PLAYBACK_RESTRICTED_TO_BUFFERED_CONTENT to
                            5020,
                    StandardErrorCode.DOWNLOAD_UNKNOWN_ERROR to 4013,
                    StandardErrorCode.FILE_MISSING to 5004,
                    StandardErrorCode.IMAGE_VIDEO_PLAYER_ERROR to 5021,
                    StandardErrorCode.INSUFFICIENT_DISK_SPACE to 4014,
                    StandardErrorCode.LOW_MEMORY_ERROR to 3053,
                    StandardErrorCode.MANIFEST_ERROR to 5022,
                    StandardErrorCode.MEDIA_EJECTED to 4007,
                    StandardErrorCode.MEDIA_EXCEPTION to 5023,
                    StandardErrorCode.MEMORY_ACCESS_ERROR to 5024,
                    StandardErrorCode.NATIVE_PLAYBACK_ERROR to 5025,
                    StandardErrorCode.NETWORK_ERROR to 1004,
                    StandardErrorCode.NOT_ENTITLED to 5002,
                    StandardErrorCode.OVERLAPPING_FRAGMENT to 5026,
                    StandardErrorCode.PLAYBACK_RENDERER_ERROR to 5027,
                    StandardErrorCode.PREPARE_FAILED_CACHE_FULL to 5028,
                    StandardErrorCode.PREPARE_FAILED_LOCK_NOT_HELD to 5029,
                    StandardErrorCode.SAMPLE_ERROR to 5030,
                    StandardErrorCode.STREAMING_PLAYBACK_RESTRICTED_TO_BUFFERED_CONTENT to
                            5031,
                    StandardErrorCode.UNKNOWN_ERROR to 5032,
                    StandardErrorCode.VIDEO_SURFACE_VIEW_ERROR to 5052,
                    StandardErrorCode.RESTART_LIMIT_EXCEEDED to 5053,
                    StandardErrorCode.AUDIO_FOCUS_UNAVAILABLE to 5054,
                    StandardErrorCode.MULTIVIEW_ERROR_SYE_URLS_UNAVAILABLE to 5055,
                    StandardErrorCode.RENDERER_LOOPING_SEEK to 5057,
                )
            )

        /**
         * EXIT_MIDSTREAM is the only entry, and unlike the tables above this map is not passed
         * through Preconditions2.checkFullKeyMapping. Any other SyeMediaErrorCodeExtra constant
         * therefore has no entry and fails the constructor's check.
         */
        private val syeErrorCodeToErrorTypeMap: HashMap<SyeMediaErrorCodeExtra, ErrorType> =
            hashMapOf(
                SyeMediaErrorCodeExtra.EXIT_MIDSTREAM to ErrorType.PlayerError
            )

        /**
         * EXIT_MIDSTREAM becomes 7001, the only row in the Sye domain of the info table.
         */
        private val syeErrorCodeToErrorCodeMap: HashMap<SyeMediaErrorCodeExtra, Int> =
            hashMapOf(
                SyeMediaErrorCodeExtra.EXIT_MIDSTREAM to 7001
            )

        /**
         * The map is built from every PlaylistErrorCode constant, so a constant added to that enum
         * is typed PlaylistError without any edit here. associate produces one pair per constant.
         */
        private val playlistErrorToErrorTypeMap = PlaylistFeatureImpl.PlaylistErrorCode
            .values().associate { playlistError -> playlistError to ErrorType.PlaylistError }

        /**
         * Each playlist constant's own number property serves as its public integer. That value
         * needs a row in the info table (6001 to 6004 exist, all in the Playlist domain), or
         * getErrorCodeInfo throws when an error for that constant is constructed.
         */
        private val playlistErrorToErrorCodeMap = PlaylistFeatureImpl.PlaylistErrorCode
            .values().associate { playlistError -> playlistError to playlistError.number }


        /**
         * Merges the seven type tables into one immutable map keyed by MediaErrorCode. Its key set
         * decides which codes isErrorCodeFatal accepts and which the constructor allows. Guava's
         * build throws IllegalArgumentException if two tables contribute the same key, so a code
         * can belong to only one family table.
         */
        private val errorToErrorTypeMap: ImmutableMap<MediaErrorCode, ErrorType> =
            ImmutableMap.builder<MediaErrorCode, ErrorType>()
                .putAll(downloadExecutionErrorCodeToErrorTypeMap)
                .putAll(downloadErrorCodeToErrorTypeMap)
                .putAll(serviceErrorCodeToErrorTypeMap)
                .putAll(drmErrorCodeToErrorTypeMap)
                .putAll(standardErrorCodeToErrorTypeMap)
                .putAll(playlistErrorToErrorTypeMap)
                .putAll(syeErrorCodeToErrorTypeMap)
                .build()

        /**
         * This is the integer counterpart of the map above, built in the same order from the
         * matching tables. The key sets of the two combined maps are never compared at runtime: a
         * code present only in the type map gets 5001 through the constructor's getOrElse, while
         * one present only here is still rejected by the constructor's check.
         */
        private val mediaErrorCodeToErrorCodeMap: ImmutableMap<MediaErrorCode, Int> =
            ImmutableMap.builder<MediaErrorCode, Int>()
                .putAll(downloadExecutionErrorCodeToErrorCodeMap)
                .putAll(downloadErrorCodeToErrorCodeMap)
                .putAll(serviceErrorCodeToErrorCodeMap)
                .putAll(drmErrorCodeToErrorCodeMap)
                .putAll(standardErrorCodeToErrorCodeMap)
                .putAll(playlistErrorToErrorCodeMap)
                .putAll(syeErrorCodeToErrorCodeMap)
                .build()

        /**
         * Replaces a null code with StandardErrorCode.PLAYBACK_RENDERER_ERROR and returns any
         * other code unchanged, giving both the constructor and isErrorCodeFatal a non-null key. A
         * null input passes the membership check for as long as that substitute stays listed in
         * the standard tables.
         */
        private fun getSanitizedMediaErrorCode(mediaErrorCode: MediaErrorCode?): MediaErrorCode {
            // Null is the only input that is changed; no other code is remapped, even when it has
            // no table entry.
            if (mediaErrorCode == null) {
                // If the media error code is null, set it to PLAYBACK_RENDERER_ERROR in a defensive manner.
                return StandardErrorCode.PLAYBACK_RENDERER_ERROR
            }
            // Non-null codes are not validated here. An unknown one is rejected later by the
            // constructor's check, or reported as false by isErrorCodeFatal.
            return mediaErrorCode
        }
    }
}
