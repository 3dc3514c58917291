/*
 * Subclasses LoginMso and passes two empty string arguments to its constructor.
 */
package com.norrivan.domain.model

class Placeholder : LoginMso(
    "", "",
)
