/*
 * Holds the login destination's two navigation arguments and converts them to and from a Bundle or
 * a SavedStateHandle under the keys "startPurchase" and "appleAuthCode". Both readers fall back to
 * the constructor defaults when a key is absent. They throw IllegalArgumentException when a key is
 * present but holds null. Both writers store both keys, so a write followed by a read returns the
 * same values.
 */
package com.norrivan.presentation.login

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * These defaults apply when the destination is reached without arguments.
 */
data class LoginFragmentArgs (
    val startPurchase: Boolean = false,
    val appleAuthCode: String = ""
) : NavArgs {
    /**
     * Both keys are written even when they hold their defaults.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("startPurchase", this.startPurchase)
        result.putString("appleAuthCode", this.appleAuthCode)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("startPurchase", this.startPurchase)
        result.set("appleAuthCode", this.appleAuthCode)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): LoginFragmentArgs {
            // The class loader is set before any key is read so that the bundle can unparcel its
            // contents with this app's classes.
            bundle.classLoader = LoginFragmentArgs::class.java.classLoader
            val __startPurchase : Boolean
            // For example, an empty bundle yields startPurchase false, and the appleAuthCode
            // default is used as well.
            if (bundle.containsKey("startPurchase")) {
                __startPurchase = bundle.getBoolean("startPurchase")
            } else {
                __startPurchase = false
            }
            val __appleAuthCode : String?
            if (bundle.containsKey("appleAuthCode")) {
                __appleAuthCode = bundle.getString("appleAuthCode")
                // A key that is present but holds null is rejected here instead of being replaced
                // by the default.
                if (__appleAuthCode == null) {
                    throw IllegalArgumentException("Argument \"appleAuthCode\" is marked as non-null but was passed a null value.")
                }
            } else {
                __appleAuthCode = ""
            }
            return LoginFragmentArgs(__startPurchase, __appleAuthCode)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): LoginFragmentArgs {
            // This is declared nullable because the handle's typed get can return null, and a
            // stored null Boolean is rejected below instead of becoming false.
            val __startPurchase : Boolean?
            if (savedStateHandle.contains("startPurchase")) {
                __startPurchase = savedStateHandle["startPurchase"]
                if (__startPurchase == null) {
                    throw IllegalArgumentException("Argument \"startPurchase\" of type boolean does not support null values")
                }
            } else {
                __startPurchase = false
            }
            val __appleAuthCode : String?
            if (savedStateHandle.contains("appleAuthCode")) {
                __appleAuthCode = savedStateHandle["appleAuthCode"]
                if (__appleAuthCode == null) {
                    throw IllegalArgumentException("Argument \"appleAuthCode\" is marked as non-null but was passed a null value")
                }
            } else {
                __appleAuthCode = ""
            }
            return LoginFragmentArgs(__startPurchase, __appleAuthCode)
        }
    }
}
