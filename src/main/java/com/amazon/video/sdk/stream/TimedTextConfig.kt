/*
 * Groups caption rendering settings: font size, style and transition, a color and opacity for each
 * of text, background and window, and an edge style.
 */
package com.amazon.video.sdk.stream

interface TimedTextConfig {
    val fontSize: TimedTextFontSize
    val fontStyle: TimedTextFontStyle
    val textTransitionMode: TimedTextTransitionMode
    val textColor: TimedTextColor
    val textOpacity: TimedTextOpacity
    val textBackgroundColor: TimedTextColor
    val textBackgroundOpacity: TimedTextOpacity
    val textWindowColor: TimedTextColor
    val textWindowOpacity: TimedTextOpacity
    val characterEdgeType: TimedTextCharacterEdgeType
}
