/*
 * Holds exactly one non-null PopcornResultEntity under the result field.
 */
package com.norrivan.data.entity

data class PopcornResponseWrapper(
    val result: PopcornResultEntity
)
