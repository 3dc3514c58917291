package com.norrivan.data.repository

internal enum class PopcornResponseType(val value: String) {
    INTRO("intro"),
    STORY_MOVIES("story_movies"),
    STORY_TAGS("story_tags"),
    END("end"),
}
