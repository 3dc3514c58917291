/*
 * Draws the heading of the change-plan screen as full-width text in the theme's onBackground
 * colour. It starts from the displayMedium style and forces a light weight. A light and dark
 * preview shows it with a sample title.
 */
package com.norrivan.presentation.subscriptions.changePlan.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.PreviewLightDark
import com.norrivan.presentation.components.theme.EpixTheme

@Composable
fun ChangePlanTitle(title: String, modifier: Modifier = Modifier) {
  // copy swaps in FontWeight(300) and keeps displayMedium's size, line height and other settings.
  Text(text = title, modifier = modifier.fillMaxWidth(),
    color = MaterialTheme.colorScheme.onBackground,
    style = MaterialTheme.typography.displayMedium.copy(fontWeight = FontWeight(300)))
}

@PreviewLightDark
@Composable
private fun ChangePlanTitlePreview() {
  EpixTheme {
    Surface {
      ChangePlanTitle(title = "Personalizza Epix.app")
    }
  }
}
