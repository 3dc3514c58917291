/*
 * Base activity that, when the env string resource equals "prod", sets FLAG_SECURE on its window
 * for every screen extending it.
 */
package com.norrivan.presentation.parts.securedScreen

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.norrivan.presentation.R

abstract class SecuredScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Block screenshots and screen recording in production builds.
        if (getString(R.string.env) == "prod") {
            // Subclasses get the flag only if their own onCreate calls super.onCreate.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }
}
