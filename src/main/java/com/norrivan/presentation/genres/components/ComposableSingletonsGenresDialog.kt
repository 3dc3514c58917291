/*
 * Stores composable lambdas as fields: a tinted close icon, two LazyItemScope items that each
 * place a VerticalSpacer64dp, and a sample GenresDialog with fixed data, so each lambda is built
 * once and read from its field rather than rebuilt at every call.
 */
package com.norrivan.presentation.genres.components

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.stringResource
import coil.compose.AsyncImage
import com.norrivan.presentation.R
import com.norrivan.presentation.genres.GenreItem
import com.norrivan.presentationcommon.components.VerticalSpacer64dp
import com.norrivan.presentationcommon.theme.accent2
import kotlinx.collections.immutable.toImmutableList

object ComposableSingletonsGenresDialog {

    /**
     * Close icon tinted accent2. Its description comes from string resources so screen readers
     * announce it.
     */
    @JvmField
    internal var lambda_1: @Composable() () -> Unit = {
        AsyncImage(
            model = R.drawable.ic_close,
            contentDescription = stringResource(id = R.string.close_content_description),
            colorFilter = ColorFilter.tint(accent2)
        )
    }

    /**
     * The LazyItemScope receiver means this can only run as the content of a lazy list item.
     */
    @JvmField
    internal var lambda_2: @Composable() (LazyItemScope.() -> Unit) = {
        VerticalSpacer64dp()
    }

    /**
     * Same body as lambda_2, but held as a separate instance.
     */
    @JvmField
    internal var lambda_3: @Composable() (LazyItemScope.() -> Unit) = {
        VerticalSpacer64dp()
    }

    /**
     * Sample dialog: four genres with "originals" selected at index 2, no-op callbacks, and false
     * as the last positional argument.
     */
    @JvmField
    internal var lambda_4: @Composable() () -> Unit = {
        GenresDialog(
            genres = listOf(
                GenreItem("Action", "action"),
                GenreItem("Drama", "drama"),
                GenreItem("Originals", "originals"),
                GenreItem("Kids", "kids")
            ).toImmutableList(),
            selectedGenre = "originals",
            selectedGenreIndex = 2,
            onGenreSelected = { _, _ -> },
            onDismiss = {},
            false,
        )
    }
}
