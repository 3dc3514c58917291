/*
 * A single hook through which callers ask for an injector restart.
 */
package com.norrivan.presentationcommon.core

/**
 * Lets callers ask for dependency injection to be restarted, e.g. after the environment changed.
 */
interface InjectorManager {
    fun restartInjector()
}
