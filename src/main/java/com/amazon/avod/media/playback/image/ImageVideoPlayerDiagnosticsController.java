/*
 * Shows a one-line diagnostic overlay for the image player with the specification's resolution,
 * its MIME type, and whether its URL is local, shown as "Cached". The anchor view and
 * specification it reads are inherited from the base controller.
 */
package com.amazon.avod.media.playback.image;

import android.widget.TextView;

import com.amazon.avod.media.diagnostics.BaseDiagnosticsController;
import com.amazon.avod.media.framework.util.UrlUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import javax.inject.Inject;

/**
 * Controller class to encapsulate all of the diagnostic info display handling for ImageVideoPlayer
 */
public class ImageVideoPlayerDiagnosticsController extends BaseDiagnosticsController {
    @Inject
    public ImageVideoPlayerDiagnosticsController()
    {
    }

    /**
     * Hands a supplied TextView to the base class for displaying the diagnostic text.
     */
    ImageVideoPlayerDiagnosticsController(final TextView diagnosticsTextView) {
        super(diagnosticsTextView);
    }

    @Override
    public void showDiagnosticInfoString() {
        // Does nothing if the overlay is already enabled or if the anchor view or specification is
        // missing.
        if (!mDiagnosticInfoStringEnabled && mAnchorView != null && mSpecification != null) {
            boolean isLocal = false;
            try {
                // A malformed URL leaves isLocal false, so it is shown as "Cached: false".
                isLocal = UrlUtils.isLocal(new URL(mSpecification.getUrl()));
            } catch (MalformedURLException exception) {
                // treated as not cached
            }
            // Locale.US keeps the resolution digits in ASCII whatever the device locale is.
            showDiagnosticInfoString(String.format(Locale.US,
                                                   "Resolution: %dx%d, "
                                                           + " MimeType: %s,"
                                                           + " Cached: %s",
                                                   mSpecification.getAttributes().getResolution().getWidth(),
                                                   mSpecification.getAttributes().getResolution().getHeight(),
                                                   mSpecification.getMimeType(),
                                                   isLocal));
        }
    }
}
