/*
 * Renders the content-cards screen: a full-size box painted with a background2-to-background3
 * vertical gradient hosts the Braze ContentCardsList, and this code supplies only its styling.
 * List styling keeps the list background transparent and pads it by 16dp, while card styling
 * applies theme colours and clanOt text styles to titles, descriptions and links. Pinned cards get
 * a custom corner badge made of a Canvas triangle with an icon on top. One string resource feeds
 * both the empty placeholder and the emptyString argument, so the empty state reads the same
 * either way.
 */
package com.norrivan.presentation.settings.contentCards.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.braze.jetpackcompose.contentcards.ContentCardsList
import com.braze.jetpackcompose.contentcards.styling.BrazeShortNewsContentCardStyling
import com.braze.jetpackcompose.contentcards.styling.ContentCardListStyling
import com.braze.jetpackcompose.contentcards.styling.ContentCardStyling
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt

/**
 * Holds no state of its own. A caller's modifier comes first in the chain, ahead of fillMaxSize,
 * background and padding. Any size or padding the caller sets therefore wraps the gradient box
 * from outside.
 */
@Composable
fun ContentCardsScreenContent(
    modifier: Modifier = Modifier,
) {
    // Padding is chained after background, so the gradient covers the whole box, including the
    // 56dp band at the top. The card list itself starts 56dp lower.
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
            .padding(top = 56.dp),
    ) {
        // Resolved here for emptyString, while the placeholder lambda resolves the same resource
        // again itself. Pointing either one at a different id would make the two empty-state texts
        // differ.
        val emptyMessage = stringResource(R.string.braze_empty_content_cards_message)
        // Cards have transparent background and border and a 0dp corner radius, so pinned cards
        // sit flat on the gradient, while unpinned ones are filled with background2. The unread
        // indicator, link colour and link text all use accent1b.
        ContentCardsList(
            noCardsPlaceholder = {
                Text(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .fillMaxWidth(),
                    text = stringResource(R.string.braze_empty_content_cards_message),
                    color = accent5,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt,
                    textAlign = TextAlign.Center,
                    lineHeight = 24.sp
                )
            },
            emptyString = emptyMessage,
            contentCardListStyling = ContentCardListStyling(
                verticalPadding = 16.dp,
                horizontalPadding = 16.dp,
                backgroundColor = Color.Transparent,
                emptyListTextStyle = TextStyle(
                    color = accent5,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt,
                    lineHeight = 24.sp
                ),
            ),
            contentCardStyling = ContentCardStyling(
                unreadIndicatorColor = accent1b,
                cardBackgroundColor = Color.Transparent,
                borderColor = Color.Transparent,
                textSpacing = 8.dp,
                contentPadding = 16.dp,
                unpinnedCardBackgroundColor = background2,
                titleTextStyle = TextStyle(
                    color = accent2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    fontFamily = clanOt,
                    lineHeight = 20.sp
                ),
                cardCornerRadius = 0.dp,
                descriptionTextStyle = TextStyle(
                    color = accent5,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Light,
                    fontFamily = clanOt,
                    lineHeight = 20.sp
                ),
                linkTextStyle = TextStyle(
                    color = accent1b,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = clanOt,
                    lineHeight = 20.sp
                ),
                textColor = accent2,
                linkColor = accent1b,
                pinnedIcon = {
                    Box(
                        modifier = Modifier
                            .size(56.dp)
                            .align(alignment = Alignment.TopEnd),
                        contentAlignment = Alignment.Center
                    ) {
                        // Translucent triangle in the top-right corner behind the pin icon
                        Canvas(modifier = Modifier.matchParentSize(),
                            onDraw = {
                                val trianglePath = Path().apply {
                                    // The path starts at the top-left corner, runs along the top
                                    // edge and then down the right edge. Because drawPath fills as
                                    // though the path were closed back to (0,0), this paints the
                                    // upper-right half of the 56dp square: a right triangle with
                                    // both legs 56dp. That triangle is drawn at 30% alpha of
                                    // background3.
                                    moveTo(0f, 0f)
                                    lineTo(size.width, 0f)
                                    lineTo(size.width, size.height)
                                }
                                drawPath(
                                    path = trianglePath,
                                    color = background3.copy(alpha = 0.3f)
                                )
                            }
                        )
                        // Declared after the Canvas, so it draws on top of the triangle. With 24dp
                        // size and 4dp top and end padding, the icon spans 4dp to 28dp from the
                        // top and from the right edge. Its lower-left corner, 28dp from the left
                        // and 28dp down, lands exactly on the diagonal, so the icon stays inside
                        // the triangle.
                        Image(
                            painter = painterResource(id = R.drawable.ic_pinned_card),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .padding(top = 4.dp, end = 4.dp)
                                .size(24.dp),
                        )
                    }
                },
                shortNewsCardStyling = BrazeShortNewsContentCardStyling(
                    imageHeight = 90.dp,
                    imageWidth = 90.dp
                )
            )
        )
    }
}
