/*
 * Base activity for media detail screens that resets orientation on creation, inflates the details
 * action bar menu and closes with its exit transition when home is pressed.
 */
package com.norrivan.presentation.details

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.norrivan.presentation.R
import com.norrivan.presentation.support.LayoutUtils

abstract class BaseMediaActivity : AppCompatActivity() {

    abstract val navHostFragment: Int
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LayoutUtils.resetOrientation(this)
    }



    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.details_action_bar, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finishAfterTransition()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Subclasses call this after setting a layout that contains R.id.toolbar; the title is blanked
     * so no title text shows beside the up arrow.
     */
    protected fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
    }
}
