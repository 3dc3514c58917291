/*
 * Holds one FAQ group with its articles; id defaults to -1, and it starts collapsed.
 */
package com.norrivan.presentation.faq

data class FaqGroup(
    val isExpanded: Boolean = false,
    val id: Int = -1,
    val title: String = "",
    val items: List<ArticleViewModel> = emptyList()
)
