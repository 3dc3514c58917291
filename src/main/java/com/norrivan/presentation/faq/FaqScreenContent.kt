/*
 * Renders an FAQ screen in Jetpack Compose from a FaqContract.FaqState. While loading it shows a
 * spinner; otherwise it shows a title, a scrolling list of collapsible groups and a contact-us
 * link at the end. Every tap becomes a FaqContract.FaqAction passed up through setAction. The
 * composables keep no expansion state of their own, so a group or topic opens only when the caller
 * supplies a new state with isExpanded flipped. FaqScreenContent gives each group its list index,
 * FaqGroup sends that index with group and topic clicks, and FaqTopic shows an expanded article's
 * HTML body through HtmlText, which turns its links into underlined ranges that report the tapped
 * URL.
 */
package com.norrivan.presentation.faq

import android.text.style.URLSpan
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.text.HtmlCompat
import coil.compose.AsyncImage
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.noRippleEffectClickable
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.clanOt

@Composable
fun FaqScreenContent(
    state: FaqContract.FaqState,
    setAction: (FaqContract.FaqAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // The list state is created here rather than inside the LazyColumn so the LaunchedEffect below
    // can scroll the same list.
    val lazyColumnState = rememberLazyListState()

    // The effect restarts only when currentSelectedGroupIndex changes, cancelling any scroll still
    // running, and it also runs on first composition. Groups are the first items in the
    // LazyColumn, so a group's index equals its item index; for example, index 2 scrolls the third
    // group to the top.
    LaunchedEffect(key1 = state.currentSelectedGroupIndex, block = {
        lazyColumnState.animateScrollToItem(state.currentSelectedGroupIndex)
    })

    Box(
        modifier = modifier
            .fillMaxSize()
            .padding(top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar))
        ,
        contentAlignment = Alignment.TopStart
    ) {
        // While loading, the whole column, title included, is replaced by the centred spinner.
        if (state.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = accent1b
            )
        } else {
            Column {
                Text(
                    text = stringResource(R.string.faq_title),
                    modifier = Modifier
                        .padding(18.dp),
                    color = colorResource(id = com.norrivan.presentationcommon.R.color.defaultText),
                    style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight.Light)
                )
                LazyColumn(
                    modifier = Modifier.padding(
                        horizontal = 0.dp,
                        vertical = dimensionResource(id = R.dimen.faq_verticalMargin)
                    ),
                    state = lazyColumnState,
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    // The position in state.groups is passed down so that later click actions can
                    // report which group they came from.
                    itemsIndexed(state.groups) { index, item ->
                        FaqGroup(
                            faqGroup = item,
                            setAction = setAction,
                            faqGroupIndex = index,
                        )
                    }
                    // This trailing item comes after every group, so it appears even when groups
                    // is empty and never shifts the group item indices used for scrolling.
                    item {
                        VerticalSpacer16dp()
                        // The uppercase() call without arguments uses the device's default locale
                        // for case mapping.
                        val contactUs = stringResource(R.string.faq_contact_us).uppercase()

                        // The click modifier comes before the padding, so the start padding is
                        // part of the tappable area.
                        Text(
                            modifier = Modifier
                                .noRippleEffectClickable {
                                    setAction(FaqContract.FaqAction.ContactUsTextViewClicked)
                                }
                                .padding(start = 18.dp),
                            text = contactUs,
                            color = accent1b,
                            fontSize = dimensionResource(id = R.dimen.text_size_medium).value.sp,
                            fontWeight = FontWeight.Normal,
                            fontFamily = clanOt
                        )
                        VerticalSpacer16dp()
                    }
                }
            }
        }
    }
}

@Composable
private fun FaqGroup(
    faqGroup: FaqGroup,
    setAction: (FaqContract.FaqAction) -> Unit,
    faqGroupIndex: Int,
    modifier: Modifier = Modifier,
) {
    // The arrow points up for an open group and down for a closed one, following the isExpanded
    // flag from state.
    val icon =
        if (faqGroup.isExpanded) R.drawable.ic_keyboard_arrow_up else R.drawable.ic_keyboard_arrow_down

    Column(
        modifier = modifier
    ) {
        // Because the clickable comes before the padding, the whole full-width header row, padding
        // included, sends FaqGroupClicked with both the group id and its index.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(color = background2)
                .clickable {
                    setAction(
                        FaqContract.FaqAction.FaqGroupClicked(
                            groupId = faqGroup.id,
                            groupIndex = faqGroupIndex
                        )
                    )
                }
                .padding(horizontal = dimensionResource(R.dimen.faq_verticalMargin)),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = faqGroup.title,
                modifier = Modifier
                    .padding(vertical = 18.dp),
                color = accent2,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt
            )

            // The weighted spacer takes all the leftover width, pushing the arrow to the row's end
            // whatever the title length.
            Spacer(modifier = Modifier.weight(1f))

            // The model is a drawable resource id rather than a URL. A null contentDescription
            // leaves the arrow unannounced to accessibility services.
            AsyncImage(
                model = icon,
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
        }

        // Topics are composed only while the group is open. A divider sits above each topic, so n
        // topics get n dividers, the first one separating the header from the first topic.
        if (faqGroup.isExpanded) {
            faqGroup.items.forEach { topic ->
                HorizontalDivider(color = Color.Black)
                // A topic click reports the group index together with the topic id, so the
                // receiver can locate the topic without searching every group.
                FaqTopic(
                    article = topic,
                    onItemClicked = {
                        setAction(
                            FaqContract.FaqAction.TopicItemClicked(
                                faqGroupIndex = faqGroupIndex,
                                topicId = topic.id
                            )
                        )
                    },
                    onLinkClicked = {
                        setAction(FaqContract.FaqAction.UrlClicked(it))
                    }
                )
            }
        }
    }
}

@Composable
private fun FaqTopic(
    article: ArticleViewModel,
    onItemClicked: () -> Unit,
    onLinkClicked: (url: String) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.background(color = background2)
    ) {
        // The title switches to accent1b while its article is expanded, marking which topic is
        // open.
        Text(
            text = article.title,
            modifier = Modifier
                .fillMaxWidth()
                .clickable {
                    onItemClicked()
                }
                .padding(
                    horizontal = dimensionResource(R.dimen.faq_verticalMargin),
                    vertical = dimensionResource(R.dimen.faq_verticalMargin),
                ),
            color = if (article.isExpanded) accent1b else accent2,
            fontSize = dimensionResource(R.dimen.text_size_medium).value.sp,
            fontFamily = clanOt,
            fontWeight = FontWeight.Light
        )

        if (article.isExpanded) {
            VerticalSpacer8dp()
            // trimIndent strips the common leading indentation and any blank first and last lines
            // before the text is parsed as HTML.
            HtmlText(
                html = article.description.trimIndent(),
                onLinkClicked = onLinkClicked,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        horizontal = dimensionResource(R.dimen.faq_verticalMargin)
                    )
            )
        }
    }
}

@Composable
fun HtmlText(
    html: String,
    onLinkClicked: (String) -> Unit,
    modifier: Modifier = Modifier
) {

    // In compact mode, block-level elements are separated by single line breaks rather than blank
    // lines.
    val spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_COMPACT)
    val annotatedString = buildAnnotatedString {
        // Only the plain characters are copied, so the Spanned offsets still line up with this
        // string; formatting other than links, such as bold, is not carried over.
        append(spanned.toString())

        // Underline each link and forward its URL when tapped
        val spans = spanned.getSpans(0, spanned.length, URLSpan::class.java)
        // When the HTML has no links, the loop does nothing and the result is plain text.
        for (span in spans) {
            val start = spanned.getSpanStart(span)
            val end = spanned.getSpanEnd(span)

            addStyle(
                style = SpanStyle(color = accent1b, textDecoration = TextDecoration.Underline),
                start = start,
                end = end
            )

            addLink(
                LinkAnnotation.Clickable(
                    tag = "URL",
                    linkInteractionListener = LinkInteractionListener {
                        // Each listener captures its own span, so tapping one link reports that
                        // link's URL and no other.
                        onLinkClicked(span.url)
                    }
                ),
                start = start,
                end = end
            )
        }
    }

    // The base style colours the text accent2; the link ranges keep accent1b and the underline
    // because their SpanStyle overrides this colour.
    Text(
        text = annotatedString,
        modifier = modifier,
        style = TextStyle(
            color = accent2,
            fontSize = dimensionResource(id = R.dimen.text_size_medium).value.sp,
            fontWeight = FontWeight.Light,
            fontFamily = clanOt
        )
    )
}
