/*
 * Draws a Material divider in the shared dividerColor, and callers size or pad it through the
 * modifier.
 */
package com.norrivan.presentation.components.mediaList

import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.norrivan.presentationcommon.theme.dividerColor

@Composable
fun MediaItemDivider(modifier: Modifier = Modifier) = Divider(
  modifier = modifier,
  color = dividerColor
)
