/*
 * Holds two fixed composable lambdas. One draws the popcorn floating button's label in white. The
 * other places two PopcornFloatingButton instances inside a full-size Box. Each value is built
 * once, when the object is first used.
 */
package com.norrivan.presentation.home.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.clanOt

internal object `ComposableSingletons$PopcornFloatingButtonKt` {
    val `lambda$2109202836`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.popcorn_floating_button_text),
            color = Color.White,
            style = TextStyle(
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                fontFamily = clanOt,
                letterSpacing = 0.5.sp,
                lineHeight = 16.sp
            )
        )
    }

    val `lambda$252321687`: @Composable () -> Unit = {
        Box(modifier = Modifier.fillMaxSize()) {
            // Both instances get an empty lambda as their first argument, so they react to nothing
            // here.
            PopcornFloatingButton({}, Modifier, true)
            // The second instance is lifted 100dp from the bottom and gets false where the first
            // gets true, so both variants show at once.
            PopcornFloatingButton({}, Modifier.padding(bottom = 100.dp), false)
        }
    }
}
