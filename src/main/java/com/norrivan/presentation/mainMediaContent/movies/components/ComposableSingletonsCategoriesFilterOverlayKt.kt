/*
 * Holds composable lambdas as top-level values so they can be passed around as content slots. One
 * draws a tinted close icon. The other renders CategoriesFilterOverlayContent with a hard-coded
 * genre list, where each name becomes a MobileGenreItem with the same string in both fields,
 * converted to an immutable list.
 */
package com.norrivan.presentation.mainMediaContent.movies.components

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.norrivan.domain.model.MobileGenreItem
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent5
import kotlinx.collections.immutable.toImmutableList

/**
 * The close icon uses the ic_close drawable, the accent5 theme tint and a fixed "Close" content
 * description.
 */
internal val closeIconLambda: @Composable () -> Unit =
    {
        Icon(
            painter = painterResource(R.drawable.ic_close),
            contentDescription = "Close",
            tint = accent5,
        )
    }

// Overlay content with a fixed sample genre list and no-op callbacks.
internal val categoriesFilterOverlayLambda: @Composable () -> Unit =
    {
        CategoriesFilterOverlayContent(
            listOf("Action and Adventure", "Comedy", "Drama", "Documentary", "Horror", "Indie", "Kids and Family", "Romance")
                .map { MobileGenreItem(it, it) }
                .toImmutableList(),
            { _, _, _ -> },
            {},
        )
    }
