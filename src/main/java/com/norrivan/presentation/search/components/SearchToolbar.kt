/*
 * Renders a single-line search field that keeps its own TextFieldValue (text plus cursor) and
 * reports every edit upward as a NewSearchText action. The caller's query is the outside source,
 * copied in by an effect only when its text differs from the local text. Focus is requested once
 * when the toolbar first appears and cleared on the keyboard Done action. A fading trailing button
 * empties the field and sends ClearTextClicked.
 */
package com.norrivan.presentation.search.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.tooling.preview.Preview
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.search.SearchContract

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SearchToolbar(query: String, setAction: (SearchContract.SearchAction) -> Unit, modifier: Modifier = Modifier) {
    // Remembered so the modifier, the launch effect and the Done handler all share one
    // FocusRequester instance.
    val focusRequester: FocusRequester = remember { FocusRequester() }
    val focusManager: FocusManager = LocalFocusManager.current
    // Holds the selection as well as the text, seeded with the cursor at the end (query "cat"
    // gives TextRange(3)). Because remember has no key, later query changes reach it only through
    // the effect below.
    val textFieldValueState: MutableState<TextFieldValue> =
            remember { mutableStateOf(TextFieldValue(query, selection = TextRange(query.length))) }

    // Keep the local field in sync when the query changes from outside, cursor placed at the end
    LaunchedEffect(query) {
        // When the query is just the echo of the user's last keystroke, the texts match and
        // nothing is written. Without this check, a cursor placed mid-text would jump to the end
        // after each edit.
        if (textFieldValueState.value.text != query) {
            textFieldValueState.value = TextFieldValue(query, selection = TextRange(query.length))
        }
    }

    // The Unit key runs this once per entry into composition, so recomposition does not request
    // focus again.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
    }

    // The caller's modifier sizes the Row, while the field inside fills the Row's width.
    Row(modifier = modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            TextField(
                value = textFieldValueState.value,
                onValueChange = remember(setAction) { { newValue: TextFieldValue
                    ->
                    textFieldValueState.value = newValue
                    // Local state is set before dispatching, so the field shows the keystroke at
                    // once. Keying remember on setAction rebuilds the lambda only when the caller
                    // passes a new callback.
                    setAction.invoke(SearchContract.SearchAction.NewSearchText(newValue.text))
                } },
                textStyle = MaterialTheme.typography.bodySmall,
                placeholder = {},
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = remember(focusManager) {
                    // Passing force = true clears focus even when the focused node would otherwise
                    // refuse to give it up.
                    KeyboardActions(onDone = { focusManager.clearFocus(force = true)
                        focusRequester.freeFocus()
                    })
                },
                trailingIcon = {
                    AnimatedVisibility(
                        visible = textFieldValueState.value.text.isNotEmpty(),
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        IconButton(
                            onClick = remember(setAction) { {
                                // The empty value hides this button through the visibility check.
                                // A query that later arrives as "" matches the local text, so the
                                // sync effect writes nothing.
                                textFieldValueState.value = TextFieldValue()
                                setAction.invoke(SearchContract.SearchAction.ClearTextClicked)
                            } }
                        ) {

                        }
                    }
                },
                singleLine = true,
                colors = TextFieldDefaults.colors(
                    focusedTextColor = MaterialTheme.colorScheme.onPrimary,
                    unfocusedTextColor = MaterialTheme.colorScheme.onPrimary,
                    focusedContainerColor = Color.Transparent,
                    unfocusedContainerColor = Color.Transparent,
                    cursorColor = MaterialTheme.colorScheme.secondary,
                    focusedIndicatorColor = Color.Transparent,
                    unfocusedIndicatorColor = Color.Transparent
                ),
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
            )
    }
}

@Preview(name = "Search Toolbar")
@Composable
private fun SearchToolbarPreview() {
    EpixTheme {

    }
}
