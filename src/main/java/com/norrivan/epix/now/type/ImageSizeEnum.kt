/*
 * Mirrors the GraphQL enum ImageSizeEnum, whose lowercase server names are also used as the Kotlin
 * constant names. safeValueOf resolves a string by exact match and falls back to UNKNOWN__ for
 * anything else, so a value added on the server later does not break parsing.
 */
package com.norrivan.epix.now.type

import com.apollographql.apollo.api.EnumType

enum class ImageSizeEnum(
  val rawValue: String,
) {
  large("large"),
  medium("medium"),
  small("small"),
  xlarge("xlarge"),
  xsmall("xsmall"),
  /**
   * This enum type was added or renamed in the backend. You need to upgrade to use it.
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    /**
     * Lists only the five values defined by the server; UNKNOWN__ is left out.
     */
    val type: EnumType = EnumType(
        name = "ImageSizeEnum",
        values = listOf(
            "large",
            "medium",
            "small",
            "xlarge",
            "xsmall"
        )
    )


    @Deprecated(message = "Use knownEntries instead", replaceWith = ReplaceWith("this.knownEntries"))
    fun knownValues(): Array<ImageSizeEnum> = knownEntries.toTypedArray()

    /**
     * Builds a new list on every access, in schema order, and excludes UNKNOWN__.
     */
    val knownEntries: List<ImageSizeEnum>
      get() = listOf(
          large,
          medium,
          small,
          xlarge,
          xsmall
      )

    /**
     * Matching is case-sensitive: "xlarge" gives xlarge, but "XLARGE" gives UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): ImageSizeEnum = entries.firstOrNull { it.rawValue ==
        rawValue } ?: UNKNOWN__
  }
}
