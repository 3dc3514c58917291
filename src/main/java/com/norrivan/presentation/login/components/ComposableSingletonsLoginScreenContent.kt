package com.norrivan.presentation.login.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.sp

import com.norrivan.presentation.R

// Label of the forgot-password button; dimension values are reused directly as sp.
internal val ComposableSingletonsLoginScreenContent: @Composable RowScope.() -> Unit = {
	Text(
		text = stringResource(R.string.login_forgot_password),
		color = MaterialTheme.colorScheme.secondary,
		style = MaterialTheme.typography.labelLarge.copy(
			fontSize = dimensionResource(R.dimen.login_forgot_password_text_size).value.sp,
			lineHeight = dimensionResource(R.dimen.login_forgot_password_line_height).value.sp,
		),
	)
}
