/*
 * Pairs a page URL with its name's string resource ID.
 */
package com.norrivan.presentation.settings.legal

import androidx.annotation.StringRes

data class Tuple(val url: String, @StringRes val name: Int)
