package tv.belsario.ui.presentations.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import org.json.JSONObject
import tv.belsario.R
import tv.belsario.repackaged.ConfigFacade
import tv.belsario.repackaged.ScreenDevice
import tv.belsario.repackaged.NumberedInstructionsView
import tv.belsario.repackaged.UiConfigTextEnricher

/**
 * Renders "Guided Instructions" view telling user what steps they need
 * to follow in order to install the app on the target device
 */
class GuidedInstructionsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.vzb_overlayGuidedInstructionsViewStyle) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    private val titleView: BelsarioTextView
    private val instructionsView: NumberedInstructionsView

    /**
     * The title is added before the instructions, so it renders above them in this vertical
     * layout.
     */
    init {
        // Style this as a vertical linear layout internally
        orientation = VERTICAL

        // Obtain custom attrs
        val titleToNumberedInstructionsSpace = context.theme
            .obtainStyledAttributes(
                attrs,
                R.styleable.VZBOverlayGuidedInstructionsView,
                defStyleAttr,
                0).run {

                // The theme or style attribute wins. Without it, the dimen resource is used. The
                // value is truncated to whole pixels.
                getDimensionPixelOffset(
                    R.styleable.VZBOverlayGuidedInstructionsView_vzb_titleToNumberedInstructionSpace,
                    this@GuidedInstructionsView.resources.getDimensionPixelOffset(R.dimen.vzb_title_to_numbered_instructions_space)
                )
            }


        // The title shares the parent attrs but has its own default style attribute.
        titleView = BelsarioTextView(context, attrs, R.attr.vzb_overlayTitleLabelStyle)
        // Layout params exist only after addView supplies defaults, so the cast below must come
        // after this call.
        addView(titleView)
        (titleView.layoutParams as LinearLayoutCompat.LayoutParams).apply {
            // bottom margin to separate this from the view under the title
            bottomMargin = titleToNumberedInstructionsSpace
        }

        // Instructions setup
        instructionsView = NumberedInstructionsView(context, attrs)
        addView(instructionsView)
    }

    /**
     * The title text comes from the shared config and is filled in for the given device. A null
     * device is passed through unchanged.
     */
    private fun buildTitle(deviceInstance: ScreenDevice?): String {
        val configFacade = ConfigFacade.getInstance()
        val uiConfigTextEnricher = UiConfigTextEnricher(context)
        return uiConfigTextEnricher.enrichForDevice(configFacade.getGuidedAppInstallTitle(), deviceInstance)
    }

    /**
     * The title is rebuilt on every call, so it follows the latest config and device.
     */
    fun showInstructions(deviceInstance: ScreenDevice?, instructionsObject: JSONObject) {
        // Set title
        titleView.text = buildTitle(deviceInstance)

        // Show instructions; the first parameter keeps its default value
        instructionsView.addInstructionsFrom(instructionsObject = instructionsObject, device = deviceInstance)
    }
}
