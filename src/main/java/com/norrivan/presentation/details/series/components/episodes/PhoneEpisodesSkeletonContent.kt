/*
 * Fills a lazy list with placeholder content: one leading item, then four identical items from a
 * shared composable. It reads no episode data.
 */
package com.norrivan.presentation.details.series.components.episodes

import androidx.compose.foundation.lazy.LazyListScope

internal object PhoneEpisodesSkeletonContent : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        scope.item(
            key = null,
            contentType = null,
            content = ComposableSingletonsPhoneEpisodesListKt.lambda_4
        )
        // The count of 4 is fixed and does not depend on how many episodes exist.
        scope.items(count = 4, itemContent = ComposableSingletonsPhoneEpisodesListKt.lambda_5)
    }
}
