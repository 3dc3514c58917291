/*
 * Renders the legal settings screen from a LegalState and passes every tap upward through
 * setAction as a LegalAction, without handling any of them itself. While state.isLoading is true,
 * a skeleton placeholder replaces the list. Otherwise a fixed column of settings rows is laid out
 * with spacers between them. The three link rows send a URL from state.legalLinksTuple together
 * with the row's title, while the remaining rows send parameterless actions wrapped in Datadog
 * click tracking.
 */
package com.norrivan.presentation.settings.legal.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.core.datadogTracking.LegalTrackAction
import com.norrivan.presentation.settings.components.SettingsItem
import com.norrivan.presentation.settings.legal.LegalContract.LegalAction
import com.norrivan.presentation.settings.legal.LegalContract.LegalState
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3

@Composable
fun LegalScreenContent(
    state: LegalState,
    setAction: (LegalAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each title is resolved once into a local because it is both shown on the row and sent in
    // that row's click action, so the label in the action always matches the visible label.
    val termsOfUse = stringResource(R.string.settings_terms_of_use)
    val privacyPolicy = stringResource(R.string.settings_privacy_policy)
    val copyrightPolicy = stringResource(R.string.settings_copyright)
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(brush = Brush.verticalGradient(colors = listOf(background2, background3)))
            .padding(top = dimensionResource(id = R.dimen.general_fragment_top_padding_top_bar))
    ) {
        // The skeleton and the item list are mutually exclusive, so no row can be tapped while
        // loading.
        if (state.isLoading) {
            LegalItemsSkeleton()
        } else {
            Column {
                VerticalSpacer32dp()
                // These three link rows are not wrapped in trackClick; each sends LegalItemClicked
                // with its own link from legalLinksTuple and its title.
                SettingsItem(
                    title = termsOfUse,
                    onClick = { setAction(LegalAction.LegalItemClicked(state.legalLinksTuple.termsOfUseUrl, termsOfUse)) }
                )
                VerticalSpacer16dp()
                SettingsItem(
                    title = privacyPolicy,
                    onClick = { setAction(LegalAction.LegalItemClicked(state.legalLinksTuple.privacyPolicyUrl, privacyPolicy)) }
                )
                VerticalSpacer16dp()
                SettingsItem(
                    title = copyrightPolicy,
                    onClick = { setAction(LegalAction.LegalItemClicked(state.legalLinksTuple.copyrightUrl, copyrightPolicy)) }
                )
                VerticalSpacer16dp()
                SettingsItem(
                    title = stringResource(R.string.settings_open_source_licenses),
                    onClick = trackClick(LegalTrackAction.OPEN_SOURCE_LICENSES.value) {
                        setAction(LegalAction.OpenSourceLicensesClicked)
                    }
                )
                // When there is no user, both the delete row and its leading spacer are skipped,
                // so the gaps between the remaining rows stay at one 16dp spacer each.
                if (state.hasUser) {
                    VerticalSpacer16dp()
                    SettingsItem(
                        title = stringResource(R.string.delete_account),
                        onClick = trackClick(LegalTrackAction.DELETE_ACCOUNT.value) {
                            setAction(LegalAction.DeleteAccountClicked)
                        }
                    )
                }
                VerticalSpacer16dp()
                // This last row is shown whether or not state.hasUser is true.
                SettingsItem(
                    title = stringResource(R.string.settings_do_not_sell_my_personal_information),
                    onClick = trackClick(LegalTrackAction.PRIVACY_PREFERENCES.value) {
                        setAction(LegalAction.DoNotSellPersonalInfoClicked)
                    }
                )
            }
        }
    }
}
