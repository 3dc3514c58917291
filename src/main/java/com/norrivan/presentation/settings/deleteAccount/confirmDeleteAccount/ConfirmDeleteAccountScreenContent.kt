/*
 * Renders the confirm-delete-account screen. It shows a skeleton until the content is loaded, then
 * a gradient background with a scrollable, centred title and disclaimer at the top and an optional
 * primary button pinned to the bottom. The caller supplies every text and the action, and each
 * null one is left out. The composable keeps no state: a button tap only reports
 * `PrimaryActionClicked` with the action's type through `setAction`.
 */
package com.norrivan.presentation.settings.deleteAccount.confirmDeleteAccount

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
import com.norrivan.presentation.settings.deleteAccount.components.DeleteAccountScreenSkeleton
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer80dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt

@Composable
fun ConfirmDeleteAccountScreenContent(
    setAction: (DeleteAccountContract.DeleteAccountAction) -> Unit,
    title: String?,
    disclaimer: String?,
    primaryAction: DeleteAccountAction?,
    isLoaded: Boolean,
    modifier: Modifier = Modifier
){
    // While `isLoaded` is false, only the skeleton is drawn, and `title`, `disclaimer` and
    // `primaryAction` are ignored.
    if (!isLoaded){
        DeleteAccountScreenSkeleton()
    } else {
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

                // The list and the bottom `Column` share the same `Box`, so they overlap. The
                // bottom column draws above the list, because it comes later in the `Box`.
                LazyColumn(
                    modifier = Modifier.align(Alignment.TopCenter),
                    contentPadding = PaddingValues(dimensionResource(R.dimen.delete_account_horizontal_padding)),
                    horizontalAlignment = Alignment.CenterHorizontally
                ){
                    // Title, spacers and disclaimer sit in one item, so they are composed and
                    // scrolled as one block rather than lazily one by one.
                    item {
                        title?.let {
                            Text(
                                text = it,
                                style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Light),
                                color = accent2,
                                fontFamily = clanOt,
                                textAlign = TextAlign.Center

                            )
                        }

                        // This spacer is always added, even when `title` is null, so a lone
                        // disclaimer still starts 32dp down.
                        VerticalSpacer32dp()

                        disclaimer?.let {
                            // The dimension's numeric value is reused as an sp font size, and the
                            // line height is that value plus 6. For example, a dimension of 14
                            // gives 14sp text on 20sp lines.
                            Text(
                                text = disclaimer,
                                fontSize = dimensionResource(id = R.dimen.delete_account_disclaimer_size).value.sp,
                                color = accent2,
                                lineHeight = (dimensionResource(id = R.dimen.delete_account_disclaimer_size).value.plus(6)).sp,
                                fontWeight = FontWeight.Light,
                                fontFamily = clanOt,
                            )
                        }

                        // The trailing 80dp adds scrollable space after the disclaimer, which lets
                        // it move up past the bottom-aligned button area.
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
                    // When `primaryAction` is null, no button is shown, but the spacers below
                    // still reserve their height.
                    primaryAction?.let {
                        EpixButton(
                            text = it.ctaMessage
                        ) {
                            // `primaryAction.type` reads from the same non-null object as `it`, so
                            // the click always reports the shown action's type.
                            setAction(
                                DeleteAccountContract.DeleteAccountAction.PrimaryActionClicked(primaryAction.type)
                            )
                        }
                    }

                    // Together with the next spacer, this leaves 44dp under the button.
                    VerticalSpacer12dp()

                    VerticalSpacer32dp()
                }
            }
        }
}
