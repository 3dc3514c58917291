/*
 * Holds one preview lambda that stacks two legal-text samples in a top-aligned, start-aligned
 * column. Each string is turned into styled text by buildLegalText, with two do-nothing lambdas
 * passed for its function arguments.
 */
package com.norrivan.presentation.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.norrivan.presentation.R

/**
 * Singleton object that provides access to the composable function wrapped in lambdas.
 */
internal object ComposableSingletonsLegalText {
    /**
     * Provides a default preview for the legal text.
     *
     * This lambda function displays a column with different legal texts using the
     * [buildLegalText] function.
     */
    val lambda: @Composable () -> Unit =
        {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // stringResource is read inside the composable body, so the text comes from the
                // current resources. This first sample passes no fontWeight, so buildLegalText's
                // default weight applies.
                val termsOfUse = stringResource(R.string.terms_of_use)
                Text(
                    text =
                        buildLegalText(
                            termsOfUse,
                            {},
                            {},
                        ),
                )

                // A fixed 24 dp gap keeps the two samples apart in the column.
                Spacer(modifier = Modifier.height(24.dp))

                // The second sample uses the combined terms and privacy policy string and sets
                // FontWeight.Medium by name, so the preview shows both weights one under the
                // other.
                val termsAndPrivacyPolicy = stringResource(R.string.terms_of_use_and_privacy_policy)
                Text(
                    text =
                        buildLegalText(
                            termsAndPrivacyPolicy,
                            {},
                            {},
                            fontWeight = FontWeight.Medium,
                        ),
                )
            }
        }
}
