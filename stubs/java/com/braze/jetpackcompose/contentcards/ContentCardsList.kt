// Stand-in for Braze's jetpack-compose module (com.braze:android-sdk-jetpack-compose), not served by Maven Central.
// Lists the Braze SDK's cached content cards (title, description, link) with the given styling.
package com.braze.jetpackcompose.contentcards

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.braze.Braze
import com.braze.events.ContentCardsUpdatedEvent
import com.braze.events.IEventSubscriber
import com.braze.models.cards.CaptionedImageCard
import com.braze.models.cards.Card
import com.braze.models.cards.ShortNewsCard
import com.braze.models.cards.TextAnnouncementCard
import com.braze.jetpackcompose.contentcards.styling.ContentCardListStyling
import com.braze.jetpackcompose.contentcards.styling.ContentCardStyling

@Composable
fun ContentCardsList(
    modifier: Modifier = Modifier,
    noCardsPlaceholder: (@Composable BoxScope.() -> Unit)? = null,
    emptyString: String = "",
    contentCardListStyling: ContentCardListStyling = ContentCardListStyling(),
    contentCardStyling: ContentCardStyling = ContentCardStyling(),
) {
    val context = LocalContext.current
    val cards = remember { mutableStateOf(Braze.getInstance(context).getCachedContentCards().orEmpty()) }
    DisposableEffect(context) {
        val braze = Braze.getInstance(context)
        val subscriber = IEventSubscriber<ContentCardsUpdatedEvent> { event -> cards.value = event.allCards }
        braze.subscribeToContentCardsUpdates(subscriber)
        braze.requestContentCardsRefreshFromCache()
        onDispose { braze.removeSingleSubscription(subscriber, ContentCardsUpdatedEvent::class.java) }
    }
    val visible = cards.value.filter { !it.isControl && !it.isRemoved }
    Box(modifier = modifier.fillMaxSize().background(contentCardListStyling.backgroundColor)) {
        if (visible.isEmpty()) {
            if (noCardsPlaceholder != null) noCardsPlaceholder() else Text(emptyString, style = contentCardListStyling.emptyListTextStyle)
        } else {
            LazyColumn(
                contentPadding = PaddingValues(
                    horizontal = contentCardListStyling.horizontalPadding,
                    vertical = contentCardListStyling.verticalPadding
                )
            ) {
                items(visible) { card -> ContentCardItem(card, contentCardStyling) }
            }
        }
    }
}

@Composable
private fun ContentCardItem(card: Card, styling: ContentCardStyling) {
    val (title, description) = when (card) {
        is ShortNewsCard -> card.title to card.description
        is CaptionedImageCard -> card.title to card.description
        is TextAnnouncementCard -> card.title to card.description
        else -> null to null
    }
    val shape = RoundedCornerShape(styling.cardCornerRadius)
    // Each card is drawn as text only: no image is loaded, the box takes no clicks and nothing is
    // logged. So no impression or click reaches Braze, and a tap does not open card.url. Braze's
    // list, by contrast, shows card images, opens the link on tap and logs both.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = styling.textSpacing)
            .background(if (card.isPinned) styling.cardBackgroundColor else styling.unpinnedCardBackgroundColor, shape)
            .border(androidx.compose.ui.unit.Dp.Hairline, styling.borderColor, shape)
    ) {
        Column(modifier = Modifier.padding(styling.contentPadding)) {
            title?.let { Text(it, style = styling.titleTextStyle) }
            Spacer(Modifier.height(styling.textSpacing))
            description?.let { Text(it, style = styling.descriptionTextStyle) }
            card.url?.let {
                Spacer(Modifier.height(styling.textSpacing))
                Text(it, style = styling.linkTextStyle)
            }
        }
        if (card.isPinned) styling.pinnedIcon?.invoke(this)
    }
}
