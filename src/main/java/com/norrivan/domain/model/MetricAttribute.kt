/*
 * Name-value pair for a metric whose value is untyped; the type tag defaults to String.
 */
package com.norrivan.domain.model

data class MetricAttribute(
    val name: String,
    val value: Any,
    val type: MetricAttributeType = MetricAttributeType.String
)
