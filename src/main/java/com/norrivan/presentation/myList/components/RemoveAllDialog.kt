/*
 * Builds a Material 3 alert dialog with a confirm button, a cancel button, an upper-cased title
 * and a body text, all drawn in fixed theme colours on a dark container. The caller supplies the
 * body text and both callbacks, and may replace the title. The dialog holds no state of its own,
 * so showing or hiding it is up to the caller.
 */
package com.norrivan.presentation.myList.components

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.darkCharcoal

/**
 * The default title is resolved through stringResource during composition. A caller-supplied title
 * is shown upper-cased, so "Remove All" appears as "REMOVE ALL".
 */
@Composable
fun RemoveAllDialog(
    text: String,
    onConfirmButtonAction: () -> Unit,
    onDismissButtonAction: () -> Unit,
    title: String = stringResource(id = R.string.dialog_remove_all)
) {
    // A back press or an outside tap calls the same callback as the Cancel button, so the caller
    // cannot tell the two apart.
    AlertDialog(
        onDismissRequest = onDismissButtonAction,
        confirmButton = {
            TextButton(onClick = onConfirmButtonAction) {
                // The confirm label always comes from the dialog_remove_all resource, not from the
                // title parameter, so a custom title leaves this button's text unchanged.
                Text(
                    text = stringResource(id = R.string.dialog_remove_all),
                    color = MaterialTheme.colorScheme.secondary,
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontSize = dimensionResource(id = R.dimen.my_list_remove_all_text_font_size).value.sp,
                        lineHeight = dimensionResource(id = R.dimen.my_list_remove_all_text_line_height).value.sp
                    )
                )
            }
        },
        dismissButton = {
            TextButton(onClick = onDismissButtonAction) {
                // The font size and line height dimens are read as Dp, and only their raw number
                // is reused as sp. For example, a 14dp dimen becomes 14.sp.
                Text(
                    text = stringResource(id = R.string.dialog_cancel),
                    color = MaterialTheme.colorScheme.secondary,
                    style = MaterialTheme.typography.labelMedium.copy(
                        fontSize = dimensionResource(id = R.dimen.my_list_remove_all_text_font_size).value.sp,
                        lineHeight = dimensionResource(id = R.dimen.my_list_remove_all_text_line_height).value.sp
                    )
                )
            }
        },
        title = {
            Text(
                text = title.uppercase(),
                color = accent2,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = dimensionResource(id = R.dimen.my_list_remove_all_title_font_size).value.sp,
                    lineHeight = dimensionResource(id = R.dimen.my_list_remove_all_title_line_height).value.sp
                )
            )
        },
        text = {
            Text(
                text = text,
                color = accent2,
                style = MaterialTheme.typography.labelMedium.copy(
                    fontSize = dimensionResource(id = R.dimen.my_list_remove_all_text_font_size).value.sp,
                    lineHeight = dimensionResource(id = R.dimen.my_list_remove_all_text_line_height).value.sp
                )
            )
        },
        shape = MaterialTheme.shapes.small,
        containerColor = darkCharcoal
    )
}

@Preview
@Composable
private fun RemoveAllDialogPreview() {
    EpixTheme {
        // The preview overrides the default title and passes no-op callbacks, so tapping its
        // buttons does nothing.
        RemoveAllDialog(
            text = "Remove all. This action can't be undone",
            onConfirmButtonAction = {},
            onDismissButtonAction = {},
            title = "Remove All"
        )
    }
}
