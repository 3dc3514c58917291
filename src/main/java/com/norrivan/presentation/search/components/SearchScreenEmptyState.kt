/*
 * Renders the search screen's no-results message as a horizontally centered column: a fixed title
 * from resources, a 16dp gap, then the caller's own explanation text. Font sizes and line heights
 * come from dimension resources, and a preview shows the layout inside the app theme.
 */
package com.norrivan.presentation.search.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.clanOt

/**
 * The text parameter fills only the second line; the title is always the same resource string.
 */
@Composable
fun SearchScreenEmptyState(
    text: String,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .padding(top = 64.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title is held to one line and truncated with an ellipsis rather than wrapping.
        Text(
            text = stringResource(id = R.string.search_no_result_text),
            color = accent2,
            fontSize = dimensionResource(id = R.dimen.search_error_message_title_size).value.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = clanOt,
            lineHeight = 42.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        VerticalSpacer16dp()
        // The explicit lineHeight overrides the one in the copied displayMedium style.
        Text(
            text = text,
            color = accent2,
            style = MaterialTheme.typography.displayMedium.copy(
                fontSize = dimensionResource(id = R.dimen.search_error_message_font_size).value.sp,
                fontWeight = FontWeight.Normal
            ),
            textAlign = TextAlign.Center,
            lineHeight = dimensionResource(id = R.dimen.search_error_message_line_height).value.sp
        )
    }
}

@Preview(showBackground = true, backgroundColor = 0x00000000)
@Composable
private fun EmptyStatePreview() {
    EpixTheme {
        // The preview passes the title string as the body, so both lines show the same words.
        SearchScreenEmptyState(text = stringResource(R.string.search_no_result_text))

    }
}
