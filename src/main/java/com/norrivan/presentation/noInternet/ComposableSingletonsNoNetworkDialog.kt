/*
 * Stores three composable lambdas as fixed values, and each one draws a single styled Text for one
 * dialog slot. All three read their strings through stringResource and take their font sizes from
 * the my_list_remove_all dimension resources, so they only work inside a composition.
 */
package com.norrivan.presentation.noInternet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R
import com.norrivan.presentationcommon.theme.accent2
import com.norrivan.presentationcommon.theme.accent3

/**
 * Contents of the no network dialog: the confirm button text, the title and the body text.
 */
internal object ComposableSingletonsNoNetworkDialog {
  /**
   * The RowScope receiver lets this lambda fill a button slot that is laid out in a Row. The raw
   * number of the dp dimension is reused as sp, so a 14dp resource gives 14sp text.
   */
  val lambda82523975: @Composable RowScope.() -> Unit = {
      Text(
        text = stringResource(id = R.string.dialog_alert_ok),
        color = MaterialTheme.colorScheme.secondary,
        style = MaterialTheme.typography.labelMedium.copy(
          fontSize = dimensionResource(id = R.dimen.my_list_remove_all_text_font_size).value.sp,
          lineHeight = dimensionResource(id = R.dimen.my_list_remove_all_text_line_height).value.sp
        )
      )
    
  }

  /**
   * This is the title slot. Its string comes from the shared presentationcommon resources rather
   * than this module's R, and it is drawn on a titleMedium base in accent2.
   */
  val lambda1274078478: @Composable () -> Unit = {
      Text(
        text = stringResource(id = com.norrivan.presentationcommon.R.string.error_noNetworkConnection),
        color = accent2,
        style = MaterialTheme.typography.titleMedium.copy(
          fontSize = dimensionResource(id = R.dimen.my_list_remove_all_title_font_size).value.sp,
          lineHeight = dimensionResource(id = R.dimen.my_list_remove_all_title_line_height).value.sp
        )
      )
    
  }

  /**
   * This is the body slot. It uses the same labelMedium base and text dimensions as the button
   * text, but it is coloured accent3 and shows the check-network string.
   */
  val lambda1704995279: @Composable () -> Unit = {
      Text(
        text = stringResource(id = com.norrivan.presentationcommon.R.string.error_checkNetwork),
        color = accent3,
        style = MaterialTheme.typography.labelMedium.copy(
          fontSize = dimensionResource(id = R.dimen.my_list_remove_all_text_font_size).value.sp,
          lineHeight = dimensionResource(id = R.dimen.my_list_remove_all_text_line_height).value.sp
        )
      )
    
  }
}
