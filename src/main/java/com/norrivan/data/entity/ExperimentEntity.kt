/*
 * Holds a single nullable Startupvhome entry for experiment data.
 */
package com.norrivan.data.entity

data class ExperimentEntity(
    val startupvhome: Startupvhome?
)
