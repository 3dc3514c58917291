/*
 * Holds the search term navigation argument and converts it to and from a Bundle and a
 * SavedStateHandle under the key "search_term". Both readers treat a missing key as an empty term
 * and a key that is present but null as an error. Each writer always stores the key, so a round
 * trip returns an equal value.
 */
package com.norrivan.presentation.search

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class SearchActivityArgs(
    val searchTerm: String = "",
) : NavArgs {
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putString("search_term", this.searchTerm)
        return __result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val __result = SavedStateHandle()
        __result["search_term"] = this.searchTerm
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchActivityArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = SearchActivityArgs::class.java.classLoader
            val __searchTerm : String?
            if (bundle.containsKey("search_term")) {
                __searchTerm = bundle.getString("search_term")
                if (__searchTerm == null) {
                    throw IllegalArgumentException("Argument \"search_term\" is marked as non-null but was passed a null value.")
                }
            } else {
                __searchTerm = ""
            }
            return SearchActivityArgs(
                searchTerm = __searchTerm
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): SearchActivityArgs {
            val __searchTerm : String?
            if (savedStateHandle.contains("search_term")) {
                // This applies the same three cases as fromBundle, but reads from the
                // SavedStateHandle with no class loader step.
                __searchTerm = savedStateHandle["search_term"]
                if (__searchTerm == null) {
                    throw IllegalArgumentException("Argument \"search_term\" is marked as non-null but was passed a null value")
                }
            } else {
                __searchTerm = ""
            }
            return SearchActivityArgs(
                searchTerm = __searchTerm
            )
        }
    }
}
