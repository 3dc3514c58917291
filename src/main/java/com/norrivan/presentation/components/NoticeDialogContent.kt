/*
 * Renders a Material3 AlertDialog for a play-flow notice, with accent2 text on darkCharcoal and
 * square corners.
 */
package com.norrivan.presentation.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.norrivan.domain.playFlowActions.Action
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.darkCharcoal
import kotlinx.collections.immutable.ImmutableList

/**
 * A notice with a title, a description and one button per action. A button click reports its
 * action through onAction; dismissing from outside calls onDismiss. Closing the dialog is left to
 * the caller's state.
 */
@Composable
fun NoticeDialogContent(
    title: String,
    description: String,
    actions: ImmutableList<Action>,
    onAction: (Action) -> Unit,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(text = title, color = accent2) },
        text = if (description.isNotEmpty()) {
            { Text(text = description, color = accent2) }
        } else {
            null
        },
        shape = RoundedCornerShape(0),
        containerColor = darkCharcoal,
        confirmButton = {
            Column {
                actions.forEach { action ->
                    TextButton(onClick = { onAction(action) }) {
                        Text(text = action.text, color = accent2)
                    }
                }
            }
        },
        modifier = modifier.fillMaxWidth()
    )
}
