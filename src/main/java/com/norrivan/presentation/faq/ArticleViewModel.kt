/*
 * Holds one FAQ article for display; every field has a default, and it starts collapsed.
 */
package com.norrivan.presentation.faq

data class ArticleViewModel(
    val isExpanded: Boolean = false,
    val id: String = "",
    val title: String = "",
    val description: String = ""
)
