package com.norrivan.presentation.details.movie

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.viewinterop.AndroidView
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent2
import tv.belsario.api.RemoteButton

/**
 * ComposableSingletons class for storing composable lambdas.
 * This class is used to cache composable functions to improve performance
 * by avoiding recreation of lambda instances during recompositions.
 */
object ComposableSingletonsMovieDetailsScreenKt {
    /**
     * Lambda for rendering the IconButton in top bar actions, containing an AndroidView with RemoteButton
     */
    internal val lambda667041001: @Composable () -> Unit = {
        AndroidView(
            factory = {
                RemoteButton(it)
            },
            modifier = Modifier.size(dimensionResource(id = R.dimen.toolbar_icon_size))
        )
    }

    /**
     * Lambda for rendering the row of actions in the top bar
     * Adds an IconButton with the RemoteButton AndroidView
     */
    internal val lambdaNeg486033844 :  @Composable RowScope.() -> Unit = {
        IconButton(
            onClick = { },
            content = lambda667041001
        )
    }

    /**
     * Lambda for rendering the label of the proceed button
     * Displays text for proceeding with the download
     */
    internal val lambda1217857440 :  @Composable RowScope.() -> Unit = @Composable {
        // This lambda has a RowScope receiver so it can be passed as button content. It shares the
        // secondary colour and headlineSmall style with the add-to-queue label, so both buttons
        // read alike.
        Text(
            text = stringResource(id = R.string.download_only_on_wifi_proceed_button_text),
            color = MaterialTheme.colorScheme.secondary,
            style = MaterialTheme.typography.headlineSmall
        )
    }

    /**
     * Lambda for rendering the label of the add-to-queue button
     * Displays text for adding to the download queue
     */
    internal val lambdaNeg1678156254 :  @Composable RowScope.() -> Unit = @Composable {
        // Keep the colour and style the same as the proceed label; the two buttons are meant to
        // match.
        Text(
            text = stringResource(id = R.string.download_only_on_wifi_add_to_queue_button_text),
            color = MaterialTheme.colorScheme.secondary,
            style = MaterialTheme.typography.headlineSmall
        )
    }

    /**
     * Lambda for rendering the Wi-Fi only download error title
     * Displays error title for download on Wi-Fi with styling
     */
    internal val lambda593183463 :  @Composable () -> Unit = @Composable {
        // The title takes accent2 straight from the theme package, while the description below
        // resolves it through colorResource. copy() keeps the rest of displaySmall and only resets
        // the weight to Normal.
        Text(
            text = stringResource(id = R.string.download_only_on_wifi_error_title),
            color = accent2,
            style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Normal)
        )
    }

    /**
     * Lambda for rendering the Wi-Fi only download error description
     * Displays detailed error description for download on Wi-Fi
     */
    internal val lambdaNeg854823384 :  @Composable () -> Unit = @Composable {
        // fillMaxWidth gives the text the full row width, so TextAlign.Center centres it across
        // the dialog rather than inside a box only as wide as the text.
        Text(
            text = stringResource(id = R.string.download_only_on_wifi_error_description),
            modifier = Modifier.fillMaxWidth(),
            color = colorResource(id = com.norrivan.presentationcommon.R.color.accent2),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineSmall
        )
    }
}
