/*
 * Shows player diagnostics as a column of labelled text lines inside a scroll view, filled from an
 * AmazonPlayerDiagnosticsViewModel. Each diagnostics update goes to the view model first, and then
 * every text view is refreshed from the view model's string getters. The view model is the only
 * shared state: the display, the log button and the copy button all read from it. The copy and log
 * buttons always use the most recent update, and the scroll buttons move the scroll view by a
 * fixed step.
 */
package com.amazon.avod.playback.smoothstream.diagnostics

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.amazon.avod.playback.R
import com.amazon.avod.util.PlayerDLog
import com.google.common.base.Preconditions

/**
 * Display text diagnostics components for the Amazon Player diagnostics view. I.e. attach this to your view, set appropriate
 * layout params and update diagnostics data when delivered via: [.diagnosticDataUpdated]
 */
class AmazonPlayerDiagnosticsView(
    context: Context, private val viewModel: AmazonPlayerDiagnosticsViewModel =
        DefaultAmazonPlayerDiagnosticsViewModel()
) : LinearLayout(context), DiagnosticUpdateListener {
    /**
     * Each of these fields is assigned exactly once in init, from the inflated layout. Each one
     * only works if the layout contains a view with the matching id and widget type.
     */
    private val diagnosticsScrollView: ScrollView
    private val diagnosticsCopyButton: Button
    private val diagnosticsLogButton: Button
    private val diagnosticsScrollUpButton: ImageButton
    private val diagnosticsScrollDownButton: ImageButton
    private val deliveryProtocolDiagnosticText: TextView
    private val videoStreamDiagnosticText: TextView
    private val audioStreamDiagnosticText: TextView
    private val bufferingCountDiagnosticText: TextView
    private val javaHeapDiagnosticText: TextView
    private val nativeHeapDiagnosticText: TextView
    private val droppedFramesDiagnosticText: TextView
    private val rendererFPSDiagnosticText: TextView
    private val upscalerDiagnosticsView: TextView
    private val rendererDrmSchemeDiagnosticText: TextView
    private val deviceProfileNameDiagnosticText: TextView
    private val deviceModelNameDiagnosticText: TextView
    private val sessionTypeDiagnosticText: TextView
    private val cdnInfoDiagnosticText: TextView
    private val contentTypeDiagnosticText: TextView
    private val heuristicInfoDiagnosticText: TextView
    private val manifestUrlDiagnosticText: TextView
    private val manifestTypeDiagnosticText: TextView
    private val liveLookBackMetadataDiagnosticText: TextView

    /**
     * Default constructor.
     */
    constructor(context: Context) : this(context, DefaultAmazonPlayerDiagnosticsViewModel())

    /**
     * Runs after the primary constructor has stored viewModel, so the click handlers and updates
     * below can rely on it.
     */
    init {

        // Makes the view fill its parent by default. A caller can still replace these params after
        // construction.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val inflater = context.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE
        ) as LayoutInflater

        // Passing true for attachToRoot adds the inflated children to this LinearLayout. This must
        // happen before the findViewById calls below. Otherwise each lookup returns null, and the
        // cast to a non-null type throws.
        inflater.inflate(R.layout.player_diagnostics_text, this, true)

        // Find diagnostics scroll and buttons
        diagnosticsScrollView = findViewById<View>(R.id.diagnosticsScrollView) as ScrollView
        // The log button and the scroll-down button are looked up by the ids diagnosticsDLogButton
        // and diagnosticScrollDownButton. Those ids must stay in step with the layout file.
        diagnosticsCopyButton = findViewById<View>(R.id.diagnosticsCopyButton) as Button
        diagnosticsLogButton = findViewById<View>(R.id.diagnosticsDLogButton) as Button
        diagnosticsScrollUpButton =
            findViewById<View>(R.id.diagnosticsScrollUpButton) as ImageButton
        diagnosticsScrollDownButton =
            findViewById<View>(R.id.diagnosticScrollDownButton) as ImageButton

        // Find diagnostics text view components
        deliveryProtocolDiagnosticText =
            findViewById<View>(R.id.deliveryProtocolDiagnosticTextView) as TextView
        videoStreamDiagnosticText =
            findViewById<View>(R.id.videoStreamDiagnosticTextView) as TextView
        audioStreamDiagnosticText =
            findViewById<View>(R.id.audioStreamDiagnosticTextView) as TextView
        bufferingCountDiagnosticText =
            findViewById<View>(R.id.bufferingCountDiagnosticTextView) as TextView
        javaHeapDiagnosticText = findViewById<View>(R.id.javaHeapStatsDiagnosticTextView) as TextView
        nativeHeapDiagnosticText =
            findViewById<View>(R.id.nativeHeapStatsDiagnosticTextView) as TextView
        droppedFramesDiagnosticText =
            findViewById<View>(R.id.droppedFramesDiagnosticTextView) as TextView
        rendererFPSDiagnosticText = findViewById<View>(R.id.rendererFPSTextView) as TextView
        upscalerDiagnosticsView = findViewById<View>(R.id.upscalerDiagnosticTextView) as TextView
        rendererDrmSchemeDiagnosticText =
            findViewById<View>(R.id.rendererDrmSchemeDiagnosticTextView) as TextView
        deviceProfileNameDiagnosticText =
            findViewById<View>(R.id.deviceProfileNameDiagnosticTextView) as TextView
        deviceModelNameDiagnosticText =
            findViewById<View>(R.id.deviceModelNameDiagnosticTextView) as TextView
        sessionTypeDiagnosticText =
            findViewById<View>(R.id.sessionTypeDiagnosticTextView) as TextView
        cdnInfoDiagnosticText = findViewById<View>(R.id.cdnInfoDiagnosticTextView) as TextView
        contentTypeDiagnosticText =
            findViewById<View>(R.id.contentTypeDiagnosticTextView) as TextView
        heuristicInfoDiagnosticText =
            findViewById<View>(R.id.heuristicInfoDiagnosticTextView) as TextView
        manifestUrlDiagnosticText = findViewById<View>(R.id.manifestUrlDiagnosticTextView) as TextView
        manifestTypeDiagnosticText =
            findViewById<View>(R.id.manifestTypeDiagnosticTextView) as TextView
        liveLookBackMetadataDiagnosticText =
            findViewById<View>(R.id.liveLookBackMetadataDiagnosticTextView) as TextView

        // Set callbacks
        diagnosticsCopyButton.setOnClickListener { copyDiagnosticsToClipboard() }
        // Logging and copying do not take a snapshot of their own. They call
        // completeDiagnosticsString at tap time, so they reflect the last collector passed to
        // diagnosticDataUpdated.
        diagnosticsLogButton.setOnClickListener { logDiagnostics() }
        diagnosticsScrollUpButton.setOnClickListener { scrollUp() }
        diagnosticsScrollDownButton.setOnClickListener { scrollDown() }
    }

    /**
     * The view model must be updated before the text views are refreshed. Otherwise the views
     * would show strings from the previous update. Because this method touches Android views, it
     * has to run on the thread that owns the view hierarchy.
     */
    override fun diagnosticDataUpdated(collector: DiagnosticDataCollector) {
        Preconditions.checkNotNull(collector, "collector")
        viewModel.updateDiagnostics(collector)
        updateDiagnosticsTextViews()
    }

    /**
     * Copies each view model string into its own text view, one for one. A null string from the
     * view model shows as empty text rather than failing.
     */
    private fun updateDiagnosticsTextViews() {
        deliveryProtocolDiagnosticText.text = viewModel.deliveryProtocolDiagnosticString()
        videoStreamDiagnosticText.text = viewModel.videoStreamDiagnosticString()
        audioStreamDiagnosticText.text = viewModel.audioStreamDiagnosticString()
        bufferingCountDiagnosticText.text = viewModel.bufferingCountDiagnosticString()
        javaHeapDiagnosticText.text = viewModel.javaHeapDiagnosticString()
        nativeHeapDiagnosticText.text = viewModel.nativeHeapDiagnosticString()
        droppedFramesDiagnosticText.text = viewModel.droppedFramesDiagnosticString()
        rendererFPSDiagnosticText.text = viewModel.rendererFPSString()
        upscalerDiagnosticsView.text = viewModel.upscalerDiagnosticString()
        rendererDrmSchemeDiagnosticText.text = viewModel.rendererDrmSchemeDiagnosticString()
        deviceProfileNameDiagnosticText.text = viewModel.deviceProfileNameDiagnosticString()
        deviceModelNameDiagnosticText.text = viewModel.deviceModelDiagnosticString()
        sessionTypeDiagnosticText.text = viewModel.sessionTypeDiagnosticString()
        cdnInfoDiagnosticText.text = viewModel.cdnInfoDiagnosticString()
        contentTypeDiagnosticText.text = viewModel.contentTypeDiagnosticString()
        heuristicInfoDiagnosticText.text = viewModel.heuristicsDiagnosticString()
        manifestUrlDiagnosticText.text = viewModel.manifestUrlDiagnosticString()
        manifestTypeDiagnosticText.text = viewModel.manifestTypeDiagnosticString()
        liveLookBackMetadataDiagnosticText.text = viewModel.liveLookbackMetadataDiagnosticString()

        // Requests a redraw of the whole diagnostics panel once all the text has been replaced.
        invalidate()
    }

    /**
     * Writes two entries. A dev-level note records the tap, and a normal log line carries the
     * complete diagnostics text tagged with TAG, so it can be found in device logs.
     */
    private fun logDiagnostics() {
        PlayerDLog.devf("%s: tapped log diagnostics button", TAG)
        PlayerDLog.logf("%s: %s", TAG, viewModel.completeDiagnosticsString())
    }

    /**
     * Places the complete diagnostics text on the clipboard as plain text, labelled "Smooth Stream
     * Diagnostics". This replaces whatever primary clip was there before.
     */
    private fun copyDiagnosticsToClipboard() {
        PlayerDLog.devf("%s: tapped copy diagnostics button UPDATED", TAG)
        val data = ClipData.newPlainText(
            "Smooth Stream Diagnostics",
            viewModel.completeDiagnosticsString()
        )
        // The clipboard service is fetched on each tap through the view's context, not cached.
        val clipboardManager =
            context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(data)
    }

    private fun scrollUp() {
        PlayerDLog.devf("%s: tapped scroll up button", TAG)
        // A ScrollView uses only the vertical amount and clamps it to the scrollable range. For
        // example, tapping up while the view is 30 px from the top moves it by only 30 px, not 75.
        diagnosticsScrollView.smoothScrollBy(-SCROLL_DELTA, -SCROLL_DELTA)
    }

    private fun scrollDown() {
        PlayerDLog.devf("%s: tapped scroll down button", TAG)
        // The same step in the positive direction moves the content down by up to 75 px. At the
        // bottom edge, the clamping turns further taps into no-ops.
        diagnosticsScrollView.smoothScrollBy(SCROLL_DELTA, SCROLL_DELTA)
    }

    private companion object {
        const val TAG = "SMOOTH_STREAM_DIAGNOSTICS_VIEW"
        /**
         * The scroll step per button tap, in pixels, since smoothScrollBy takes pixel offsets. The
         * scroll methods apply its sign to choose the direction.
         */
        const val SCROLL_DELTA = 75
        const val BACKGROUND_ALPHA = 76
    }
}
