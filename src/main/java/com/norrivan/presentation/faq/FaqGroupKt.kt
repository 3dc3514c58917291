/*
 * Maps domain FAQ groups and items to their view models, copying id, title and description.
 */
@file:JvmName("FaqGroupKt")

package com.norrivan.presentation.faq

import com.norrivan.domain.model.FaqCollectionGroup
import com.norrivan.domain.model.FaqCollectionItem

/**
 * isExpanded keeps its default, so mapped groups and their articles start collapsed.
 */
fun FaqCollectionGroup.toFaqGroup(): FaqGroup {
  return FaqGroup(id = id, title = title, items = items.map { it.toArticleViewModel() })
}

fun FaqCollectionItem.toArticleViewModel(): ArticleViewModel {
  return ArticleViewModel(id = id, title = title, description = description)
}
