/*
 * Renders the account-deletion preview screen: a gradient-backed scrolling area with an optional
 * title and disclaimer, and a column of buttons pinned to the bottom and built from the given
 * actions. Every click is reported only through setAction, which receives the clicked action's
 * type wrapped in a contract action, so the screen holds no state of its own. The primary action
 * becomes a default-styled button and each secondary action a button coloured with background1 and
 * accent5. A null input leaves out its element, while the spacers around it stay.
 */
package com.norrivan.presentation.settings.deleteAccount.previewAccountDeletion

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.norrivan.domain.model.deleteAccount.DeleteAccountAction
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract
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

/**
 * Every content parameter may be null; the caller's modifier is applied only to the outer Box.
 */
@Composable
fun PreviewAccountDeletionScreenContent(
    setAction: (DeleteAccountContract.DeleteAccountAction) -> Unit,
    title: String?,
    disclaimer: String?,
    primaryAction: DeleteAccountAction?,
    secondaryActions: ImmutableList<DeleteAccountAction>?,
    modifier: Modifier = Modifier
) {
    // The Box stacks the scrolling list and the button column in the same space, and the later,
    // bottom-aligned column is drawn over the list's lower part. The
    // general_fragment_top_padding_top_bar padding is applied here and again as the list's top
    // content padding, so the text starts twice that distance from the top.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        background2,
                        background3
                    )
                )
            )
            .padding(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar))
    ) {
        LazyColumn(
            modifier = Modifier
                .align(Alignment.TopCenter),
            horizontalAlignment = Alignment.CenterHorizontally,
            contentPadding = PaddingValues(
                start = dimensionResource(R.dimen.delete_account_horizontal_padding),
                top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar),
                end = dimensionResource(R.dimen.delete_account_horizontal_padding),
                bottom = dimensionResource(R.dimen.delete_account_horizontal_padding)
            )
        ) {
            // A single item holds all the text, so it scrolls as one block.
            item {
                title?.let {
                    // The explicit fontWeight Medium argument takes precedence over the Light
                    // weight copied into the style, so the title renders Medium.
                    Text(
                        text = it,
                        style = MaterialTheme.typography.displayMedium.copy(
                            fontWeight = FontWeight.Light
                        ),
                        color = accent2,
                        fontSize = dimensionResource(R.dimen.delete_account_title_size).value.sp,
                        textAlign = TextAlign.Center,
                        fontFamily = clanOt,
                        fontWeight = FontWeight.Medium
                    )
                }
                VerticalSpacer32dp()
                disclaimer?.let {
                    // The line height is the disclaimer size plus 6; for example, a 14dp resource
                    // gives 14sp text on 20sp lines, because the dimension's dp value is reused as
                    // sp.
                    Text(
                        text = it,
                        color = accent2,
                        fontSize = dimensionResource(R.dimen.delete_account_disclaimer_size).value.sp,
                        fontWeight = FontWeight.Light,
                        fontFamily = clanOt,
                        lineHeight = (dimensionResource(R.dimen.delete_account_disclaimer_size).value + 6).sp
                    )
                }
                // This trailing 80dp space lets the end of a long disclaimer scroll up past the
                // buttons that overlay the bottom of the list.
                VerticalSpacer80dp()
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Inside run, ctaMessage and type refer to primaryAction, and its type becomes
            // PrimaryActionClicked's actionType.
            primaryAction?.run {
                EpixButton(
                    text = ctaMessage,
                    doOnClick = {
                        setAction.invoke(
                            DeleteAccountContract.DeleteAccountAction.PrimaryActionClicked(
                                actionType = type
                            )
                        )
                    }
                )
            }
            // This spacer is emitted even when there is no primary action.
            VerticalSpacer12dp()
            // Buttons follow list order; each click lambda captures its own element, so it reports
            // that action's type in SecondaryActionClicked.
            secondaryActions?.forEach {
                EpixButton(
                    text = it.ctaMessage,
                    backgroundColor = background1,
                    enabledTextColor = accent5,
                    doOnClick = {
                        setAction.invoke(
                            DeleteAccountContract.DeleteAccountAction.SecondaryActionClicked(
                                deleteAccountActionType = it.type
                            )
                        )
                    }
                )
            }
            // This keeps a fixed gap below the last button, or below the spacer when no buttons
            // are shown.
            VerticalSpacer32dp()
        }
    }
}
