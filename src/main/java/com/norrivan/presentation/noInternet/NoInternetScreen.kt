/*
 * Lays out the full-screen no-connection message as one vertical Column. The Column holds a spaced
 * title, a body whose wording depends on hasDownloads and, only when hasDownloads is true, a
 * button that calls navigateToMyList. The caller supplies both the flag and the navigation lambda,
 * and the screen holds no state of its own.
 */
package com.norrivan.presentation.noInternet

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer48dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.dismissButtonColor

/**
 * [Composable] in charge of displaying a dedicated UI when there is no internet in the app. It
 * displays a title and a body. If there are downloads, we can also see a button that takes us
 * to My List.
 */
@Composable
fun NoInternetScreen(
  hasDownloads: Boolean,
  navigateToMyList: () -> Unit,
  modifier: Modifier = Modifier,
) {
  // Children are stacked from the top. Each child overrides the Start alignment with
  // align(CenterHorizontally), so every element shown is centred.
  Column(
    modifier = modifier.fillMaxSize(),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start
  ) {
    VerticalSpacer48dp()
    Text(
      text = stringResource(R.string.no_network_connection_title_text),
      modifier = Modifier.align(Alignment.CenterHorizontally),
      style = TextStyle(
        color = accent2,
        fontSize = 28.sp,
        fontWeight = FontWeight.Medium,
        fontFamily = clanOt,
        lineHeight = 40.sp
      )
    )
    VerticalSpacer16dp()
    // The body picks between two strings based on hasDownloads. The 24dp horizontal padding and
    // centred TextAlign keep wrapped lines centred and away from the screen edges.
    Text(
      text = if (hasDownloads) {
        stringResource(R.string.no_network_connection_and_with_downloads_body_text)
      } else stringResource(R.string.no_network_connection_and_without_downloads_body_text),
      modifier = Modifier
        .align(Alignment.CenterHorizontally)
        .padding(horizontal = 24.dp),
      style = TextStyle(
        color = accent5,
        fontSize = 18.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = clanOt,
        textAlign = TextAlign.Center,
        lineHeight = 24.sp
      )
    )
    // Without downloads, both the 48dp spacer and the button are skipped, so the Column ends at
    // the body text.
    if (hasDownloads) {
      VerticalSpacer48dp()
      // maxWidth caps the button at 323dp, and a click calls navigateToMyList directly.
      EpixButton(
        text = stringResource(R.string.no_network_connection_bouton_text),
        maxWidth = 323.dp,
        enabledTextColor = accent2,
        backgroundColor = dismissButtonColor,
        modifier = Modifier.align(Alignment.CenterHorizontally),
        doOnClick = navigateToMyList
      )
    }
  }
}

/**
 * The preview sets hasDownloads to true so that the button branch is visible, and it wraps the
 * screen in EpixTheme.
 */
@Preview
@Composable
private fun NoInternetScreenPreview() {
  EpixTheme(
    content = {
      NoInternetScreen(
        hasDownloads = true,
        navigateToMyList = {}
      )
    }
  )
}
