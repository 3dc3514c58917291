/*
 * Holds three composable lambdas for the details top app bar: a back-arrow icon, a cast button
 * that hosts an Android view, and a sample rendering of DetailsTopAppBarContent. Each is stored in
 * a val, so it is created once when the object initializes and reused on every call.
 */
package com.norrivan.presentation.details.topAppBar.components

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.viewinterop.AndroidView
import com.norrivan.presentation.R
import com.norrivan.presentation.details.topAppBar.DetailsTopAppBarContract
import tv.belsario.api.RemoteButton

internal object ComposableSingletonsDetailsTopAppBarContentKt {
  /**
   * The tint follows the theme's onBackground color, and the content description comes from the
   * shared common module's strings rather than this module's R.
   */
  internal val lambda_1: @Composable () -> Unit = {
        Icon(
                    painter = painterResource(id = R.drawable.ic_back_arrow),
                    contentDescription = stringResource(id =
                        com.norrivan.presentationcommon.R.string.back_content_description),
                    tint = MaterialTheme.colors.onBackground
                )
  }

  /**
   * The AndroidView factory builds RemoteButton from the composition's Context, and its size is
   * fixed by the toolbar_icon_size dimension.
   */
  internal val lambda_2: @Composable () -> Unit = {
              // Belsario cast button hosted as a classic Android view
              AndroidView(
                  factory = {
                      RemoteButton(it)
                  },
                  modifier = Modifier.size(dimensionResource(id = R.dimen.toolbar_icon_size))
              )
  }

  /**
   * Uses a default state and a no-op setAction, so any action raised here has no effect.
   */
  internal val lambda_3: @Composable () -> Unit = {
        DetailsTopAppBarContent(
                    state = DetailsTopAppBarContract.DetailsTopAppBarState(),
                    setAction = {},
                    mediaTitle = "Media Title",
                    showBackButton = true
                )
  }
}
