/*
 * Builds a Gson TypeToken for List<MenuItem>.
 */
package com.norrivan.data.dataStore

import com.norrivan.domain.model.MenuItem
import com.google.gson.reflect.TypeToken

/**
 * The function is named like a type, so the naming warning is suppressed.
 */
@Suppress("FunctionName")
internal fun MenuItemsTypeToken() = object :
    TypeToken<List<MenuItem>>() {}
