/*
 * Hosts the search screen as its own secured activity and draws the main top app bar above it in a
 * column. The screen never draws its bar itself. It passes TopAppBarState values up through
 * setTopAppBarState into state that this activity owns and MainTopAppBar reads. The initial search
 * term comes from an intent extra, and choosing a result opens movie or series details.
 */
package com.norrivan.presentation.search

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.compose.rememberNavController
import com.norrivan.presentation.main.topAppBar.components.MainTopAppBar
import com.norrivan.presentation.settings.components.TopAppBarState

import com.norrivan.domain.model.CollectionItemType
import com.norrivan.presentation.components.SetRequestedOrientation
import com.norrivan.presentation.components.utils.navigateToDetails
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.parts.securedScreen.SecuredScreenActivity
import com.norrivan.presentation.search.components.SearchScreen

class SearchActivity : SecuredScreenActivity() {
    companion object {
        /**
         * Intent extra key for the initial query. When the extra is absent, orEmpty in onCreate
         * turns the missing value into an empty string.
         */
        const val SEARCH_TERM = "searchTerm"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            EpixTheme {
                BoxWithConstraints {
                    // BoxWithConstraints supplies the available maxWidth that is handed to
                    // SetRequestedOrientation together with this activity.
                    SetRequestedOrientation(this@SearchActivity, maxWidth)
                    // The screen hands its bar (the search field) to its host; this activity is the host.
                    val topAppBarState = remember { mutableStateOf(TopAppBarState()) }
                    // The bar is placed first so it sits above the screen content in the column.
                    Column {
                    // The nav controller is remembered inside this activity's composition. It does
                    // not belong to any other screen's navigation graph.
                    MainTopAppBar(navController = rememberNavController(), topAppBarState = topAppBarState)
                    // Each setTopAppBarState call replaces the whole state value, which recomposes
                    // MainTopAppBar. navigateBack finishes the activity instead of popping a
                    // navigation stack.
                    SearchScreen(
                        setTopAppBarState = { topAppBarState.value = it },
                        navigateToMovieDetails = { navigateToDetails(it, CollectionItemType.MOVIE, this@SearchActivity) },
                        navigateToSeriesDetails = { navigateToDetails(it, CollectionItemType.SERIES, this@SearchActivity) },
                        navigateBack = { finish() },
                        searchTerm = intent.getStringExtra(SEARCH_TERM).orEmpty()
                    )
                    }
                }
            }
        }
    }
}
