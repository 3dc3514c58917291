/*
 * Draws the legal footer of the change-plan screen: a justified block of plan-specific legal text,
 * a fixed gap, then a localized terms-of-use and privacy-policy line whose two links report clicks
 * as actions. The link line comes from buildLegalText, and each callback wraps its own URL in
 * ChangePlanAction.UrlAnnotationClicked and hands it to setAction. Opening the page is therefore
 * left to whoever handles that action.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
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
import com.norrivan.presentation.components.buildLegalText
import com.norrivan.presentation.subscriptions.changePlan.ChangePlanContract.ChangePlanAction
import com.norrivan.presentationcommon.theme.accent2

/**
 * Both URLs are only captured in the click lambdas, so they are read when a link is tapped, not
 * while composing.
 */
@Composable
fun LegalTextFooter(
    legalText:String?,
    setAction: (ChangePlanAction) -> Unit,
    privacyAndPolicyUrl:String,
    termsOfUserUrl:String,
    modifier:Modifier=Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A null legalText becomes an empty string, and the spacer and link line below are still
        // drawn.
        Text(
            text = legalText?:"",
            modifier = Modifier
                .fillMaxWidth(),
            color = accent2,
            textAlign = TextAlign.Justify,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.Light
            )
        )
        Spacer(Modifier.height(dimensionResource(R.dimen.change_plan_legal_tos_space)))
        // The builder gets labelSmall's font size and Medium weight for the link text, while the
        // surrounding style asks for Light weight.
        Text(
            text = buildLegalText(
                text = stringResource(R.string.terms_of_use_and_privacy_policy),
                onPrivacyPolicyClicked = {setAction(ChangePlanAction.UrlAnnotationClicked(privacyAndPolicyUrl))},
                onTermsOfUseClicked = {setAction(ChangePlanAction.UrlAnnotationClicked(termsOfUserUrl))},
                fontSize = MaterialTheme.typography.labelSmall.fontSize,
                fontWeight = FontWeight.Medium,
                textColor = accent2
            ),
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Justify,
            style = MaterialTheme.typography.labelSmall.copy(
                fontWeight = FontWeight.Light
            )
        )
    }
}
