/*
 * Carries the movie details arguments: a required id, a DetailsType that defaults to MOVIE and an
 * Action that defaults to NAVIGATE. toBundle and toSavedStateHandle write them under the keys
 * "id", "type" and "action". fromBundle and fromSavedStateHandle read those keys back with the
 * same defaults, so writing and then reading yields an equal data-class instance as long as
 * DetailsType and Action are Parcelable or Serializable. Reading rejects a missing id and any key
 * that is present with a null value; an absent type or action takes its default. For example, a
 * bundle holding only id "42" gives MovieDetailsActivityArgs("42", MOVIE, NAVIGATE).
 */
package com.norrivan.presentation.details.movie

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.norrivan.presentationcommon.DetailsType
import com.norrivan.presentation.main.Action
import java.io.Serializable

/**
 * Navigation arguments for the movie details screen, read by its fragments from the activity's
 * intent (the extras "id", "type" and "action" that the callers put). Written in the form of
 * SeriesDetailsActivityArgs, without the season.
 */
data class MovieDetailsActivityArgs(
    val id: String,
    val type: DetailsType = DetailsType.MOVIE,
    val action: Action = Action.NAVIGATE
) : NavArgs {
    /**
     * Each call builds a fresh Bundle; id is always written, since the property is a non-null
     * String.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("id", this.id)
        // Checked at runtime. If DetailsType is neither Parcelable nor Serializable, "type" is not
        // written at all, and fromBundle then falls back to SERIES.
        if (Parcelable::class.java.isAssignableFrom(DetailsType::class.java)) {
            // Parcelable is checked first, so a class that implements both interfaces is stored as
            // Parcelable; the cast cannot fail once the check has passed.
            result.putParcelable("type", this.type as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DetailsType::class.java)) {
            result.putSerializable("type", this.type as Serializable)
        }
        // Same rule as for "type": if Action is neither Parcelable nor Serializable, "action" is
        // left out and reads back as NAVIGATE.
        if (Parcelable::class.java.isAssignableFrom(Action::class.java)) {
            result.putParcelable("action", this.action as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Action::class.java)) {
            result.putSerializable("action", this.action as Serializable)
        }
        return result
    }

    /**
     * Uses the same keys and the same branch order as toBundle, but stores the values in a new
     * SavedStateHandle.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("id", this.id)
        if (Parcelable::class.java.isAssignableFrom(DetailsType::class.java)) {
            result.set("type", this.type as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(DetailsType::class.java)) {
            result.set("type", this.type as Serializable)
        }
        if (Parcelable::class.java.isAssignableFrom(Action::class.java)) {
            result.set("action", this.action as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Action::class.java)) {
            result.set("action", this.action as Serializable)
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MovieDetailsActivityArgs {
            // Parcelable values are unpacked with this class loader. Without it, they may fail to
            // load when the bundle comes from another process or was restored.
            bundle.setClassLoader(MovieDetailsActivityArgs::class.java.classLoader)
            val id: String?
            if (bundle.containsKey("id")) {
                // Bundle.getString also returns null when the value stored under "id" is not a
                // String, so that case hits the same null error.
                id = bundle.getString("id")
                if (id == null) {
                    throw java.lang.IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw java.lang.IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            val type: DetailsType
            if (bundle.containsKey("type")) {
                // If DetailsType implements neither interface, a present "type" key throws
                // UnsupportedOperationException instead of being read.
                if (Parcelable::class.java.isAssignableFrom(DetailsType::class.java) || Serializable::class.java.isAssignableFrom(
                        DetailsType::class.java
                    )
                ) {
                    // A value of another type under "type" fails here with ClassCastException.
                    // Only a null value gets the IllegalArgumentException.
                    type = bundle["type"] as DetailsType?
                        ?: throw java.lang.IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.")
                } else {
                    throw java.lang.UnsupportedOperationException(DetailsType::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // An absent "type" key gives MOVIE, the same default the constructor uses.
                type = DetailsType.MOVIE
            }
            val action: Action
            if (bundle.containsKey("action")) {
                if (Parcelable::class.java.isAssignableFrom(Action::class.java) || Serializable::class.java.isAssignableFrom(
                        Action::class.java
                    )
                ) {
                    // A null value under "action" throws, and a value of another class fails the
                    // cast before that.
                    action = bundle["action"] as Action?
                        ?: throw java.lang.IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value.")
                } else {
                    throw java.lang.UnsupportedOperationException(Action::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                // An absent "action" key gives NAVIGATE.
                action = Action.NAVIGATE
            }
            // id is smart-cast to String here, because both null paths above have already thrown.
            return MovieDetailsActivityArgs(id, type, action)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): MovieDetailsActivityArgs {
            // Mirrors fromBundle: a missing id throws, null values throw, and an absent type or
            // action takes MOVIE or NAVIGATE.
            val id: String?
            if (savedStateHandle.contains("id")) {
                // The value is cast to String on assignment, so a non-String value throws
                // ClassCastException here.
                id = savedStateHandle["id"]
                if (id == null) {
                    throw IllegalArgumentException("Argument \"id\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"id\" is missing and does not have an android:defaultValue")
            }
            val type: DetailsType?
            if (savedStateHandle.contains("type")) {
                if (Parcelable::class.java.isAssignableFrom(DetailsType::class.java) || Serializable::class.java.isAssignableFrom(
                        DetailsType::class.java
                    )
                ) {
                    // The typed get is inferred as DetailsType?, so a value of another class fails
                    // on the cast at this assignment.
                    type = savedStateHandle["type"]
                    if (type == null) {
                        throw IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value")
                    }
                } else {
                    throw UnsupportedOperationException(DetailsType::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                type = DetailsType.MOVIE
            }
            val action: Action?
            if (savedStateHandle.contains("action")) {
                if (Parcelable::class.java.isAssignableFrom(Action::class.java) || Serializable::class.java.isAssignableFrom(
                        Action::class.java
                    )
                ) {
                    action = savedStateHandle["action"]
                    if (action == null) {
                        throw IllegalArgumentException("Argument \"action\" is marked as non-null but was passed a null value")
                    }
                } else {
                    throw UnsupportedOperationException(Action::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
            } else {
                action = Action.NAVIGATE
            }
            // type and action are declared nullable but are smart-cast to non-null here, because
            // every null path has thrown, so the constructor accepts them.
            return MovieDetailsActivityArgs(id, type, action)
        }
    }
}
