/*
 * A horizontal, vertically centred row holding a number text followed by an instruction text. The
 * gap between them comes from the styled attribute, or from a default dimension, and is applied as
 * the number view's right margin.
 */
package tv.belsario.repackaged

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.LinearLayoutCompat
import tv.belsario.R
import tv.belsario.ui.presentations.views.BelsarioTextView

internal class NumberedInstructionView @JvmOverloads constructor(context: Context,
                                                                 attrs: AttributeSet? = null,
                                                                 defStyleAttr: Int = R.attr.vzb_overlayNumberedInstructionViewStyle
) : LinearLayoutCompat(context, attrs, defStyleAttr) {

    companion object {
        const val TAG: String = "NumberedInstructionView"
    }

    /**
     * Both views are assigned in init during construction, so setNumberAndInstruction can use them
     * at any later time.
     */
    private lateinit var numberTextView: BelsarioTextView
    private lateinit var instructionTextView: BelsarioTextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // The number view must be added first so that it sits to the left of the instruction in
        // the horizontal layout.
        initNumberView(attrs, defStyleAttr)
        initInstructionView(attrs)
    }

    private fun initInstructionView(attrs: AttributeSet?) {
        // The row's attrs are passed through, but each text view gets its own default style
        // attribute.
        instructionTextView = BelsarioTextView(context,
                attrs,
                R.attr.vzb_instructionTextViewStyle
        )
        addView(instructionTextView)
    }

    private fun initNumberView(attrs: AttributeSet?, defStyleAttr: Int) {
        numberTextView = BelsarioTextView(context,
                attrs,
                R.attr.vzb_numberedTextViewStyle
        )
        addView(numberTextView)
        // The spacing value is resolved from attrs first, then from the defStyleAttr style, and
        // falls back to defaultSpacing when neither sets it.
        val styledAttributes = context.theme.obtainStyledAttributes(attrs,
                R.styleable.VZBOverlayNumberedInstructionView,
                defStyleAttr,
                0
        )
        val defaultSpacing = resources.getDimensionPixelOffset(R.dimen.vzb_number_to_instruction_space)
        val numberToInstructionSpace = styledAttributes.getDimensionPixelOffset(
                R.styleable.VZBOverlayNumberedInstructionView_vzb_numberToInstructionSpace,
                defaultSpacing)
        // addView without params gives the child default LinearLayoutCompat params, so this cast
        // holds and changing the object sets the margin.
        val layoutParams = numberTextView.getLayoutParams() as LayoutParams
        layoutParams.rightMargin = numberToInstructionSpace
    }

    fun setNumberAndInstruction(number: String, instruction: String) {
        numberTextView.text = number
        instructionTextView.text = instruction
    }
}
