/*
 * Groups a list of error detail messages under the source that reported them.
 */
package com.norrivan.domain.model

data class Error(val source: String, val details: List<String>)
