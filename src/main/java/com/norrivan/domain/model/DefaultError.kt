/*
 * A Throwable whose message comes from its constructor, so equality compares only that message.
 */
package com.norrivan.domain.model

data class DefaultError (override val message: String) : Throwable()
