/*
 * Declares a use case contract that takes a String and answers with a Boolean.
 */
package com.norrivan.domain.useCase

interface GetShouldShowSplashVideo : UseCase<String, Boolean>
