/*
 * Formats the current specification's resolution, bitrate, mime type and whether its URL is local
 * into one line and passes it to the inherited display method.
 */
package com.amazon.avod.media.playback.android;

import android.widget.TextView;

import com.amazon.avod.media.diagnostics.BaseDiagnosticsController;
import com.amazon.avod.media.framework.util.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.inject.Inject;

public class AndroidVideoPlayerDiagnosticsController extends BaseDiagnosticsController {

    @Inject
    public AndroidVideoPlayerDiagnosticsController() {
    }

    /**
     * Allows injecting the text view that contains the diagnostic info.
     */
    public AndroidVideoPlayerDiagnosticsController(final TextView textView) {
        super(textView);
    }

    @Override
    public void showDiagnosticInfoString() {
        // Runs only while the inherited enabled flag is false and both an anchor view and a
        // specification are set; otherwise nothing is shown.
        if (!mDiagnosticInfoStringEnabled && null != mAnchorView && null != mSpecification) {
            boolean isLocal;
            try {
                isLocal = UrlUtils.isLocal(new URL(mSpecification.getUrl()));

            } catch (final MalformedURLException e) {
                // An unparsable URL is reported as not cached instead of stopping the display.
                isLocal = false;
            }

            // Locale.US keeps the digits ASCII whatever the device locale, e.g. "Resolution:
            // 1920x1080, Bitrate: 5000 kbps, ...".
            showDiagnosticInfoString(String.format(Locale.US,
                    "Resolution: %dx%d, Bitrate: %d kbps, Mime Type: %s, Cached: %s",
                    mSpecification.getAttributes().getResolution().getWidth(),
                    mSpecification.getAttributes().getResolution().getHeight(),
                    mSpecification.getAttributes().getBitrate().getKiloBitsPerSecond(),
                    mSpecification.getMimeType(),
                    isLocal));
        }
    }
}
