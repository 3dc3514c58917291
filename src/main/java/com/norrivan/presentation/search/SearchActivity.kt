package com.norrivan.presentation.search

import android.os.Bundle

import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.BoxWithConstraints

import com.norrivan.presentation.components.SetRequestedOrientation
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.parts.securedScreen.SecuredScreenActivity
import com.norrivan.presentation.search.components.SearchScreen

class SearchActivity : SecuredScreenActivity() {
    companion object {
        const val SEARCH_TERM = "searchTerm"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContent {
            EpixTheme {
                // BoxWithConstraints exposes maxWidth, the width actually available to the
                // content, which SetRequestedOrientation uses to choose this activity's
                // orientation.
                BoxWithConstraints {
                    SetRequestedOrientation(this@SearchActivity, maxWidth)
                    SearchScreen()
                }
            }
        }
    }
}
