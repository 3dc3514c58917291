/*
 * Immutable timed text styling settings that implement TimedTextConfig. With no arguments they
 * give white text at medium size and full opacity, with no edge, the default font and no
 * transition, on a fully opaque black background inside a transparent black window.
 */
package com.amazon.video.sdk.stream

/**
 * Because this is a data class, copy(fontSize = TimedTextFontSize.LARGE) changes only that field
 * and keeps every other default.
 */
data class TimedTextConfigData(
    override val textColor: TimedTextColor = TimedTextColor.WHITE,
    override val textOpacity: TimedTextOpacity = TimedTextOpacity.NORMAL,
    override val fontSize: TimedTextFontSize = TimedTextFontSize.MEDIUM,
    override val characterEdgeType: TimedTextCharacterEdgeType = TimedTextCharacterEdgeType.NONE,
    override val fontStyle: TimedTextFontStyle = TimedTextFontStyle.DEFAULT,
    override val textBackgroundColor: TimedTextColor = TimedTextColor.BLACK,
    override val textWindowColor: TimedTextColor = TimedTextColor.BLACK,
    override val textTransitionMode: TimedTextTransitionMode = TimedTextTransitionMode.NONE,
    override val textBackgroundOpacity: TimedTextOpacity = TimedTextOpacity.NORMAL,
    override val textWindowOpacity: TimedTextOpacity = TimedTextOpacity.TRANSPARENT,
) : TimedTextConfig
