/*
 * Models the kinds of result a caller can receive: tag choices, an intro, content items, an end
 * message, an unknown case or an error. Every variant except Unknown and PopcornError carries a
 * userMessage and a showSurvey flag.
 */
package com.norrivan.domain.model.popcorn

/**
 * Because the interface is sealed, a when over these variants can be exhaustive without an else
 * branch.
 */
sealed interface PopcornResult {
    data class PopcornTags(
        val userMessage: String,
        val context: String,
        val actions: List<TagAction>,
        val selectedIndex: Int? = null,
        val isEditEnabled: Boolean = false,
        val showSurvey: Boolean,
        val wasAnimated: Boolean = false,
    ) : PopcornResult

    data class Intro(
        val userMessage: String,
        val context: String,
        val popcornIntroActions: List<PopcornIntroAction>,
        val showSurvey: Boolean,
    ) : PopcornResult

    data class PopcornContent(
        val userMessage: String,
        val context: String,
        val continuationContext: String,
        val popcornContentItems: List<PopcornContentItem>,
        val showSurvey: Boolean,
    ) : PopcornResult

    data class PopcornEnd(
        val userMessage: String,
        val showSurvey: Boolean,
    ) : PopcornResult

    object Unknown : PopcornResult
    data object PopcornError : PopcornResult
}
