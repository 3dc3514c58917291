/*
 * Defines the clanOt font family from five bundled font resources, each bound to one weight from
 * Thin to Bold, with the book face serving Light.
 */
package com.norrivan.presentationcommon.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import com.norrivan.presentationcommon.R

val clanOt = FontFamily(
    Font(R.font.clan_ot_thin, FontWeight.Thin),
    Font(R.font.clan_ot_book, FontWeight.Light),
    Font(R.font.clan_ot_news, FontWeight.Normal),
    Font(R.font.clan_ot_medium, FontWeight.Medium),
    Font(R.font.clan_ot_bold, FontWeight.Bold)
)
