/*
 * Holds two composable lambdas as shared singletons: an empty content block and an "OK" label for
 * a RowScope slot, such as a button's content, drawn in the theme's secondary color and subtitle2
 * style.
 */
package com.norrivan.presentation.settings.deleteAccount.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

@Suppress("ClassName")
object ComposableSingletonsDeleteAccountScreenKt {
    internal val `lambda-1`: @Composable () -> Unit = { }

    internal val `lambda-2`: @Composable RowScope.() -> Unit = {
        Text(
            text = "OK",
            color = MaterialTheme.colors.secondary,
            style = MaterialTheme.typography.subtitle2
        )
    }
}
