/*
 * Shows a small translucent text panel in the top end corner of the anchor view, with renderer
 * info, renderer and content frame rates, buffering count and play head. The constructor styles
 * the view and adds it to the anchor, hidden. Each diagnosticDataUpdated call builds the text from
 * the collector and posts it to the main thread.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.common.base.Preconditions;

import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Diagnostics overlay that shows the player's internal state: the renderer's own diagnostic text, the renderer
 * and content frame rates, the buffering count and the play head. It adds itself to the anchor view, hidden; the
 * controller makes it visible.
 */
class DiagnosticInternalStateView extends TextView implements DiagnosticUpdateListener {
    /**
     * Alpha 160 out of 255 gives a translucent black, so the video stays visible behind the text.
     */
    private static final int BACKGROUND_COLOR = Color.argb(160, 0, 0, 0);
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    DiagnosticInternalStateView(@Nonnull final Context context, @Nonnull final ViewGroup anchorView) {
        super(context);
        Preconditions.checkNotNull(anchorView, "anchorView");
        setTextColor(Color.WHITE);
        setBackgroundColor(BACKGROUND_COLOR);
        setTextSize(10);
        setVisibility(View.GONE);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
        anchorView.addView(this, layoutParams);
    }

    @Override
    public void diagnosticDataUpdated(@Nonnull final DiagnosticDataCollector dataCollector) {
        Preconditions.checkNotNull(dataCollector, "dataCollector");
        final String rendererInfo = dataCollector.getRendererDiagnosticInfo();
        // Locale.US keeps a dot as the decimal mark; the play head is converted from nanoseconds
        // by integer division, so 1_234_567_890 ns shows as 1234 ms.
        final String text = String.format(Locale.US,
                "Renderer: %s%nRenderer FPS: %.2f | Content FPS: %.2f%nBuffering count: %d%nPlay head: %d ms",
                rendererInfo == null ? "-" : rendererInfo,
                dataCollector.getRendererFPS(),
                dataCollector.getFramesPerSecond(),
                dataCollector.getBufferingCount(),
                dataCollector.getPlayHeadInNanos() / 1_000_000L);
        // The text is built on the calling thread and only setText is posted, so the view is
        // changed on the main looper whichever thread calls.
        mUiHandler.post(() -> setText(text));
    }
}
