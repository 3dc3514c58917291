/*
 * Sets up the activity's screen. It fixes the orientation, starts the in-app update manager, and
 * then renders MainScreen inside EpixTheme. MainScreen receives a predicate that turns navigation
 * routes into tracked view names. The update manager follows the activity lifecycle: it is
 * initialized and checked at launch, resumed in onResume, and its listener is removed in
 * onDestroy.
 */
package com.norrivan.presentation.main

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.NavDestination
import com.datadog.android.rum.tracking.ComponentPredicate
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.core.datadogTracking.TrackView
import com.norrivan.presentation.main.components.MainScreen
import com.norrivan.presentation.support.LayoutUtils
import com.norrivan.presentation.updates.InAppUpdateManager
import org.koin.android.ext.android.inject

class MainActivity : ComponentActivity() {
    private val inAppUpdateManager: InAppUpdateManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LayoutUtils.resetOrientation(this)

        // The manager is initialized with this activity before the launch check runs, so the check
        // has an activity to work with.
        inAppUpdateManager.initialize(this)
        inAppUpdateManager.checkForUpdateAtLaunch()

        // Every destination is accepted. Only the five menu routes get a view name.
        val componentPredicate = object : ComponentPredicate<NavDestination> {
            override fun accept(component: NavDestination): Boolean {
                return true
            }

            // For example, the route "live_channels" becomes TrackView.LIVE_TV.value, while
            // "login" or any unlisted route gives null.
            override fun getViewName(component: NavDestination): String? = when (component.route) {
                MenuRoute.HOME.value -> TrackView.HOME.value
                MenuRoute.SERIES.value -> TrackView.SERIES.value
                MenuRoute.MOVIES.value -> TrackView.MOVIES.value
                MenuRoute.LIVE_TV.value -> TrackView.LIVE_TV.value
                MenuRoute.MY_LIST.value -> TrackView.MY_LIST.value
                else -> null
            }
        }

        setContent {
            EpixTheme {
                MainScreen(componentPredicate)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        inAppUpdateManager.resumeUpdateIfNeeded()
    }

    override fun onDestroy() {
        super.onDestroy()
        inAppUpdateManager.unregisterListener()
    }
}
