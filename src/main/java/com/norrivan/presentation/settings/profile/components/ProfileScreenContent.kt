/*
 * Draws a read-only profile summary from a ProfileState and reports user intent back through the
 * single setAction callback; it keeps no state of its own. The values come straight from the
 * state's firstName, lastName, zipCode, userName and email fields, while hasPassword only decides
 * whether the password row appears. Three tappable texts (edit, change email, change password)
 * each wrap their setAction call in Datadog's trackClick with a ProfileTrackAction value, so each
 * tap is both tracked and dispatched. A lifecycle observer also sends OnResume whenever the
 * hosting lifecycle resumes, which lets the state holder react every time the screen comes back to
 * the foreground.
 */
package com.norrivan.presentation.settings.profile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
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

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.ProfileTrackAction
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileAction
import com.norrivan.presentation.settings.profile.ProfileContract.ProfileState
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.components.HorizontalSpacer80dp
import com.norrivan.presentationcommon.components.VerticalSpacer28dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3

/**
 * Stateless composable: it recomposes whenever the caller passes a new ProfileState, and every
 * interaction leaves only as a ProfileAction passed to setAction. The modifier is applied to the
 * outer Box only, so callers size or position the whole screen without affecting the inner rows.
 */
@Composable
fun ProfileScreenContent(
    state: ProfileState,
    setAction: (ProfileAction) -> Unit,
    modifier: Modifier = Modifier
) {

    // Only ON_RESUME is forwarded; every other event reaches the else branch and is dropped.
    // Because resume fires again after returning from another screen or from the background,
    // OnResume can be dispatched many times over the screen's life, so whatever handles it has to
    // tolerate repeats.
    OnLifecycleEvent { _, event ->
        when (event) {
            Lifecycle.Event.ON_RESUME -> {
                setAction(ProfileAction.OnResume)
            }

            else -> {}
        }
    }

    // Modifier order matters here: the gradient is applied before padding, so it fills the full
    // area including the padded margins, and only the content is inset (86dp top, 30dp bottom, and
    // the dimension resource on both sides).
    Box(
        modifier = modifier.fillMaxSize().background(
            brush = Brush.verticalGradient(
                colors = listOf(
                    background2,
                    background3
                )
            )
        ).padding(
            start = dimensionResource(id = R.dimen.personal_info_horizontal_padding),
            top = 86.dp,
            end = dimensionResource(id = R.dimen.personal_info_horizontal_padding),
            bottom = 30.dp
        ),
        contentAlignment = Alignment.TopStart
    ) {
            // Vertical stack: header row, four label/value rows, a divider, the email row, and
            // then the password row when hasPassword is true.
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    Text(
                        text = stringResource(id = R.string.change_personal_info_screen_title),
                        fontSize = 22.sp,
                        fontWeight = FontWeight.Light,
                        color = accent2,
                    )
                    // The only weighted child in this row, so it takes all leftover width and
                    // pushes the edit text to the far end, whatever length the localized title
                    // has.
                    Spacer(modifier = Modifier.weight(1f))
                    // clip comes before clickable so the press indication is cut to the 4dp
                    // rounded corners. The fixed 80dp width matches the trailing slot in the rows
                    // below, which keeps the columns aligned. trackClick records the tap under
                    // CHANGE_PERSONAL_INFO and runs the lambda that sends the action.
                    Text(
                        text = stringResource(id = R.string.edit_button_text),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        color = accent1b,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .width(80.dp)
                            .clickable(
                                onClick = trackClick(
                                    ProfileTrackAction.CHANGE_PERSONAL_INFO.value
                                ) {
                                    setAction(ProfileAction.OnChangePersonalInfoClicked)
                                }
                            ),
                    )
                }
                VerticalSpacer32dp()
                // All data rows share one layout: a 100dp label, a spacer weighted 0.6, a
                // fixed-width value, a spacer weighted 0.3 and an 80dp trailing slot. Leftover
                // width is split 2:1 between the spacers. For example, if 90dp remain after the
                // fixed widths, the first spacer gets 60dp and the second 30dp.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ){
                    Text(
                        text = stringResource(id = R.string.first_name_label_text),
                        fontSize = 14.sp,
                        color = accent3,
                        modifier = Modifier.width(100.dp)
                    )
                    Spacer(modifier = Modifier.weight(0.6f))
                    // The value width is fixed by a dimension resource, and it is held to one line
                    // with an ellipsis, so a long name is cut off instead of wrapping or shifting
                    // the columns. An empty string leaves the slot blank while the row keeps its
                    // height from the label.
                    Text(
                        text = state.firstName,
                        modifier = Modifier.width(dimensionResource(id = R.dimen.personal_info_field_width)),
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 18.sp,
                        color = accent2
                    )
                    Spacer(modifier = Modifier.weight(0.3f))
                    // Fills the trailing slot that the 80dp change buttons occupy in the email and
                    // password rows, so the values in the rows without a button line up with the
                    // rows that have one.
                    HorizontalSpacer80dp()
                }
                VerticalSpacer32dp()
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ){
                    Text(
                        text = stringResource(id = R.string.last_name_label_text),
                        fontSize = 14.sp,
                        color = accent3,
                        modifier = Modifier.width(100.dp)
                    )
                    Spacer(modifier = Modifier.weight(0.6f))
                    Text(
                        text = state.lastName,
                        modifier = Modifier.width(dimensionResource(id = R.dimen.personal_info_field_width)),
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 18.sp,
                        color = accent2
                    )
                    Spacer(modifier = Modifier.weight(0.3f))
                    HorizontalSpacer80dp()
                }
                VerticalSpacer32dp()
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start

                ){
                    Text(
                        text = stringResource(id = R.string.zip_code_label_text),
                        fontSize = 14.sp,
                        color = accent3,
                        modifier = Modifier.width(100.dp)
                    )
                    Spacer(modifier = Modifier.weight(0.6f))
                    Text(
                        text = state.zipCode,
                        modifier = Modifier.width(dimensionResource(id = R.dimen.personal_info_field_width)),
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 18.sp,
                        color = accent2
                    )
                    Spacer(modifier = Modifier.weight(0.3f))
                    HorizontalSpacer80dp()
                }
                VerticalSpacer32dp()
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ){
                    Text(
                        text = stringResource(id = R.string.username_label_text),
                        fontSize = 14.sp,
                        color = accent3,
                        modifier = Modifier.width(100.dp)
                    )
                    Spacer(modifier = Modifier.weight(0.6f))
                    Text(
                        text = state.userName,
                        modifier = Modifier.width(dimensionResource(id = R.dimen.personal_info_field_width)),
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 18.sp,
                        color = accent2
                    )
                    Spacer(modifier = Modifier.weight(0.3f))
                    HorizontalSpacer80dp()
                }
                // The divider, with 28dp of space on each side, separates the four display-only
                // rows from the rows that carry their own change buttons.
                VerticalSpacer28dp()
                HorizontalDivider(thickness = 2.dp, color = Color.DarkGray)
                VerticalSpacer28dp()
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ){
                    Text(
                        text = stringResource(id = R.string.email_label_text),
                        fontSize = 14.sp,
                        color = accent3,
                        modifier = Modifier.width(100.dp)
                    )
                    Spacer(modifier = Modifier.weight(0.6f))
                    Text(
                        text = state.email,
                        modifier = Modifier.width(dimensionResource(id = R.dimen.personal_info_field_width)),
                        color = accent2,
                        fontSize = 14.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        lineHeight = 18.sp
                    )
                    Spacer(modifier = Modifier.weight(0.3f))
                    // Same clip, width and tracking pattern as the edit text, but tracked as
                    // CHANGE_EMAIL and coloured accent2 instead of accent1b.
                    Text(
                        text = stringResource(id = R.string.change_button_text),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center,
                        color = accent2,
                        modifier = Modifier
                            .clip(RoundedCornerShape(4.dp))
                            .width(80.dp)
                            .clickable(
                                onClick = trackClick(
                                    ProfileTrackAction.CHANGE_EMAIL.value
                                ) {
                                    setAction(ProfileAction.OnChangeEmailClicked)
                                }
                            ),
                    )
                }
                VerticalSpacer28dp()
                // When hasPassword is false, the whole row, including its change button, is left
                // out, so the screen ends with the 28dp spacer below the email row.
                if (state.hasPassword) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ){
                        // Uses 16sp, while every other label uses 14sp, so this label can take
                        // more vertical space than the others.
                        Text(
                            text = stringResource(id = R.string.password_label_text),
                            fontSize = 16.sp,
                            color = accent3,
                            modifier = Modifier.width(100.dp)
                        )
                        Spacer(modifier = Modifier.weight(0.6f))
                        // The value shown is a fixed string resource, not data from state, so no
                        // password text ever passes through this composable.
                        Text(
                            text = stringResource(id = R.string.password_mock),
                            modifier = Modifier.width(dimensionResource(id = R.dimen.personal_info_field_width)),
                            fontSize = 12.sp,
                            color = accent2,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            lineHeight = 18.sp,
                        )
                        Spacer(modifier = Modifier.weight(0.3f))
                        // Tracked as CHANGE_PASSWORD. It exists only while hasPassword is true, so
                        // OnChangePasswordClicked can never be sent for an account without a
                        // password.
                        Text(
                            text = stringResource(id = R.string.change_button_text),
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Medium,
                            textAlign = TextAlign.Center,
                            color = accent2,
                            modifier = Modifier
                                .clip(RoundedCornerShape(4.dp))
                                .width(80.dp)
                                .clickable(
                                    onClick = trackClick(
                                        ProfileTrackAction.CHANGE_PASSWORD.value
                                    ) {
                                        setAction(ProfileAction.OnChangePasswordClicked)
                                    }
                                )
                        )
                    }
                }
            }
    }
}

/**
 * Renders the screen in the IDE using the state from makeMockPersonalState and a no-op setAction,
 * so taps and the resume event do nothing in the preview.
 */
@Preview
@Composable
private fun ProfileScreenContentPreview() {
    // The content reads colours such as accent2 directly, not from the theme, but it is wrapped in
    // EpixTheme so Text and the divider still get the app's theme defaults where they are not
    // overridden.
    EpixTheme {
        ProfileScreenContent(state = makeMockPersonalState(), {})
    }
}
