/*
 * Renders a bordered card telling the user that an action is required, with a fixed heading plus
 * the title, description and call-to-action text taken from a RequiredAction. ActionRequired
 * chooses a phone layout, which stacks everything in one column ending in a full-width button, or
 * a tablet layout, which places the text in a weighted column beside a compact outlined clickable
 * label. Both layouts call the same onCTAClick callback when the call-to-action is tapped.
 * ActionRequiredSkeleton draws a grey placeholder card of a given height, with bars where the text
 * sits and one extra bar when isPhone is true.
 */
package com.norrivan.presentation.settings.profile.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norrivan.domain.model.RequiredAction
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.TabletPreviews
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentationcommon.components.HorizontalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.skeleton.EpixSkeleton
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.alertBackground
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.clanOt
import com.norrivan.presentationcommon.theme.skeletonLightBackground
import com.norrivan.presentationcommon.theme.unfocusedButtonColor

@Composable
fun ActionRequired(requiredAction: RequiredAction, onCTAClick: () -> Unit) {
    // The choice is re-evaluated whenever LocalConfiguration.current changes. How a configuration
    // maps to phone or tablet is decided by getDeviceType and isPhone.
    when (isPhone(getDeviceType(LocalConfiguration.current))) {
        true -> PhoneActionRequired(requiredAction, onCTAClick)
        false -> TabletActionRequired(requiredAction, onCTAClick)
    }
}

/**
 * There is no fillMaxWidth here, so the card's width comes from the caller's modifier or from its
 * content. The tablet layout, by contrast, always fills the width.
 */
@Composable
private fun PhoneActionRequired(
    action: RequiredAction,
    OnCTAClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Background and border come before padding in the chain, so the 24dp padding sits inside the
    // border instead of around it.
    Column(
        modifier = modifier
            .background(background2)
            .border(
                width = 1.dp,
                color = skeletonLightBackground,
                shape = RoundedCornerShape(size = 10.dp)
            )
            .padding(all = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The heading comes from a string resource rather than from the action, so it reads the
        // same for every RequiredAction.
        Text(
            text = stringResource(id = R.string.settings_profile_action_required),
            style = TextStyle(
                fontSize = 24.sp,
                lineHeight = 34.sp,
                fontFamily = clanOt,
                fontWeight = FontWeight.Medium,
                color = alertBackground
            )
        )

        VerticalSpacer16dp()

        Text(
            text = action.title,
            style = TextStyle(
                fontSize = 16.sp,
                lineHeight = 22.sp,
                fontFamily = clanOt,
                fontWeight = FontWeight.Medium,
                color = accent5
            )
        )

        VerticalSpacer16dp()

        Text(
            text = action.description,
            style = TextStyle(
                fontSize = 16.sp,
                lineHeight = 22.sp,
                fontFamily = clanOt,
                fontWeight = FontWeight.Normal,
                color = accent5
            )
        )

        VerticalSpacer24dp()

        // The button is always enabled, with a transparent fill and a border. Its label is the
        // action's cta text, and tapping it calls the callback passed into ActionRequired.
        EpixButton(
            text = action.cta,
            doOnClick = OnCTAClick,
            textStyle = TextStyle(
                fontSize = 18.sp,
                lineHeight = 24.sp,
                fontFamily = clanOt,
                fontWeight = FontWeight.Medium,
                color = accent5
            ),
            hasBorder = true,
            backgroundColor = Color.Transparent,
            isEnabled = true
        )

    }
}

/**
 * This is internal rather than private, so other code in the module can use the tablet card
 * directly without the device check.
 */
@Composable
internal fun TabletActionRequired(
    action: RequiredAction,
    OnCTAClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Padding is 32dp vertically and 40dp horizontally, wider than the phone's uniform 24dp.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(background2)
            .border(
                width = 1.dp,
                color = skeletonLightBackground,
                shape = RoundedCornerShape(size = 10.dp)
            )
            .padding(vertical = 32.dp, horizontal = 40.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = stringResource(id = R.string.settings_profile_action_required),
            style = TextStyle(
                fontSize = 24.sp,
                lineHeight = 34.sp,
                fontFamily = clanOt,
                fontWeight = FontWeight.Medium,
                color = alertBackground
            )
        )
        VerticalSpacer24dp()

        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // weight(1f) gives this column whatever width is left after the spacer and the
            // call-to-action label are measured. Long titles or descriptions therefore wrap
            // instead of pushing the label out of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // lineHeight equals fontSize here (18sp), so a wrapped title is set tighter than
                // the other texts.
                Text(
                    text = action.title,
                    style = TextStyle(
                        fontSize = 18.sp,
                        lineHeight = 18.sp,
                        fontFamily = clanOt,
                        fontWeight = FontWeight.Medium,
                        color = accent5
                    )
                )

                VerticalSpacer16dp()

                Text(
                    text = action.description,
                    style = TextStyle(
                        fontSize = 16.sp,
                        lineHeight = 22.sp,
                        fontFamily = clanOt,
                        fontWeight = FontWeight.Normal,
                        color = accent5
                    )
                )
            }

            HorizontalSpacer24dp()

            // align(CenterVertically) overrides the Row's Top alignment for this label only. The
            // border is applied before clickable, and clickable before padding, so the tap area
            // covers the whole outlined box, padding included. At the default font scale, a 22sp
            // line plus 8dp top and 8dp bottom padding needs about 38dp, which fits the fixed 40dp
            // height. maxLines = 1 keeps a long cta on one line.
            Text(
                text = action.cta,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .height(40.dp)
                    .border(
                        width = 1.dp,
                        color = accent1b,
                        shape = RoundedCornerShape(size = 4.dp)
                    )
                    .clickable(onClick = OnCTAClick)
                    .padding(start = 16.dp, end = 16.dp, top = 8.dp, bottom = 8.dp),
                style = TextStyle(
                    fontSize = 16.sp,
                    lineHeight = 22.sp,
                    fontFamily = clanOt,
                    fontWeight = FontWeight.Medium,
                    color = accent5
                ),
                maxLines = 1
            )

        }
    }

}


@TabletPreviews
@Composable
private fun ActionRequiredTabletPreview() {
    EpixTheme {

    }
}

@Composable
private fun ActionRequiredPhonePreview() {
    EpixTheme {

    }
}

/**
 * The caller's modifier goes to the outer placeholder, not to the Box. The Box stacks the bar
 * column on top of that placeholder, starting at its top-left corner.
 */
@Composable
fun ActionRequiredSkeleton(height: Dp, isPhone: Boolean, modifier: Modifier = Modifier) {
    Box(modifier = Modifier) {
        EpixSkeleton(
            modifier = modifier
                .border(
                    width = 1.dp,
                    color = skeletonLightBackground,
                    shape = RoundedCornerShape(size = 10.dp)
                )
                .fillMaxWidth()
                .height(height),
            shape = RoundedCornerShape(4.dp)
        )



        // The column's height is 24 + 30 + 16 + 20 + 16 + 42 + 24 = 172dp without the phone bar,
        // and 172 + 24 + 48 = 244dp with it. If the height argument is smaller than this, the Box
        // grows to fit the column rather than clipping it.
        Column(
            modifier = Modifier.padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Bar widths are fixed. The 345dp bars plus 48dp of horizontal padding need 393dp,
            // whatever the card's width.
            EpixSkeleton(
                modifier = Modifier
                    .height(30.dp)
                    .width(180.dp),
                shape = RoundedCornerShape(0.dp),
                color = unfocusedButtonColor
            )
            VerticalSpacer16dp()
            EpixSkeleton(
                modifier = Modifier
                    .height(20.dp)
                    .width(200.dp),
                shape = RoundedCornerShape(0.dp),
                color = unfocusedButtonColor
            )
            VerticalSpacer16dp()
            EpixSkeleton(
                modifier = Modifier
                    .height(42.dp)
                    .width(345.dp),
                shape = RoundedCornerShape(0.dp),
                color = unfocusedButtonColor
            )

            // The extra 48dp bar, placed after a 24dp gap, matches the phone layout's button,
            // which the tablet layout has no equivalent of below the text.
            if (isPhone) {
                VerticalSpacer24dp()
                EpixSkeleton(
                    modifier = Modifier
                        .height(48.dp)
                        .width(345.dp),
                    shape = RoundedCornerShape(0.dp),
                    color = unfocusedButtonColor
                )

            }

        }
    }

}
