/*
 * Wraps one WidgetEntity as its only property, widget, nothing more.
 */
package com.norrivan.data.entity

data class WidgetWrapper(
    val widget: WidgetEntity
)
