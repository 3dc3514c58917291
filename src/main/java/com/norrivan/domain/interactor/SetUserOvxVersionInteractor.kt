/*
 * Interactor contract that takes a Boolean and yields a Boolean.
 */
package com.norrivan.domain.interactor

interface SetUserOvxVersionInteractor : UseCaseInteractor<Boolean, Boolean>
