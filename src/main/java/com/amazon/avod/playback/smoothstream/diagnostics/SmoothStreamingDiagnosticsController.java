/*
 * Creates, shows, hides and removes the diagnostic overlays inside the anchor view inherited from
 * the base controller. Show methods build their view lazily and register it with the shared data
 * collector so it receives every update; the graph, CDN graph, quality score and info views are
 * also added to the anchor. Hiding these four unregisters the view, removes it and nulls the
 * field, so the next show builds a fresh one with the current screen size. The internal state view
 * is only toggled between visible and gone, and the toast view is only registered and
 * unregistered. For the info string, the config flag and touchscreen support choose between the
 * player diagnostics view and the legacy text view.
 */
package com.amazon.avod.playback.smoothstream.diagnostics;

import android.content.pm.PackageManager;
import android.view.View;

import com.amazon.avod.media.diagnostics.BaseDiagnosticsController;
import com.amazon.avod.media.diagnostics.DiagnosticsController;
import com.amazon.avod.media.framework.platform.DeviceConfiguration;

import javax.annotation.Nonnull;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * SmoothStreaming implementation of DiagnosticsController.
 */
public class SmoothStreamingDiagnosticsController extends BaseDiagnosticsController {

    /**
     * Set only while the info string is shown through the touch-capable path; otherwise it stays
     * null.
     */
    private AmazonPlayerDiagnosticsView mAmazonPlayerDiagnosticsView;

    /**
     * Set only while the info string is shown through the legacy path.
     */
    private SmoothStreamDiagnosticTextView mSmoothStreamingDiagnosticText;

    /**
     * Supplies the screen width and height used to size each graph when it is created.
     */
    private final DeviceConfiguration mDeviceConfig;

    private QualityScoreView mQualityScoreView;

    private GraphSurfaceView mGraphView;

    /**
     * Shared source of updates; every view created here is registered with it while shown.
     */
    private final DiagnosticDataCollector mDataCollector;

    private CdnGraphView mCdnGraphView;

    private DiagnosticToastView mDiagnosticToastView;

    /**
     * Holds the switch that, together with touchscreen support, selects the info view.
     */
    private final DiagnosticsConfig mDiagnosticsConfig;

    /**
     * Created once and kept after hiding; only its visibility changes.
     */
    private DiagnosticInternalStateView mInternalStateView;

    /**
     * Diagnostics controller implementation whose views are added to the anchor view.
     *
     * @param deviceConfig device configuration providing the screen size
     * @param dataCollector diagnostic data collector
     * @param diagnosticsConfig diagnostics configuration with enable/disable switches
     */
    public SmoothStreamingDiagnosticsController(@Nonnull final DeviceConfiguration deviceConfig,
                                                @Nonnull final DiagnosticDataCollector dataCollector,
                                                @Nonnull final DiagnosticsConfig diagnosticsConfig) {
        mDeviceConfig = checkNotNull(deviceConfig, "deviceConfig");
        mDataCollector = checkNotNull(dataCollector, "dataCollector");
        mDiagnosticsConfig = checkNotNull(diagnosticsConfig, "diagnosticsConfig");
    }

    @Override
    public void showDiagnosticGraph(final DiagnosticsController.BandwidthScale bandwidthScale,
                                    final boolean isInitialStateBaseView) {
        // Without an anchor nothing is shown and the requested scale is not stored.
        if (mAnchorView == null) {
            return;
        }
        if (!mDiagnosticGraphIsVisible) {
            // The graph is added after the other overlays, so each existing one is brought to the
            // front to stay drawn above it.
            if (mGraphView == null) {
                mGraphView = new GraphSurfaceView(mAnchorView.getContext());
                mGraphView.init(mDeviceConfig.getScreenWidth(), mDeviceConfig.getScreenHeight(), isInitialStateBaseView);
                mAnchorView.addView(mGraphView);
                if (mSmoothStreamingDiagnosticText != null) {
                    mSmoothStreamingDiagnosticText.bringToFront();
                    mAnchorView.invalidate();
                }
                if (mAmazonPlayerDiagnosticsView != null) {
                    mAmazonPlayerDiagnosticsView.bringToFront();
                    mAnchorView.invalidate();
                }
                if (mCdnGraphView != null) {
                    mCdnGraphView.bringToFront();
                    mAnchorView.invalidate();
                }
                if (mQualityScoreView != null) {
                    mQualityScoreView.bringToFront();
                    mAnchorView.invalidate();
                }
                // Registered only after it is in the anchor, so updates reach a view that is
                // already attached.
                mDataCollector.registerDiagnosticUpdateListener(mGraphView);
            }
            mGraphView.setVisibility(View.VISIBLE);
            mDiagnosticGraphIsVisible = true;
        }

        // The scale is applied on every call, so calling this while the graph is visible changes
        // only the axis scale.
        mBandwidthScale = bandwidthScale;
        mGraphView.setAxisScaleForBandWidth(mBandwidthScale);
    }

    @Override
    public void hideDiagnosticGraph() {
        // Detaches and drops the graph so the next show re-creates and re-initializes it; the
        // scale is cleared even when no graph was showing.
        if (mDiagnosticGraphIsVisible) {
            mGraphView.setVisibility(View.GONE);
            mDataCollector.unregisterDiagnosticUpdateListener(mGraphView);
            if (mAnchorView != null) {
                mAnchorView.removeView(mGraphView);
            }
            mDiagnosticGraphIsVisible = false;
            mGraphView = null;
        }
        mBandwidthScale = null;
    }

    @Override
    public void showDiagnosticInfoString() {
        // The flag makes repeated calls no-ops, and no flag is set when there is no anchor, so a
        // later call can still show the view.
        if (!mDiagnosticInfoStringEnabled && mAnchorView != null) {
            this.showDiagnosticInfoView();
            mDiagnosticInfoStringEnabled = true;
        }
    }

    @Override
    public void showDiagnosticToast() {
        // The toast view is only registered as a listener and is never added to the anchor here;
        // calling again while it exists does nothing.
        if (mDiagnosticToastView == null) {
            mDiagnosticToastView = new DiagnosticToastView(mAnchorView.getContext());
            mDataCollector.registerDiagnosticUpdateListener(mDiagnosticToastView);
        }
    }

    @Override
    public void hideDiagnosticToast() {
        if (mDiagnosticToastView != null) {
            // Unregistering before dropping the reference stops the collector from updating the
            // old toast view.
            mDataCollector.unregisterDiagnosticUpdateListener(mDiagnosticToastView);
            mDiagnosticToastView = null;
        }
    }

    @Override
    public void hideDiagnosticInfoString() {
        // Requires an anchor because the hide helper removes views from it without checking.
        if (mDiagnosticInfoStringEnabled && mAnchorView != null) {
            this.hideDiagnosticInfoView();
            mDiagnosticInfoStringEnabled = false;
        }
    }

    @Override
    public void showDiagnosticCdnGraph() {
        // A second call while the CDN graph exists does nothing; unlike the bandwidth graph, the
        // other overlays are not brought in front of it.
        if (mAnchorView != null && mCdnGraphView == null) {
            mCdnGraphView = new CdnGraphView(mAnchorView.getContext());
            mCdnGraphView.init(mDeviceConfig.getScreenWidth(), mDeviceConfig.getScreenHeight());
            mAnchorView.addView(mCdnGraphView);
            mDataCollector.registerDiagnosticUpdateListener(mCdnGraphView);
            mCdnGraphView.setVisibility(View.VISIBLE);
            mDiagnosticCdnGraphEnabled = true;
        }
    }

    @Override
    public void hideDiagnosticCdnGraph() {
        // Also clears the base-class flag so it matches the now-missing view.
        if (mCdnGraphView != null) {
            mCdnGraphView.setVisibility(View.GONE);
            mDataCollector.unregisterDiagnosticUpdateListener(mCdnGraphView);
            if (mAnchorView != null) {
                mAnchorView.removeView(mCdnGraphView);
            }
            mCdnGraphView = null;
            mDiagnosticCdnGraphEnabled = false;
        }
    }

    @Override
    public void showQualityScoreGraph() {
        // Same create-once pattern as the CDN graph, tied to the quality score flag.
        if (mAnchorView != null && mQualityScoreView == null) {
            mQualityScoreView = new QualityScoreView(mAnchorView.getContext());
            mQualityScoreView.init(mDeviceConfig.getScreenWidth(), mDeviceConfig.getScreenHeight());
            mAnchorView.addView(mQualityScoreView);
            mDataCollector.registerDiagnosticUpdateListener(mQualityScoreView);
            mQualityScoreView.setVisibility(View.VISIBLE);
            mQualityScoreGraphEnabled = true;
        }
    }

    @Override
    public void hideQualityScoreGraph() {
        if (mQualityScoreView != null) {
            mQualityScoreView.setVisibility(View.GONE);
            mDataCollector.unregisterDiagnosticUpdateListener(mQualityScoreView);
            if (mAnchorView != null) {
                mAnchorView.removeView(mQualityScoreView);
            }
            mQualityScoreView = null;
            mQualityScoreGraphEnabled = false;
        }
    }

    @Override
    public void dispose() {
        // The base class is disposed first, then any overlay still held is removed from the
        // anchor.
        super.dispose();
        if (mAnchorView != null) {
            if (mGraphView != null) {
                mAnchorView.removeView(mGraphView);
            }
            if (mSmoothStreamingDiagnosticText != null) {
                mAnchorView.removeView(mSmoothStreamingDiagnosticText);
            }
            if (mAmazonPlayerDiagnosticsView != null) {
                mAnchorView.removeView(mAmazonPlayerDiagnosticsView);
            }
            if (mCdnGraphView != null) {
                mAnchorView.removeView(mCdnGraphView);
            }
            if (mQualityScoreView != null) {
                mAnchorView.removeView(mQualityScoreView);
            }
        }
    }

    @Override
    public void showInternalState() {
        if (!mInternalStateVisible && mAnchorView != null) {
            // Built once and registered once; the constructor receives the anchor itself.
            if (mInternalStateView == null) {
                mInternalStateView = new DiagnosticInternalStateView(mAnchorView.getContext(), mAnchorView);
                mDataCollector.registerDiagnosticUpdateListener(mInternalStateView);
            }
            mInternalStateView.setVisibility(View.VISIBLE);
            mInternalStateVisible = true;
        }
    }

    @Override
    public void hideInternalState() {
        // Only hides the view; it stays registered and is reused by the next show.
        if (mInternalStateVisible && mAnchorView != null) {
            mInternalStateView.setVisibility(View.GONE);
            mInternalStateVisible = false;
        }
    }

    private void showDiagnosticInfoView() {
        if (useAmazonDiagnosticInfoView()) {
            showAmazonPlayerDiagnosticInfoView();
        } else {
            showLegacyDiagnosticInfoView();
        }
    }

    /**
     * Clears whichever info view exists, so both paths are covered; callers must make sure the
     * anchor is non-null.
     */
    private void hideDiagnosticInfoView() {
        if (mAmazonPlayerDiagnosticsView != null) {
            mAmazonPlayerDiagnosticsView.setVisibility(View.GONE);
            mDataCollector.unregisterDiagnosticUpdateListener(mAmazonPlayerDiagnosticsView);
            mAnchorView.removeView(mAmazonPlayerDiagnosticsView);
            mAmazonPlayerDiagnosticsView = null;
        }
        if (mSmoothStreamingDiagnosticText != null) {
            mSmoothStreamingDiagnosticText.setVisibility(View.GONE);
            mDataCollector.unregisterDiagnosticUpdateListener(mSmoothStreamingDiagnosticText);
            mAnchorView.removeView(mSmoothStreamingDiagnosticText);
            mSmoothStreamingDiagnosticText = null;
        }
    }

    /**
     * Reuses the existing view if present, otherwise adds it to the anchor and registers it before
     * making it visible.
     */
    private void showAmazonPlayerDiagnosticInfoView() {
        if (mAmazonPlayerDiagnosticsView == null) {
            mAmazonPlayerDiagnosticsView = new AmazonPlayerDiagnosticsView(mAnchorView.getContext());
            mAnchorView.addView(mAmazonPlayerDiagnosticsView);
            mDataCollector.registerDiagnosticUpdateListener(mAmazonPlayerDiagnosticsView);
        }
        mAmazonPlayerDiagnosticsView.setVisibility(View.VISIBLE);
    }

    /**
     * Same reuse-or-create pattern for the legacy text view defined in this package.
     */
    private void showLegacyDiagnosticInfoView() {
        if (mSmoothStreamingDiagnosticText == null) {
            mSmoothStreamingDiagnosticText = new SmoothStreamDiagnosticTextView(mAnchorView.getContext());
            mAnchorView.addView(mSmoothStreamingDiagnosticText);
            mDataCollector.registerDiagnosticUpdateListener(mSmoothStreamingDiagnosticText);
        }
        mSmoothStreamingDiagnosticText.setVisibility(View.VISIBLE);
    }

    /**
     * Both conditions must hold; with the config switch on but no touchscreen feature, the legacy
     * text view is used.
     */
    private boolean useAmazonDiagnosticInfoView() {
        final PackageManager packageManager = mAnchorView.getContext().getPackageManager();
        final boolean touchSupported = packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        return mDiagnosticsConfig.isAmazonPlayerDiagnosticsViewEnabled() && touchSupported;
    }

}
