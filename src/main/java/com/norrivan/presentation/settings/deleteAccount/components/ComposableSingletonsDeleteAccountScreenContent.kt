/*
 * Keeps one composable lambda that draws DeleteAccountScreenContent from placeholder inputs. Those
 * inputs are a no-op callback, two empty strings, an UNKNOWN action, and a list holding one CANCEL
 * action, which toImmutableList turns into an immutable list.
 */
package com.norrivan.presentation.settings.deleteAccount.components

import androidx.compose.runtime.Composable
import com.norrivan.domain.model.deleteAccount.DeleteAccountAction
import com.norrivan.domain.model.deleteAccount.DeleteAccountActionType
import kotlinx.collections.immutable.toImmutableList

@Suppress("ClassName")
object ComposableSingletonsDeleteAccountScreenContentKt {
    // Screen content filled with empty sample values
    internal val `lambda-1`: @Composable () -> Unit = {
        DeleteAccountScreenContent(
            { },
            "",
            "",
            DeleteAccountAction(
                type = DeleteAccountActionType.UNKNOWN,
                title = ""
            ),
            listOf(DeleteAccountAction(type = DeleteAccountActionType.CANCEL, title = "")).toImmutableList()
        )
    }
}
