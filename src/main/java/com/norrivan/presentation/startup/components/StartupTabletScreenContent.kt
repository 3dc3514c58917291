/*
 * Draws the tablet and laptop startup screen from a StartupContract.StartupState and sends every
 * user choice back through the single setAction callback. The only local state is a remembered
 * landscape flag. StartupTabletScreenContent picks landscape or portrait from the device type and
 * draws a full-screen background image. On top of it sits a column with a header (logo, marketing
 * copy and a Browse link) and a footer that is left out while the session is loading. The footer
 * is either StartupFooter, with subscribe, login and restore-purchase entries, or
 * StartupFooterAgeRestriction, with only a login button, chosen by state.isAgeRestricted. Each
 * tappable element wraps its handler in trackClick with a StartupTrackAction name, so the click is
 * reported to Datadog as well as turned into a contract action.
 */
package com.norrivan.presentation.startup.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.Lifecycle
import coil.compose.SubcomposeAsyncImage
import com.datadog.android.compose.trackClick
import com.norrivan.presentation.R
import com.norrivan.presentation.components.EpixButton
import com.norrivan.presentation.components.theme.DeviceTypeInfo
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.core.datadogTracking.StartupTrackAction
import com.norrivan.presentation.startup.StartupContract
import com.norrivan.presentationcommon.components.HorizontalSpacer4dp
import com.norrivan.presentationcommon.components.OnLifecycleEvent
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer24dp
import com.norrivan.presentationcommon.components.VerticalSpacer48dp
import com.norrivan.presentationcommon.components.VerticalSpacer96dp
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent5
import com.norrivan.presentationcommon.theme.background2
import com.norrivan.presentationcommon.theme.background3
import com.norrivan.presentationcommon.theme.clanOt

/**
 * The modifier is applied only to the outer Box, so callers size the whole screen through it while
 * everything inside fills that Box.
 */
@Composable
fun StartupTabletScreenContent(
    state: StartupContract.StartupState,
    setAction: (action: StartupContract.StartupAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // getDeviceType reads the current Configuration, so a rotation or window resize recomposes
    // this function and can flip the layout.
    val configuration = LocalConfiguration.current
    val deviceTypeInfo = getDeviceType(configuration)
    // Only LAPTOP and TABLET_LANDSCAPE count as landscape; every other device type takes the
    // portrait branches below. Keying remember on deviceTypeInfo recomputes the flag only when the
    // type changes.
    val isLandscape = remember(deviceTypeInfo) {
        deviceTypeInfo == DeviceTypeInfo.LAPTOP || deviceTypeInfo == DeviceTypeInfo.TABLET_LANDSCAPE
    }

    // Sends OnResume each time the observed lifecycle reaches ON_RESUME; all other lifecycle
    // events are ignored here.
    OnLifecycleEvent { _, event ->
        if (event == Lifecycle.Event.ON_RESUME) {
            setAction(StartupContract.StartupAction.OnResume)
        }
    }

    // The Box stacks its children in order: the background image (and its mask in portrait) first,
    // then the content Column drawn over it.
    Box(
        contentAlignment = Alignment.TopStart,
        modifier = modifier
            .fillMaxWidth()
            .background(background3)
    ) {
        // Landscape shows state.landscapeImage at the default content scale with no fade. Portrait
        // crops state.portraitImage to fill the screen and masks it with a gradient.
        if (isLandscape) {
            SubcomposeAsyncImage(
                model = state.landscapeImage,
                contentDescription = null,
                modifier = Modifier.fillMaxSize()
            )
        } else {
            Box(modifier = Modifier.fillMaxSize()) {
                SubcomposeAsyncImage(
                    model = state.portraitImage,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )

                // Masks the portrait image with a vertical alpha gradient
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .drawWithContent {
                            // The mask Box has no children, so drawContent adds nothing of its
                            // own. The rect below is what changes the pixels already drawn beneath
                            // it.
                            drawContent()
                            // DstIn keeps what is already on the canvas and scales its alpha by
                            // the brush alpha at each height. At 50% height the alpha is 1, so the
                            // image stays unchanged. At 80% it is halved. At 10%, halfway between
                            // the 0.1 and 0.8 stops, it is about 0.45. The dense stops past 90%
                            // take alpha from 0.1 down to 0 at the bottom edge in small steps.
                            drawRect(
                                brush = Brush.verticalGradient(
                                    0f to Color.Black.copy(alpha = 0.1f),
                                    0.2f to Color.Black.copy(alpha = 0.8f),
                                    0.3f to Color.Black.copy(alpha = 0.9f),
                                    0.5f to Color.Black.copy(alpha = 1f),
                                    0.8f to Color.Black.copy(alpha = 0.5f),
                                    0.85f to Color.Black.copy(alpha = 0.25f),
                                    0.9f to Color.Black.copy(alpha = 0.1f),
                                    0.9025f to Color.Black.copy(alpha = 0.09f),
                                    0.905f to Color.Black.copy(alpha = 0.0875f),
                                    0.91f to Color.Black.copy(alpha = 0.085f),
                                    0.9125f to Color.Black.copy(alpha = 0.0825f),
                                    0.915f to Color.Black.copy(alpha = 0.08f),
                                    0.9175f to Color.Black.copy(alpha = 0.0775f),
                                    0.92f to Color.Black.copy(alpha = 0.075f),
                                    0.9225f to Color.Black.copy(alpha = 0.0725f),
                                    0.925f to Color.Black.copy(alpha = 0.07f),
                                    0.9275f to Color.Black.copy(alpha = 0.0675f),
                                    0.93f to Color.Black.copy(alpha = 0.065f),
                                    0.9325f to Color.Black.copy(alpha = 0.0625f),
                                    0.935f to Color.Black.copy(alpha = 0.06f),
                                    0.9375f to Color.Black.copy(alpha = 0.0575f),
                                    0.94f to Color.Black.copy(alpha = 0.055f),
                                    0.9425f to Color.Black.copy(alpha = 0.0525f),
                                    0.945f to Color.Black.copy(alpha = 0.05f),
                                    0.9475f to Color.Black.copy(alpha = 0.0475f),
                                    0.95f to Color.Black.copy(alpha = 0.045f),
                                    0.9525f to Color.Black.copy(alpha = 0.0425f),
                                    0.9575f to Color.Black.copy(alpha = 0.04f),
                                    0.96f to Color.Black.copy(alpha = 0.0375f),
                                    0.9625f to Color.Black.copy(alpha = 0.035f),
                                    0.965f to Color.Black.copy(alpha = 0.03f),
                                    0.9675f to Color.Black.copy(alpha = 0.0275f),
                                    0.97f to Color.Black.copy(alpha = 0.025f),
                                    0.9725f to Color.Black.copy(alpha = 0.0225f),
                                    0.975f to Color.Black.copy(alpha = 0.02f),
                                    0.975f to Color.Black.copy(alpha = 0.0175f),
                                    0.98f to Color.Black.copy(alpha = 0.015f),
                                    0.9825f to Color.Black.copy(alpha = 0.0125f),
                                    0.985f to Color.Black.copy(alpha = 0.01f),
                                    0.9875f to Color.Black.copy(alpha = 0.0075f),
                                    0.99f to Color.Black.copy(alpha = 0.005f),
                                    0.9925f to Color.Black.copy(alpha = 0.0025f),
                                    1f to Color.Black.copy(alpha = 0f)
                                ),
                                blendMode = BlendMode.DstIn
                            )
                        }
                )
            }
        }

        // SpaceBetween pushes the header Box to the top and the footer Row to the bottom. When the
        // footer is left out during loading, only the header remains.
        Column(
            Modifier
                .fillMaxSize(),
            verticalArrangement = Arrangement.SpaceBetween
        ) {
            // The header Box overlays two independently aligned children inside the same 32 dp top
            // inset: the logo and copy Column, and the Browse text at TopEnd.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 32.dp),
                contentAlignment = Alignment.TopStart
            ) {

                // In landscape the column hugs the start edge with a 24 dp inset and left-aligns
                // its children. In portrait it is centred in the header and centres its children.
                Column(
                    modifier =
                        if (isLandscape) {
                            Modifier
                                .align(
                                    Alignment.TopStart
                                )
                                .padding(start = 24.dp)
                        } else {
                            Modifier.align(
                                Alignment.TopCenter
                            )
                        },
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = if (isLandscape) Alignment.Start else Alignment.CenterHorizontally
                ) {
                    // Only the logo height is fixed by the dimension resource; the width follows
                    // the loaded image.
                    SubcomposeAsyncImage(
                        model = state.logoUrl,
                        contentDescription = null,
                        modifier = Modifier.height(dimensionResource(R.dimen.startup_logo_height)).padding(start = 24.dp)
                    )

                    // The startup_subscribe_button_margin dimension is reused here as the gap
                    // between the logo and the marketing copy.
                    Spacer(Modifier.height(dimensionResource(R.dimen.startup_subscribe_button_margin)))

                    // The copy width is pinned to the subscribe button width dimension, so it
                    // lines up with the footer button. Text longer than two lines is cut off.
                    Text(
                        state.marketingCopy,
                        textAlign = if (isLandscape) TextAlign.Start else TextAlign.Center,
                        style = MaterialTheme.typography.titleMedium,
                        color = accent2,
                        maxLines = 2,
                        modifier = Modifier
                            .width(dimensionResource(R.dimen.startup_subscribe_button_width))
                            .padding(start = 24.dp)
                    )
                }

                // Padding comes before clickable, so the 12 dp top inset and the end inset (24 dp
                // in landscape, 32 dp in portrait) lie outside the touch target rather than
                // enlarging it.
                Text(
                    modifier = Modifier
                        .padding(top = 12.dp, end = if (isLandscape) 24.dp else 32.dp).clickable(
                            onClick = trackClick(
                                StartupTrackAction.BROWSE.value,
                                onClick = { setAction(StartupContract.StartupAction.BrowseClicked) }
                            )
                        )
                        .align(
                            Alignment.TopEnd
                        ),
                    text = "Browse",
                    color = accent2,
                    fontSize = 18.sp,
                    lineHeight = 24.sp,
                    fontFamily = clanOt,
                    fontWeight = FontWeight.Medium
                )
            }

            // While isSessionLoading is true, no footer is composed at all, so the subscribe,
            // login and restore actions cannot be triggered until loading ends.
            if(!state.isSessionLoading) {
            Row(
                verticalAlignment = Alignment.Top,
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = if (isLandscape) Arrangement.Start else Arrangement.Center
            ) {

                // Age-restricted users get only the login variant; the subscribe and
                // restore-purchase entries are not shown to them.
                if (state.isAgeRestricted) {
                    StartupFooterAgeRestriction(setAction, isLandscape)
                } else {
                    StartupFooter(state, setAction, isLandscape)
                }
            }
            }
        }
    }
}

@Composable
private fun StartupFooter(
    state: StartupContract.StartupState,
    setAction: (action: StartupContract.StartupAction) -> Unit,
    isInLandscape: Boolean
) {
    // The footer has a fixed 176 dp height with its children centred vertically. Padding is
    // applied after width, so in landscape the 52 dp start padding shrinks the content area inside
    // the button-width dimension rather than widening the column.
    Column(
        modifier = Modifier
            .width(dimensionResource(R.dimen.startup_subscribe_button_width))
            .height(176.dp)
            .padding(start = if (isInLandscape) 52.dp else 0.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = if (isInLandscape) Alignment.Start else Alignment.CenterHorizontally
    ) {
        // fillMaxWidth makes the button as wide as the column content area, so in landscape it is
        // the width dimension minus 52 dp.
        Button(
            onClick = trackClick(
                StartupTrackAction.SUBSCRIBE.value,
                onClick = { setAction(StartupContract.StartupAction.RestorePurchase) }
            ),
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            colors = ButtonDefaults.buttonColors(containerColor = accent1b),
            shape = RoundedCornerShape(34.dp)
        ) {
            // An empty subscribeButtonText falls back to the startup_subscribe_cta string. Any
            // non-empty value, even whitespace only, is shown as it is.
            Text(
                state.subscribeButtonText.ifEmpty { stringResource(R.string.startup_subscribe_cta) },
                style = MaterialTheme.typography.displaySmall.copy(fontWeight = FontWeight.Normal),
                color = background2
            )
        }

        VerticalSpacer12dp()

        // The leading subscriber prompt is plain text. Only the inner Row holding the login label
        // and arrow responds to taps.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
        ) {
            Text(
                text = stringResource(R.string.startup_subscriber),
                color = accent2,
                style = MaterialTheme.typography.bodySmall
            )

            HorizontalSpacer4dp()

            // The clickable sits on the Row, so the label and the arrow image form one touch
            // target for LoginButtonClicked.
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start,
                modifier = Modifier
                    .clickable(
                        onClick = trackClick(
                            StartupTrackAction.LOGIN.value,
                            onClick = { setAction(StartupContract.StartupAction.LoginButtonClicked) }
                        )
                    )
            ) {
                Text(
                    text = stringResource(R.string.startup_login),
                    style = MaterialTheme.typography.titleSmall,
                    color = accent2,
                )
                Image(
                    painter = painterResource(R.drawable.ic_arrow_right),
                    contentDescription = null
                )
            }
        }

        VerticalSpacer12dp()

        // The restore-purchase entry is a plain clickable Text, so its touch target is only as
        // large as the text itself.
        Text(
            text = stringResource(R.string.startup_restore_purchase),
            modifier = Modifier.clickable(
                onClick = trackClick(
                    StartupTrackAction.RESTORE_PURCHASE.value,
                    onClick = { setAction(StartupContract.StartupAction.RestorePurchase) }
                )
            ),
            color = accent2,
            style = MaterialTheme.typography.titleSmall
        )
    }
}

@Composable
private fun StartupFooterAgeRestriction(
    setAction: (action: StartupContract.StartupAction) -> Unit,
    isInLandscape: Boolean
) {
    // In landscape the column is a fixed 340 dp wide with a 24 dp start inset. In portrait the
    // horizontal padding comes before fillMaxWidth, so it fills what remains after 100 dp on each
    // side; on an 800 dp wide screen that is 600 dp.
    Column(
        modifier = if (isInLandscape) Modifier
            .padding(
                start = 24.dp
            )
            .width(340.dp) else Modifier
            .padding(horizontal = 100.dp)
            .fillMaxWidth()
        ,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = if (isInLandscape) Alignment.Start else Alignment.CenterHorizontally
    ) {
        // The inner Column repeats the outer alignment, so in portrait the block stays centred
        // within the padded width.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = if (isInLandscape) Alignment.Start else Alignment.CenterHorizontally
        ) {
            // fillMaxWidth makes each text as wide as the column, so CenterHorizontally does not
            // move it. Line alignment comes from the text style instead: Start for this text, the
            // default for the one below.
            Text(
                text = stringResource(R.string.startup_age_restricted_top_text),
                style = TextStyle(
                    fontSize = 20.sp,
                    lineHeight = 28.sp,
                    fontFamily = clanOt,
                    fontWeight = FontWeight.Medium,
                    color = accent5,
                    textAlign = TextAlign.Start,
                ),
                modifier = Modifier.fillMaxWidth()
            )

            VerticalSpacer16dp()

            Text(
                text = stringResource(R.string.startup_age_restricted_bottom_text),
                style = TextStyle(
                    fontSize = 16.sp,
                    lineHeight = 22.sp,
                    fontFamily = clanOt,
                    fontWeight = FontWeight.Normal,
                    color = accent5,
                ),
                modifier = Modifier.fillMaxWidth()
            )

            VerticalSpacer24dp()

            // With a transparent background, only the text style colors the button. accent5 is
            // given both in textStyle and as enabledTextColor.
            EpixButton(
                text = "Log In",
                doOnClick = trackClick(
                    StartupTrackAction.LOGIN.value,
                    onClick = { setAction(StartupContract.StartupAction.LoginButtonClicked) }
                ),
                modifier = Modifier.fillMaxWidth(),
                backgroundColor = Color.Transparent,
                textStyle = TextStyle(
                    fontSize = 18.sp,
                    lineHeight = 24.sp,
                    fontFamily = clanOt,
                    fontWeight = FontWeight.Medium,
                    color = accent5,
                    textAlign = TextAlign.Center,

                    ),
                enabledTextColor = accent5,
            )

            // The bottom spacer lifts the block off the screen edge: 48 dp in landscape and 96 dp
            // in portrait.
            if (isInLandscape) VerticalSpacer48dp() else VerticalSpacer96dp()
        }
    }
}
