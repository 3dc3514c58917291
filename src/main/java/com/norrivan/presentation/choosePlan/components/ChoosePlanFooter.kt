/*
 * Renders the bottom of the plan-selection screen. When the state's selected offer is a SKU offer,
 * it shows that offer's legal text followed by a tappable terms-of-use and privacy-policy line.
 * Taps never open anything here. Each tap becomes a LegalUrlClicked action handed to setAction, so
 * the caller decides what happens with the URL.
 */
package com.norrivan.presentation.choosePlan.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.norrivan.presentation.R
import com.norrivan.presentation.choosePlan.ChoosePlanContract
import com.norrivan.presentation.choosePlan.ChoosePlanOffer
import com.norrivan.presentation.components.buildLegalText
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.theme.accent2

@Composable
fun ChoosePlanFooter(
    state: ChoosePlanContract.ChoosePlanState,
    setAction: (ChoosePlanContract.ChoosePlanAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // Start and end padding reuse the offer item margin dimensions, while top and bottom use
    // footer-specific dimensions.
    Column(
        modifier = modifier.padding(
            start = dimensionResource(R.dimen.offer_item_margin_start),
            top = dimensionResource(R.dimen.offers_footer_margin_top),
            end = dimensionResource(R.dimen.offer_item_margin_end),
            bottom = dimensionResource(R.dimen.offers_footer_margin_bottom),
        ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Binding selectedOffer in the when subject lets the SkuOffer branch read legalText
        // through a smart cast. Any other value leaves the column empty but still padded.
        when (val selectedOffer = state.selectedOffer) {
            is ChoosePlanOffer.SkuOffer -> {
                VerticalSpacer8dp()
                // The offer's own legal text is drawn as justified, light-weight labelSmall in
                // accent2, so it reads as fine print.
                Text(
                    text = selectedOffer.legalText,
                    color = accent2,
                    textAlign = TextAlign.Justify,
                    style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Light),
                )
                VerticalSpacer8dp()
                // The terms and privacy URLs come from the screen state rather than the offer, so
                // they are the same whichever SKU is selected.
                LegalText(
                    termsOfUseUrl = state.termsOfUseUrl,
                    privacyPolicyUrl = state.privacyPolicyUrl,
                    setAction = setAction
                )
            }

            else -> Unit
        }
    }
}

/**
 * Builds a single full-width, justified text from the terms_of_use_and_privacy_policy string.
 * buildLegalText receives two callbacks, and each one sends LegalUrlClicked with its own URL and
 * matching name resource, either R.string.privacy or R.string.terms.
 */
@Composable
fun LegalText(
    termsOfUseUrl: String,
    privacyPolicyUrl: String,
    setAction: (ChoosePlanContract.ChoosePlanAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // buildLegalText is given Medium weight and the labelSmall font size, while the Text style
    // itself stays Light.
    Text(
        text = buildLegalText(
            text = stringResource(R.string.terms_of_use_and_privacy_policy),
            onPrivacyPolicyClicked = {
                setAction(
                    ChoosePlanContract.ChoosePlanAction.LegalUrlClicked(
                        url = privacyPolicyUrl,
                        nameResId = R.string.privacy
                    )
                )
            },
            onTermsOfUseClicked = {
                setAction(
                    ChoosePlanContract.ChoosePlanAction.LegalUrlClicked(
                        url = termsOfUseUrl,
                        nameResId = R.string.terms
                    )
                )
            },
            fontSize = MaterialTheme.typography.labelSmall.fontSize,
            fontWeight = FontWeight.Medium,
            textColor = accent2
        ),
        modifier = modifier.fillMaxWidth(),
        textAlign = TextAlign.Justify,
        style = MaterialTheme.typography.labelSmall.copy(fontWeight = FontWeight.Light),
    )
}
