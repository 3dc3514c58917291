/*
 * Declares ICallback, an empty interface with no members to implement.
 */
package com.norrivan.presentation.support

interface ICallback
