/*
 * Lists the status values, each paired with its lowercase string form.
 */
package com.norrivan.domain

enum class StatusValueType(val value: String) {
    OPERATIONAL("operational"),
    NOT_SUPPORTED("not_supported")
}
