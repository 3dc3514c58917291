/*
 * Maps a raw Popcorn result entity onto one of the PopcornResult variants by matching its type
 * string against PopcornResponseType values. Each branch copies only the fields its variant needs.
 * Null strings, lists and flags are replaced with empty or false defaults, so the domain model
 * holds no nulls for them. Unmatched types collapse to a single Unknown value, and JvmName fixes
 * the Java-facing class name of this top-level function.
 */
@file:JvmName("PopcornDataRepositoryKt")

package com.norrivan.data.repository

import com.norrivan.data.entity.PopcornResultEntity
import com.norrivan.domain.model.popcorn.PopcornContentItem
import com.norrivan.domain.model.popcorn.PopcornIntroAction
import com.norrivan.domain.model.popcorn.PopcornResult
import com.norrivan.domain.model.popcorn.TagAction

/**
 * PopcornDataRepository applies this to the wrapper's result after a successful call.
 */
internal fun PopcornResultEntity.toDomain(): PopcornResult {
    // The match is exact and case-sensitive, so "Intro" or a null type falls through to Unknown.
    return when (type) {
        // Intro and tags both read the actions list but build different action types. Intro
        // actions drop the description.
        PopcornResponseType.INTRO.value -> {
            PopcornResult.Intro(
                userMessage = userMessage.orEmpty(),
                context = context.orEmpty(),
                popcornIntroActions = actions.orEmpty().map { entity ->
                    PopcornIntroAction(
                        text = entity.text,
                        emoji = entity.emoji,
                        continuationContext = entity.continuationContext,
                    )
                },
                showSurvey = showSurvey ?: false,
            )
        }

        // Story movies reads items instead of actions. It is the only variant here that keeps a
        // top-level continuationContext.
        PopcornResponseType.STORY_MOVIES.value -> {
            PopcornResult.PopcornContent(
                userMessage = userMessage ?: "",
                context = context ?: "",
                continuationContext = continuationContext ?: "",
                popcornContentItems = items.orEmpty().map { entity ->
                    PopcornContentItem(
                        id = entity.id,
                        resourceId = entity.resourceId,
                        shortName = entity.shortName,
                        type = entity.type,
                        imageUrl = entity.imageUrl,
                    )
                },
                showSurvey = showSurvey ?: false,
            )
        }

        // Tag actions keep the description alongside the emoji, text and continuation context.
        PopcornResponseType.STORY_TAGS.value -> {
            PopcornResult.PopcornTags(
                userMessage = userMessage.orEmpty(),
                context = context.orEmpty(),
                actions = actions.orEmpty().map { entity ->
                    TagAction(
                        emoji = entity.emoji,
                        text = entity.text,
                        description = entity.description,
                        continuationContext = entity.continuationContext,
                    )
                },
                showSurvey = showSurvey ?: false,
            )
        }

        // End keeps only the message and the survey flag, discarding the context and both lists.
        PopcornResponseType.END.value -> {
            PopcornResult.PopcornEnd(
                userMessage = userMessage ?: "",
                showSurvey = showSurvey ?: false
            )
        }

        else -> {
            // Unknown carries no data, so an unrecognised response's message and survey flag are
            // lost.
            PopcornResult.Unknown
        }
    }
}
