/*
 * Shows a text overlay of Sye playback diagnostics on an anchor view. The player calls
 * onMetricsAvailable, which posts work to the main looper. That work formats the metrics bundle,
 * the current CDN domain name, the player's upscaler diagnostics and the dropped and received
 * frame counts into the overlay TextView. showDiagnosticInfoString creates and attaches that
 * TextView at most once per anchor and makes it visible. Until it has run, mDiagnosticText may be
 * null and metrics updates are skipped. The fields mDiagnosticText, mAnchorView and
 * mDiagnosticInfoStringEnabled are inherited from BaseDiagnosticsController.
 */
package com.amazon.avod.playback.sye.diagnostics;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.amazon.avod.media.VideoResolution;
import com.amazon.avod.media.diagnostics.BaseDiagnosticsController;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.playback.sye.Avqm;
import com.amazon.avod.playback.sye.SyeVideoPlayer;
import com.amazon.avod.playback.sye.domain.SyeDomainVendingMachine;
import com.amazon.avod.playback.sye.statistics.MetricsListener;
import com.amazon.avod.upscaler.UpscalerDiagnostics;
import com.amazon.sye.Metrics;
import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class SyeDiagnosticsController extends BaseDiagnosticsController implements
        DiagnosticsController,
        MetricsListener {

    private final Handler mUiHandler;
    private final SyeDomainVendingMachine mSyeDomainVendingMachine;
    private final SyeVideoPlayer mSyeVideoPlayer;

    public SyeDiagnosticsController(@Nonnull final Context context,
                                    @Nonnull final SyeDomainVendingMachine syeDomainVendingMachine,
                                    @Nonnull SyeVideoPlayer syeVideoPlayer) {
        // The Handler is bound to the main looper, so every TextView change runs on the UI thread
        // whatever thread delivers the metrics.
        mUiHandler = new Handler(context.getMainLooper());
        mSyeDomainVendingMachine = Preconditions.checkNotNull(syeDomainVendingMachine, "syeDomainVendingMachine");
        mSyeVideoPlayer = Preconditions.checkNotNull(syeVideoPlayer, "syeVideoPlayer");
    }

    @Override
    public void onMetricsAvailable(Metrics metricsBundle, int videoBitrateBps, int percentagePlayed,
                                   @Nullable VideoResolution currentResolution,
                                   @Nullable Integer currentBitrateLimitBps,
                                   @Nullable VideoResolution currentResolutionLimit,
                                   @Nullable Avqm avqm,
                                   @Nullable String pointOfPresence) {
        // The posted runnable reads the current domain and the player statistics when it executes,
        // not when the callback arrived. Those values may therefore be newer than the metrics
        // bundle they are shown with.
        mUiHandler.post(() -> {
            // There is no overlay until showDiagnosticInfoString has created one. Metrics that
            // arrive before then are dropped rather than queued.
            if (mDiagnosticText != null) {

                mDiagnosticText.setText(String.format(Locale.US, "%s | CDN:%s\n%s\nDropped frames: %s / Frames received: %s",
                        metricsBundle.toString(),
                        mSyeDomainVendingMachine.currentSyeDomain().getSyeDomain().Name(),
                        getFormattedUpscalerDiagnosticText(
                                mSyeVideoPlayer.getPlayerStatistics().getRendererPerformanceData().getUpscalerDiagnostics()),
                        metricsBundle.getVideoFramesDropped(),
                        metricsBundle.getVideoFramesReceived()));
            }
        });
    }

    @Nonnull
    private String getFormattedUpscalerDiagnosticText(@Nullable UpscalerDiagnostics upscalerDiagnostics) {
        // A null value means the renderer reported no upscaler diagnostics. A fixed placeholder
        // line is shown in its place.
        if (upscalerDiagnostics == null) {
            return "Upscaler: Not configured";
        }

        return upscalerDiagnostics.toString();
    }

    @Override
    public void showDiagnosticInfoString() {
        // This is a no-op while the overlay is already enabled, or when no anchor view has been
        // set yet.
        if (mDiagnosticInfoStringEnabled || mAnchorView == null) {
            return;
        }

        // indexOfChild returns -1 when the text view is null or is not a child of this anchor.
        // Only then is a new view created and attached, so repeated calls do not stack overlays.
        if (mAnchorView.indexOfChild(mDiagnosticText) == -1) {
            mDiagnosticText = new TextView(mAnchorView.getContext());
            mAnchorView.addView(mDiagnosticText);
            mDiagnosticText.setTextColor(Color.WHITE);
            mDiagnosticText.setBackgroundColor(Color.parseColor("#AA000000"));
        }

        if (mDiagnosticText != null) {
            mDiagnosticText.invalidate();
            mDiagnosticText.setVisibility(View.VISIBLE);
        }
        // The flag is set even when no view exists, so a later call returns early until something
        // clears it.
        mDiagnosticInfoStringEnabled = true;
    }
}
