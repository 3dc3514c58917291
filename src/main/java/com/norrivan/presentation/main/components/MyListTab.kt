package com.norrivan.presentation.main.components

/** The two tabs in the My List & Downloads zone. */
enum class MyListTab { MY_LIST, DOWNLOADS }
