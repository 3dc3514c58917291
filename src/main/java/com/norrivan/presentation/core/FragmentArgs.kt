/*
 * Lets a type carry a fragment together with its argument bundle and show it in an activity. Both
 * public launch overloads go through the private one. That one attaches the arguments and then
 * replaces the container's content, by default the page container, and can add the change to the
 * back stack.
 */
package com.norrivan.presentation.core

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.norrivan.presentation.R

interface FragmentArgs {
    val args: Bundle
    val fragment: Fragment

    fun launch(activity: AppCompatActivity, container: Int = R.id.page_container, addToBackStack: Boolean = true) =
        launch(activity.supportFragmentManager, container, addToBackStack)

    fun launch(activity: FragmentActivity, container: Int = R.id.page_container, addToBackStack: Boolean = true) =
        launch(activity.supportFragmentManager, container, addToBackStack)

    fun remove(activity: FragmentActivity) {
        activity.supportFragmentManager.beginTransaction()
            .remove(fragment)
            .commit()
    }

    private fun launch(supportFragmentManager: FragmentManager, container: Int, addToBackStack: Boolean) {
        // The bundle is attached before the transaction commits, so the fragment has it when it is
        // created.
        fragment.arguments = args
        supportFragmentManager.beginTransaction().apply {
            replace(container, fragment)
            // The entry is added with no name.
            if (addToBackStack) addToBackStack(null)
        }.commit()
    }
}
