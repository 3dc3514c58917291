/*
 * The two tags that can describe the value of a metric attribute.
 */
package com.norrivan.domain.model

enum class MetricAttributeType {
    String,
    Boolean,
    }
