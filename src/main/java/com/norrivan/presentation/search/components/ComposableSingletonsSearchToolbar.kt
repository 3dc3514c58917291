/*
 * Keeps pieces of the search toolbar as top-level composable lambdas: a one-line hint text, a
 * close icon, and a toolbar built with fixed arguments.
 */
package com.norrivan.presentation.search.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent3

/**
 * Long hint text is cut to one line and ends with an ellipsis.
 */
val textLambda: @Composable () -> Unit = {
    Text(
        stringResource(R.string.actionBar_search_query_hint),
        color = accent3,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        style = MaterialTheme.typography.bodySmall
    )
}

/**
 * With a null content description, accessibility services treat the icon as decorative.
 */
val iconLambda: @Composable () -> Unit = {
    Icon(imageVector = Icons.Default.Close, null, tint = MaterialTheme.colorScheme.secondary)
}

/**
 * Passes an empty string and a lambda that does nothing.
 */
val searchToolbarLambda: @Composable () -> Unit = {
    SearchToolbar("", {})
}
