/*
 * Base for detail screens built on PlayableFragment that turns on the options menu and adds view
 * model toast messages to the inherited event handling.
 */
package com.norrivan.presentation.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.norrivan.presentation.core.PlayableFragment

abstract class BaseDetailsFragment : PlayableFragment() {

    abstract override val viewModel: MediaViewModel
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun listenToEvents() {
        super.listenToEvents()
        // Observed with the fragment as owner rather than its view, and a null message shows
        // nothing.
        viewModel.showToast.observe(this) {
            it?.run {
                Toast.makeText(context, this, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
