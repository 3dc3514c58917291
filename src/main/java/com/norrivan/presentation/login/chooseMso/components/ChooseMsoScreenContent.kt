/*
 * Renders the provider-selection login screen from a ChooseMsoState and reports each user
 * interaction upward as a ChooseMsoAction through setAction. The root composable lays out a title,
 * a subtitle and a search field, then shows one of three bodies: a no-results message, a loading
 * spinner or the provider list. The search field is controlled, so its text always comes back from
 * state.queryText after SearchQueryChange or ClearTextClicked is handled. Provider rows and the
 * footer link are wrapped in Datadog trackClick before they emit MsoItemSelected or
 * SeeAllAvailableOffersSelected, and phone or tablet sizing is chosen from the current
 * configuration.
 */
package com.norrivan.presentation.login.chooseMso.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.datadog.android.compose.trackClick
import com.norrivan.domain.model.LoginMso
import com.norrivan.presentation.R
import com.norrivan.presentationcommon.components.throttledClick.ThrottledClickButton
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.components.theme.getDeviceType
import com.norrivan.presentation.components.theme.isPhone
import com.norrivan.presentation.components.theme.isTablet
import com.norrivan.presentation.core.datadogTracking.ChooseProviderTrackAction
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoAction
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoAction.ClearTextClicked
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoAction.MsoItemSelected
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoAction.SearchQueryChange
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoAction.SeeAllAvailableOffersSelected
import com.norrivan.presentation.login.chooseMso.ChooseMsoContract.ChooseMsoState
import com.norrivan.presentationcommon.components.VerticalSpacer12dp
import com.norrivan.presentationcommon.components.VerticalSpacer16dp
import com.norrivan.presentationcommon.components.VerticalSpacer28dp
import com.norrivan.presentationcommon.components.VerticalSpacer32dp
import com.norrivan.presentationcommon.components.VerticalSpacer48dp
import com.norrivan.presentationcommon.components.VerticalSpacer64dp
import com.norrivan.presentationcommon.components.VerticalSpacer8dp
import com.norrivan.presentationcommon.components.throttledClick.throttledClickable
import com.norrivan.presentationcommon.theme.accent1b
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.textBlue2

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toImmutableList

/**
 * Stateless entry point: the caller owns ChooseMsoState and must feed every emitted action back
 * into new state, because nothing on this screen changes by itself.
 */
@Composable
fun ChooseMsoScreenContent(
    state: ChooseMsoState,
    setAction: (ChooseMsoAction) -> Unit,
    modifier: Modifier = Modifier
) {
    // MsoList takes an ImmutableList, so the state's list is converted here on every recomposition
    // before it is checked for emptiness and passed down.
    val msoList = state.msoList.toImmutableList()
    // Reading LocalConfiguration means a configuration change recomposes this screen and can
    // switch between the phone and non-phone spacing and font sizes below.
    val deviceType = getDeviceType(LocalConfiguration.current)
    val focusManager = LocalFocusManager.current

    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            // Tapping outside the search field dismisses the keyboard
            .pointerInput(Unit) {
                // Keyed on Unit, so the tap detector is set up once and not restarted on
                // recomposition; clearFocus(true) forces the search field to give up focus, which
                // closes the keyboard.
                detectTapGestures(onTap = { focusManager.clearFocus(true) })
            }
            .padding(
                top = dimensionResource(R.dimen.general_fragment_top_padding_top_bar)
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Phones get a 32dp gap above the title, and any other device type gets 64dp.
        if (deviceType.isPhone) {
            VerticalSpacer32dp()
        } else {
            VerticalSpacer64dp()
        }
        Text(
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.startup_screen_general_horizontal_padding)
            ),
            text = stringResource(R.string.choose_mso_screen_title),
            color = accent2,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.displayMedium.copy(
                fontSize = if (deviceType.isPhone) 28.sp else 32.sp,
                lineHeight = 40.sp
            )
        )
        VerticalSpacer16dp()
        // The subtitle checks isTablet() rather than isPhone, so a device that is neither gets
        // 16sp here while the title above uses its 32sp non-phone size.
        Text(
            modifier = Modifier.padding(
                horizontal = dimensionResource(R.dimen.general_fragment_top_padding_top_bar)
            ),
            text = stringResource(R.string.choose_mso_screen_subtitle),
            color = accent2,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.displayMedium.copy(
                fontSize = if (deviceType.isTablet()) 20.sp else 16.sp,
                lineHeight = 22.sp
            )
        )

        VerticalSpacer48dp()
        // Typed characters only appear once the handler of SearchQueryChange writes them back into
        // state.queryText; if that never happens, the field keeps showing the old text.
        SearchTextField(
            queryText = state.queryText,
            onSearchTextChange = {
                setAction(SearchQueryChange(it))
            },
            onClearTextClicked = {
                setAction(ClearTextClicked)
            }
        )
        VerticalSpacer12dp()
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {
            // The order of the checks picks the body. An empty list with isLoading false shows the
            // no-results link. isLoading true shows the spinner even when the list already has
            // items. Otherwise the list is shown, so three items with isLoading false give three
            // rows.
            if (!state.isLoading && msoList.isEmpty()) {
                NoMsoFoundText {
                    setAction(SeeAllAvailableOffersSelected)
                }
            } else if (state.isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(alignment = Alignment.Center),
                    color = accent1b
                )
            } else {
                // The selection action carries only the provider's name, not its displayName, so
                // the handler must look providers up by name.
                MsoList(
                    msoList = msoList,
                    onMsoItemClicked = { setAction(MsoItemSelected(it.name)) },
                    onFooterTextClicked = { setAction(SeeAllAvailableOffersSelected) },
                    isPhone = deviceType.isPhone
                )
            }
        }
    }
}

/**
 * Single-line controlled text field with a search icon; it forwards each edit and each tap on the
 * clear button without changing anything itself.
 */
@Composable
private fun SearchTextField(
    queryText: String,
    onSearchTextChange: (String) -> Unit,
    onClearTextClicked: () -> Unit
) {
    // The transparent indicator colors remove the underline in both focused and unfocused states,
    // leaving only the small-shape container.
    TextField(
        value = queryText,
        onValueChange = { onSearchTextChange(it) },
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = dimensionResource(R.dimen.startup_screen_general_horizontal_padding)),
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            fontSize = 18.sp,
            fontWeight = FontWeight.Normal,
            lineHeight = 18.sp
        ),
        placeholder = { Text(text = stringResource(R.string.choose_mso_search_box_place_holder)) },
        leadingIcon = { Icon(imageVector = Icons.Default.Search, contentDescription = null) },
        trailingIcon = {
            AnimatedVisibility(
                visible = queryText.isNotEmpty(),
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // The clear button sits inside AnimatedVisibility, so it fades in only while
                // queryText is non-empty: for "" it is hidden, and after the first typed character
                // it appears.
                IconButton(
                    onClick = onClearTextClicked,
                    content = {
                        Icon(
                            imageVector = Icons.Default.Clear,
                            contentDescription = null,
                        )
                    }
                )
            }
        },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        singleLine = true,
        shape = MaterialTheme.shapes.small,
        colors = TextFieldDefaults.colors(
            focusedTextColor = MaterialTheme.colorScheme.onPrimary,
            unfocusedTextColor = MaterialTheme.colorScheme.onPrimary,
            cursorColor = MaterialTheme.colorScheme.secondary,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

/**
 * Draws every provider in list order and then the footer, all inside a plain Column rather than a
 * lazy list, so the outer verticalScroll scrolls the whole page as one.
 */
@Composable
private fun MsoList(
    msoList: ImmutableList<LoginMso>,
    onMsoItemClicked: (LoginMso) -> Unit,
    isPhone: Boolean,
    onFooterTextClicked: () -> Unit
) {
    Column(
        modifier = Modifier
            .padding(
                horizontal = dimensionResource(R.dimen.startup_screen_general_horizontal_padding)
            ),
        horizontalAlignment = Alignment.Start
    ) {
        VerticalSpacer28dp()
        // Each row's click goes through trackClick with the PROVIDER action and an item_details
        // map, e.g. name "abc" and display_name "ABC TV", before onMsoItemClicked runs with that
        // same provider.
        msoList.forEach { mso ->
            MsoItem(
                mso = mso,
                onMsoItemClicked = trackClick(
                    ChooseProviderTrackAction.PROVIDER.value,
                    mapOf(
                        "item_details" to mapOf(
                            "name" to mso.name,
                            "display_name" to mso.displayName
                        )
                    )
                ) { onMsoItemClicked(mso) }
            )
        }
        // The footer link is tracked under SEE_ALL_AVAILABLE_OFFERS. The same link in
        // NoMsoFoundText is not wrapped in trackClick, so only taps on the footer are recorded
        // here.
        BottomText(
            isPhone = isPhone,
            onFooterTextClicked = trackClick(
                ChooseProviderTrackAction.SEE_ALL_AVAILABLE_OFFERS.value,
                onClick = onFooterTextClicked
            )
        )
    }
}

/**
 * Shown when loading has finished and no provider is left. It is centered and offers the same
 * see-all-offers link as the list footer.
 */
@Composable
private fun NoMsoFoundText(
    onMessageClicked: () -> Unit
) {
    Column(
        modifier = Modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VerticalSpacer32dp()
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = dimensionResource(R.dimen.startup_screen_general_horizontal_padding)
                ),
            text = stringResource(R.string.choose_mso_no_results_found),
            color = Color.White,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium.copy(
                fontWeight = FontWeight.Light
            )
        )
        VerticalSpacer8dp()
        // The caller passes a lambda that emits SeeAllAvailableOffersSelected, so this link gives
        // the same action as the footer under a full list.
        SeeAllAvailableOffersText(onTextClicked = onMessageClicked)
    }
}

/**
 * Both branches use the same padding and texts. Phones stack the prompt above the link in a Column
 * with an extra 64dp at the bottom, and other devices put the prompt and link side by side in a
 * Row.
 */
@Composable
private fun BottomText(isPhone: Boolean, onFooterTextClicked: () -> Unit) {
    if (isPhone) {
        Column(
            modifier = Modifier.padding(
                start = dimensionResource(R.dimen.mso_items_horizontal_padding),
                end = dimensionResource(R.dimen.mso_items_horizontal_padding),
                top = 36.dp,
                bottom = 52.dp
            ),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.choose_mso_footer_first_text),
                color = accent2,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Light)
            )
            VerticalSpacer8dp()
            SeeAllAvailableOffersText(onFooterTextClicked)
            // This trailing gap exists only in the phone layout and comes on top of the 52dp
            // bottom padding.
            VerticalSpacer64dp()
        }
    } else {
        Row(
            modifier = Modifier.padding(
                start = dimensionResource(R.dimen.mso_items_horizontal_padding),
                end = dimensionResource(R.dimen.mso_items_horizontal_padding),
                top = 36.dp,
                bottom = 52.dp
            ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.choose_mso_footer_first_text),
                color = accent2,
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Light)
            )
            SeeAllAvailableOffersText(onFooterTextClicked)
        }
    }
}

/**
 * A button with a transparent container and zero content padding, so the underlined blue text
 * reads as an inline link with no visible button frame.
 */
@Composable
private fun SeeAllAvailableOffersText(onTextClicked: () -> Unit) {
    ThrottledClickButton(
        onClick = onTextClicked,
        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
        contentPadding = PaddingValues(0.dp)
    ) {
        Text(
            text = stringResource(R.string.choose_mso_footer_second_text),
            color = textBlue2,
            style = MaterialTheme.typography.titleMedium.copy(
                textDecoration = TextDecoration.Underline,
                fontWeight = FontWeight.Light
            )
        )
    }
}

/**
 * Shows the provider's displayName as a full-width row. Neither value sent by the click (in
 * trackClick or MsoItemSelected) is built here; the caller builds both.
 */
@Composable
private fun MsoItem(
    mso: LoginMso,
    onMsoItemClicked: () -> Unit
) {
    Text(
        text = mso.displayName,
        color = accent2,
        modifier = Modifier
            .fillMaxWidth()
            .throttledClickable(onClick = onMsoItemClicked)
            .background(
                color = Color.Transparent,
                shape = RoundedCornerShape(4.dp)
            )
            .padding(
                horizontal = dimensionResource(R.dimen.mso_items_horizontal_padding),
                vertical = 16.dp
            ),
        style = MaterialTheme.typography.titleMedium
    )
}

/**
 * There are two preview setups: a phone at 365dp width and a tablet at 600 by 1024dp, both drawn
 * with the system UI.
 */
@Composable
@Preview(name = "phone_template", widthDp = 365, showSystemUi = true)
@Preview(
    name = "tablet_template", widthDp = 600, heightDp = 1024, showSystemUi = true
)
private fun ChooseMsoScreenContentPreview() {
    EpixTheme {
    }
}
