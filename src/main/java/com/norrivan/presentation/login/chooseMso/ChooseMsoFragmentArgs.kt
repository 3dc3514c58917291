/*
 * Carries one boolean navigation argument for the screen and converts it to and from a Bundle or a
 * SavedStateHandle under the key "shouldAddTopPadding". Both read paths fall back to true when the
 * key is absent, which matches the constructor default, so a missing argument and a
 * default-constructed instance agree.
 */
package com.norrivan.presentation.login.chooseMso

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class ChooseMsoFragmentArgs(
    val shouldAddTopPadding: Boolean = true
) : NavArgs {
    /**
     * Writes the flag under the same key that fromBundle reads, so a round trip restores the
     * value.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("shouldAddTopPadding", this.shouldAddTopPadding)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("shouldAddTopPadding", this.shouldAddTopPadding)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChooseMsoFragmentArgs {
            bundle.setClassLoader(ChooseMsoFragmentArgs::class.java.classLoader)
            val __shouldAddTopPadding : Boolean
            if (bundle.containsKey("shouldAddTopPadding")) {
                __shouldAddTopPadding = bundle.getBoolean("shouldAddTopPadding")
            } else {
                __shouldAddTopPadding = true
            }
            return ChooseMsoFragmentArgs(__shouldAddTopPadding)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): ChooseMsoFragmentArgs {
            val __shouldAddTopPadding : Boolean?
            if (savedStateHandle.contains("shouldAddTopPadding")) {
                __shouldAddTopPadding = savedStateHandle["shouldAddTopPadding"]
                // A key that is present but holds null is rejected instead of defaulted, so only
                // an absent key yields true.
                if (__shouldAddTopPadding == null) {
                    throw IllegalArgumentException("Argument \"shouldAddTopPadding\" of type boolean does not support null values")
                }
            } else {
                __shouldAddTopPadding = true
            }
            return ChooseMsoFragmentArgs(__shouldAddTopPadding)
        }
    }
}
