/*
 * Declares a use case that takes a Boolean and returns Unit.
 */
package com.norrivan.domain.useCase

interface SetUserOvxVersion: UseCase<Boolean, Unit>
