// Stand-in for the Sye live-player core (a native low-latency player library that is not available
// here). Plain: no native code is loaded; values are defaults and calls do nothing.
package com.amazon.sye.player.playerListeners

import com.amazon.sye.AudioStreamInfo
import com.amazon.sye.AudioTrack
import com.amazon.sye.ChannelIndex
import com.amazon.sye.FrontendInfo
import com.amazon.sye.NotificationMessage
import com.amazon.sye.PlayerError
import com.amazon.sye.PlayerState
import com.amazon.sye.TimelineInfo
import com.amazon.sye.VideoStreamInfo

fun interface OnStateChange { fun onStateChange(oldState: PlayerState, newState: PlayerState) }
fun interface OnFrontendSuccess { fun onFrontendSuccess(frontendInfo: FrontendInfo) }
fun interface OnFrontendError { fun onFrontendError(playerError: PlayerError, frontendInfo: FrontendInfo, message: String) }
fun interface OnStreamingError { fun onStreamingError(playerError: PlayerError, message: String) }
fun interface OnVideoStreamChange { fun onVideoStreamChange(videoStreamInfo: VideoStreamInfo) }
fun interface OnAudioStreamChange { fun onAudioStreamChange(audioStreamInfo: AudioStreamInfo) }
fun interface OnTeardown { fun onTeardown() }
fun interface OnError { fun onError(playerError: PlayerError, message: String) }
fun interface OnErrorRetry { fun onErrorRetry(playerError: PlayerError, message: String, retryAfterMillis: Int) }
fun interface OnEgressContact { fun onEgressContact(elapsedMillis: Int) }
fun interface IOnEgressAllocated { fun onEgressAllocated(elapsedMillis: Int) }
fun interface OnTimeToFirstFrame { fun onTimeToFirstFrame(egressTTFFMillis: Int, totalTTFFMillis: Int) }
fun interface OnCustomMetadata { fun onCustomMetadata(key: String, value: String) }
fun interface OnNotificationMessage { fun onNotificationMessage(notificationMessage: NotificationMessage) }
fun interface OnTimelineUpdate { fun onTimelineUpdate(timelineInfo: TimelineInfo) }
fun interface OnAvailableClosedCaptionChannels { fun onAvailableClosedCaptionChannels(channels: Set<ChannelIndex>) }
fun interface OnAvailableAudioTracks { fun onAvailableAudioTracks(tracks: List<AudioTrack>) }
