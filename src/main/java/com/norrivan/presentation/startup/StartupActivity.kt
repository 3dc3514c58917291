/*
 * Hosts the Compose startup screen: on creation it calls LayoutUtils.resetOrientation, then
 * renders StartupScaffold inside EpixTheme, picking the first route from two boolean intent extras
 * keyed by the companion constants.
 */
package com.norrivan.presentation.startup

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.norrivan.presentation.components.theme.EpixTheme
import com.norrivan.presentation.startup.components.StartupScaffold
import com.norrivan.presentation.support.LayoutUtils

class StartupActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutUtils.resetOrientation(this)

        setContent {
            EpixTheme {
                // Each flag defaults to false when the launching intent lacks that extra, so a
                // plain launch opens neither the choose-plan nor the login route first.
                StartupScaffold(
                    isChoosePlanRoute = intent.getBooleanExtra(OPEN_CHOOSE_PLAN_SCREEN, false),
                    isLoginRoute = intent.getBooleanExtra(OPEN_LOGIN_SCREEN_FIRST, false),
                )
            }
        }
    }


    companion object {
        const val OPEN_CHOOSE_PLAN_SCREEN = "open_choose_plan_screen"
        const val OPEN_LOGIN_SCREEN_FIRST = "open_login_screen_first"
        const val USER_LOGGED_IN = "user_logged_in"
    }
}
