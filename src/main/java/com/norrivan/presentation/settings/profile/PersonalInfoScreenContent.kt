/*
 * Shows a read-only summary of a user's profile and reports taps back to the caller instead of
 * changing anything itself. All displayed values come from a ProfileState passed in. Every
 * interaction goes out through one setAction callback as a ProfileAction. The screen sends
 * OnResume each time it resumes, and sends a click action from the edit button and from each
 * change button. The layout is one column of label/value rows that share a column geometry. A
 * divider splits the rows, and the password row appears only when the state says a password
 * exists.
 */
package com.norrivan.presentation.settings.profile

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.HorizontalSpacer80dp
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.components.VerticalSpacer28dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3

/**
 * Stateless composable. It never mutates state and has no result. The caller owns ProfileState and
 * must recompose it with new values for anything on screen to change, so each handler here only
 * forwards an action.
 */
@Composable
fun PersonalInfoScreenContent(
    state: ProfileContract.ProfileState,
    setAction: (action: ProfileContract.ProfileAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Only Lifecycle.Event.ON_RESUME produces an action, and every other event falls into the
    // empty branch. OnResume is therefore sent again on every return to the foreground, not just
    // once, so whatever handles it must cope with repeats.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> setAction(ProfileContract.ProfileAction.OnResume)
            else -> {}
        }
    }
    // Horizontal padding comes from a dimension resource so it can vary by configuration. Vertical
    // padding is a fixed 30dp. TopStart keeps the column pinned to the top-left rather than
    // centred in the full-size box.
    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(
                horizontal = dimensionResource(id = R.dimen.personal_info_horizontal_padding),
                vertical = 30.dp
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Column {
            // Header row with the title on the left and the edit action on the right.
            Row() {
                Text(
                    text = stringResource(id = R.string.change_personal_info_screen_title),
                    color = accent2,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Light
                )
                // This is the only weighted child in the header row. It takes all width left after
                // the title and the 80dp button, which pushes the button to the far end.
                Spacer(modifier = Modifier.weight(1f))
                // clip comes before clickable so the click ripple is cut to the 4dp rounded
                // corners. It sends OnChangePersonalInfoClicked for the whole block of name, zip
                // and username fields.
                Text(
                    text = stringResource(id = R.string.edit_button_text),
                    color = accent1b,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .clickable(onClick = {
                            setAction.invoke(ProfileContract.ProfileAction.OnChangePersonalInfoClicked)
                        })
                        .width(80.dp)
                )
            }
            VerticalSpacer32dp()
            // Field row layout, reused below. The label is fixed at 100dp and the value has a
            // fixed resource width. The two spacers split the remaining width 0.6 to 0.3, which is
            // 2:1. For example, with 90dp left over, the first spacer gets 60dp and the second
            // 30dp, so every row places its value at the same x position.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(id = R.string.first_name_label_text),
                    color = accent3,
                    fontSize = 14.sp,
                    modifier = Modifier.width(100.dp)
                )
                Spacer(modifier = Modifier.weight(0.6f))
                // One line with an ellipsis, so a long name is cut off instead of wrapping and
                // breaking the vertical rhythm of the rows.
                Text(
                    text = state.firstName,
                    modifier = Modifier.width(dimensionResource(id = R.dimen.personal_info_field_width)),
                    color = accent2,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.weight(0.3f))
                // Stands in the slot where the email and password rows have an 80dp-wide button.
                // It keeps these rows' weighted spacers sharing the same leftover width, so values
                // line up across all rows.
                HorizontalSpacer80dp()
            }
            VerticalSpacer32dp()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(id = R.string.last_name_label_text),
                    color = accent3,
                    fontSize = 14.sp,
                    modifier = Modifier.width(100.dp)
                )
                Spacer(modifier = Modifier.weight(0.6f))
                Text(
                    text = state.lastName,
                    modifier = Modifier.width(dimensionResource(id = R.dimen.personal_info_field_width)),
                    color = accent2,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.weight(0.3f))
                HorizontalSpacer80dp()
            }
            // The zip code is shown as the raw string from state, with no formatting.
            VerticalSpacer32dp()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(id = R.string.zip_code_label_text),
                    color = accent3,
                    fontSize = 14.sp,
                    modifier = Modifier.width(100.dp)
                )
                Spacer(modifier = Modifier.weight(0.6f))
                Text(
                    text = state.zipCode,
                    modifier = Modifier.width(dimensionResource(id = R.dimen.personal_info_field_width)),
                    color = accent2,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.weight(0.3f))
                HorizontalSpacer80dp()
            }
            VerticalSpacer32dp()
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(id = R.string.username_label_text),
                    color = accent3,
                    fontSize = 14.sp,
                    modifier = Modifier.width(100.dp)
                )
                Spacer(modifier = Modifier.weight(0.6f))
                Text(
                    text = state.userName,
                    modifier = Modifier.width(dimensionResource(id = R.dimen.personal_info_field_width)),
                    color = accent2,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.weight(0.3f))
                HorizontalSpacer80dp()
            }

            // The divider separates the editable personal fields above from the email and password
            // rows. Each of those has its own change action rather than the header edit button.
            VerticalSpacer28dp()
            HorizontalDivider(thickness = 2.dp, color = Color.DarkGray)
            VerticalSpacer28dp()

            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(id = R.string.email_label_text),
                    color = accent3,
                    fontSize = 14.sp,
                    modifier = Modifier.width(100.dp)
                )
                Spacer(modifier = Modifier.weight(0.6f))
                Text(
                    text = state.email,
                    modifier = Modifier.width(dimensionResource(id = R.dimen.personal_info_field_width)),
                    color = accent2,
                    fontSize = 14.sp,
                    lineHeight = 18.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                Spacer(modifier = Modifier.weight(0.3f))
                // Same geometry as the header edit button but coloured accent2. It dispatches
                // OnChangeEmailClicked.
                Text(
                    text = stringResource(id = R.string.change_button_text),
                    color = accent2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .clip(RoundedCornerShape(4.dp))
                        .clickable(onClick = {
                            setAction.invoke(ProfileContract.ProfileAction.OnChangeEmailClicked)
                        })
                        .width(80.dp)
                )
            }

            VerticalSpacer28dp()

            // When hasPassword is false the column ends after the email row. No placeholder or
            // alternative action is rendered in that case.
            if (state.hasPassword) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // This label uses 16sp, while every other label uses 14sp.
                    Text(
                        text = stringResource(id = R.string.password_label_text),
                        color = accent3,
                        fontSize = 16.sp,
                        modifier = Modifier.width(100.dp)
                    )
                    Spacer(modifier = Modifier.weight(0.6f))
                    // Shows a fixed string resource, not a password value. The state carries only
                    // the hasPassword flag, so nothing secret is rendered here.
                    Text(
                        text = stringResource(id = R.string.password_mock),
                        modifier = Modifier.width(dimensionResource(id = R.dimen.personal_info_field_width)),
                        color = accent2,
                        fontSize = 12.sp,
                        lineHeight = 18.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Spacer(modifier = Modifier.weight(0.3f))
                    // Dispatches OnChangePasswordClicked. Because of the check above, it is only
                    // reachable when a password exists.
                    Text(
                        text = stringResource(id = R.string.change_button_text),
                        color = accent2,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .clickable(onClick = {
                                setAction.invoke(ProfileContract.ProfileAction.OnChangePasswordClicked)
                            })
                            .width(80.dp)
                    )
                }
            }
        }

    }
}


/**
 * Design-time preview only. It wraps the screen in EpixTheme so the accent colours resolve.
 * hasPassword is true, so all rows, including the password one, are drawn. setAction is a no-op,
 * so taps in the preview do nothing.
 */
@Composable
@Preview(showSystemUi = true)
private fun PreviewPersonalInfoScreenContent() {
    EpixTheme {
        PersonalInfoScreenContent(
            state = ProfileContract.ProfileState(
                firstName = "Иван",
                lastName = "Петров",
                zipCode = "123456",
                userName = "user_01",
                email = "user_01@mail.example",
                hasPassword = true
            ),
            setAction = {}
        )
    }
}
