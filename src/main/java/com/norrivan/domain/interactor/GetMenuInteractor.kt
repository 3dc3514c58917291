package com.norrivan.domain.interactor

import com.norrivan.domain.model.MenuItem

/**
 * Emits the menu items.
 */
interface GetMenuInteractor : UseCaseInteractor<List<MenuItem>, Unit>
