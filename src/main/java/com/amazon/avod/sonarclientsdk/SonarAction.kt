/*
 * Describes an action with a type, an optional content id and a duration.
 */
package com.amazon.avod.sonarclientsdk

interface SonarAction {
    enum class SonarActionType {
        LoadTest
    }

    val type: SonarActionType

    val contentId: String?

    val duration: Int
}
