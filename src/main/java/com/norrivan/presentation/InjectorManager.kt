/*
 * Declares a single operation for restarting the dependency injector.
 */
package com.norrivan.presentation

interface InjectorManager {
    fun restartInjector()
}
