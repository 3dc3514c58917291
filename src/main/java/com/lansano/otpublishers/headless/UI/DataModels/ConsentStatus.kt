/*
 * Maps integer consent codes to a status: 0 is Deny, 1 is Grant, any other value NoToggle.
 */
package com.lansano.otpublishers.headless.UI.DataModels

enum class ConsentStatus {
    Grant,
    Deny,
    NoToggle;

    companion object StatusFactory {
        fun fromCode(code: Int): ConsentStatus {
            return when (code) {
                0 -> Deny
                1 -> Grant
                else -> NoToggle
            }
        }
    }

}
