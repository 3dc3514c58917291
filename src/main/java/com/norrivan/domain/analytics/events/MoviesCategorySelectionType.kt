/*
 * Kinds of movie category selection, each carrying the lowercase string that analytics reports.
 */
package com.norrivan.domain.analytics.events

enum class MoviesCategorySelectionType(val value: String) {
    CATEGORIES("categories"),
    SEE_MORE("see_more"),

}
