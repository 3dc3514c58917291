/*
 * Renders the settings screen from one SettingsState snapshot and sends each tap back as a
 * SettingsAction through the single setAction callback. The root composable shows a skeleton while
 * loading. Otherwise it stacks a header, a list of items and a login/logout footer inside one
 * scrolling gradient column. State flags decide which items appear. Click lambdas are remembered,
 * keyed on setAction and on whatever state they read, so recompositions reuse them until those
 * inputs change, and the footer tap is also reported through Datadog's trackClick.
 */
package com.norrivan.presentation.settings.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.SettingsTrackAction
import com.norrivan.presentation.settings.SettingsContract
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer20dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt

/**
 * Stateless entry point: all data flows down from state and every user intent flows up through
 * setAction, so the screen holds no state of its own beyond scroll position.
 */
@Composable
fun SettingsScreenContent(
    state: SettingsContract.SettingsState,
    setAction: (SettingsContract.SettingsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Because background and padding come after verticalScroll, they apply to the scrolled
    // content, so the gradient moves with the items and the top padding sits inside it.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(background2, background3),
                ),
            )
            .padding(top = dimensionResource(id = R.dimen.general_fragment_top_padding_top_bar)),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // While loading, only the skeleton is drawn, so no item or footer exists and no action can
        // be sent until isLoading turns false.
        if (state.isLoading) {
            SettingsSkeleton()
        } else {
            // The header gets just the three fields it reads rather than the whole state, so it
            // recomposes only when one of them changes.
            SettingsScreenHeader(state.email, state.entitlementStatus, state.ageRestricted)
            SettingsScreenButtons(state, setAction)
            SettingsScreenFooter(state.hasUser, setAction = setAction)
        }
    }
}

/**
 * The title is always shown; the email line and the entitlement line below it appear only under
 * the conditions checked inside.
 */
@Composable
private fun SettingsScreenHeader(
    email: String,
    entitlementStatus: String,
    isAgeRestricted: Boolean,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            modifier = Modifier
                .align(Alignment.Start)
                .padding(
                    start = 16.dp,
                    top = 17.dp,
                    bottom = 32.dp,
                ),
            text = stringResource(id = R.string.settings_title),
            fontFamily = clanOt,
            fontWeight = FontWeight.Light,
            fontSize = 40.sp,
            color = accent2,
        )
        // With an empty email nothing below the title is drawn here, including both spacers, so
        // the buttons start right after the title's 32dp bottom padding.
        if (email.isNotEmpty()) {
            Text(
                text = email,
                fontFamily = clanOt,
                fontWeight = FontWeight.Normal,
                fontSize = 18.sp,
                color = accent2,
            )
            // Spacing under the email differs by case: when not age restricted, the entitlement
            // text adds 8dp above and 16dp below, then a 20dp spacer, for 44dp in total; when age
            // restricted, only a 32dp spacer follows the email.
            if (!isAgeRestricted) {
                Text(
                    text = entitlementStatus,
                    modifier = Modifier
                        .padding(
                            start = 10.dp,
                            top = 8.dp,
                            end = 10.dp,
                            bottom = 16.dp,
                        ),
                    fontFamily = clanOt,
                    fontWeight = FontWeight.Normal,
                    fontSize = 14.sp,
                    color = accent2,
                )
                VerticalSpacer20dp()
            } else {
                VerticalSpacer32dp()
            }
        }
    }
}

@Composable
private fun SettingsScreenButtons(
    state: SettingsContract.SettingsState,
    setAction: (SettingsContract.SettingsAction) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Notifications is shown to everyone, signed in or not, and is the only item drawn without
        // a spacer in front of it.
        NotificationsSettingsItem(
            title = stringResource(id = R.string.settings_notifications),
            onClick = remember(setAction) {
                { setAction(SettingsContract.SettingsAction.BrazeNotificationsClicked) }
            },
        )
        // Everything in this block needs a user; without one the list goes straight from
        // Notifications to Help.
        if (state.hasUser) {
            // Manage subscription is hidden for age-restricted users, together with its leading
            // spacer, so the gap before Profile stays a single 16dp.
            if (!state.ageRestricted) {
                VerticalSpacer16dp()
                SettingsItem(
                    title = stringResource(id = R.string.settings_manage_subscription),
                    onClick = remember(setAction) {
                        { setAction(SettingsContract.SettingsAction.ManageSubscriptionsClicked) }
                    },
                )
            }
            VerticalSpacer16dp()
            SettingsItem(
                title = stringResource(id = R.string.settings_profile),
                onClick = remember(setAction) {
                    { setAction(SettingsContract.SettingsAction.ProfileClicked) }
                },
            )
            VerticalSpacer16dp()
            SettingsItem(
                title = stringResource(id = R.string.settings_connect_your_tv),
                onClick = remember(setAction) {
                    { setAction(SettingsContract.SettingsAction.ConnectYourTvClicked) }
                },
            )
            // This spacer sits before the optional institute item and another follows that item,
            // so there is exactly one 16dp gap before Parental controls whether the flag is on or
            // off.
            VerticalSpacer16dp()
            if (state.isInstituteBadgePageEnabled) {
                SettingsItem(
                    title = stringResource(id = R.string.settings_institute_trials),
                    onClick = remember(setAction) {
                        { setAction(SettingsContract.SettingsAction.InstituteTrialsClicked) }
                    },
                )
                VerticalSpacer16dp()
            }
            SettingsItem(
                title = stringResource(id = R.string.settings_parental_controls),
                onClick = remember(setAction) {
                    { setAction(SettingsContract.SettingsAction.ParentalControlsClicked) }
                },
            )
            VerticalSpacer16dp()
            SettingsItem(
                title = stringResource(id = R.string.offline_viewing),
                onClick = remember(setAction) {
                    { setAction(SettingsContract.SettingsAction.OfflineViewingClicked) }
                },
            )
        }
        // Help and Legal are shown in every case, after the user-only block if it was drawn.
        VerticalSpacer16dp()
        SettingsItem(
            title = stringResource(id = R.string.settings_help),
            onClick = remember(setAction) {
                { setAction(SettingsContract.SettingsAction.HelpClicked) }
            },
        )
        VerticalSpacer16dp()
        SettingsItem(
            title = stringResource(id = R.string.settings_legal),
            onClick = remember(state, setAction) {
                {
                    // The URLs are read from the captured state at tap time; because remember is
                    // also keyed on state, a new state with other URLs gives a new lambda instead
                    // of one still holding the first state's values.
                    setAction(
                        SettingsContract.SettingsAction.LegalClicked(
                            state.termsOfUseUrl,
                            state.copyrightUrl,
                            state.privacyPolicyUrl,
                        ),
                    )
                }
            },
        )
        // The environment item is only drawn when isQaEnvironment is true, and it brings its own
        // leading spacer so the list does not end with a stray gap otherwise.
        if (state.isQaEnvironment) {
            VerticalSpacer16dp()
            SettingsItem(
                title = stringResource(id = R.string.settings_environment),
                onClick = remember(setAction) {
                    { setAction(SettingsContract.SettingsAction.EnvironmentClicked) }
                },
            )
        }
    }
}

/**
 * modifier comes before setAction in the parameters, which is why the caller passes setAction by
 * name.
 */
@Composable
private fun SettingsScreenFooter(
    hasUser: Boolean,
    modifier: Modifier = Modifier,
    setAction: (SettingsContract.SettingsAction) -> Unit,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        VerticalSpacer16dp()
        // The Datadog target name follows the same hasUser flag as the label and the action, so a
        // signed-in tap is tracked as log-out and a signed-out tap as log-in.
        val action = if (hasUser) SettingsTrackAction.LOG_OUT.value else SettingsTrackAction.LOG_IN.value
        // Keyed on hasUser so that after signing in or out the lambda is rebuilt; a lambda kept
        // from before would keep sending the old action.
        val onClick = remember(hasUser, setAction) {
            {
                if (hasUser) {
                    setAction(SettingsContract.SettingsAction.LogOutClicked)
                } else {
                    setAction(SettingsContract.SettingsAction.LogInClicked)
                }
                // The trailing Unit makes the lambda's result explicitly Unit, matching the () ->
                // Unit callback type that trackClick and clickable take.
                Unit
            }
        }
        // The whole 66dp row is the touch target, and trackClick wraps onClick so that each tap is
        // recorded under the chosen target name before the action is sent.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(66.dp)
                .background(color = background2, shape = RectangleShape)
                .clickable(onClick = trackClick(targetName = action, onClick = onClick)),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label uses the same hasUser check as the action, so the text always matches what
            // a tap will do.
            Text(
                modifier = Modifier.padding(
                    start = 12.dp,
                    top = 16.dp,
                    bottom = 16.dp,
                ),
                text = if (hasUser) stringResource(id = R.string.settings_logout) else stringResource(id = R.string.settings_login),
                fontFamily = clanOt,
                fontWeight = FontWeight.Medium,
                fontSize = 18.sp,
                color = accent1b,
            )
        }
    }
}

/**
 * Shows a signed-in, loaded screen with a no-op callback; fields not set here take the defaults of
 * SettingsState, and those decide whether the institute and environment items appear.
 */
@Preview
@Composable
private fun SettingsScreenContentPreview() {
    SettingsScreenContent(
        state = SettingsContract.SettingsState(
            isLoading = false,
            email = "viewer@example.com",
            hasUser = true,
            entitlementStatus = "Enjoy streaming on demand and watching live",
        ),
        setAction = {},
    )
}
