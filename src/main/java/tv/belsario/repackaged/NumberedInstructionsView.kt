/*
 * A vertical stack of numbered instruction rows built from a JSONObject keyed "1", "2", and so on.
 * addInstructionsFrom reads consecutive keys and stops at the first missing or empty one. When a
 * device is given, it adjusts each text for that device. The configured spacing goes above every
 * row except the one numbered 1.
 */
package tv.belsario.repackaged

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.LinearLayoutCompat
import org.json.JSONObject
import tv.belsario.R

internal class NumberedInstructionsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.vzb_overlayNumberedInstructionsViewStyle
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    companion object {
        const val TAG: String = "NumberedInstructionsView"
    }

    /**
     * Lazy, so the enricher is built only when a device is actually passed in.
     */
    private val textEnricherLazy = lazy { UiConfigTextEnricher(context) }

    private var spacingBetweenInstructions = 0

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        val styledAttributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.VZBOverlayNumberedInstructionsView,
            defStyleAttr,
            0
        )

        // Falls back to the dimension resource when the styled attribute is absent.
        spacingBetweenInstructions = styledAttributes.getDimensionPixelOffset(
            R.styleable.VZBOverlayNumberedInstructionsView_vzb_spacingBetweenInstructions,
            resources.getDimensionPixelOffset(R.dimen.vzb_spacing_between_instructions)
        )
    }



    private fun addInstructionRow(
        number: String, instruction: String, addTopMargin: Boolean
    ) {
        val numberedInstructionView = NumberedInstructionView(context)
        addView(numberedInstructionView)
        if (addTopMargin) {
            // The params exist only after addView, so the margin is set after the row is attached.
            val layoutParams = numberedInstructionView.layoutParams as LayoutParams
            layoutParams.topMargin = spacingBetweenInstructions
        }
        numberedInstructionView.setNumberAndInstruction(number, instruction)
    }

    private val uiConfigTextEnricher: UiConfigTextEnricher
        get() = textEnricherLazy.value

    /**
     * Example: with {"1":"A","2":"B","4":"D"}, rows "1 A" and "2 B" are added, "3" is missing so
     * it stops, and "4" is never shown. It recurses once per row. Calling it again appends rows
     * rather than replacing them.
     */
    fun addInstructionsFrom(
        i: Int = 1,
        instructionsObject: JSONObject,
        device: ScreenDevice?
    ) {
        // org.json's optString returns an empty string for a missing key, which ends the sequence.
        var s = instructionsObject.optString(i.toString())

        if (s.isNotEmpty()) {

            // Optionally customize instruction text for device type
            device?.let { s = uiConfigTextEnricher.enrichForDevice(s, it) }

            addInstructionRow(i.toString(), s, i != 1)

            addInstructionsFrom(i + 1, instructionsObject, device)
        }
    }
}
