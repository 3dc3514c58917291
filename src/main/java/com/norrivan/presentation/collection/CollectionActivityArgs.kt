/*
 * Carries CollectionActivity's navigation arguments between this data class and the two Android
 * containers, Bundle and SavedStateHandle, under the keys "id" and "title". toBundle and
 * toSavedStateHandle always write both keys. fromBundle and fromSavedStateHandle read the keys
 * back: they throw when id is absent or null, and they fall back to an empty title when title is
 * absent. Because both keys are always written, a round trip through either pair gives back an
 * equal object.
 */
package com.norrivan.presentation.collection

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * The arguments CollectionActivity reads with navArgs(): the collection id its callers put under
 * CollectionActivity.ID, and a title that no caller passes yet (empty until the view model loads
 * the collection's own title).
 */
data class CollectionActivityArgs(
    val id: String,
    val title: String = "",
) : NavArgs {
    fun toBundle(): Bundle {
        val __result = Bundle()
        __result.putString("id", this.id)
        __result.putString("title", this.title)
        return __result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val __result = SavedStateHandle()
        __result["id"] = this.id
        __result["title"] = this.title
        return __result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CollectionActivityArgs {
            // The class loader is set before any read, so any parcelled contents of the bundle are
            // resolved with this class's loader.
            bundle.classLoader = CollectionActivityArgs::class.java.classLoader
            val __id : String?
            if (bundle.containsKey("id")) {
                __id = bundle.getString("id")
                if (__id == null) {
                    throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            val __title : String?
            if (bundle.containsKey("title")) {
                __title = bundle.getString("title")
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value.")
                }
            } else {
                __title = ""
            }
            return CollectionActivityArgs(
                id = __id,
                title = __title
            )
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): CollectionActivityArgs {
            // Follows the same rules as fromBundle, read from saved state: id is required and
            // non-null, and title defaults to an empty string.
            val __id : String?
            if (savedStateHandle.contains("id")) {
                __id = savedStateHandle["id"]
                if (__id == null) {
                    throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            val __title : String?
            if (savedStateHandle.contains("title")) {
                __title = savedStateHandle["title"]
                if (__title == null) {
                    throw IllegalArgumentException("Argument \"title\" is marked as non-null but was passed a null value")
                }
            } else {
                __title = ""
            }
            return CollectionActivityArgs(
                id = __id,
                title = __title
            )
        }
    }
}
