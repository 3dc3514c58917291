/*
 * Names a person and their role, both held as plain strings.
 */
package com.norrivan.domain.model

data class Person(val name: String, val role: String)
