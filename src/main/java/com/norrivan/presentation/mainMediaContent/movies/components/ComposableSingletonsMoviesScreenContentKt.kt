/*
 * Stores a composable lambda showing CategoriesDropdown with an empty callback.
 */
package com.norrivan.presentation.mainMediaContent.movies.components

import androidx.compose.runtime.Composable

internal val categoriesDropdownLambda: @Composable () -> Unit =
    {
        CategoriesDropdown({})
    }
