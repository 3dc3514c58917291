/*
 * Wraps one domain Instructions item and renders its HTML title and description as Spanned text
 * for data binding.
 */
package com.norrivan.presentation.subscriptions.cancelInstructions

import android.text.Html
import android.text.Spanned
import com.norrivan.domainnow.Instructions

data class InstructionParagraph(val instructions: Instructions) {
  /**
   * Parsing is lazy and cached, so it runs on first access by the binding, not at construction.
   */
  val title: Spanned by lazy {
    Html.fromHtml(instructions.title, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM)
  }
  val description: Spanned by lazy {
    Html.fromHtml(instructions.description, Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM)
  }
}
