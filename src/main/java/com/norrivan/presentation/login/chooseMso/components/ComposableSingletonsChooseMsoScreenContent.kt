/*
 * Holds fixed composable lambdas for the choose-MSO screen: a search hint text, a leading search
 * image, a close icon, a footer text with a RowScope receiver, and a full ChooseMsoScreenContent
 * drawn from a default state. Each value is created once, when the object is first used, and can
 * be passed wherever the screen takes that piece of UI as a parameter.
 */
package com.norrivan.presentation.login.chooseMso.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norrivan.presentation.R
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3

internal object `ComposableSingletons$ChooseMsoScreenContentKt` {
    val `lambda$-1681094733`: @Composable () -> Unit = {
        Text(
            text = stringResource(R.string.choose_mso_search_hint_text),
            color = accent3,
            style = MaterialTheme.typography.bodyLarge.copy(
                fontSize = 18.sp,
                fontWeight = FontWeight.Normal,
                lineHeight = 18.sp
            )
        )
    }

    val `lambda$-733927790`: @Composable () -> Unit = {
        Image(
            painter = painterResource(R.drawable.ic_search),
            contentDescription = stringResource(R.string.actionBar_search),
            modifier = Modifier
                .padding(
                    start = dimensionResource(R.dimen.mso_search_text_leading_icon_padding_end),
                    end = 24.dp
                )
                .size(23.dp)
        )
    }

    val `lambda$1074845788`: @Composable () -> Unit = {
        Icon(Icons.Filled.Close, contentDescription = null, tint = accent2)
    }

    /**
     * The RowScope receiver means this lambda can only be placed where a Row-scoped slot is
     * expected, unlike the other lambdas here.
     */
    val `lambda$-480750154`: @Composable RowScope.() -> Unit = {
        Text(
            text = stringResource(R.string.choose_mso_footer_second_text),
            color = accent1b,
            style = MaterialTheme.typography.titleLarge
        )
    }

    val `lambda$-1497001683`: @Composable () -> Unit = {
        ChooseMsoScreenContent(ChooseMsoContract.ChooseMsoState(), {})
    }
}
