/*
 * Draws a fixed-height, single-line button by passing click handling, shape, optional border and
 * container colors to ThrottledClickButton. The isEnabled flag picks both the container color,
 * through ButtonDefaults, and the color shared by the label and the optional leading icon. A
 * private preview shows the default button inside EpixTheme.
 */
package com.norrivan.presentation.components

import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.components.HorizontalSpacer8dp
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.background1

@Composable
fun EpixButton(
    text: String,
    modifier: Modifier = Modifier,
    maxWidth: Dp = dimensionResource(R.dimen.max_button_width),
    cornerRadius: Dp = dimensionResource(R.dimen.default_rounded_corner_size),
    hasBorder: Boolean = false,
    textStyle: TextStyle = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Normal, fontSize = 18.sp),
    enabledTextColor: Color = MaterialTheme.colorScheme.onSecondary,
    disabledTextColor: Color = accent2,
    backgroundColor: Color = MaterialTheme.colorScheme.secondary,
    disabledBackgroundColor: Color = background1,
    startDrawable: Int? = null,
    isEnabled: Boolean = true,
    doOnClick: () -> Unit,
) {
    // The label and the icon tint both use this one value, so they change color together when the
    // button is disabled.
    val textColor = if (isEnabled) enabledTextColor else disabledTextColor
    val shape = RoundedCornerShape(cornerRadius)
    // widthIn comes before fillMaxWidth, so the fill stops at maxWidth; with fillMaxWidth alone
    // the button would take the full width on wide screens.
    val buttonModifier = modifier
        .height(dimensionResource(R.dimen.default_button_height))
        .widthIn(min = 0.dp, max = maxWidth)
        .fillMaxWidth()
    // The border always uses the theme's secondary color, whatever backgroundColor is passed, and
    // it has no separate disabled color.
    val border = if (hasBorder) BorderStroke(1.dp, MaterialTheme.colorScheme.secondary) else null
    // Only container colors are set here, because the label color is applied directly on Text
    // below.
    val colors = ButtonDefaults.buttonColors(
        containerColor = backgroundColor,
        disabledContainerColor = disabledBackgroundColor,
    )
    ThrottledClickButton(
        enabled = isEnabled,
        shape = shape,
        border = border,
        colors = colors,
        modifier = buttonModifier,
        onClick = doOnClick,
    ) {
        // When startDrawable is null, no icon and no spacer are added, and the label sits alone.
        if (startDrawable != null) {
            Image(
                painter = painterResource(startDrawable),
                contentDescription = null,
                modifier = Modifier.size(15.dp),
                colorFilter = ColorFilter.tint(color = textColor)
            )
            HorizontalSpacer8dp()
        }
        // One line with an ellipsis keeps a long label from growing past the fixed height.
        Text(
            text = text,
            color = textColor,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = textStyle,
        )
    }
}

@FormFactorsPreviews
@Composable
private fun EpixButtonPreview() {
    EpixTheme {
        EpixButton(text = "Button", doOnClick = {})
    }
}
