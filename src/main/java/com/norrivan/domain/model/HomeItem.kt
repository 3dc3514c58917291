/*
 * Declares a single contract: every implementer exposes a string id.
 */
package com.norrivan.domain.model

interface HomeItem {
    val id: String
}
