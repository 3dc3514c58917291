/*
 * Holds the title and synopsis that SeriesPlayhead keeps as its resumeData.
 */
package com.norrivan.domain.model

data class SeriesResumeData(
    val title: String,
    val synopsis: String,
)
