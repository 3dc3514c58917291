/*
 * Renders a labelled single-line text input whose text is owned by the caller: the current value
 * comes in as textFieldState and each edit goes back out through onValueChange. The composable
 * itself keeps only two pieces of saveable UI state, focus and password visibility. Focus drives
 * the border colour, the label colour, whether the placeholder or the editable text is drawn, and
 * which helper line appears below. For password fields, an eye button flips visibility, which
 * switches both the icon and the masking transformation. A preview stacks the main combinations of
 * text, error, policy and password.
 */
package com.norrivan.presentation.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.alertBackground
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.clanOt

/**
 * The text is never stored here, so if the caller ignores onValueChange the field stays frozen at
 * textFieldState. An empty errorMessage means no error, and an empty policy or placeholder means
 * nothing of that kind is shown.
 */
@Composable
fun EpixTextInput(
    label: String,
    textFieldState: String,
    errorMessage: String,
    imeAction: ImeAction,
    keyboardType: KeyboardType,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    isPasswordField: Boolean = false,
    placeholder: String = "",
    policy: String = "",
    onDone: () -> Unit = {},
) {
    // Starts masked, and rememberSaveable keeps the choice across configuration changes, just as
    // isFocused below does.
    var passwordVisible by rememberSaveable { mutableStateOf(false) }
    val hasError = errorMessage.isNotEmpty()
    var isFocused by rememberSaveable { mutableStateOf(false) }
    // Focus takes priority over error. For example, focused with "Wrong email" gives accent1b,
    // unfocused with the same message gives alertBackground, and unfocused with no error gives
    // Transparent. The 2dp border is drawn in every case but cannot be seen in the last one.
    val borderColor = when {
        isFocused -> accent1b
        hasError -> alertBackground
        else -> Color.Transparent
    }
    Column(
        modifier = modifier,
    ) {
        // The label brightens to accent5 only while the field holds focus, matching the border
        // change.
        Text(
            text = label,
            color = if (isFocused) accent5 else accent2,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
            fontFamily = clanOt,
            lineHeight = 20.sp,
        )
        VerticalSpacer8dp()
        // onFocusChanged sits on this wrapping Box and reads hasFocus, so it turns true when the
        // inner BasicTextField gains focus. That one flag drives the border, label, placeholder
        // and helper rows.
        Box(
            modifier = Modifier
                .background(background1, shape = RoundedCornerShape(4.dp))
                .border(
                    border = BorderStroke(2.dp, borderColor),
                    shape = RoundedCornerShape(4.dp)
                )
                .onFocusChanged { focusState -> isFocused = focusState.hasFocus }
                .fillMaxWidth()
        ) {
            // Only onDone is wired in keyboardActions, so the onDone callback runs only when the
            // keyboard sends the Done action. Masking applies only when isPasswordField is true
            // and passwordVisible is false, so non-password fields are never masked.
            BasicTextField(
                value = textFieldState,
                onValueChange = onValueChange,
                modifier = Modifier
                    .height(dimensionResource(R.dimen.input_height))
                    .fillMaxWidth()
                    .padding(
                        horizontal = 16.dp,
                    ),
                textStyle = TextStyle(
                    color = accent5,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt,
                    lineHeight = 22.sp
                ),
                keyboardOptions = KeyboardOptions(
                    keyboardType = keyboardType,
                    imeAction = imeAction
                ),
                keyboardActions = KeyboardActions(onDone = { onDone() }),
                singleLine = true,
                visualTransformation = if (isPasswordField && !passwordVisible)
                    PasswordVisualTransformation() else
                    VisualTransformation.None,
                cursorBrush = SolidColor(accent5),
                decorationBox = { innerTextField ->
                    Box(
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // The toggle shares the decoration Box with the text and is aligned to its
                        // end, so it sits inside the input's 16dp horizontal padding rather than
                        // beside the field.
                        if (isPasswordField) {
                            Row(
                                modifier = Modifier.align(Alignment.CenterEnd)
                            ) {
                                // Flipping this saveable flag recomposes both the icon and the
                                // visualTransformation above, so a single tap reveals or re-masks
                                // the text.
                                IconButton(
                                    onClick = { passwordVisible = !passwordVisible },
                                    modifier = Modifier.size(24.dp)
                                ) {
                                    // The crossfade is keyed on passwordVisible. The icon shows
                                    // VisibilityOff while the text is visible, meaning it depicts
                                    // the action the tap will take. The description likewise names
                                    // that action, "Hide password" or "Show password".
                                    Crossfade(
                                        targetState = passwordVisible,
                                        label = ""
                                    ) { targetState ->
                                        Icon(
                                            imageVector = if (targetState)
                                                Icons.Filled.VisibilityOff
                                            else
                                                Icons.Filled.Visibility,
                                            contentDescription = if (passwordVisible)
                                                "Hide password"
                                            else
                                                "Show password",
                                            tint = accent5,
                                        )
                                    }
                                }
                            }
                        }
                        // The placeholder replaces the editable text only when both the value is
                        // empty and the field is unfocused. For example, with "" unfocused the
                        // placeholder shows, but with "" focused innerTextField is drawn with the
                        // cursor and the placeholder disappears. With the default placeholder of
                        // "", an empty Text is drawn.
                        if (textFieldState.isEmpty() && !isFocused) {
                            Text(
                                text = placeholder,
                                color = accent3,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = clanOt,
                                lineHeight = 22.sp
                            )
                        } else {
                            innerTextField()
                        }
                    }
                },
            )
        }
        // The policy hint appears only during editing: it needs focus and a non-empty policy. An
        // unfocused field never shows it, even when policy is set.
        AnimatedVisibility(visible = isFocused && policy.isNotEmpty()) {
            Column(modifier = Modifier.fillMaxWidth()) {
                VerticalSpacer8dp()
                Text(
                    text = policy,
                    modifier = Modifier.fillMaxWidth(),
                    color = accent5,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt,
                    lineHeight = 20.sp,
                )
            }
        }
        // The error line is hidden while the field is focused, and the border then shows accent1b
        // instead of alertBackground. This means no error styling is visible during editing, and
        // it returns once focus leaves while errorMessage is still non-empty.
        AnimatedVisibility(visible = hasError && !isFocused) {
            Column(modifier = Modifier.fillMaxWidth()) {
                VerticalSpacer8dp()
                // Receives the raw errorMessage, which is known to be non-empty whenever this
                // branch is visible.
                CredentialsErrorMessage(errorMessage)
            }
        }
    }
}

/**
 * Stacks the input variants on a black column. Because nothing is focused in a static preview, the
 * policy lines and focus colours do not appear here.
 */
@Preview(showSystemUi = false, device = Devices.PIXEL_4_XL)
@Composable
private fun EpixTextInputPreview() {
    // EpixTheme supplies the surrounding theme for all previews.
    EpixTheme {
        Column(
            modifier = Modifier
                .background(color = Color.Black)
                .padding(start = 24.dp, end = 24.dp, top = 48.dp),
        ) {
            // This is the only case with empty text, so it is the only one where the placeholder
            // is drawn.
            EpixTextInput(
                label = "Nickname",
                textFieldState = "",
                errorMessage = "",
                placeholder = "Don’t enter your real name",
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Text,
                onValueChange = {}
            )
            VerticalSpacer16dp()
            // The policy is set here but stays hidden, because it needs focus.
            EpixTextInput(
                label = "Nickname",
                textFieldState = "Cypher",
                errorMessage = "",
                placeholder = "Don’t enter your real name",
                policy = "4-12 characters. Don’t use your real name.",
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Text,
                onValueChange = {}
            )
            VerticalSpacer16dp()
            // Non-empty text with no placeholder shows the plain value with a transparent border.
            EpixTextInput(
                label = "Nickname",
                textFieldState = "Cypher",
                errorMessage = "",
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Text,
                onValueChange = {}
            )
            VerticalSpacer16dp()
            // An unfocused field with an error shows the alertBackground border and the error line
            // below.
            EpixTextInput(
                label = "Nickname",
                textFieldState = "Cypher",
                errorMessage = "This nickname is already taken",
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Text,
                onValueChange = {}
            )
            VerticalSpacer16dp()
            // The email variant differs only in keyboardType, which changes the soft keyboard but
            // not the layout.
            EpixTextInput(
                label = "Email",
                textFieldState = "user@mail.example",
                errorMessage = "",
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Email,
                onValueChange = {}
            )
            VerticalSpacer16dp()
            // Same as the email case above but with an error, so the error line and red border
            // appear.
            EpixTextInput(
                label = "Email",
                textFieldState = "user@mail.example",
                errorMessage = "Wrong email",
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Email,
                onValueChange = {}
            )
            VerticalSpacer16dp()
            // The password starts masked because passwordVisible defaults to false; the eye icon
            // shows Visibility.
            EpixTextInput(
                isPasswordField = true,
                label = "Password",
                textFieldState = "Secret123",
                placeholder = "Password",
                errorMessage = "",
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Password,
                onValueChange = {}
            )
            VerticalSpacer16dp()
            // The password policy stays hidden without focus, as in the nickname policy case.
            EpixTextInput(
                isPasswordField = true,
                label = "Password",
                textFieldState = "Secret123",
                errorMessage = "",
                policy = "7-length, 1 capital letter, 1 number",
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Password,
                onValueChange = {}
            )
            VerticalSpacer16dp()
            // Because the text is non-empty, this renders the same as the first password case even
            // though a placeholder is set.
            EpixTextInput(
                isPasswordField = true,
                label = "Password",
                textFieldState = "Secret123",
                errorMessage = "",
                placeholder = "Password",
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Password,
                onValueChange = {}
            )
            VerticalSpacer16dp()
            // A masked password with the error line and alertBackground border.
            EpixTextInput(
                isPasswordField = true,
                label = "Password",
                textFieldState = "Secret123",
                errorMessage = "Wrong password",
                imeAction = ImeAction.Done,
                keyboardType = KeyboardType.Password,
                onValueChange = {}
            )
        }
    }
}
