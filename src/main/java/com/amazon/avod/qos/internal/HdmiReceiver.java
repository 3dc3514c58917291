/*
 * Listens for the HDMI audio plug broadcast and forwards each one to the registered
 * PlaybackEventReporter as an in-use flag plus the current time. When no reporter was given, it
 * logs a warning instead.
 */
package com.amazon.avod.qos.internal;

import android.content.Context;
import android.content.Intent;

import com.amazon.avod.media.TimeSpan;
import com.amazon.avod.qos.reporter.PlaybackEventReporter;
import com.amazon.avod.util.PlayerDLog;

/**
 * Monitors the HDMI receiver for changes to its status and reports HDMI status changes via {@link PlaybackEventReporter}
 */
public class HdmiReceiver extends ReportingBroadcastReceiver<PlaybackEventReporter>
{

    private static final String HDMI_STATUS_ACTION = "android.intent.action.HDMI_AUDIO_PLUG";
    private static final String HDMI_STATE = "state";
    private static final int HDMI_IN_USE = 1;

    public HdmiReceiver(final Context context)
    {
        super(context, HDMI_STATUS_ACTION);
    }

    @Override
    public void onReceive(final Intent intent)
    {
        // A missing extra reads as 0, so only a state of exactly 1 reports HDMI as in use; 0 or
        // any other value reports it as not in use.
        int hdmiState = intent.getIntExtra(HDMI_STATE, 0);
        if (mReporter != null) {
            mReporter.onHdmiStatusChange(hdmiState == HDMI_IN_USE, TimeSpan.now());
        } else {
            PlayerDLog.warnf("Reporter is null, not sending HDMI event.");
        }
    }
}
