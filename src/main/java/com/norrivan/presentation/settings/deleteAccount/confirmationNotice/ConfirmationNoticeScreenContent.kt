/*
 * Renders an account-deletion confirmation notice: a scrollable title and disclaimer over a
 * vertical gradient, with action buttons pinned to the bottom of the screen. Each text and button
 * comes from a nullable parameter and is skipped when null, while the spacers around it stay. A
 * click never acts here; it passes a DeleteAccountAction carrying the domain action's type to
 * setAction, so the caller decides what happens. The button Column sits in the same Box as the
 * list, so it is drawn over the list rather than below it.
 */
package com.norrivan.presentation.settings.deleteAccount.confirmationNotice

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import com.norrivan.domain.model.deleteAccount.DeleteAccountAction as DomainModelDeleteAccountAction
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract.DeleteAccountAction
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer80dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt
import kotlinx.collections.immutable.ImmutableList

@Composable
fun ConfirmationNoticeScreenContent(
    setAction: (DeleteAccountAction) -> Unit,
    title: String?,
    disclaimer: String?,
    primaryAction: DomainModelDeleteAccountAction?,
    secondaryActions: ImmutableList<DomainModelDeleteAccountAction>?,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(brush = Brush.verticalGradient(listOf(background2, background3)))
            .padding(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar))
    ) {
        // The list holds a single item, so the whole text block scrolls as one unit under the
        // bottom buttons.
        LazyColumn(
            modifier = Modifier.align(Alignment.TopCenter),
            contentPadding = PaddingValues(dimensionResource(R.dimen.delete_account_horizontal_padding)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            item {
                title?.let {
                    Text(
                        text = it,
                        fontSize = dimensionResource(R.dimen.delete_account_title_size).value.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = clanOt,
                        color = accent2,
                        textAlign = TextAlign.Center
                    )
                }
                // This spacer is emitted even when title is null, so the disclaimer still starts
                // 32dp down.
                VerticalSpacer32dp()

                disclaimer?.let {
                    Text(
                        text = it,
                        style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Light),
                        color = accent2,
                        fontWeight = FontWeight.Light,
                        fontFamily = clanOt,
                        lineHeight = (dimensionResource(R.dimen.delete_account_disclaimer_size).value + 6).sp
                    )
                }

                // Trailing space lets the end of the text scroll clear of the button Column that
                // overlays the list.
                VerticalSpacer80dp()
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            primaryAction?.let {

                EpixButton(
                    text = it.ctaMessage,
                    doOnClick = remember(setAction, it) {
                        {
                            // Only the action's type is sent, not its ctaMessage.
                            setAction(DeleteAccountAction.PrimaryActionClicked(it.type))
                        }
                    }
                )
            }
            // This gap is kept even when primaryAction is null.
            VerticalSpacer12dp()
            // A null or empty list draws no secondary buttons, and buttons appear in list order.
            secondaryActions?.forEach { secondaryAction ->

                EpixButton(
                    text = secondaryAction.ctaMessage,
                    doOnClick = remember(setAction, secondaryAction) {
                        {
                            setAction(DeleteAccountAction.SecondaryActionClicked(secondaryAction.type))
                        }
                    },
                    backgroundColor = accent5,
                    hasBorder = true
                )
            }
            // Keeps the last button 32dp above the bottom edge of the Box.
            VerticalSpacer32dp()
        }
    }
}
