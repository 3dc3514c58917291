/*
 * Lays out a delete-account screen in Compose, with the text at the top and the buttons at the
 * bottom. A lazy list anchored to the top shows an optional title and disclaimer. A column
 * anchored to the bottom shows one primary button plus one secondary button for each list entry.
 * Buttons only report clicks upward through setAction, wrapping the clicked entry's type in
 * PrimaryActionClicked or SecondaryActionClicked, and the screen keeps no state of its own.
 */
package com.norrivan.presentation.settings.deleteAccount.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

import com.norrivan.domain.model.deleteAccount.DeleteAccountAction
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.settings.deleteAccount.DeleteAccountContract
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer80dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background1
import com.norrivan.presentationcommon.theme.clanOt

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf

/**
 * A null argument drops only its own text or buttons; the spacers around it still render, so a
 * null title still leaves the 32dp gap above the disclaimer.
 */
@Composable
fun DeleteAccountScreenContent(
    setAction: (DeleteAccountContract.DeleteAccountAction) -> Unit,
    title: String?,
    disclaimer: String?,
    action: DeleteAccountAction?,
    list: ImmutableList<DeleteAccountAction>?,
    modifier: Modifier = Modifier
) {
    // Both children sit in the same Box, so the bottom column is drawn over the lazy list rather
    // than stacked below it.
    Box(modifier = modifier.fillMaxSize()) {
        LazyColumn(
            modifier = Modifier.align(Alignment.TopCenter),
            contentPadding = PaddingValues(dimensionResource(R.dimen.delete_account_horizontal_padding)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // All text lives in this one item, so the lazy list only ever holds a single entry;
            // the trailing 80dp spacer adds room at the end of its scroll.
            item {
                title?.let {
                    // The dimen's numeric value is reused as sp, so a 20dp resource becomes 20.sp
                    // text.
                    Text(
                        text = it,
                        color = accent2,
                        fontSize = dimensionResource(R.dimen.delete_account_title_size).value.sp,
                        fontWeight = FontWeight.Medium,
                        fontFamily = clanOt,
                        textAlign = TextAlign.Center
                    )
                }
                VerticalSpacer32dp()
                disclaimer?.let {
                    // Line height is the disclaimer size plus 6, so a 14 size gives 20.sp lines.
                    Text(
                        text = it,
                        color = accent2,
                        fontSize = dimensionResource(R.dimen.delete_account_disclaimer_size).value.sp,
                        fontWeight = FontWeight.Light,
                        fontFamily = clanOt,
                        lineHeight = (dimensionResource(R.dimen.delete_account_disclaimer_size).value + 6).sp
                    )
                }
                VerticalSpacer80dp()
            }
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.BottomCenter),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The lambda reads the outer action parameter rather than it, which here is the same
            // non-null value.
            action?.let {
                EpixButton(
                    text = action.ctaMessage,
                    doOnClick = {
                        setAction(DeleteAccountContract.DeleteAccountAction.PrimaryActionClicked(action.type))
                    }
                )
            }
            VerticalSpacer12dp()
            // The loop variable shadows the action parameter, so each click sends that list
            // entry's own type, not the primary one.
            list?.forEach { action ->
                EpixButton(
                    text = action.ctaMessage,
                    doOnClick = {
                        setAction(DeleteAccountContract.DeleteAccountAction.SecondaryActionClicked(action.type))
                    },
                    containerColor = accent5,
                    contentColor = background1
                )
            }
            VerticalSpacer32dp()
        }
    }
}

/**
 * Supplies sample data whose message fields are empty; this screen never reads message, only type
 * and ctaMessage.
 */
@Composable
private fun DeleteAccountScreenContentPreview() {
    EpixTheme {
        DeleteAccountScreenContent(
            setAction = {},
            title = "Are you sure you want to delete your account?",
            disclaimer = "Deleting your account will remove all your data from our servers. This cannot be undone.",
            action = DeleteAccountAction(
                type = "primary",
                message = "",
                ctaMessage = "Continue to Delete"
            ),
            list = persistentListOf(
                DeleteAccountAction(
                    type = "secondary",
                    message = "",
                    ctaMessage = "Keep Account"
                )
            )
        )
    }
}
