/*
 * Wraps a Collection for the FAQ list; id, title and the mapped ArticleViewModel list are each
 * computed once, on first read.
 */
package com.norrivan.presentation.faq

import com.norrivan.domain.model.Collection

class GroupViewModel(val collection: Collection) {
    val id by lazy { collection.id }
    val title by lazy { collection.title }
    val items by lazy { collection.items.map { ArticleViewModel(id = it.id, title = it.title, description = it.description) } }
}
