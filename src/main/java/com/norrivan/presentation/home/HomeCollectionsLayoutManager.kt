/*
 * Adds nothing to LinearLayoutManager, so it lays items out vertically like its parent.
 */
package com.norrivan.presentation.home

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class HomeCollectionsLayoutManager(context: Context) :
    LinearLayoutManager(context)
