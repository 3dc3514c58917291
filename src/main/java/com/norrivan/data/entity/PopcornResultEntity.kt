/*
 * Every field of the result is nullable, so callers must check each one; actions and items hold
 * PopcornActionEntity and PopcornDisplayItemEntity lists.
 */
package com.norrivan.data.entity

data class PopcornResultEntity(
    val userMessage: String?,
    val type: String?,
    val context: String?,
    val continuationContext: String?,
    val actions: List<PopcornActionEntity>?,
    val items: List<PopcornDisplayItemEntity>?,
    val showSurvey: Boolean?
)
