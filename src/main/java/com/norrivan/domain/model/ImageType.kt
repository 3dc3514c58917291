/*
 * Each constant carries a lowercase string value; for example, STORY_ART maps to "story_art".
 */
package com.norrivan.domain.model

enum class ImageType(val value: String) {
    POSTER("poster"),
    STORY_ART("story_art"),
    HERO("hero")
}
