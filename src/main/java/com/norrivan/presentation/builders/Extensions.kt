/*
 * Replaces each URL span in a TextView's text with a clickable span that passes the link's URL to
 * an optional callback, instead of the default link opening.
 */
package com.norrivan.presentation.builders

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

fun TextView.handleUrlClicks(onClicked: ((String) -> Unit)? = null) {
  val builder = SpannableStringBuilder.valueOf(text)
  for (span in builder.getSpans(0, builder.length, URLSpan::class.java)) {
    val startIndex = builder.getSpanStart(span)
    val endIndex = builder.getSpanEnd(span)
    val clickable = object : ClickableSpan() {
      override fun onClick(view: View) {
        // With a null callback the link text stays clickable, but a tap does nothing.
        onClicked?.invoke(span.url)
      }
    }
    builder.setSpan(clickable, startIndex, endIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
    builder.removeSpan(span)
  }
  text = builder
  // Without LinkMovementMethod the TextView would not route taps to the clickable spans.
  movementMethod = LinkMovementMethod.getInstance()
}
