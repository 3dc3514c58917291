package com.norrivan.presentation.amazonPlayer.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2

/**
 * SliderState is experimental in Material3, hence the opt-in. Track and fill are both 2dp high, so
 * the bar draws no thumb.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal val sliderOverlayContent: @Composable (SliderState) -> Unit = { state ->
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(2.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Box draws later children on top, so this faint track must stay before the fill.
        Box(
            Modifier
                .fillMaxWidth()
                .height(2.dp)
                .background(accent2.copy(alpha = 0.3f), RoundedCornerShape(1.dp))
        )

        // Fill width is value divided by the range end. For example, 30 in 0..120 fills 0.25. It
        // tracks the thumb only when the range starts at 0.
        Box(
            Modifier
                .fillMaxWidth(state.value / state.valueRange.endInclusive)
                .height(2.dp)
                .background(accent1b, RoundedCornerShape(1.dp))
        )
    }
}
