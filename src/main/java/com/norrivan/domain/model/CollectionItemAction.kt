/*
 * Pairs each item action with its lowercase string form, navigate or play.
 */
package com.norrivan.domain.model

enum class CollectionItemAction(val value: String) {
    NAVIGATE("navigate"),
    PLAY("play");
}
