/*
 * Declares a single input option, View, for GoAdFree reporting.
 */
package com.amazon.avod.qos.reporter

enum class GoAdFreeInputOption {
    View
}
