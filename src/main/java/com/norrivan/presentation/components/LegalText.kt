/*
 * Builds a styled AnnotatedString from a legal notice in which the terms and privacy phrases, read
 * from string resources, get a theme colour and a clickable link. The text is appended once and
 * gets a base span over its full length. Each phrase then gets a highlight span and a
 * LinkAnnotation.Clickable over the same start and end range. Each link calls the matching
 * callback. Because it reads stringResource, MaterialTheme and remember, it must be called during
 * composition.
 */
package com.norrivan.presentation.components

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.LinkInteractionListener
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentationcommon.theme.accent3

/**
 * Tag on the terms link annotation, which tells it apart from the privacy link in the same string.
 */
const val TOS_URL_TAG = "Terms URL"
const val PRIVACY_URL_TAG = "Privacy URL"

/**
 * Styles [text] and makes the terms and privacy phrases in it highlighted and clickable.
 */
@Composable
fun buildLegalText(
    text: String,
    onPrivacyPolicyClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit,
    fontSize: TextUnit = 10.sp,
    fontWeight: FontWeight = FontWeight.Light,
    textColor: Color = accent3,
) = with(AnnotatedString.Builder()) {
    // indexOf finds only the first match, so a phrase that appears more than once is marked only
    // where it first appears. Both ranges assume the phrase is present in text.
    val termsOfUse = stringResource(R.string.terms)
    val termsStart = text.indexOf(termsOfUse)
    // The end is exclusive: a 12-character phrase found at index 9 covers 9 until 21.
    val termsEnd = termsStart + termsOfUse.length
    val privacyPolicy = stringResource(R.string.privacy)
    val privacyStart = text.indexOf(privacyPolicy)
    val privacyEnd = privacyStart + privacyPolicy.length

    // The text is appended before any span, so every range below refers to offsets in text.
    append(text)
    addStyle(
        style = SpanStyle(
            color = textColor,
            fontSize = fontSize,
        ),
        start = 0,
        end = text.length
    )
    // Added after the base span, so its colour and weight apply over the phrase range.
    addStyle(
        style = SpanStyle(
            color = MaterialTheme.colorScheme.secondary,
            fontSize = fontSize,
            fontWeight = fontWeight
        ),
        start = termsStart,
        end = termsEnd
    )
    addStyle(
        style = SpanStyle(
            color = MaterialTheme.colorScheme.secondary,
            fontSize = fontSize,
            fontWeight = fontWeight
        ),
        start = privacyStart,
        end = privacyEnd
    )
    // The link uses the same range as the highlight, so the highlighted span is also the tap
    // target.
    addLink(
        clickable = LinkAnnotation.Clickable(
            tag = TOS_URL_TAG,
            linkInteractionListener = remember(onTermsOfUseClicked) {
                LinkInteractionListener {
                    onTermsOfUseClicked()
                }
            }
        ),
        start = termsStart,
        end = termsEnd
    )
    addLink(
        clickable = LinkAnnotation.Clickable(
            tag = PRIVACY_URL_TAG,
            linkInteractionListener = remember(onPrivacyPolicyClicked) {
                LinkInteractionListener {
                    onPrivacyPolicyClicked()
                }
            }
        ),
        start = privacyStart,
        end = privacyEnd
    )
    toAnnotatedString()
}

/**
 * Renders sample consent wording inside the app theme with no-op callbacks.
 */
@Preview
@Composable
private fun BuildTosTextPreview() {
    EpixTheme {
        buildLegalText(
            text = "LALA Murk2.0 uses cookies and similar technologies to store and access information on your device, including personal data, to support your experience." +
                    " You can change your preferences at any time. Read our Terms of Use and Privacy Policy",
            onTermsOfUseClicked = {},
            onPrivacyPolicyClicked = {}
        )
    }
}
