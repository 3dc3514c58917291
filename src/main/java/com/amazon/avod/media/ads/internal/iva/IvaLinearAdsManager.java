/*
 * Declares what a linear IVA ads component must handle: playback lifecycle events (restart, start,
 * stop, pause, resume, status, buffering start and stop, and fatal error), incoming IVA VAST
 * extensions with a check on whether a live-tracking extension is supported, a query for the
 * active SIMID player, and deInit for teardown.
 */
package com.amazon.avod.media.ads.internal.iva;

import com.amazon.avod.ads.api.livetracking.Extension;
import com.amazon.avod.ads.parser.vast.IvaVastExtension;
import com.amazon.avod.playback.PlaybackRestartEvent;
import com.amazon.avod.playback.event.playback.BufferStartEvent;
import com.amazon.avod.playback.event.playback.BufferStopEvent;
import com.amazon.avod.playback.event.playback.FatalPlaybackErrorEvent;
import com.amazon.avod.playback.event.playback.PauseEvent;
import com.amazon.avod.playback.event.playback.PlaybackStartEvent;
import com.amazon.avod.playback.event.playback.PlaybackStopEvent;
import com.amazon.avod.playback.event.playback.ResumeEvent;
import com.amazon.avod.playback.event.playback.StatusEvent;
import com.amazon.avod.playback.session.iva.simid.AdClipSimidPlayer;

public interface IvaLinearAdsManager {
     void handlePlaybackRestartEvent(PlaybackRestartEvent playbackRestartEvent);

     void handlePlaybackStartEvent(PlaybackStartEvent playbackStartEvent);

     void handlePlaybackStopEvent(PlaybackStopEvent playbackStopEvent);

     void handlePauseEvent(PauseEvent pauseEvent);

     void handleResumeEvent(ResumeEvent resumeEvent);

     void handleStatusEvent(StatusEvent status);

     void handleBufferStartEvent(BufferStartEvent bufferingStart);

     void handleBufferStopEvent(BufferStopEvent bufferingStart);

     void handleFatalPlaybackErrorEvent(FatalPlaybackErrorEvent fatalPlaybackErrorEvent);

     AdClipSimidPlayer getActiveSimidPlayer();

     void onExtensionReceived(IvaVastExtension ivaVastExtension);

     boolean isExtensionSupported(Extension extension);

     public void deInit();
}
