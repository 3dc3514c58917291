/*
 * Carries the change-plan destination's two string arguments and moves them to and from a Bundle
 * or a SavedStateHandle under the keys "provider" and "changePlanNotSupportedReason". Each reader
 * treats an absent key as an empty string. A key that is present but holds null makes the reader
 * throw IllegalArgumentException. As a result, toBundle followed by fromBundle gives back an equal
 * object.
 */
package com.norrivan.presentation.subscriptions.changePlan

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * Both fields default to empty strings, which matches what the readers produce for absent keys.
 */
data class ChangePlanFragmentArgs(
    val provider: String = "",
    val changePlanNotSupportedReason: String = ""
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("provider", this.provider)
        result.putString("changePlanNotSupportedReason", this.changePlanNotSupportedReason)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("provider", this.provider)
        result.set("changePlanNotSupportedReason", this.changePlanNotSupportedReason)
        return result
    }

    companion object {
        @JvmStatic
        @Suppress("CAST_NEVER_SUCCEEDS")
        fun fromBundle(bundle: Bundle): ChangePlanFragmentArgs {
            // Sets the class loader on the bundle before any value is read from it.
            bundle.classLoader = ChangePlanFragmentArgs::class.java.classLoader
            val __provider : String
            // containsKey separates a missing key from a null one. An empty bundle yields ("",
            // ""), while a bundle holding provider mapped to null throws.
            if (bundle.containsKey("provider")) {
                __provider = bundle.getString("provider") ?: throw IllegalArgumentException("Argument \"provider\" is marked as non-null but was passed a null value.")
            } else {
                __provider = ""
            }
            val __changePlanNotSupportedReason : String
            if (bundle.containsKey("changePlanNotSupportedReason")) {
                __changePlanNotSupportedReason = bundle.getString("changePlanNotSupportedReason") ?: throw IllegalArgumentException("Argument \"changePlanNotSupportedReason\" is marked as non-null but was passed a null value.")
            } else {
                __changePlanNotSupportedReason = ""
            }
            return ChangePlanFragmentArgs(__provider, __changePlanNotSupportedReason)
        }

        @JvmStatic
        @Suppress("CAST_NEVER_SUCCEEDS")
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ChangePlanFragmentArgs {
            // Declared nullable so it can take the result of get. The null branch throws, so the
            // elvis fallbacks in the final constructor call only satisfy the type and never supply
            // a value.
            val  __provider : String?
            if (savedStateHandle.contains("provider")) {
                __provider = savedStateHandle.get<String?>("provider")
                if (__provider == null) {
                    throw IllegalArgumentException("Argument \"provider\" is marked as non-null but was passed a null value")
                }
            } else {
                __provider = ""
            }
            val  __changePlanNotSupportedReason : String?
            if (savedStateHandle.contains("changePlanNotSupportedReason")) {
                __changePlanNotSupportedReason = savedStateHandle.get<String?>("changePlanNotSupportedReason")
                if (__changePlanNotSupportedReason == null) {
                    throw IllegalArgumentException("Argument \"changePlanNotSupportedReason\" is marked as non-null but was passed a null value")
                }
            } else {
                __changePlanNotSupportedReason = ""
            }
            return ChangePlanFragmentArgs(__provider ?: "", __changePlanNotSupportedReason ?: "")
        }
    }
}
