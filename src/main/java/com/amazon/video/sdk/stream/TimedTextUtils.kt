/*
 * Translates caption-style settings (color, opacity, font size, edge type and font style) into the
 * color int, opacity float, size float, EdgeRenderer.EdgeType and SubtitlePreset.Font held by
 * matching mapping enums. Five private tables, one per setting enum, are built together when the
 * file's static state initializes, which happens on the first call to any getter below. Each
 * getter looks its argument up in the matching table and reads one field off the entry; if a key
 * were absent, ImmutableMap.get would return null and the !! would throw a NullPointerException.
 */
package com.amazon.video.sdk.stream

import com.amazon.avod.playbackclient.subtitle.views.util.EdgeRenderer
import com.amazon.avod.util.Preconditions2
import com.amazon.video.sdk.avod.playbackclient.subtitle.SubtitlePreset
import com.google.common.collect.ImmutableMap

/**
 * Pairs each of eight TimedTextColor constants with the same-named mapping constant; Guava's
 * build() rejects a repeated key, and the built map is passed with TimedTextColor's class to
 * Preconditions2.checkFullKeyMapping, whose result is what gets stored.
 */
private val TIMED_TEXT_COLOR_TYPES: ImmutableMap<TimedTextColor, TimedTextColorMapping> =
    Preconditions2.checkFullKeyMapping(
        TimedTextColor::class.java, ImmutableMap.builder<TimedTextColor, TimedTextColorMapping>()
            .put(TimedTextColor.BLACK, TimedTextColorMapping.BLACK)
            .put(TimedTextColor.WHITE, TimedTextColorMapping.WHITE)
            .put(TimedTextColor.RED, TimedTextColorMapping.RED)
            .put(TimedTextColor.GREEN, TimedTextColorMapping.GREEN)
            .put(TimedTextColor.YELLOW, TimedTextColorMapping.YELLOW)
            .put(TimedTextColor.MAGENTA, TimedTextColorMapping.MAGENTA)
            .put(TimedTextColor.CYAN, TimedTextColorMapping.CYAN)
            .put(TimedTextColor.BLUE, TimedTextColorMapping.BLUE)
            .build()
    )

/**
 * Three opacity levels, built and passed on the same way; an exception thrown while building this
 * or any other table surfaces from static initialization, so every getter in the file fails, not
 * only the one for that table.
 */
private val TIMED_TEXT_OPACITY_TYPES: ImmutableMap<TimedTextOpacity, TimedTextOpacityMapping> =
    Preconditions2.checkFullKeyMapping(
        TimedTextOpacity::class.java, ImmutableMap.builder<TimedTextOpacity, TimedTextOpacityMapping>()
            .put(TimedTextOpacity.TRANSPARENT, TimedTextOpacityMapping.TRANSPARENT)
            .put(TimedTextOpacity.SEMITRANSPARENT, TimedTextOpacityMapping.SEMITRANSPARENT)
            .put(TimedTextOpacity.NORMAL, TimedTextOpacityMapping.NORMAL)
            .build()
    )


/**
 * Four font sizes, SMALL through EXTRALARGE, each paired with a mapping constant whose size field
 * getFontSize returns.
 */
private val TIMED_TEXT_FONT_SIZE_TYPES: ImmutableMap<TimedTextFontSize, TimedTextFontSizeMapping> =
    Preconditions2.checkFullKeyMapping(
        TimedTextFontSize::class.java, ImmutableMap.builder<TimedTextFontSize, TimedTextFontSizeMapping>()
            .put(TimedTextFontSize.SMALL, TimedTextFontSizeMapping.SMALL)
            .put(TimedTextFontSize.MEDIUM, TimedTextFontSizeMapping.MEDIUM)
            .put(TimedTextFontSize.LARGE, TimedTextFontSizeMapping.LARGE)
            .put(TimedTextFontSize.EXTRALARGE, TimedTextFontSizeMapping.EXTRALARGE)
            .build()
    )

/**
 * Six edge styles, including left and right drop shadows; getEdgeType returns the
 * EdgeRenderer.EdgeType held by the matching constant.
 */
private val TIMED_TEXT_CHARACTER_EDGE_TYPES: ImmutableMap<TimedTextCharacterEdgeType, TimedTextCharacterEdgeTypeMapping> =
    Preconditions2.checkFullKeyMapping(
        TimedTextCharacterEdgeType::class.java, ImmutableMap.builder<TimedTextCharacterEdgeType, TimedTextCharacterEdgeTypeMapping>()
            .put(TimedTextCharacterEdgeType.NONE, TimedTextCharacterEdgeTypeMapping.NONE)
            .put(TimedTextCharacterEdgeType.RAISED, TimedTextCharacterEdgeTypeMapping.RAISED)
            .put(TimedTextCharacterEdgeType.DEPRESSED, TimedTextCharacterEdgeTypeMapping.DEPRESSED)
            .put(TimedTextCharacterEdgeType.UNIFORM, TimedTextCharacterEdgeTypeMapping.UNIFORM)
            .put(TimedTextCharacterEdgeType.LEFT_DROP_SHADOW, TimedTextCharacterEdgeTypeMapping.LEFT_DROP_SHADOW)
            .put(TimedTextCharacterEdgeType.RIGHT_DROP_SHADOW, TimedTextCharacterEdgeTypeMapping.RIGHT_DROP_SHADOW)
            .build()
    )

/**
 * Eight font styles, DEFAULT through SMALL_CAPITALS; getTimedTextFontStyle returns the
 * SubtitlePreset.Font of the matching entry.
 */
private val TIMED_TEXT_FONT_STYLE_TYPES: ImmutableMap<TimedTextFontStyle, TimedTextFontStyleMapping> =
    Preconditions2.checkFullKeyMapping(
        TimedTextFontStyle::class.java, ImmutableMap.builder<TimedTextFontStyle, TimedTextFontStyleMapping>()
            .put(TimedTextFontStyle.DEFAULT, TimedTextFontStyleMapping.DEFAULT)
            .put(TimedTextFontStyle.MONOSPACE_SERIF, TimedTextFontStyleMapping.MONOSPACE_SERIF)
            .put(TimedTextFontStyle.PROPORTIONAL_SERIF, TimedTextFontStyleMapping.PROPORTIONAL_SERIF)
            .put(TimedTextFontStyle.MONOSPACE_SANS_SERIF, TimedTextFontStyleMapping.MONOSPACE_SANS_SERIF)
            .put(TimedTextFontStyle.PROPORTIONAL_SANS_SERIF, TimedTextFontStyleMapping.PROPORTIONAL_SANS_SERIF)
            .put(TimedTextFontStyle.CASUAL, TimedTextFontStyleMapping.CASUAL)
            .put(TimedTextFontStyle.CURSIVE, TimedTextFontStyleMapping.CURSIVE)
            .put(TimedTextFontStyle.SMALL_CAPITALS, TimedTextFontStyleMapping.SMALL_CAPITALS)
            .build()
    )

/**
 * Gets FontStyle
 */
fun getTimedTextFontStyle(fontStyle: TimedTextFontStyle): SubtitlePreset.Font =
    TIMED_TEXT_FONT_STYLE_TYPES.get(fontStyle)!!.font

/**
 * Gets Opacity value
 */
fun getTimedTextOpacity(opacity: TimedTextOpacity): Float = TIMED_TEXT_OPACITY_TYPES.get(opacity)!!.opacity

/**
 * Gets Text Color
 */
fun getTimedTextColor(color: TimedTextColor): Int = TIMED_TEXT_COLOR_TYPES.get(color)!!.color

/**
 * Gets text Font size
 */
fun getFontSize(fontSize: TimedTextFontSize): Float = TIMED_TEXT_FONT_SIZE_TYPES.get(fontSize)!!.size

/**
 * Gets Character edge type
 */
fun getEdgeType(edgeType: TimedTextCharacterEdgeType): EdgeRenderer.EdgeType = TIMED_TEXT_CHARACTER_EDGE_TYPES.get(edgeType)!!.edgeType
