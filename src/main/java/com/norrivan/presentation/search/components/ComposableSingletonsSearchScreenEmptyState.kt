/*
 * Holds a reusable composable that shows the search screen's empty state with the
 * download_empty_state text.
 */
package com.norrivan.presentation.search.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.norrivan.presentation.R

val emptyStateLambda: @Composable () -> Unit = {
    SearchScreenEmptyState(stringResource(R.string.download_empty_state))
}
