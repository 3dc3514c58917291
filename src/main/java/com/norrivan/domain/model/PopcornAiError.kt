/*
 * A throwable whose data-class equality compares only its message.
 */
package com.norrivan.domain.model

data class PopcornAiError(override val message: String) : Throwable()
