/*
 * Base fragment for media detail screens. It hands lifecycle and configuration events to a view
 * model that each subclass supplies. It also flips the activity's toolbar ViewSwitcher between a
 * logo and a title, deferring each flip to the main looper.
 */
package com.norrivan.presentation.details

import android.content.Context
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import android.widget.ViewSwitcher
import androidx.fragment.app.Fragment
import com.apptentive.android.sdk.Apptentive
import com.norrivan.presentation.R
import com.norrivan.presentation.feedback.ApptentiveEvents

abstract class MediaFragment : Fragment() {
    protected abstract val viewModel: MediaViewModel

    override fun onResume() {
        super.onResume()
        if (viewModel.shouldAskForFeedback()) {
            // The cast needs an attached fragment, which holds during onResume.
            Apptentive.engage(
                context as Context,
                ApptentiveEvents.MOVIE_WATCHED.eventName
            )
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The view model receives the raw Configuration.orientation value.
        viewModel.setOrientation(newConfig.orientation)
    }

    protected fun showTitleInToolBar() {
        // Only switch when the title is not already displayed
        val needsTransition = activity
            ?.findViewById<ViewSwitcher>(R.id.viewSwitcher)?.currentView?.id != R.id.movieTitleContainer

        if (needsTransition) {
            // The flip runs on a later main-looper pass, so the activity and switcher are looked
            // up again there, and the call does nothing if either is gone by then.
            Handler(Looper.getMainLooper()).post {
                activity
                    ?.findViewById<ViewSwitcher>(R.id.viewSwitcher)?.showPrevious()
            }
        }
    }

    protected fun showLogoInToolbar() {
        // Only switch when the logo is not already displayed
        val needsTransition = activity
            ?.findViewById<ViewSwitcher>(R.id.viewSwitcher)?.currentView?.id == R.id.movieTitleContainer

        if (needsTransition) {
            // On a two-child ViewSwitcher, showPrevious moves to the other child, so the same call
            // serves both directions.
            Handler(Looper.getMainLooper()).post {
                activity
                    ?.findViewById<ViewSwitcher>(R.id.viewSwitcher)?.showPrevious()
            }
        }
    }
}
