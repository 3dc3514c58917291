/*
 * Turns each InstructionParagraph into a data-bound row of the instruction_paragraph layout for a
 * list, reusing inflated rows through their view tag.
 */
package com.norrivan.presentation.subscriptions.cancelInstructions

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.databinding.DataBindingUtil
import com.norrivan.presentation.R
import com.norrivan.presentation.databinding.InstructionParagraphBinding

class CancelInstructionsAdapter(
  context: Context,
  instructions: List<InstructionParagraph>
) : ArrayAdapter<InstructionParagraph>(context, R.layout.instruction_paragraph, instructions) {
  private val layoutInflater = context
    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

  override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
    val binding: InstructionParagraphBinding
    // A recycled row is reused only if its tag holds a binding; otherwise a fresh row is inflated,
    // which is not attached to parent here.
    if (convertView != null && convertView.tag is InstructionParagraphBinding) {
      binding = convertView.tag as InstructionParagraphBinding
    } else {
      binding = DataBindingUtil.inflate(
        layoutInflater,
        R.layout.instruction_paragraph,
        parent, false
      )
    }
    // Storing the binding in the tag is what lets the check above find it when this row comes back
    // as convertView.
    binding.root.tag = binding
    binding.instruction = getItem(position)
    return binding.root
  }
}
