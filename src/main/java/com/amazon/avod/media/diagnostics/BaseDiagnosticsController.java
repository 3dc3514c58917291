/*
 * Tracks which diagnostic views are on using plain flags, and only the info-string path touches
 * real Android views. showDiagnosticGraph stores the scale and compact flag. The CDN and
 * quality-score show/hide methods set booleans that the matching query methods return.
 * setRenderingSettings supplies the anchor container that showDiagnosticInfoString(String) adds
 * its TextView to, and dispose removes that view and drops the anchor. Subclasses share the
 * protected fields and can override the empty hooks.
 */
package com.amazon.avod.media.diagnostics;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.avod.media.playback.VideoRenderingSettings;
import com.amazon.avod.media.playback.VideoSpecification;

/**
 * Base for DiagnosticsController implementations.
 */
public class BaseDiagnosticsController implements DiagnosticsController {

    protected boolean mDiagnosticCdnGraphEnabled;
    protected boolean mQualityScoreGraphEnabled;
    protected boolean mDiagnosticInfoStringEnabled;

    protected boolean mInternalStateVisible;

    protected boolean mDiagnosticGraphIsVisible;
    protected ViewGroup mAnchorView;
    protected TextView mDiagnosticText;

    protected BandwidthScale mBandwidthScale;
    protected boolean mIsCompactViewEnabled;

    /**
     * Stores specification information about the current video.
     */
    protected VideoSpecification mSpecification;

    protected BaseDiagnosticsController() {
    }

    /**
     * The given view is only reused if it is already a child of the anchor at show time; otherwise
     * it is replaced.
     */
    protected BaseDiagnosticsController(final TextView textView) {
        mDiagnosticText = textView;
    }

    @Override
    public void showDiagnosticGraph(final BandwidthScale bandwidthScale, final boolean isCompactViewEnabled) {
        // Only records state and touches no view; a non-null scale is what
        // DiagnosticsOverlayToggler treats as the graph being shown.
        mBandwidthScale = bandwidthScale;
        mIsCompactViewEnabled = isCompactViewEnabled;
    }

    @Override
    public void hideDiagnosticGraph() { }

    @Override
    public void showDiagnosticCdnGraph() {
        mDiagnosticCdnGraphEnabled = true;
    }

    @Override
    public void hideDiagnosticCdnGraph() {
        mDiagnosticCdnGraphEnabled = false;

    }

    @Override
    public void showQualityScoreGraph() {
        mQualityScoreGraphEnabled = true;
    }

    @Override
    public void hideQualityScoreGraph() {
        mQualityScoreGraphEnabled = false;
    }

    @Override
    public void showDiagnosticInfoString() { }

    /**
     * Shows external diagnostic information string in diagnostic UI in anchor container.
     *
     * @param externalDiagnosticInfoString External diagnostic information string to be added
     */
    public void showDiagnosticInfoString(final String externalDiagnosticInfoString) {
        // Runs only when the string is not already marked shown, an anchor exists and the text is
        // non-null. A second call while shown is ignored, even with different text, until
        // hideDiagnosticInfoString clears the flag.
        if (!mDiagnosticInfoStringEnabled && mAnchorView != null && externalDiagnosticInfoString != null) {
            // A -1 index covers a null field (no-arg constructor) and a view passed in but never
            // attached. Either way a new TextView is built from the anchor's context and added,
            // and it replaces the field's reference.
            if (mAnchorView.indexOfChild(mDiagnosticText) == -1) {
                mDiagnosticText = new TextView(mAnchorView.getContext());
                mAnchorView.addView(mDiagnosticText);
            }
            mDiagnosticText.setText(externalDiagnosticInfoString);
            mDiagnosticText.invalidate();
            mDiagnosticText.setVisibility(View.VISIBLE);
            // Set last, so the hide method and diagnosticInfoStringVisible see the string as shown
            // only after the view is visible.
            mDiagnosticInfoStringEnabled = true;
        }
    }

    @Override
    public void hideDiagnosticInfoString() {
        // After dispose has nulled the anchor, this does nothing and the flag keeps its value.
        if (mDiagnosticInfoStringEnabled && mAnchorView != null) {
            mDiagnosticText.setVisibility(View.GONE);
            mDiagnosticInfoStringEnabled = false;
        }
    }

    @Override
    public void showInternalState() { }

    @Override
    public void hideInternalState() { }

    @Override
    public void showDiagnosticToast() { }

    @Override
    public void hideDiagnosticToast() { }

    @Override
    public boolean isCompactViewEnabled() {
        return mIsCompactViewEnabled;
    }

    @Override
    public void setRenderingSettings(final VideoRenderingSettings settings) {
        // The settings must be non-null; their parent view becomes the container used by
        // showDiagnosticInfoString and dispose.
        mAnchorView = settings.getParentView();
    }

    @Override
    public void dispose() {
        // The anchor is cleared only when both are non-null, so a later show needs another
        // setRenderingSettings call before it can add a view.
        if (mAnchorView != null && mDiagnosticText != null) {
            mAnchorView.removeView(mDiagnosticText);
            mAnchorView = null;
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public BandwidthScale getBandwidthScale() {
        return mBandwidthScale;
    }

    @Override
    public boolean diagnosticInfoStringVisible() {
        return mDiagnosticInfoStringEnabled;
    }

    @Override
    public boolean diagnosticCdnGraphVisible() {
        return mDiagnosticCdnGraphEnabled;
    }

    @Override
    public boolean qualityScoreGraphVisible() {
        return mQualityScoreGraphEnabled;
    }

    public void setVideoSpecification(final VideoSpecification videoSpecification) {
        mSpecification = videoSpecification;
    }

    @Override
    public boolean internalStateVisible() {
        return mInternalStateVisible;
    }
}
