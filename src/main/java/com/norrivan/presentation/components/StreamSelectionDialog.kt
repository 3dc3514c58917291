/*
 * Renders a full-screen overlay that lists streams and lets the user pick one or close it.
 * StreamSelectionDialog stacks three layers in a Box: a translucent backdrop that swallows clicks,
 * a scrolling column with one StreamOption per stream, and a close icon in the top-end corner.
 * Each option's look comes from the caller's data: a playlist URL equal to selectedStreamUrl is
 * tagged "Selected", and a URL found in streamUrlExceptionList turns the button red. Clicks go
 * straight to selectStream or onDialogClosed, so the dialog holds no selection state of its own.
 */
package com.norrivan.presentation.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.Icon
import androidx.compose.material3.ShapeDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norrivan.domain.playFlowActions.EpixStream
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.HorizontalSpacer16dp
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background3

import kotlinx.collections.immutable.ImmutableList

@Composable
fun StreamSelectionDialog(
    availableStreams: ImmutableList<EpixStream>,
    streamUrlExceptionList: ImmutableList<String>,
    onDialogClosed: () -> Unit,
    selectStream: (EpixStream) -> Unit,
    selectedStreamUrl: String,
    modifier: Modifier = Modifier,
) {
    // Remembered so the same source survives recomposition; it pairs with indication = null below
    // so tapping the backdrop shows no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // Consumes clicks so they don't reach the content behind the dialog
    Box(modifier = modifier
        .fillMaxSize()
        .clickable(interactionSource = interactionSource, indication = null) { }) {
        // The backdrop fades from 90% alpha at the top to 80% at the bottom, and 48dp of vertical
        // padding keeps the list clear of the screen edges.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        0.0f to background3.copy(0.9f),
                        1.0f to background3.copy(0.8f)
                    )
                )
                .padding(0.dp, 48.dp),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // With an empty list no column is composed, so only the backdrop and the close icon
            // appear. weight(1f) lets the column take the row's full width, and the 160dp
            // horizontal padding comes after verticalScroll, so it insets the scrolled content.
            if (availableStreams.isNotEmpty()) Column(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 160.dp, vertical = 0.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Options are composed eagerly with forEach rather than lazily, so every stream
                // gets a button at once. The exception flag is an exact string match of
                // playlistUrl against the list.
                availableStreams.forEach { stream ->
                    StreamOption(
                        stream = stream,
                        onItemClicked = selectStream,
                        selectedStreamUrl = selectedStreamUrl,
                        isOnExceptionList = streamUrlExceptionList.contains(stream.playlistUrl)
                    )
                }
            }
        }

        // Declared after the Row, so the icon is drawn on top of it within the Box. Its own
        // clickable takes the tap before the backdrop's empty handler can.
        Icon(
            painter = painterResource(id = R.drawable.ic_close),
            contentDescription = null,
            modifier = Modifier
                .align(Alignment.TopEnd)
                .padding(top = 26.dp, end = 26.dp)
                .size(18.dp)
                .clickable { onDialogClosed() },
            tint = accent5
        )
    }
}

@Composable
private fun StreamOption(
    stream: EpixStream,
    selectedStreamUrl: String,
    onItemClicked: (EpixStream) -> Unit,
    isOnExceptionList: Boolean,
    modifier: Modifier = Modifier
) {
    // Held per option; when true the stream id is drawn in medium weight instead of normal.
    var isFocused by remember { mutableStateOf(false) }
    // Only the enabled colours matter here, since the Button is left enabled: red marks an
    // exception stream, and otherwise the container is transparent so the gradient shows through.
    val buttonColors = ButtonColors(
        containerColor = if (isOnExceptionList) Color.Red else Color.Transparent,
        contentColor = Color.White,
        disabledContainerColor = Color.Transparent,
        disabledContentColor = Color.Transparent
    )
    Button(
        onClick = { onItemClicked(stream) },
        modifier = modifier
            .fillMaxWidth()
            .padding(8.dp),
        shape = ShapeDefaults.Small,
        colors = buttonColors,
        contentPadding = PaddingValues(6.dp, 6.dp)
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The label is the stream's id, while selection and exception checks both use
            // playlistUrl.
            Text(
                text = stream.id,
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = if (isFocused) FontWeight.Medium else FontWeight.Normal,
                fontFamily = clanOt,
                lineHeight = 20.sp,
            )
            // Selection wins over the exception tag. A stream that is both selected and on the
            // exception list shows "Selected" but keeps the red container set above.
            if (selectedStreamUrl == stream.playlistUrl) {
                HorizontalSpacer16dp()
                Text(
                    text = "Selected",
                    color = Color.White,
                    fontSize = 12.sp,
                    fontFamily = clanOt,
                    lineHeight = 16.sp,
                )
            } else {
                if (isOnExceptionList) {
                    HorizontalSpacer16dp()
                    Text(
                        text = "DRM exception",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontFamily = clanOt,
                        lineHeight = 16.sp,
                    )
                }
            }
        }
    }
}
